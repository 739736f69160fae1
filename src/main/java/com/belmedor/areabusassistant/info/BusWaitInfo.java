/*
 * Record for a followed line and waiting station, stored through FinalDb. Several fields,
 * including lineNo, stationNo, stationNum and endStationName, have only setters. They are filled
 * for saving and never read back through this class.
 */
package com.belmedor.areabusassistant.info;

/**
 * 候车关注（FinalDb 实体）
 */
public class BusWaitInfo {
	/**
	 * Key field for FinalDb, with no accessor here.
	 */
	private int id;
	private String lineNo;
	private String linename;
	private int isUpDown;
	private String stationName;
	private String stationNo;
	private int stationNum;
	private String endStationName;

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	public int getIsUpDown() {
		return isUpDown;
	}
	public void setIsUpDown(int isUpDown) {
		this.isUpDown = isUpDown;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public void setStationNo(String stationNo) {
		this.stationNo = stationNo;
	}
	public void setStationNum(int stationNum) {
		this.stationNum = stationNum;
	}
	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}
}
