/*
 * Holds a process-wide map from line name to line number. getAllLines fills it with one
 * asynchronous POST to ServerURL.url_getAllLines, taking "line_name" and "line_no" from each array
 * element. A failed request leaves the map as it was.
 */
package com.belmedor.areabusassistant.info;

import android.content.Context;

import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 全部公交线路：线路名 -> 线路编号
 */
public class AllLineInfo {
	/**
	 * Entries are only added, never cleared. Repeated loads merge, and a later duplicate name
	 * overwrites the earlier number. Readers see an empty map until the first reply arrives.
	 */
	public static Map<String, String> alllines = new HashMap<String, String>();

	public static void getAllLines(Context context) {
		HttpUtils.getSington(context).post(ServerURL.url_getAllLines, null, true, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONArray array = new JSONArray(t.toString());
					for (int i = 0; i < array.length(); i++) {
						alllines.put(array.getJSONObject(i).getString("line_name"), array.getJSONObject(i).getString("line_no"));
					}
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
