// Stand-in for the SuperMap SDK's Point2D: a plain x (longitude) / y (latitude) pair.
package com.supermap.android.maps;

import java.io.Serializable;

public class Point2D implements Serializable {
	public double x;
	public double y;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
