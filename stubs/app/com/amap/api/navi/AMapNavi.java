// Stand-in for the AMap navigation SDK's AMapNavi: great-circle walk "route" and spoken start/arrival prompts.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	private static AMapNavi instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private double distance;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi();
		return instance;
	}

	public void addAMapNaviListener(final AMapNaviListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitNaviSuccess();
			}
		});
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		if (from == null || to == null)
			return false;
		double lat1 = Math.toRadians(from.getLatitude()), lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1, dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		distance = 2 * 6371000 * Math.asin(Math.sqrt(a));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners))
					l.onCalculateRouteSuccess();
			}
		});
		return true;
	}

	public boolean startNavi(int type) {
		final String start = "开始步行导航，全程约" + Math.round(distance) + "米";
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<AMapNaviListener> ls = new ArrayList<AMapNaviListener>(listeners);
				for (AMapNaviListener l : ls)
					l.onGetNavigationText(1, start);
				for (AMapNaviListener l : ls)
					l.onGetNavigationText(1, "到达目的地附近，本次导航结束");
				for (AMapNaviListener l : ls)
					l.onArriveDestination();
			}
		});
		return true;
	}

	public void stopNavi() {
		handler.removeCallbacksAndMessages(null);
	}

	public synchronized void destroy() {
		stopNavi();
		listeners.clear();
		instance = null;
	}
}
