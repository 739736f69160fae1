/*
 * One direction of a route, with getters only for its description, stations and path points.
 * stationNum is the one value callers set.
 */
package com.belmedor.areabusassistant.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个方向的线路：说明、站点、走向点，以及当前候车站序号（从 1 起）
 */
public class LineInfo {
	private String lineInfo;
	/**
	 * The lists stay null until filled by reflection-based parsing.
	 */
	private ArrayList<LineStationInfo> stations;
	private List<LonLatInfo> points;
	private int stationNum;

	public String getLineInfo() {
		return lineInfo;
	}
	public ArrayList<LineStationInfo> getStations() {
		return stations;
	}
	public List<LonLatInfo> getPoints() {
		return points;
	}
	public int getStationNum() {
		return stationNum;
	}
	public void setStationNum(int stationNum) {
		this.stationNum = stationNum;
	}
}
