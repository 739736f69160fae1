/*
 * Shows the saved get-off reminders read from a FinalDb database. onResume posts the first refresh
 * message; each refresh rereads every row, and while any reminder exists it schedules the next
 * refresh one second later. onPause removes pending messages, so the loop stops while the screen
 * is hidden. A placeholder view takes the list's place when no reminders are stored.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmedor.areabusassistant.adapter.AlarmGetoffAdapter;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒列表
 */
public class AlarmGetoffActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvAlarm;
	private List<AlarmGetoffInfo> stationInfolist;
	private Button btnBack;
	private AlarmGetoffAdapter alarmAdapter;
	private Context context;
	private FinalDb fd;
    private View empty;
	/**
	 * Any message, whatever its code, triggers a refresh; code 0 is the only one that is posted or
	 * removed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateUI();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		fd = FinalDb.create(context);
		setContentView(R.layout.activity_alarm_getoff);
		getViews();
		init();
	}

	@Override
	public void onResume() {
		// Starts the refresh loop that updateUI keeps going on its own.
		handler.sendEmptyMessage(0);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		// Removing code 0 breaks the loop; without it, the database would still be read every
		// second after the screen is left.
		handler.removeMessages(0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
	}

	private void init() {
		btnBack.setOnClickListener(this);
	}

	public void updateUI() {
		// Each pass reads the whole table and builds a new adapter, so a change to the stored
		// reminders shows within about a second.
		stationInfolist = fd.findAll(AlarmGetoffInfo.class);
		alarmAdapter = new AlarmGetoffAdapter(stationInfolist, AlarmGetoffActivity.this);
		lvAlarm.setAdapter(alarmAdapter);
        if(stationInfolist.size() > 0) {
            empty.setVisibility(View.GONE);
            // refresh the list every second while reminders exist
            handler.sendEmptyMessageDelayed(0, 1000);
        }else {
            empty.setVisibility(View.VISIBLE);
        }
	}

	private void getViews() {
		lvAlarm = (ListView) findViewById(R.id.lv_alarm);
		btnBack = (Button) findViewById(R.id.btn_back);
        empty = findViewById(R.id.image_empty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
