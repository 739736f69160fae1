// Stand-in for the Baidu TTS SDK's SpeechSynthesizer: speaks through the platform TextToSpeech engine.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class SpeechSynthesizer {
	private static SpeechSynthesizer instance;
	private TextToSpeech tts;
	private SpeechSynthesizerListener listener;
	private int nextId;

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null)
			instance = new SpeechSynthesizer();
		return instance;
	}

	public void setContext(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS)
					tts.setLanguage(Locale.CHINESE);
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
				listener.onSynthesizeStart(id);
				listener.onSpeechStart(id);
			}

			@Override
			public void onDone(String id) {
				listener.onSynthesizeFinish(id);
				listener.onSpeechFinish(id);
			}

			@Override
			public void onError(String id) {
				onError(id, TextToSpeech.ERROR);
			}

			@Override
			public void onError(final String id, final int code) {
				// 出错回调在主线程（调用方会弹 Toast）
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onError(id, new SpeechError(code, "TextToSpeech error " + code));
					}
				});
			}
		});
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public int speak(String text) {
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(nextId++));
		return 0;
	}

	public int stop() {
		tts.stop();
		return 0;
	}
}
