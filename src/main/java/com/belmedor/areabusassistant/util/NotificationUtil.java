/*
 * Posts a dismissible notification with icon, title, text, ticker, vibration and a bundled sound,
 * and clears all of the app's notifications on request.
 */
package com.belmedor.areabusassistant.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.belmedor.areabusassistant.baoding.R;

import java.util.Random;

public class NotificationUtil {
	@SuppressLint("NewApi")
	public static void addNotificaction(Context c,String titile,String content) {
		Notification.Builder builder = new Notification.Builder(c);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(titile);
		builder.setContentText(content);
	    builder.setTicker("\u95f9\u94c3\u63d0\u9192");
	    builder.setOngoing(false);
	    
	    NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification n = builder.build();
		// The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates 300 ms.
		n.vibrate = new long[]{0, 100, 200, 300};
		n.sound = Uri.parse("android.resource://" + c.getPackageName() + "/" + R.raw.notification_sound);		
		// A random ID means each call normally adds a new entry rather than replacing the last
		// one; cancel removes them all together.
		manager.notify(new Random().nextInt(), n); 
	}
	
	public static void cancel(Context c) {
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);  
		notificationManager.cancelAll();  
	 }
}
