/*
 * Wraps one lazily created FinalHttp behind a process-wide instance, adding a read-through ACache
 * response cache and extra headers for ServerURL.IP_MAIN requests. Each get or post calls onStart
 * first, may then answer from the cache, and otherwise sends the request and forwards success or
 * failure to the caller's ResultCallBack. When caching is requested, bodies that are not empty and
 * not "[]" are stored under a key built from url, params and method.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtils {
	private FinalHttp finalHttp;
	private static HttpUtils httpUtils;
	private ACache aCache;
	private Context context;

	private HttpUtils(Context context) {
		aCache = ACache.get(context);
		this.context = context;
	}

	/**
	 * Built once from the application context, so later calls ignore their argument.
	 */
	public static HttpUtils getSington(Context context) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils(context.getApplicationContext());
		}
		return httpUtils;
	}

	public void post(String url, AjaxParams params, ResultCallBack resultCallBack) {
		post(url, params, false, resultCallBack);
	}

	public void post(final String url, final AjaxParams params, final boolean isCache,
			final ResultCallBack resultCallBack) {
		// A cache hit or an offline failure is delivered synchronously on the calling thread,
		// right after onStart.
		resultCallBack.onStart();
		if (isCache) {
			String cache = aCache.getAsString(getLabel(url, params, "post"));
			if (!TextUtils.isEmpty(cache)) {
				resultCallBack.onSuccess(cache);
				return;
			}
		}
		// Only post checks connectivity; get goes straight to the network.
		if (!isNetworkConnected(context)) {
			resultCallBack.onFailure(new Exception(""), 0, "");
			return;
		}
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		// The headers are set on the shared FinalHttp, and a new token is generated for every
		// matching request.
		if (url.startsWith(ServerURL.IP_MAIN)) {
			finalHttp.addHeader("User-Agent", "BusXing/Android");
			finalHttp.addHeader("token", convertToken());
		}
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				printlnLog(url + "" + t);
				// A null or empty body calls neither onSuccess nor onFailure, so the caller gets
				// no reply.
				if (t == null || TextUtils.isEmpty(t.toString()))
					return;
				resultCallBack.onSuccess(t);
				// An empty JSON array is delivered but not cached, so the next call asks the
				// server again.
				if (isCache && !t.toString().trim().equals("[]")) {
					aCache.put(getLabel(url, params, "post"), t.toString(), 60);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				resultCallBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	public void get(String url, AjaxParams params, ResultCallBack resultCallBack) {
		get(url, params, false, resultCallBack);
	}

	public void get(String url, boolean isCache, ResultCallBack resultCallBack) {
		get(url, null, isCache, resultCallBack);
	}

	public void get(String url, ResultCallBack resultCallBack) {
		get(url, null, false, resultCallBack);
	}

	public void get(final String url, final AjaxParams params, final boolean isCache,
			final ResultCallBack resultCallBack) {
		resultCallBack.onStart();
		if (isCache) {
			String cache = aCache.getAsString(getLabel(url, params, "get"));
			if (!TextUtils.isEmpty(cache)) {
				resultCallBack.onSuccess(cache);
				return;
			}
		}
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		if (url.startsWith(ServerURL.IP_MAIN)) {
			finalHttp.addHeader("token", convertToken());
			finalHttp.addHeader("User-Agent", "BusXing/Android");
		}
		finalHttp.get(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				printlnLog(url + "" + t);
				if (t == null || TextUtils.isEmpty(t.toString()))
					return;
				resultCallBack.onSuccess(t);
				if (isCache && !TextUtils.isEmpty(t.toString()) && !t.toString().trim().equals("[]")) {
					aCache.put(getLabel(url, params, "get"), t.toString(), 60);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				resultCallBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	public void downloadApk(String url, String target, AjaxCallBack<File> callback) {
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		finalHttp.download(url, target, callback);
	}

	/**
	 * 请求缓存的标签
	 * */
	private String getLabel(String url, AjaxParams params, String requestType) {
		// The key is the url, then the params text when present, then "post" or "get". A get and a
		// post of the same url and params therefore get separate entries.
		StringBuffer label = new StringBuffer();
		label.append(url);
		if (params != null)
			label.append(params.toString());
		label.append(requestType);
		return label.toString();
	}

	/**
	 * 判断是否有网络连接
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 接口回调函数
	 */
	public static interface ResultCallBack {
		public void onSuccess(Object t);

		public void onStart();

		public void onFailure(Throwable t, int errorNo, String strMsg);

	}

	/**
	 * Takes the current time in milliseconds as decimal digits and XORs each character with 0x75,
	 * keeping the length. For example, the digit '1' (0x31) becomes 'D' (0x44).
	 */
	public static String convertToken() {
		String inStr = "" + new Date().getTime();
		int key = 0x75;
		char[] chars = inStr.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars) + "";
	}

	public static void printlnLog(String message) {
		System.out.println(message);
	}

}
