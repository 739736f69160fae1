/*
 * Keeps one shared AMap location client in static state and publishes its results. startLoction
 * builds the client, option and listener on first use and starts location. Each successful fix
 * replaces the shared point and district and sends a broadcast. The first successful fix also
 * sends the position to the server once, retrying on failure. stopLoction pauses the client, while
 * disposeLoction destroys it so the next start builds a new one. getDistance is a separate pure
 * helper that works on coordinate pairs.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.supermap.android.maps.Point2D;
import com.belmedor.areabusassistant.AppContext;

import java.math.BigDecimal;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {
	/**
	 * Both getLocationClient and startLoction create this client when it is missing and reuse it
	 * after that, so whichever runs first picks the Context it is built with; only disposeLoction
	 * clears it.
	 */
	private static AMapLocationClient mLocationClient;
	private static AMapLocationListener locationListener;
	private static AMapLocationClientOption option;
	/**
	 * Tracks whether this class started or stopped the client; startLoction sets it and
	 * stopLoction or disposeLoction clear it, without asking the client.
	 */
	private static boolean isStarted = false;
	
	/**
	 * Set on the first successful fix and never reset here, so false means the default point and
	 * district below are still in use.
	 */
	public static boolean isLocation = false;
	// 默认位置（经度, 纬度）
	public static  Point2D geoPointGCJ02 = new Point2D(115.47, 38.87);
	public static String districtName = "\u4fdd\u5b9a\u5e02";
	/**
	 * Set on every startLoction call; the listener's broadcast and the first-fix upload both read
	 * it, so startLoction must run before any fix arrives.
	 */
	private static Context mContext;
	/**
	 * Guards the one-time upload; disposeLoction does not reset it, so restarting location in the
	 * same process never uploads again.
	 */
	private  static boolean isFirstLocate = true;
	
    private LocationUtil() {
    }
    
    /**
     * 获取LocationClient实例
     * @param context
     * @return
     */
    public static AMapLocationClient getLocationClient(Context context){
    	if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(context);
		}
		return mLocationClient;
    }
    
    /**
     * 初始化LocationClientOption实例
     * @return
     */
    public static AMapLocationClientOption initDefLocationClientOption(){
    	AMapLocationClientOption locationOption = new AMapLocationClientOption();
    	// 设置定位模式为高精度模式
    	locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    	locationOption.setNeedAddress(true);
    	// Requests repeated fixes spaced 10 000 ms apart, so while started the listener runs again
    	// at that interval.
    	locationOption.setInterval(1000*10);
		return locationOption;
    }
	
	/**
	 * 停止定位（可以在activity的onDestroyView中调用，当然如果只是暂停定位也可以在onPause中调用）
	 */
	public static void stopLoction() {
		// Keeps the client, option and listener so a later startLoction can resume; does nothing
		// if the client was never built or is not running.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stopLocation();
			isStarted = false;
		}
	}
	
	/**
	 * 停止定位并销毁定位客户端（可以在activity的onDestroy中调用）
	 */
	public static void disposeLoction(){
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();//销毁定位客户端。
			isStarted = false;
			// Nulling it makes the next startLoction build a fresh client, which gets the kept
			// option and listener reattached.
			mLocationClient = null;
		}
	}
	
	/**
	 * 定位
	 */
	public static void startLoction(Context context) {
		mContext = context;
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(mContext);
		}
    	if (option == null) {
    		option = initDefLocationClientOption();
		}
    	if (locationListener == null) {
    		locationListener = new MyAMapLocationListener();
		}
    	// Option and listener are reapplied on every call, even when the client is already
    	// running.
    	mLocationClient.setLocationOption(option);
    	// 设置定位监听
    	mLocationClient.setLocationListener(locationListener);
    	// 判断是否停止定位
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.startLocation();
			isStarted = true;
		} 
	}
	

	public static boolean isStarted(){
		return isStarted;
	}

	
	/***
	 * 定位结果回调对象
	 * 
	 */
     static class MyAMapLocationListener implements AMapLocationListener {
		
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Only error code 0 counts as a fix; any other code is just logged and the shared
			// point, district and broadcast are left untouched.
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					isLocation = true;
					//定位成功回调信息，设置相关消息
					geoPointGCJ02 = new Point2D(amapLocation.getLongitude(), amapLocation.getLatitude());
					if(!TextUtils.isEmpty(amapLocation.getDistrict())){
						districtName = amapLocation.getDistrict();
					}
					Log.i("MSG", "\u5b9a\u4f4d\u4f4d\u7f6e:"+amapLocation.getLongitude()+"---"+amapLocation.getLatitude()+" / "+districtName);
					mContext.sendBroadcast(new Intent(Constants.locationBroadcast));
					if(isFirstLocate){
						isFirstLocate = false;
						firstLocateExecution();
					}
				} else {
					//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
					Log.i("MSG", "\u9ad8\u5fb7\u5b9a\u4f4d Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	}
     
     
     @SuppressWarnings("rawtypes")
 	private static void firstLocateExecution(){
     	// The stored GCJ-02 point goes through WGSTOGCJ02.huoXing2GPS, and the result's x and y
     	// are sent as the lng and lat strings.
     	Point2D geoPointWGS84 = WGSTOGCJ02.huoXing2GPS(geoPointGCJ02);
     	final AjaxParams params = new AjaxParams();
     	params.put("lng", geoPointWGS84.x+"");
     	params.put("lat", geoPointWGS84.y+"");
     	params.put("districtName", districtName);
     	params.put("versionCode", AppContext.getInstance().getAppVersionName());
  		// 0表示 安卓 1表示苹果
     	params.put("type", "0");
     	Log.i("MSG", "params.getParamString()  "+params.getParamString());
 		// Every retry passes this same callback and the same final params, so count persists
 		// across attempts; onStart increments it and a retry is posted only while count is below
 		// 2.
 		HttpUtils.getSington(mContext).post(ServerURL.url_sendLocation,params,new HttpUtils.ResultCallBack() {
 			int count = 0;
 			@Override
 			public void onFailure(Throwable t, int errorNo, String strMsg) {
 				Log.i("MSG", "result "+t.toString()+" errorNo "+errorNo+" strMsg "+strMsg);
 				if(count<2)
 					HttpUtils.getSington(mContext).post(ServerURL.url_sendLocation,params,this);
 			}
 			
 			@Override
 			public void onSuccess(Object t) {
 				try {
 					Log.i("MSG", "result  "+t.toString());
 					if(!StringUtils.isEmpty(t.toString())){
 						JSONObject obj = new JSONObject(t.toString());
 						int resultCode = obj.getInt("resultCode");
 						// A parsed response with a non-zero resultCode is treated as failure and
 						// retried; empty response text is neither parsed nor retried.
 						if(resultCode!=0 && count < 2){
 							HttpUtils.getSington(mContext).post(ServerURL.url_sendLocation,params,this);
 	 					}
 					}
 				} catch (JSONException e) {
 					// Unparseable text or a missing resultCode lands here and is retried under the
 					// same count limit.
 					e.printStackTrace();
 					if(count < 2)
 						HttpUtils.getSington(mContext).post(ServerURL.url_sendLocation,params,this);
 				}
 			}
 			
 			@Override
 			public void onStart() {
 				count++;
 			}
 		});     	 
     }
     
     /**
      * 计算两点之间距离
      * @param longitude1
      * @param latitude1
      * @param longitude2
      * @param latitude2
      * @return 米
      */
     public static double getDistance(double longitude1, double latitude1,
     		double longitude2, double latitude2) {
          // Haversine on a sphere of radius 6378137 m: two points one degree of latitude apart on
          // one meridian give a = π/180 ≈ 0.0174533 and s ≈ 6378137 × 0.0174533 ≈ 111319.49 m.
          double Lat1 = Math.PI * latitude1 / 180.0; // 纬度
          double Lat2 = Math.PI * latitude2 / 180.0;
          double a = Lat1 - Lat2;//两点纬度之差
          double b = (longitude1 - longitude2) * Math.PI / 180.0; //经度之差
          double sinA = Math.sin(a/2);
          double sinB = Math.sin(b/2);
          //计算两点距离的公式，弧长乘地球半径（半径为米）
          double s = 2 * 6378137.0 * Math.asin(Math.sqrt(sinA*sinA +
           Math.cos(Lat1)*Math.cos(Lat2)*sinB*sinB));
          // BigDecimal rounds half-up to two decimals, i.e. to the centimetre, before converting
          // back to double.
          BigDecimal mathBigDecimal = new BigDecimal(s);
          return  mathBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
     }
}
