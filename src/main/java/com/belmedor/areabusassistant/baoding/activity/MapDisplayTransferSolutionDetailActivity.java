/*
 * Lists the steps of one transfer solution: the start, each step string of the chosen path, then
 * the end.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.TrafficTransferUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个换乘方案的各步（地图渲染不在此实现）
 */
public class MapDisplayTransferSolutionDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_insert);
		// Index into the result's parallel groupNames and pathsResults; it defaults to the first
		// solution when absent.
		int position = getIntent().getIntExtra("position", 0);
		TrafficTransferUtil.SolutionsResult result = (TrafficTransferUtil.SolutionsResult) getIntent()
				.getSerializableExtra("solutionsResult");
		((TextView) findViewById(R.id.tv_title)).setText(result.groupNames.get(position));
		List<String> rows = new ArrayList<String>();
		rows.add("起点：" + result.startInfo.getName());
		// pathsResults holds one list of step strings per solution, at the same index as its group
		// name.
		rows.addAll(result.pathsResults.get(position));
		rows.add("终点：" + result.endInfo.getName());
		((ListView) findViewById(R.id.listView_result)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
