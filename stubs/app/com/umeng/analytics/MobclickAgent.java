// Stand-in for the Umeng analytics SDK's MobclickAgent: no analytics service here, events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId, String label) {
		Log.i("MobclickAgent", eventId + ":" + label);
	}
}
