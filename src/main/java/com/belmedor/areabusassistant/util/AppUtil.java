/*
 * Small static helpers: a network check delegated to HttpUtils, an sp-to-pixel conversion, and a
 * foreground test based on the running process list.
 */
package com.belmedor.areabusassistant.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtil {
	public static boolean isNetworkAvailable(Context context) {
		return HttpUtils.getSington(context).isNetworkConnected(context);
	}

	public static int sp2px(Context context, float spValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 15sp at
		// scaledDensity 1.5 gives 22.5 + 0.5 = 23.0, so 23.
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 本应用不在前台时为 true
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only a process named exactly like the package counts.
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// When the process list is null or holds no entry for this package, the result is false,
		// the same as being in the foreground.
		return false;
	}
}
