/*
 * Base for navigation screens. onCreate creates the speech helper and gets the AMapNavi instance,
 * with this activity registered as its listener. The lifecycle methods forward resume, pause and
 * destroy to mAMapNaviView, so a subclass must assign that view before onResume runs. onDestroy
 * also stops and destroys navigation. The callbacks shown are empty, and onNaviBackClick returns
 * false.
 */
package com.belmedor.areabusassistant.gaode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;

/**
 * 导航界面的基类：导航对象、导航视图和语音播报；导航回调默认不做事
 */
public class GaoDeBaseActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {
	protected AMapNaviView mAMapNaviView;
	protected AMapNavi mAMapNavi;
	protected TtsManager mTtsManager;

	/**
	 * 导航播报，用系统的 TextToSpeech 依次朗读
	 */
	public static class TtsManager {
		private TextToSpeech tts;

		TtsManager(Context context) {
			tts = new TextToSpeech(context, null);
		}

		public void playText(String text) {
			// QUEUE_ADD appends after anything still being spoken instead of cutting it off. The
			// text itself serves as the utterance id.
			tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTtsManager = new TtsManager(getApplicationContext());
		// The navigation instance is obtained with the application context rather than this
		// activity.
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		mAMapNavi.addAMapNaviListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAMapNaviView.onDestroy();
		mAMapNavi.stopNavi();
		mAMapNavi.destroy();
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public boolean onNaviBackClick() {
		return false;
	}
}
