/*
 * Screen listing get-on reminders, read straight from the shared AlarmGetonManager by position
 * rather than from a local list. Toggling a row calls the manager's resume or stop for that index.
 * Deleting removes the reminder from the manager and rebuilds the list via updateUI, which also
 * shows the empty image when no reminders remain.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.service.AlarmGetonManager;

/**
 * 上车提醒列表，开关和删除经由上车闹铃管理器
 */
public class AlarmGetonActivity extends BaseActivity {
	private ListView lvAlarm;
	private View empty;
	private AlarmGetonManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the get-off list layout with the get-on title.
		setContentView(R.layout.activity_alarm_getoff);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.geton);
		manager = ((AppContext) getApplication()).alarmGetonManager;
		lvAlarm = (ListView) findViewById(R.id.lv_alarm);
		empty = findViewById(R.id.image_empty);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		updateUI();
	}

	/**
	 * A fresh adapter each time, so every row is rebound and the empty view follows the current
	 * count.
	 */
	public void updateUI() {
		lvAlarm.setAdapter(new AlarmAdapter());
		empty.setVisibility(manager.getAlarmGetonInfoListCount() > 0 ? View.GONE : View.VISIBLE);
	}

	class AlarmAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return manager.getAlarmGetonInfoListCount();
		}

		@Override
		public AlarmGetonInfo getItem(int position) {
			return manager.getAlarmGetonInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_alarm, parent, false);
			}
			AlarmGetonInfo info = getItem(position);
			((TextView) convertView.findViewById(R.id.textView1)).setText(info.getLineName() + "  " + info.getStationName());
			((TextView) convertView.findViewById(R.id.textView2)).setText("开往" + info.getOrientationInfo() + "方向，提前"
					+ info.getStationCount() + "站提醒，" + info.getStartTime() + "-" + info.getEndTime());
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_switch);
			// Detach before setChecked so that binding a recycled row does not call resumeAlarm or
			// stopAlarm.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(info.getAlarmSwitch());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// position is the row index captured at bind time; it matches the
						// manager's index as long as the list is rebuilt after every removal.
						manager.resumeAlarm(position);
					} else {
						manager.stopAlarm(position);
					}
				}
			});
			Button delete = (Button) convertView.findViewById(R.id.btn_sure);
			delete.setText("删除");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.removeAlarm(position);
					// Rebuilding rebinds the later rows, whose indexes have each dropped by one.
					// Without it, after deleting index 1 the row that was at index 2 would still
					// pass 2 and act on the reminder after it.
					updateUI();
				}
			});
			return convertView;
		}
	}
}
