/*
 * List adapter over get-off reminders in which each row shows the station and trigger distance, an
 * on/off switch and a delete button. Every change is written to FinalDb at once, and deleting also
 * removes the item from the list passed in, which the caller shares.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;

import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * 下车提醒列表：开关和删除都写回数据库
 */
public class AlarmGetoffAdapter extends BaseAdapter {
	/**
	 * The caller's own list object, so removals made here are seen by the caller.
	 */
	private List<AlarmGetoffInfo> infos;
	private Context context;
	private FinalDb finalDb;

	public AlarmGetoffAdapter(List<AlarmGetoffInfo> infos, Context context) {
		this.infos = infos;
		this.context = context;
		finalDb = FinalDb.create(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public AlarmGetoffInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_alarm, parent, false);
		}
		final AlarmGetoffInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.textView1)).setText(info.getStationName());
		((TextView) convertView.findViewById(R.id.textView2)).setText("距站点" + info.getDistance() + "米内提醒");
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_switch);
		// Clear the listener before setChecked so that binding a recycled row does not fire the
		// previous row's listener and write its state into another reminder.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked("true".equals(info.getAlarmSwitch()));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored as the strings "true" or "false", which is the form
				// AppContext.ringAlarmGetoffs compares against.
				info.setAlarmSwitch(String.valueOf(isChecked));
				finalDb.update(info);
			}
		});
		Button delete = (Button) convertView.findViewById(R.id.btn_sure);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database row goes first, then the in-memory item, then notify so the
				// ListView drops the row.
				finalDb.delete(info);
				infos.remove(info);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
