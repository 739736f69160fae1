/*
 * Read-only station on a line. Being Serializable lets lists of stations travel in Intent extras
 * or bundles.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * 线路上的站点（WGS84 坐标）
 */
public class LineStationInfo implements Serializable {
	private String stationId;
	private String stationName;
	private double lng;
	private double lat;

	public String getStationId() {
		return stationId;
	}
	public String getStationName() {
		return stationName;
	}
	public double getLng() {
		return lng;
	}
	public double getLat() {
		return lat;
	}
}
