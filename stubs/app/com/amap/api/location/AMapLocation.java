// Stand-in for the AMap location SDK's AMapLocation: a GCJ-02 fix with error code and district.
package com.amap.api.location;

public class AMapLocation {
	private final int errorCode;
	private final String errorInfo;
	private final double longitude;
	private final double latitude;
	private final String district;

	public AMapLocation(int errorCode, String errorInfo, double longitude, double latitude, String district) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.longitude = longitude;
		this.latitude = latitude;
		this.district = district;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getDistrict() {
		return district;
	}
}
