// Stand-in for the character-picker library's TimePickerDialog: hands on to the platform 24-hour time dialog.
package characterpickerlib;

import android.content.Context;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerDialog {
	public interface OnConfirmListener {
		void selectString(String datetime, String date, String hourString, String minString);
	}

	private final Context context;
	private OnConfirmListener listener;

	public TimePickerDialog(Context context, String type) {
		this.context = context;
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public void show() {
		Calendar now = Calendar.getInstance();
		new android.app.TimePickerDialog(context, new android.app.TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				String h = String.format(Locale.US, "%02d", hour);
				String m = String.format(Locale.US, "%02d", minute);
				String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
				listener.selectString(h + ":" + m, date, h, m);
			}
		}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
	}
}
