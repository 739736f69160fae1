/*
 * Immutable: the name and coordinates are fixed by the constructor and have only getters. Being
 * Serializable lets TrafficTransferUtil put it into Intent extras.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * 换乘查询的起点或终点（WGS84 坐标）
 */
public class TrafficInfo implements Serializable {
	private String name;
	private double lng;
	private double lat;

	public TrafficInfo(String name, double lng, double lat) {
		this.name = name;
		this.lng = lng;
		this.lat = lat;
	}

	public String getName() {
		return name;
	}
	public double getLng() {
		return lng;
	}
	public double getLat() {
		return lat;
	}
}
