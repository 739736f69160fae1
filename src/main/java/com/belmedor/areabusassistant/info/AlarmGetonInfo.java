/*
 * Record for a boarding alarm, stored through FinalDb. It holds the line and station names, the
 * direction, the station's position on the line, how many stops ahead to warn, a start and end
 * time, and an on/off switch. The Handler lets code that owns the alarm keep its running polling
 * loop on the same object as the saved data.
 */
package com.belmedor.areabusassistant.info;

import android.os.Handler;

/**
 * 上车闹铃（FinalDb 实体），按线路名、站点名和方向查找
 */
public class AlarmGetonInfo {
	/**
	 * Key field for FinalDb, with no accessor here.
	 */
	private int id;
	private String lineName;
	private String stationName;
	private int isUpDown;
	private int stationNum;
	// 提前几站提醒
	private int stationCount;
	// 方向（终点站名）
	private String orientationInfo;
	/**
	 * The start and end times are plain strings; this class applies no format or check to them.
	 */
	private String startTime;
	private String endTime;
	/**
	 * A primitive boolean, so a newly created record starts switched off.
	 */
	private boolean alarmSwitch;
	// 轮询用的 Handler，不入库
	private Handler handler;

	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public int getIsUpDown() {
		return isUpDown;
	}
	public void setIsUpDown(int isUpDown) {
		this.isUpDown = isUpDown;
	}
	public int getStationNum() {
		return stationNum;
	}
	public void setStationNum(int stationNum) {
		this.stationNum = stationNum;
	}
	public int getStationCount() {
		return stationCount;
	}
	public void setStationCount(int stationCount) {
		this.stationCount = stationCount;
	}
	public String getOrientationInfo() {
		return orientationInfo;
	}
	public void setOrientationInfo(String orientationInfo) {
		this.orientationInfo = orientationInfo;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public boolean getAlarmSwitch() {
		return alarmSwitch;
	}
	public void setAlarmSwitch(boolean alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}
	/**
	 * Returns null until setHandler has been called, including on a record just loaded from the
	 * database.
	 */
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
