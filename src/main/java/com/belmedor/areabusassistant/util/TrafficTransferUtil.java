/*
 * Requests bus transfer solutions between two points and opens the walking map screen.
 * excuteTransferAnalyst puts both points into a JSON array as x for longitude and y for latitude.
 * It then sends a blocking GET through DataUtil.read to url/solutions.json with the tactic and
 * subway flags. Each solution's name and steps are copied into a SolutionsResult, whose two lists
 * stay index-aligned. openWalkingMapActivity passes the two TrafficInfo objects as Serializable
 * extras.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.content.Intent;

import com.belmedor.areabusassistant.baoding.activity.MapDisplayFromTransferSolutionDetailActivity;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公交换乘分析
 */
public class TrafficTransferUtil {

	/**
	 * 换乘方案：groupNames 为各方案的名称，pathsResults 为对应方案的各步说明
	 */
	public static class SolutionsResult implements Serializable {
		public TrafficInfo startInfo;
		public TrafficInfo endInfo;
		// 起终点很近，建议步行
		public boolean suggestWalking;
		/**
		 * groupNames.get(i) names the solution whose steps are pathsResults.get(i); both lists
		 * grow together.
		 */
		public ArrayList<String> groupNames = new ArrayList<String>();
		public ArrayList<ArrayList<String>> pathsResults = new ArrayList<ArrayList<String>>();
	}

	/**
	 * 同步请求换乘分析服务，须在工作线程调用；失败返回 null
	 */
	public static SolutionsResult excuteTransferAnalyst(Context context, String url, TransferTactic tactic,
			TrafficInfo startInfo, TrafficInfo endInfo, Boolean subway) {
		try {
			// Example: a start at lng 115.4, lat 38.8 gives {"x":115.4,"y":38.8}. The whole array
			// is URL-encoded before going into the query.
			String points = "[{\"x\":" + startInfo.getLng() + ",\"y\":" + startInfo.getLat() + "},{\"x\":"
					+ endInfo.getLng() + ",\"y\":" + endInfo.getLat() + "}]";
			// tactic and subway are concatenated as text, so the enum's toString and "true" or
			// "false" are sent; a null subway sends "null".
			JSONObject obj = new JSONObject(DataUtil.read(url + "/solutions.json?points=" + URLEncoder.encode(points, "UTF-8")
					+ "&transferTactic=" + tactic + "&subway=" + subway, null));
			SolutionsResult result = new SolutionsResult();
			result.startInfo = startInfo;
			result.endInfo = endInfo;
			// optBoolean gives false when the key is missing.
			result.suggestWalking = obj.optBoolean("suggestWalking");
			JSONArray solutions = obj.getJSONArray("solutions");
			for (int i = 0; i < solutions.length(); i++) {
				result.groupNames.add(solutions.getJSONObject(i).getString("name"));
				JSONArray steps = solutions.getJSONObject(i).getJSONArray("steps");
				ArrayList<String> path = new ArrayList<String>();
				for (int j = 0; j < steps.length(); j++) {
					path.add(steps.getString(j));
				}
				result.pathsResults.add(path);
			}
			return result;
		} catch (Exception e) {
			// Any request, parse or missing-key error returns null and drops solutions already
			// collected.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打开步行路线页
	 */
	public static void openWalkingMapActivity(Context context, TrafficInfo startInfo, TrafficInfo endInfo) {
		Intent intent = new Intent(context, MapDisplayFromTransferSolutionDetailActivity.class);
		intent.putExtra("startInfo", startInfo);
		intent.putExtra("endInfo", endInfo);
		context.startActivity(intent);
	}
}
