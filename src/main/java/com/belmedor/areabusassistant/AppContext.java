/*
 * Application object that sets up app-wide services once at process start and checks get-off
 * reminders on each location update. onCreate stores the instance for getInstance, initialises the
 * image loader and the speech synthesizer, builds the get-on alarm manager and opens its alarms,
 * then registers a receiver for the app's location broadcast. Each such broadcast runs
 * ringAlarmGetoffs against every saved get-off reminder.
 */
package com.belmedor.areabusassistant;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.baidu.tts.client.SpeechSynthesizer;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.service.AlarmGetonManager;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.LocationUtil;
import com.belmedor.areabusassistant.util.NotificationUtil;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.supermap.android.maps.Point2D;

import net.tsz.afinal.FinalDb;

/**
 * 应用：图片加载、语音播报、上车闹铃管理器和下车提醒
 */
public class AppContext extends Application {
	/**
	 * Set in onCreate; getInstance returns null before the Application has been created.
	 */
	private static AppContext instance;
	public static SpeechSynthesizer mSpeechSynthesizer;
	public ImageLoader imageLoader;
	public AlarmGetonManager alarmGetonManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		mSpeechSynthesizer.setContext(this);
		alarmGetonManager = new AlarmGetonManager(this);
		alarmGetonManager.openAlarms();
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the receiver lives for the
		// whole process and is not unregistered here.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ringAlarmGetoffs();
			}
		}, new IntentFilter(Constants.locationBroadcast), RECEIVER_NOT_EXPORTED);
	}

	/**
	 * 定位到开启的下车提醒距离内时提醒一次并关闭它（站点坐标与上报位置一样是 WGS84）
	 */
	private void ringAlarmGetoffs() {
		Point2D here = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);
		FinalDb finalDb = FinalDb.create(this);
		// A reminder rings when it is switched on and its station is within its stored distance in
		// metres. With distance "300", a fix 250 m away rings and one 350 m away does not. The
		// switch is a string, so only the exact value "true" counts as on.
		for (AlarmGetoffInfo info : finalDb.findAll(AlarmGetoffInfo.class)) {
			if ("true".equals(info.getAlarmSwitch()) && LocationUtil.getDistance(here.x, here.y,
					info.getLng(), info.getLat()) <= Double.parseDouble(info.getDistance())) {
				NotificationUtil.addNotificaction(this, "", info.getStationName() + "即将到站，请准备下车");
				// Writing "false" back means later location broadcasts skip this reminder until it
				// is switched on again from the list.
				info.setAlarmSwitch("false");
				finalDb.update(info);
			}
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	public String getAppVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the package lookup fails.
			return "";
		}
	}
}
