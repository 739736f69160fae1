// Stand-in for the AMap location SDK's AMapLocationClient: platform LocationManager fixes converted to GCJ-02.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.supermap.android.maps.Point2D;

public class AMapLocationClient {
	private final LocationManager manager;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			Point2D p = WGSTOGCJ02.gps2HuoXing(new Point2D(l.getLongitude(), l.getLatitude()));
			// The district is always empty in this stub, whereas AMap fills it in when addresses
			// are requested.
			listener.onLocationChanged(new AMapLocation(0, "success", p.x, p.y, ""));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.getProvider(provider) == null)
				continue;
			try {
				// Only the option's interval is read here; AMap also honours its other settings,
				// such as once-only location.
				manager.requestLocationUpdates(provider, option.getInterval(), 0, platformListener, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// 该定位源不可用，跳过
			}
		}
		started = true;
	}

	public void stopLocation() {
		manager.removeUpdates(platformListener);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void onDestroy() {
		stopLocation();
	}
}
