/*
 * Shows the transit transfer plans for one start and end point, and lets the user switch between
 * four routing tactics through a radio group. The first result arrives serialized in the intent
 * extras and is cached as the least-time plan. Each other tactic is fetched on a background thread
 * the first time its radio button is picked, then cached in its own field so picking it again
 * reuses the cached plans. oldCheckedId remembers which tab's list is on screen, so a query that
 * yields nothing usable can switch the radio group back to it. Tapping a row opens the detail map
 * with the whole result and the row position.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.TrafficTransferUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘后的方案列表展示
 */
public class TransferSolutionsListActivity extends BaseActivity implements View.OnClickListener {

	protected Context context;

	protected ListView listview;
	private RadioGroup radiogroup;

	/**
	 * The radio button whose plans are on screen. It moves only when a tab's plans are actually
	 * displayed.
	 */
	private int oldCheckedId;
	private ProgressDialog dialog;//弹出提示框

	/**
	 * Per-tactic caches, null until that tactic's query succeeds. Only solutionsLessTime is filled
	 * at creation, and its start and end infos supply the endpoints for every later query.
	 */
	TrafficTransferUtil.SolutionsResult solutionsLessTime;
	TrafficTransferUtil.SolutionsResult solutionsLessTransfer;
	TrafficTransferUtil.SolutionsResult solutionsWalk;
	TrafficTransferUtil.SolutionsResult solutionsDistance;
	/**
	 * Read from the "subway" extra and passed unchanged to every query.
	 */
	private Boolean contentSubway;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_transfer_solutionlist);

		oldCheckedId = R.id.radio1;
		Bundle bundle = getIntent().getExtras();
		contentSubway = bundle.getBoolean("subway");
		// The next line reads this result's start and end names, so the "result" extra must be
		// present.
		solutionsLessTime = (TrafficTransferUtil.SolutionsResult) bundle.getSerializable("result");//最少时间
		// Analytics event "transfer", labelled with the start and end names joined by "--".
		MobclickAgent.onEvent(context, "transfer", solutionsLessTime.startInfo.getName() + "--" + solutionsLessTime.endInfo.getName());
		listview = (ListView) findViewById(R.id.listview);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

		initializeData(solutionsLessTime);

		// Each case either shows that tactic's cached plans and records the tab, or starts a query
		// whose callback does both on success. oldCheckedId stays unchanged while the query runs.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio1:
					if(solutionsLessTime == null){
						startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo, TransferTactic.LESS_TIME,contentSubway,  checkedId);
					}else{
						initializeData(solutionsLessTime);
					    oldCheckedId = checkedId;
					}
					break;
				case R.id.radio2:
					if(solutionsLessTransfer == null){
						startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo, TransferTactic.LESS_TRANSFER,contentSubway, checkedId);
					}else{
						initializeData(solutionsLessTransfer);
					    oldCheckedId = checkedId;
					}
					break;
				case R.id.radio3:
					if(solutionsWalk == null){
						startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo, TransferTactic.LESS_WALK, contentSubway, checkedId);
					}else{
						initializeData(solutionsWalk);
					    oldCheckedId = checkedId;
					}
					break;
				case R.id.radio4:
					if(solutionsDistance == null){
						startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo, TransferTactic.MIN_DISTANCE,contentSubway, checkedId);
					}else{
						initializeData(solutionsDistance);
					    oldCheckedId = checkedId;
					}
					break;
				}
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		// 进度框初始化
		dialog = new ProgressDialog(context);
		dialog.setMessage("查询中,请稍后...");
		dialog.setCancelable(true);
	}

	/**
	 * 填充数据
	 * @param solutionsResult 要显示的换乘方案
	 */
	private void initializeData(TrafficTransferUtil.SolutionsResult solutionsResult) {
		// A new adapter per call, so switching tabs replaces the whole list rather than updating
		// it.
		listview.setAdapter(new BusChangeAdapter(solutionsResult, context));
	}

	/**
	 * 开始查询
	 * @param startInfo 开始地址的信息
	 * @param endInfo   終點地址的信息
	 * @param transferTactic 換乘策略
	 * @param checkedId 发起查询的选项
	 */
	private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo,final TransferTactic transferTactic, final Boolean subway, final int checkedId) {
		System.out.println("起始点" + startInfo.getLng()+","+startInfo.getLat());
		System.out.println("结束点" + endInfo.getLng()+","+endInfo.getLat());

		dialog.show();
		// The network call runs off the UI thread, and the thread stores its result in a field
		// that the UI-thread runnable reads.
		new Thread() {
			TrafficTransferUtil.SolutionsResult solutionsResult;
			@Override
			public void run() {
				this.solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(
						context, ServerURL.url_mapTraffic, transferTactic, startInfo,endInfo, subway);
				runOnUiThread(new Runnable() {

					public void run() {
						dialog.dismiss();
						// Branches are tried in order: a walking suggestion opens the walking map,
						// null shows the no-transfer toast, a result with at least one group name
						// and as many names as paths is accepted, and anything else gets a generic
						// toast. Each rejecting branch calls check(oldCheckedId), which also fires
						// the change listener and redisplays that tab's cached plans.
						if(solutionsResult != null && solutionsResult.suggestWalking){
							radiogroup.check(oldCheckedId);
							TrafficTransferUtil.openWalkingMapActivity(context, startInfo, endInfo);
						}else if(solutionsResult == null){
							//数据为空，显示空消息
							radiogroup.check(oldCheckedId);
							showShortToast(context.getString(R.string.no_transfer));
						}else if(solutionsResult != null && solutionsResult.groupNames.size()>=1 && solutionsResult.groupNames.size() == solutionsResult.pathsResults.size()){
							//查询成功,
							// A tab picked while this query ran keeps the list; the result is dropped.
							if (radiogroup.getCheckedRadioButtonId() != checkedId) {
								return;
							}
							// Recorded only after the result is accepted and its tab is still
							// selected.
							oldCheckedId = checkedId;
							//保存在对应的本地
							switch (checkedId) {
							case R.id.radio1:
								solutionsLessTime = solutionsResult;
								initializeData(solutionsLessTime);
								break;
							case R.id.radio2:
								solutionsLessTransfer = solutionsResult;
								initializeData(solutionsLessTransfer);
								break;
							case R.id.radio3:
								solutionsWalk = solutionsResult;
								initializeData(solutionsWalk);
								break;
							case R.id.radio4:
								solutionsDistance = solutionsResult;
								initializeData(solutionsDistance);
								break;
							}
						
						} else {
							radiogroup.check(oldCheckedId);
							showShortToast("未查询到相关数据");
						}
						
					}
				});

			}
		}.start();

	}
	
	/**
	 * 换乘查询结果的列表
	 */
	class BusChangeAdapter extends BaseAdapter{

		/**
		 * One row per group name. A null list becomes empty, so getCount returns 0.
		 */
		private List<String> list;
		LayoutInflater inflater;
		/**
		 * The whole result is kept so a row click can hand it, with the row index, to the detail
		 * screen.
		 */
		TrafficTransferUtil.SolutionsResult solutionsResult;
		public BusChangeAdapter(TrafficTransferUtil.SolutionsResult solutionsResult, Context context) {
			this.solutionsResult =solutionsResult;
			setList(solutionsResult.groupNames);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
	
		private void setList(List<String> list) {
			this.list = (list != null) ? list : new ArrayList<String>();
		}
	
		@Override
		public int getCount() {
			return list.size();
			
	
		}
	
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
	
		@Override
		public long getItemId(int id) {
			// The position itself serves as the id.
			return id;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			ViewHolder viewHolder;
			// Child views are looked up only for a freshly inflated row. Recycled rows reuse the
			// holder stored in the view's tag.
			if(view==null){
				view = inflater.inflate(R.layout.adapter_buschange, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.textView1);
				viewHolder.tvMessage = (TextView) view.findViewById(R.id.textView2);  
				viewHolder.img_tuijian=(ImageView) view.findViewById(R.id.img_tuijian);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}

			// Titles are 1-based: position 0 shows "乘车方案1".
			viewHolder.tvTitle.setText("乘车方案"+(position+1));
			viewHolder.tvMessage.setText(list.get(position));
			// Only the first row shows the img_tuijian icon. INVISIBLE still keeps its space, so
			// the rows stay aligned.
			viewHolder.img_tuijian.setVisibility((position == 0) ? View.VISIBLE : View.INVISIBLE);
			
			// A new listener on each bind captures this row's position and replaces the one left
			// from the view's previous use.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putSerializable("solutionsResult", solutionsResult);
					openActivity(MapDisplayTransferSolutionDetailActivity.class, bundle);
					
				}
			});
			
			return view;
		}
	
		class ViewHolder {
			TextView tvTitle;
			TextView tvMessage;
			ImageView img_tuijian;
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener, so every click here
		// finishes the screen.
		finish();
	}
}
