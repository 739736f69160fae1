/*
 * Place record with public fields; point2d holds the coordinate as a Point2D.
 */
package com.belmedor.areabusassistant.info;

import com.supermap.android.maps.Point2D;

import java.io.Serializable;

/**
 * 地点（名称、地址、WGS84 坐标）
 */
public class PoiInfo implements Serializable {
	public String name;
	public String address;
	public Point2D point2d;
}
