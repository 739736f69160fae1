/*
 * Fills a process-wide set of line numbers from an asynchronous POST to
 * ServerURL.url_getComfortLine, then notifies the caller. Each array element is added as a string.
 * Duplicates collapse and the set is never cleared, so repeated loads only grow it.
 */
package com.belmedor.areabusassistant.info;

import android.content.Context;
import android.os.Handler;

import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 舒适（特色）线路的编号集合；加载完成后向 handler 发送消息 1
 */
public class SpecialLineInfo {
	public static Set<String> specialLine = new HashSet<String>();

	/**
	 * handler must be non-null; it is final so the callback can use it.
	 */
	public static void getSpecialLine(Context context, final Handler handler) {
		HttpUtils.getSington(context).post(ServerURL.url_getComfortLine, null, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONArray array = new JSONArray(t.toString());
					for (int i = 0; i < array.length(); i++) {
						specialLine.add(array.getString(i));
					}
					// Sent only after the whole array has parsed. On a parse error or a request
					// failure no message is sent.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
}
