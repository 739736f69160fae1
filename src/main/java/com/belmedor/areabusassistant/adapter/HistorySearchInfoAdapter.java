/*
 * Shows search history by loading every saved SearchInfo from FinalDb once, when the adapter is
 * constructed, and passing that list to SearchResultAdapter.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;

import com.belmedor.areabusassistant.info.SearchInfo;

import net.tsz.afinal.FinalDb;

/**
 * 搜索历史（已保存的 SearchInfo）
 */
public class HistorySearchInfoAdapter extends SearchResultAdapter {

	public HistorySearchInfoAdapter(Context context) {
		super(FinalDb.create(context).findAll(SearchInfo.class), context);
	}
}
