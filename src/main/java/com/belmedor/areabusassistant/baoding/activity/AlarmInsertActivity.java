/*
 * Turns the stops of one line, passed in the intent, into a candidate reminder per stop and lists
 * them with the adapter for the chosen mode. The alarmflag extra picks the mode: 0 builds get-on
 * reminders, 1 get-off reminders and 2 bus-wait watches. Any other value leaves both the title and
 * the list unset. Each candidate combines one stop's data with line-level extras and fixed
 * defaults.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.adapter.AlarmGetoffInsertAdapter;
import com.belmedor.areabusassistant.adapter.AlarmGetonInsertAdapter;
import com.belmedor.areabusassistant.adapter.BusWaitAddAdapter;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.info.BusWaitInfo;
import com.belmedor.areabusassistant.info.LineStationInfo;

import java.util.ArrayList;

/**
 * 添加上车提醒、下车提醒或候车关注的类
 */
public class AlarmInsertActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview_result;
    private Button btnBack;
    private TextView tv_title;
    ArrayList<LineStationInfo> lineStationInfos;
    private int alarmflag;
    ArrayList<AlarmGetonInfo> alarmGetonInfos =new ArrayList<>();
    ArrayList<AlarmGetoffInfo> alarmGetoffInfos =new ArrayList<>();
    ArrayList<BusWaitInfo> buswaitinfos =new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_insert);
        getViews();
        initEvent();
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        alarmflag = getIntent().getIntExtra("alarmflag",0);
        // Expects a non-null ArrayList of LineStationInfo under "stations", in route order, since
        // the last element is taken as the line's end stop.
        lineStationInfos = (ArrayList<LineStationInfo>) getIntent().getSerializableExtra("stations");
        switch (alarmflag){
            case 0://上车提醒
                tv_title.setText("添加上车提醒");
                String linename = getIntent().getStringExtra("linename");
                // A missing "isupdown" extra defaults to 0.
                int isupdown = getIntent().getIntExtra("isupdown",0);
                for(LineStationInfo lineStationInfo:lineStationInfos){
                    AlarmGetonInfo alarmInfo =new AlarmGetonInfo();
                    alarmInfo.setStationName(lineStationInfo.getStationName());
                    alarmInfo.setLineName(linename);
                    // Defaults: a count of 1, a window from 00:00 to 23:59 covering the whole day,
                    // and the switch on.
                    alarmInfo.setStationCount(1);
                    alarmInfo.setIsUpDown(isupdown);
                    // indexOf finds the first equal entry, giving 1-based numbers: the third stop
                    // gets 3. An entry equal to an earlier one takes that earlier number.
                    alarmInfo.setStationNum(lineStationInfos.indexOf(lineStationInfo)+1);
                    // Every reminder gets the last stop's name as its direction: for stops A, B,
                    // C, all three are labelled C.
                    alarmInfo.setOrientationInfo(lineStationInfos.get(lineStationInfos.size()-1).getStationName());
                    alarmInfo.setStartTime("00:00");
                    alarmInfo.setEndTime("23:59");
                    alarmInfo.setAlarmSwitch(true);
                    alarmGetonInfos.add(alarmInfo);
                }
                listview_result.setAdapter(new AlarmGetonInsertAdapter(alarmGetonInfos,this));
                break;
            case 1://下车提醒
                tv_title.setText("添加下车提醒");
                for(LineStationInfo lineStationInfo:lineStationInfos){
                    AlarmGetoffInfo alarmInfo =new AlarmGetoffInfo();
                    alarmInfo.setStationId(lineStationInfo.getStationId());
                    alarmInfo.setStationName(lineStationInfo.getStationName());
                    alarmInfo.setLat(lineStationInfo.getLat());
                    alarmInfo.setLng(lineStationInfo.getLng());
                    // Unlike the get-on reminders, distance and switch are stored as strings,
                    // "500" and "true".
                    alarmInfo.setDistance("500");
                    alarmInfo.setAlarmSwitch("true");
                    alarmGetoffInfos.add(alarmInfo);
                }
                listview_result.setAdapter(new AlarmGetoffInsertAdapter(alarmGetoffInfos,this));
                break;
            case 2://候车关注
                tv_title.setText("添加候车关注");
                String linename1 = getIntent().getStringExtra("linename");
                // The line number comes from "line_no", separate from the display name in
                // "linename".
                String lineNo = getIntent().getStringExtra("line_no");
                int isupdown1 = getIntent().getIntExtra("isupdown",0);
                for(LineStationInfo lineStationInfo:lineStationInfos){
                    BusWaitInfo busWaitInfo= new BusWaitInfo();
                    busWaitInfo.setStationName(lineStationInfo.getStationName());
                    // The stop's id fills the station number field of the watch.
                    busWaitInfo.setStationNo(lineStationInfo.getStationId());
                    // As in mode 0, the end stop is the last station of the list, and the stop
                    // number below is 1-based by indexOf.
                    busWaitInfo.setEndStationName(lineStationInfos.get(lineStationInfos.size()-1).getStationName());
                    busWaitInfo.setLineNo(lineNo);
                    busWaitInfo.setLinename(linename1);
                    busWaitInfo.setIsUpDown(isupdown1);
                    busWaitInfo.setStationNum(lineStationInfos.indexOf(lineStationInfo)+1);
                    buswaitinfos.add(busWaitInfo);
                }
                listview_result.setAdapter(new BusWaitAddAdapter(this,buswaitinfos));
                break;
        }
    }

    private void getViews() {
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (Button) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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
