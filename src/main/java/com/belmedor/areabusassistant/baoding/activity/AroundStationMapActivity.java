/*
 * Lists the lines passing a given station and opens the bus-waiting page for the chosen one.
 * onCreate reads the station name and wires the list click, then queryNearLine posts the name to
 * the server. The reply, a JSON array of line objects, fills both the shown text rows and the
 * lines list that the click handler indexes.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经过某站点的线路，点一条线路进入该站的候车页
 */
public class AroundStationMapActivity extends BaseActivity {
	private String stationName;
	private ListView listView;
	/**
	 * Filled in the same order as the adapter rows, so a click position indexes the matching line
	 * object.
	 */
	private List<JSONObject> lines = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_insert);
		stationName = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.tv_title)).setText(stationName);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView_result);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject line = lines.get(position);
				Intent intent = new Intent(context, BusWaitActivity.class);
				intent.putExtra("name", line.optString("line_name"));
				intent.putExtra("isUpDown", line.optInt("isUpDown"));
				intent.putExtra("stationName", stationName);
				// Passes -1 instead of a 1-based station number; the station is identified by name
				// instead.
				intent.putExtra("stationNum", -1);
				startActivity(intent);
			}
		});
		queryNearLine();
	}

	private void queryNearLine() {
		AjaxParams params = new AjaxParams();
		params.put("stationName", stationName);
		HttpUtils.getSington(context).post(ServerURL.url_getNearLine, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				List<String> names = new ArrayList<String>();
				try {
					// A parse error stops at the failing element, but rows already read are kept
					// and shown.
					JSONArray array = new JSONArray(t.toString());
					for (int i = 0; i < array.length(); i++) {
						lines.add(array.getJSONObject(i));
						// Row text is the line name, two spaces, then 开往 and the end station.
						names.add(array.getJSONObject(i).getString("line_name") + "  开往" + array.getJSONObject(i).optString("endStation"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An empty reply still sets an empty adapter after the toast.
				if (names.isEmpty()) {
					showShortToast("该站点暂无线路");
				}
				listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showShortToast("查询失败，请稍后再试");
			}
		});
	}
}
