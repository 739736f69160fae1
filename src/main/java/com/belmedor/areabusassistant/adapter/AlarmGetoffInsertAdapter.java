/*
 * Adds get-off reminders from a station list and refuses a station whose name already has a saved
 * reminder.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;

import com.belmedor.areabusassistant.info.AlarmGetoffInfo;

import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * 添加下车提醒
 */
public class AlarmGetoffInsertAdapter extends InsertAdapter<AlarmGetoffInfo> {

	public AlarmGetoffInsertAdapter(List<AlarmGetoffInfo> infos, Context context) {
		super(context, infos);
	}

	@Override
	String stationName(AlarmGetoffInfo item) {
		return item.getStationName();
	}

	@Override
	boolean add(AlarmGetoffInfo item) {
		FinalDb db = FinalDb.create(context);
		// Duplicates are matched on station name alone across every saved reminder, so a station
		// with the same name on another line counts as already added.
		for (AlarmGetoffInfo info : db.findAll(AlarmGetoffInfo.class)) {
			if (info.getStationName().equals(item.getStationName())) {
				return false;
			}
		}
		db.save(item);
		return true;
	}
}
