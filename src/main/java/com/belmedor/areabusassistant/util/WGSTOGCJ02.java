/*
 * Shifts coordinates between WGS84 and GCJ-02 by adding or subtracting one offset that delta
 * computes from a longitude and latitude. gps2HuoXing adds the offset, huoXing2GPS subtracts it,
 * and gcj2wgs wraps huoXing2GPS and returns a map keyed "lon" and "lat". All methods are static
 * and share only the two constants.
 */
package com.belmedor.areabusassistant.util;

import com.supermap.android.maps.Point2D;

import java.util.HashMap;
import java.util.Map;

/**
 * WGS84 与 GCJ-02（火星坐标）互转，按公开的标准公式；境外坐标不偏移
 */
public class WGSTOGCJ02 {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * WGS84 -> GCJ-02，x 为经度，y 为纬度
	 */
	public static Point2D gps2HuoXing(Point2D wgs) {
		double[] d = delta(wgs.x, wgs.y);
		return new Point2D(wgs.x + d[0], wgs.y + d[1]);
	}

	/**
	 * GCJ-02 -> WGS84（一次迭代近似）
	 */
	public static Point2D huoXing2GPS(Point2D gcj) {
		// The offset is evaluated at the GCJ-02 point itself, not at the unknown WGS84 point, so
		// the result is off by the difference between those two offsets.
		double[] d = delta(gcj.x, gcj.y);
		return new Point2D(gcj.x - d[0], gcj.y - d[1]);
	}

	public static Map<String, Double> gcj2wgs(double lon, double lat) {
		Point2D wgs = huoXing2GPS(new Point2D(lon, lat));
		Map<String, Double> map = new HashMap<String, Double>();
		map.put("lon", wgs.x);
		map.put("lat", wgs.y);
		return map;
	}

	private static double[] delta(double lon, double lat) {
		// Any point outside this longitude/latitude rectangle gets a zero offset; for example, lon
		// 10.0 comes back unchanged from both directions.
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { 0, 0 };
		}
		// Both transforms take the point relative to lon 105, lat 35; for lon 115.448, lat 38.87
		// they get x = 10.448 and y = 3.87.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Turns the transform values into degrees. Latitude is divided by the meridian radius of
		// curvature, and longitude by the prime-vertical radius scaled by cos(lat).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLon, dLat };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
