/*
 * Place detail screen whose button finds transfer routes from the current position to the place.
 * queryTransfer builds the start and end TrafficInfo and runs the analysis on a worker thread
 * behind a progress dialog. Back on the UI thread it opens the walking map, the solutions list, or
 * shows a no-route toast.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.LocationUtil;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.TrafficTransferUtil;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.supermap.android.maps.Point2D;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;

/**
 * 地点详情，可查询从当前位置到这里的换乘方案
 */
public class PoiMapSearchActivity extends BaseActivity {
	private PoiInfo poiInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_map);
		poiInfo = (PoiInfo) getIntent().getSerializableExtra("poiinfo");
		((TextView) findViewById(R.id.tv_title)).setText("地点");
		((TextView) findViewById(R.id.textView1)).setText(poiInfo.name);
		((TextView) findViewById(R.id.textView2)).setText(poiInfo.address + "\n经度 " + poiInfo.point2d.x + "，纬度 " + poiInfo.point2d.y);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnGo = (Button) findViewById(R.id.btn_sure);
		btnGo.setText("到这里去");
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryTransfer();
			}
		});
	}

	/**
	 * 起点为当前位置（转为 WGS84），结果打开换乘方案列表
	 */
	private void queryTransfer() {
		Point2D here = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);
		final TrafficInfo startInfo = new TrafficInfo("我的位置", here.x, here.y);
		final TrafficInfo endInfo = new TrafficInfo(poiInfo.name, poiInfo.point2d.x, poiInfo.point2d.y);
		final ProgressDialog dialog = showProgressDialog(null, "查询中,请稍后...", null);
		// The analysis call blocks, so it runs off the UI thread, and the result comes back
		// through runOnUiThread for the dialog and navigation.
		new Thread() {
			@Override
			public void run() {
				final TrafficTransferUtil.SolutionsResult result = TrafficTransferUtil.excuteTransferAnalyst(context,
						ServerURL.url_mapTraffic, TransferTactic.LESS_TIME, startInfo, endInfo, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dismissed before branching, so the dialog closes in all three outcomes.
						dialog.dismiss();
						// A walking suggestion takes precedence over any solutions; a null result
						// or an empty group list falls through to the toast.
						if (result != null && result.suggestWalking) {
							TrafficTransferUtil.openWalkingMapActivity(context, startInfo, endInfo);
						} else if (result != null && result.groupNames.size() > 0) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("result", result);
							bundle.putBoolean("subway", false);
							openActivity(TransferSolutionsListActivity.class, bundle);
						} else {
							showShortToast(getString(R.string.no_transfer));
						}
					}
				});
			}
		}.start();
	}
}
