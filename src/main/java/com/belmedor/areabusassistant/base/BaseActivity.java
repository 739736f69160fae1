/*
 * Base for the app's activities. onCreate sets the shared fields context, crm and finalDb, which
 * subclasses can use after calling super, and registers the activity with
 * ActivityStackControlUtil; onDestroy undoes the registration. The remaining methods are helpers:
 * toasts, a progress dialog, starting an activity with extras, and a date picker that writes its
 * pick into a TextView.
 */
package com.belmedor.areabusassistant.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.areabusassistant.util.CollectRms;
import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

/**
 * 各界面的基类
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * These three fields are set in onCreate and stay null until a subclass has called
	 * super.onCreate.
	 */
	public Context context;
	public CollectRms crm;
	public FinalDb finalDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		crm = new CollectRms(this);
		finalDb = FinalDb.create(this);
		ActivityStackControlUtil.getActivityStackControlUtil().add(this);
	}

	@Override
	protected void onDestroy() {
		// Removal happens before super.onDestroy, so lookups stop finding this activity as soon as
		// its destruction begins.
		ActivityStackControlUtil.getActivityStackControlUtil().remove(this);
		super.onDestroy();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 居中显示的提示
	 */
	public void showCustomToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public ProgressDialog showProgressDialog(String title, String message,
			DialogInterface.OnCancelListener cancelListener) {
		// The dialog is indeterminate. It is cancelable only when a cancel listener is given; with
		// null, the back key cannot dismiss it.
		return ProgressDialog.show(this, title, message, true, cancelListener != null, cancelListener);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the target with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public static String getDateToString(Date time, String pattern) {
		// A new formatter is made on each call, and Locale.CHINA fixes locale-dependent text
		// regardless of device language. With pattern yyyy-MM-dd the result is a zero-padded
		// year-month-day string.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
	}

	/**
	 * 日期选择器，选中的日期以 yyyy-MM-dd 写入 textView
	 */
	public TimePickerView.Builder getTimePickerViewBuilder(final TextView textView) {
		// The builder is returned unbuilt, so callers can adjust it before showDateDialog builds
		// and shows it.
		return new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, android.view.View v) {
				textView.setText(getDateToString(date, "yyyy-MM-dd"));
			}
		});
	}

	public void showDateDialog(TimePickerView.Builder builder) {
		builder.build().show();
	}
}
