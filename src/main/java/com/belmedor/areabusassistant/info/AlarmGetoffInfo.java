/*
 * Record for an alight-here reminder, stored through FinalDb. It holds the station's id, name and
 * coordinates, the reminder distance and an on/off flag.
 */
package com.belmedor.areabusassistant.info;

/**
 * 下车提醒（FinalDb 实体）
 */
public class AlarmGetoffInfo {
	/**
	 * Key field for FinalDb. It has no accessor here, so only the library reads or sets it.
	 */
	private int id;
	private String stationId;
	private String stationName;
	private double lat;
	private double lng;
	// 提醒距离（米）
	private String distance;
	/**
	 * The switch is kept as a String, unlike the boolean in AlarmGetonInfo, so callers compare
	 * text values.
	 */
	private String alarmSwitch;

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getAlarmSwitch() {
		return alarmSwitch;
	}
	public void setAlarmSwitch(String alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}
}
