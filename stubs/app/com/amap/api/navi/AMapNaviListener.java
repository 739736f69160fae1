// Stand-in for the AMap navigation SDK's AMapNaviListener (only the callbacks the app uses).
package com.amap.api.navi;

public interface AMapNaviListener {
	void onInitNaviSuccess();

	void onCalculateRouteSuccess();

	void onGetNavigationText(int type, String text);

	void onArriveDestination();
}
