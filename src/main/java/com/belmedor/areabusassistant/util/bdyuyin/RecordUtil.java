/*
 * Runs one speech recognition pass through the platform SpeechRecognizer and writes the best
 * result into an EditText. getInstance builds a recognizer with this object as its listener, and
 * bindEditText stores the target field and button and starts listening. onResults or onError then
 * clear the button's selected state, and cancel stops and destroys the recognizer.
 */
package com.belmedor.areabusassistant.util.bdyuyin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * 语音输入：交给系统的 SpeechRecognizer，识别结果写入绑定的输入框
 */
public class RecordUtil implements RecognitionListener {
	private SpeechRecognizer recognizer;
	private EditText editText;
	private View button;

	private RecordUtil(Context context) {
		recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(this);
	}

	/**
	 * Each call creates a separate recognizer; nothing is cached or shared between instances.
	 */
	public static RecordUtil getInstance(Context context) {
		return new RecordUtil(context);
	}

	/**
	 * 开始识别；识别期间按钮处于选中状态
	 */
	public void bindEditText(EditText editText, View button) {
		this.editText = editText;
		this.button = button;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		button.setSelected(true);
		recognizer.startListening(intent);
	}

	public void cancel() {
		recognizer.cancel();
		// After destroy, this instance's recognizer is released, so a later recognition needs a
		// new object from getInstance.
		recognizer.destroy();
	}

	@Override
	public void onResults(Bundle results) {
		button.setSelected(false);
		// Only the first candidate is used. A null or empty list leaves the field as it was, while
		// the button is deselected either way.
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (texts != null && texts.size() > 0) {
			editText.setText(texts.get(0));
			editText.setSelection(editText.getText().length());
		}
	}

	@Override
	public void onError(int error) {
		button.setSelected(false);
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
