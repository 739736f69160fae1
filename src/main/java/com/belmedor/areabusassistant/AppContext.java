package com.belmedor.areabusassistant;

import android.app.Application;
import android.content.pm.PackageManager;

import com.baidu.tts.client.SpeechSynthesizer;
import com.belmedor.areabusassistant.service.AlarmGetonManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：图片加载、语音播报和上车闹铃管理器
 */
public class AppContext extends Application {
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
	}

	public static AppContext getInstance() {
		return instance;
	}

	public String getAppVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
