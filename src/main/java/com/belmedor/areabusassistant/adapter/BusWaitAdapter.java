/*
 * Adapter for the bus-waiting page's station list. The activity pushes live data through four
 * setters, and each one redraws the list: speaking state, per-station road condition, detour
 * stations and bus positions. getView marks the waiting station, colours each row by road
 * condition and lists bus and detour notes. Tapping a row makes it the waiting station and hands
 * the new number back to the activity. The waiting row's three buttons open AlarmInsertActivity
 * with the line's data.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.AlarmInsertActivity;
import com.belmedor.areabusassistant.baoding.activity.BusWaitActivity;
import com.belmedor.areabusassistant.info.BusState;
import com.belmedor.areabusassistant.info.LineStationInfo;
import com.belmedor.areabusassistant.info.RaoXing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 候车页的站点列表：车辆位置、路况、绕行站点；点一行即把该站设为候车站，候车站一行可添加提醒或关注
 */
public class BusWaitAdapter extends BaseAdapter {
	// 路况 0 畅通，1 缓行，2 拥堵
	private static final int[] ROAD_COLORS = { 0xFFC8E6C9, 0xFFFFF59D, 0xFFEF9A9A };
	private String lineName;
	private String lineNo;
	private int isUpDown;
	private ArrayList<LineStationInfo> stations;
	/**
	 * 1-based index of the waiting station; a value that matches no row, such as -1, leaves no row
	 * marked.
	 */
	private int stationNum;
	private BusWaitActivity activity;
	private boolean speaking;
	private JSONArray roadCondition;
	private List<RaoXing> raoxingList = new ArrayList<RaoXing>();
	private List<BusState> busStates = new ArrayList<BusState>();

	public BusWaitAdapter(String lineName, String lineNo, int isUpDown, ArrayList<LineStationInfo> stations,
			int stationNum, BusWaitActivity activity) {
		this.lineName = lineName;
		this.lineNo = lineNo;
		this.isUpDown = isUpDown;
		this.stations = stations;
		this.stationNum = stationNum;
		this.activity = activity;
	}

	public void setSpeakingType(boolean speaking) {
		this.speaking = speaking;
		notifyDataSetChanged();
	}

	public void setRoadCondition(JSONArray roadCondition) {
		this.roadCondition = roadCondition;
		notifyDataSetChanged();
	}

	public void setRaoxingList(List<RaoXing> raoxingList) {
		this.raoxingList = raoxingList;
		notifyDataSetChanged();
	}

	public void setBusStateList(List<BusState> busStates) {
		this.busStates = busStates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public LineStationInfo getItem(int position) {
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_buswait, parent, false);
			convertView.findViewById(R.id.btn_geton).setOnClickListener(alarmClick);
			convertView.findViewById(R.id.btn_getoff).setOnClickListener(alarmClick);
			convertView.findViewById(R.id.btn_wait).setOnClickListener(alarmClick);
		}
		final String name = getItem(position).getStationName();
		// Example: with stationNum 3, the row at position 2 is bold, shows the speaking tag while
		// speaking, and shows the reminder buttons.
		boolean current = position + 1 == stationNum;
		TextView tvStation = (TextView) convertView.findViewById(R.id.textView1);
		tvStation.setText((position + 1) + ". " + name + (current && speaking ? "（播报中）" : ""));
		tvStation.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		// optInt yields 0 for a missing or non-numeric entry, so those rows get the first colour.
		// The modulo keeps larger codes in range; for example, 4 maps to index 1.
		tvStation.setBackgroundColor(roadCondition == null ? Color.TRANSPARENT
				: ROAD_COLORS[roadCondition.optInt(position) % ROAD_COLORS.length]);

		StringBuilder info = new StringBuilder();
		for (BusState busState : busStates) {
			// labelNo is 1-based like stationNum; onStation 1 means the bus is at the station, and
			// any other value means it has left.
			if (busState.labelNo == position + 1) {
				info.append(busState.onStation == 1 ? "车辆已到站 " : "车辆已驶离本站 ");
			}
		}
		String reason = null;
		// Detours match on station name; if several entries match, the last reason is kept and the
		// tag is appended once per match.
		for (RaoXing raoXing : raoxingList) {
			if (name.equals(raoXing.stationName)) {
				reason = raoXing.reason;
				info.append("绕行");
			}
		}
		((TextView) convertView.findViewById(R.id.textView2)).setText(info.toString().trim());
		convertView.findViewById(R.id.layout_alarm).setVisibility(current ? View.VISIBLE : View.GONE);

		final String detour = reason;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detour != null) {
					activity.showShortToast(name + "绕行：" + detour);
				}
				// The adapter's own copy is updated as well, so the redraw moves the bold row and
				// buttons without waiting for the activity.
				stationNum = position + 1;
				activity.setStationNum(stationNum);
				activity.updateBuswaitingMsg();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * One shared listener, attached only when a row is inflated. It reads only the button id and
	 * the line fields, so recycled rows need no rebinding.
	 */
	private View.OnClickListener alarmClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 0 上车提醒，1 下车提醒，2 候车关注
			int alarmflag = v.getId() == R.id.btn_geton ? 0 : v.getId() == R.id.btn_getoff ? 1 : 2;
			Intent intent = new Intent(activity, AlarmInsertActivity.class);
			intent.putExtra("alarmflag", alarmflag);
			// The whole station list is sent, not just the tapped row.
			intent.putExtra("stations", stations);
			intent.putExtra("linename", lineName);
			intent.putExtra("line_no", lineNo);
			intent.putExtra("isupdown", isUpDown);
			activity.startActivity(intent);
		}
	};
}
