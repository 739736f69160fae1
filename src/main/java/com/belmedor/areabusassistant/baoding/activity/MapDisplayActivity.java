/*
 * Text version of the line map: one row per station with its coordinates, a mark on the waiting
 * station, and any bus at it. onCreate reads the route, station names, station coordinates,
 * waiting station and bus list from the intent and draws them. A receiver on the bus-state
 * broadcast re-reads the list from each broadcast and redraws; it is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.BusState;
import com.belmedor.areabusassistant.info.LonLatInfo;
import com.belmedor.areabusassistant.util.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路图：按站列出坐标、候车站和车辆，随候车页的车辆广播更新（地图渲染不在此实现）
 */
public class MapDisplayActivity extends BaseActivity {
	private ListView listView;
	private ArrayList<String> stations;
	/**
	 * Parallel to stations by index; it needs at least as many entries as stations has.
	 */
	private ArrayList<LonLatInfo> stationLonLat;
	/**
	 * 1-based like BusWaitAdapter's station number; it defaults to 0 when absent, which marks no
	 * row.
	 */
	private int currentStationNum;
	private List<BusState> busStates;

	private BroadcastReceiver busStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			readBusStates(intent);
			showStations();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_insert);
		Intent intent = getIntent();
		// Only the route's point count is used, in the title.
		List<LonLatInfo> route = intent.getParcelableArrayListExtra("latlon");
		((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("line") + "（走向点" + route.size() + "个）");
		stations = intent.getStringArrayListExtra("station");
		stationLonLat = intent.getParcelableArrayListExtra("latlon_station");
		currentStationNum = intent.getIntExtra("currentstationnum", 0);
		listView = (ListView) findViewById(R.id.listView_result);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		readBusStates(intent);
		showStations();
		registerReceiver(busStateReceiver, new IntentFilter(Constants.busstateupdateBroadcast), RECEIVER_NOT_EXPORTED);
	}

	private void readBusStates(Intent intent) {
		// Gson returns null when the extra is missing, and showStations allows for that.
		busStates = new Gson().fromJson(intent.getStringExtra("busstatelist"), new TypeToken<List<BusState>>() {
		}.getType());
	}

	private void showStations() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < stations.size(); i++) {
			// Example row: "2. name  (lng, lat) ◎候车站 [车辆到站]" for the waiting station with a bus at
			// it.
			StringBuilder row = new StringBuilder((i + 1) + ". " + stations.get(i) + "  (" + stationLonLat.get(i).lng + ", "
					+ stationLonLat.get(i).lat + ")");
			if (i + 1 == currentStationNum) {
				row.append(" ◎候车站");
			}
			if (busStates != null) {
				for (BusState busState : busStates) {
					if (busState.labelNo == i + 1) {
						row.append(busState.onStation == 1 ? " [车辆到站]" : " [车辆驶离]");
					}
				}
			}
			rows.add(row.toString());
		}
		// A new adapter is built on every update.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(busStateReceiver);
		super.onDestroy();
	}
}
