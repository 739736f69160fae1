/*
 * Adds bus-waiting follows, saving each one to FinalDb unless an equal one is already stored.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;

import com.belmedor.areabusassistant.info.BusWaitInfo;

import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * 添加候车关注
 */
public class BusWaitAddAdapter extends InsertAdapter<BusWaitInfo> {

	public BusWaitAddAdapter(Context context, List<BusWaitInfo> infos) {
		super(context, infos);
	}

	@Override
	String stationName(BusWaitInfo item) {
		return item.getStationName();
	}

	@Override
	boolean add(BusWaitInfo item) {
		FinalDb db = FinalDb.create(context);
		// A follow is a duplicate when line name, direction and station name all match a saved
		// one.
		for (BusWaitInfo info : db.findAll(BusWaitInfo.class)) {
			if (info.getLinename().equals(item.getLinename()) && info.getIsUpDown() == item.getIsUpDown()
					&& info.getStationName().equals(item.getStationName())) {
				return false;
			}
		}
		db.save(item);
		return true;
	}
}
