/*
 * Holds one station name, with only a getter.
 */
package com.belmedor.areabusassistant.info;

/**
 * 共享巴士站点
 */
public class GongXiangStationInfo {
	private String stationName;

	public String getStationName() {
		return stationName;
	}
}
