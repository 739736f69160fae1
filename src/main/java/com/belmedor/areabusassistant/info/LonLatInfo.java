/*
 * Point with boxed longitude and latitude, passed through a Parcel as two doubles.
 */
package com.belmedor.areabusassistant.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经纬度点
 */
public class LonLatInfo implements Parcelable {
	public Double lng;
	public Double lat;

	public LonLatInfo(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Longitude is written first, then latitude. Both must be non-null here, since writeDouble
		// unboxes them.
		dest.writeDouble(lng);
		dest.writeDouble(lat);
	}

	public static final Creator<LonLatInfo> CREATOR = new Creator<LonLatInfo>() {
		@Override
		public LonLatInfo createFromParcel(Parcel source) {
			// The first readDouble becomes lng, because Java evaluates arguments left to right;
			// this matches the write order.
			return new LonLatInfo(source.readDouble(), source.readDouble());
		}

		@Override
		public LonLatInfo[] newArray(int size) {
			return new LonLatInfo[size];
		}
	};
}
