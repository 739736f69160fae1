package com.belmedor.areabusassistant.baoding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.adapter.TuiJianLineAdapter;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.GongXiangInfo;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/** 拼车推荐线路 **/
public class GongxiangTuijianLinesActivity extends BaseActivity {

	private ListView listView;
	TextView txt_start_end_station;
	SearchInfo startInfo, endInfo;
	ArrayList<GongXiangInfo> lines = new ArrayList<>();
	TuiJianLineAdapter adapter;
	Button btn_pingche;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongxiang_tuijian);
		startInfo = (SearchInfo) getIntent().getSerializableExtra("startInfo");
		endInfo = (SearchInfo) getIntent().getSerializableExtra("endInfo");
		// The lines first come from the intent. The server is queried only in onRestart, when the
		// user returns to this screen.
		lines = (ArrayList<GongXiangInfo>) getIntent().getSerializableExtra(
				"lines");
		listView = (ListView) findViewById(R.id.listView);
		txt_start_end_station = (TextView) findViewById(R.id.txt_start_end_station);
		btn_pingche = (Button) findViewById(R.id.btn_pingche);
		initEvent();
		txt_start_end_station.setText(startInfo.getName() + "-->"
				+ endInfo.getName());
		adapter = new TuiJianLineAdapter(GongxiangTuijianLinesActivity.this,
				lines);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the recommended lines each time the screen comes back to the foreground.
		getTuiJianLines();
	}

	private void initEvent() {
		btn_pingche.setOnClickListener(layoutClick);
		findViewById(R.id.btn_back).setOnClickListener(layoutClick);
	}

	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				GongxiangTuijianLinesActivity.this.onBackPressed();
			} else if (v.getId() == R.id.btn_pingche) {
				Intent it = new Intent(GongxiangTuijianLinesActivity.this,
						GongXiangStartPingCheActivity.class);
				// Only the start and end names are set here. GongXiangStartPingCheActivity fills
				// in distance and price from the server.
				GongXiangInfo line = new GongXiangInfo();
				line.setStartPlace(startInfo.getName());
				line.setEndPlace(endInfo.getName());
				it.putExtra("line", line);
				startActivity(it);
			}
		}
	};

	private void getTuiJianLines() {
		AjaxParams params = new AjaxParams();
		params.put("startPlace", startInfo.getName());
		params.put("endPlace", endInfo.getName());
		HttpUtils.getSington(context).get(ServerURL.url_queryLineList, params,
				false, new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject obj = new JSONObject(t.toString());
							if (obj.getBoolean("state")) {
								// lines is replaced by a new list, so it has to be handed to the
								// adapter through updateUi.
								lines = new Gson().fromJson(
										obj.getJSONArray("data").toString(),
										new TypeToken<List<GongXiangInfo>>() {
										}.getType());
								int size = lines.size();
								// A successful but empty result leaves the previous list on
								// screen.
								if (size > 0) {
									// onCreate always creates the adapter, so this branch is only
									// a fallback.
									if (adapter == null) {
										adapter = new TuiJianLineAdapter(
												GongxiangTuijianLinesActivity.this,
												lines);
										listView.setAdapter(adapter);
									} else {
										adapter.updateUi(lines);
									}
								}
							} else {
								// When state is false, the list is emptied and the server's msg is
								// shown.
								lines.clear();
								showCustomToast(obj.getString("msg"));
								adapter.updateUi(lines);
							}

						} catch (Exception e) {
							e.printStackTrace();
							showCustomToast("服务器返回数据异常");
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showCustomToast("服务器异常");
					}
				});
	}
}
