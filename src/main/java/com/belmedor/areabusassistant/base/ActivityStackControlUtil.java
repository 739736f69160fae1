/*
 * Keeps a process-wide list of live activities. BaseActivity adds each one in onCreate and removes
 * it in onDestroy, and getActivity searches the list newest first.
 */
package com.belmedor.areabusassistant.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已创建、未销毁的界面
 */
public class ActivityStackControlUtil {
	private static ActivityStackControlUtil instance = new ActivityStackControlUtil();
	private List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStackControlUtil getActivityStackControlUtil() {
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 最近创建的该类界面，没有时为 null
	 */
	public Activity getActivity(Class<?> cls) {
		// Scanning from the end makes the most recently added instance win. The class must match
		// exactly, so a subclass instance is not returned.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass() == cls) {
				return activities.get(i);
			}
		}
		return null;
	}
}
