/*
 * Wraps the private preferences file "collect_rms". A missing string reads as an empty string and
 * a missing boolean as the given default. Saves use apply, which updates memory at once and writes
 * to disk asynchronously.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储（SharedPreferences）
 */
public class CollectRms {
	private SharedPreferences sp;

	public CollectRms(Context context) {
		sp = context.getSharedPreferences("collect_rms", Context.MODE_PRIVATE);
	}

	public String loadData(String key) {
		return sp.getString(key, "");
	}

	public void saveData(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public boolean loadConfigData(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
