// Stand-in for the JPush SDK's JPushInterface: no push service here, the calls are only logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	public static void resumePush(Context context) {
		Log.i("JPushInterface", "resumePush");
	}

	public static void stopPush(Context context) {
		Log.i("JPushInterface", "stopPush");
	}
}
