// Stand-in for the Android-PickerView library's TimePickerView: hands on to the platform date (and time) dialogs.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener listener;
		private boolean[] type = { true, true, true, false, false, false };

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setTitleSize(int size) {
			return this;
		}

		public Builder setType(boolean[] type) {
			this.type = type;
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}

	private final Builder builder;
	private Calendar date = Calendar.getInstance();

	private TimePickerView(Builder builder) {
		this.builder = builder;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public void show() {
		new DatePickerDialog(builder.context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				final Calendar c = Calendar.getInstance();
				c.clear();
				c.set(year, month, day);
				if (!builder.type[3]) {
					builder.listener.onTimeSelect(c.getTime(), null);
					return;
				}
				new TimePickerDialog(builder.context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, minute);
						builder.listener.onTimeSelect(c.getTime(), null);
					}
				}, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true).show();
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
	}
}
