/*
 * Walking-route screen for two nearby points. It shows their names and straight-line distance, and
 * its button starts GaoDeBasicWalkNaviActivity between them. The most recently created instance is
 * held in a static field that getInstance returns.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.LocationUtil;

/**
 * 步行路线，可开始步行导航（地图渲染不在此实现）
 */
public class MapDisplayFromTransferSolutionDetailActivity extends BaseActivity {
	/**
	 * onDestroy clears this only if it still points at the same screen, so a newer screen created
	 * before an older one is destroyed stays reachable.
	 */
	private static MapDisplayFromTransferSolutionDetailActivity instance;

	public static MapDisplayFromTransferSolutionDetailActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_poi_map);
		final TrafficInfo startInfo = (TrafficInfo) getIntent().getSerializableExtra("startInfo");
		final TrafficInfo endInfo = (TrafficInfo) getIntent().getSerializableExtra("endInfo");
		((TextView) findViewById(R.id.tv_title)).setText("步行路线");
		((TextView) findViewById(R.id.textView1)).setText(startInfo.getName() + " → " + endInfo.getName());
		((TextView) findViewById(R.id.textView2)).setText("距离较近，建议步行，约" + Math.round(LocationUtil.getDistance(
				startInfo.getLng(), startInfo.getLat(), endInfo.getLng(), endInfo.getLat())) + "米");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnNavi = (Button) findViewById(R.id.btn_sure);
		btnNavi.setText("开始步行导航");
		btnNavi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GaoDeBasicWalkNaviActivity.class);
				// NaviLatLng takes latitude first, the reverse of the coordinate order passed to
				// getDistance above.
				intent.putExtra("mStartLatlng", new NaviLatLng(startInfo.getLat(), startInfo.getLng()));
				intent.putExtra("mEndLatlng", new NaviLatLng(endInfo.getLat(), endInfo.getLng()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
