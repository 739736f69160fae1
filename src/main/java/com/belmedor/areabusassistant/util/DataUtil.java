/*
 * Runs blocking HTTP requests against the map data service. excute_geoSQL builds a SQL
 * feature-query body, posts it through read and parses the reply with Gson into GetFeaturesResult.
 * read is shared with TrafficTransferUtil and does a GET or a JSON POST depending on whether a
 * body is given.
 */
package com.belmedor.areabusassistant.util;

import com.google.gson.Gson;
import com.supermap.android.data.GetFeaturesResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图数据服务（要素查询）。同步请求，须在工作线程调用
 */
public class DataUtil {

	/**
	 * 在 POI 数据集 Constants.DATANAME 中按名称模糊查询，失败返回 null
	 */
	public static GetFeaturesResult excute_geoSQL(String keyword) {
		try {
			JSONObject body = new JSONObject();
			body.put("getFeatureMode", "SQL");
			body.put("datasetNames", new JSONArray().put(Constants.DATANAME));
			// Single quotes are doubled inside the filter. For example, keyword a'b becomes NAME
			// like '%a''b%'.
			body.put("queryParameter", new JSONObject().put("attributeFilter", "NAME like '%" + keyword.replace("'", "''") + "%'"));
			String json = read(ServerURL.url_getpoilike + "/featureResults.json?returnContent=true", body.toString());
			return new Gson().fromJson(json, GetFeaturesResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * body 为 null 时 GET，否则以 JSON 正文 POST
	 */
	static String read(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both the connect and read timeouts are 15 seconds; a slower server ends in an exception.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Any status outside 200–299 becomes an IOException, which excute_geoSQL turns into null.
		if (conn.getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The loop stops at end of stream, and each chunk is appended in order.
		for (int n; (n = in.read(buffer)) > 0;) {
			data.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return data.toString("UTF-8");
	}
}
