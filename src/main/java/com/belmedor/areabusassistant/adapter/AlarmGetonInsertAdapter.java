/*
 * Adds get-on reminders through the application's shared AlarmGetonManager instead of writing the
 * database directly.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;

import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.service.AlarmGetonManager;

import java.util.List;

/**
 * 添加上车提醒：交给上车闹铃管理器，添加后即开始轮询
 */
public class AlarmGetonInsertAdapter extends InsertAdapter<AlarmGetonInfo> {

	public AlarmGetonInsertAdapter(List<AlarmGetonInfo> infos, Context context) {
		super(context, infos);
	}

	@Override
	String stationName(AlarmGetonInfo item) {
		return item.getStationName();
	}

	@Override
	boolean add(AlarmGetonInfo item) {
		AlarmGetonManager manager = ((AppContext) context.getApplicationContext()).alarmGetonManager;
		// A duplicate needs line name, station name and direction all to match, so the same
		// station in the other direction can still be added. Returning false makes InsertAdapter
		// show the already-added toast.
		for (AlarmGetonInfo info : manager.getAlarmGetonInfos()) {
			if (info.getLineName().equals(item.getLineName()) && info.getStationName().equals(item.getStationName())
					&& info.getIsUpDown() == item.getIsUpDown()) {
				return false;
			}
		}
		manager.addNewAlarm(item);
		return true;
	}
}
