// Stand-in for the AMap navigation SDK's AMapNaviViewListener.
package com.amap.api.navi;

public interface AMapNaviViewListener {
	boolean onNaviBackClick();
}
