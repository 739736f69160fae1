/*
 * Lists the logged-in user's bookings, adding more rows when the list is scrolled to the end and
 * reloading from scratch on pull-down refresh. getMyOrders either replaces the shared list or
 * appends to it, depending on whether a paging cursor is passed. MultiStateView switches between
 * the loading, content, empty and error views, and tapping the error or empty view reloads. The
 * adapter binds each row and starts a separate lookup of that order's line to fill in the start,
 * end and price. A row whose state is not 0 offers cancellation, and a successful cancel reloads
 * the first page.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.BookLine;
import com.belmedor.areabusassistant.info.BookLineOrder;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.view.RefreshLayout;
import com.belmedor.areabusassistant.view.RefreshLayout.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的预约 
 *
 */
public class MyYuYueOrderActivity extends BaseActivity {
	
	private MultiStateView mMultiStateView;
	private RefreshLayout refreshLayout;
	
	private ListView listView;
	
	/**
	 * Backing list read by OrderAdapter through this field. A first-page load swaps in a new list
	 * and a later page appends to it, so the adapter always reads the current one.
	 */
	List<BookLineOrder> lines=new ArrayList<BookLineOrder>();
	/**
	 * Created on the first non-empty result and reused afterwards.
	 */
	OrderAdapter adapter;
	String uid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myyuyue);
		
		// 登录用户ID
		uid=getIntent().getExtras().getString("uid");
		
		initView();
		initEvent();
		// 初始化数据
		getMyOrders(null);
	}
	
	/** 初始化事件 */
	private void initEvent() {
		// 返回
		findViewById(R.id.btn_back).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		refreshLayout=(RefreshLayout)findViewById(R.id.swipeLayout);
		refreshLayout.setColorSchemeResources(
				R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,R.color.swipe_color_4);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setProgressViewEndTarget(true, 100);
		refreshLayout.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				// The cursor for the next page is the orderTime of the last loaded order, sent as
				// endTime. Nothing is requested while the list is empty.
				if (lines.size() > 0) {
					getMyOrders(lines.get(lines.size() - 1).orderTime);
				}
			}
		});
		// 刷新监听
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMyOrders(null);
			}
		});
	}

	/**
	 * The back button leaves the screen. The error and empty views reload the first page.
	 */
	OnClickListener layoutClick = new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				onBackPressed();
			} else {
				getMyOrders(null);
			}
		}
	};
	
	/** 初始化界面 */
	private void initView() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		listView=(ListView)findViewById(R.id.listView);
	}
	
	/** 获取我的预约信息 */
	protected void getMyOrders(String orderTime) {
		AjaxParams params=new AjaxParams();
		params.put("userId", uid);
		// A null or empty orderTime means a first-page load. The same test in onSuccess decides
		// between replacing and appending.
		if(!TextUtils.isEmpty(orderTime)){
			params.put("endTime", orderTime);
		}
		HttpUtils.getSington(context).get(ServerURL.url_myOrders, params,false, new ResultCallBack() {
			@Override
			public void onSuccess(Object result) {
				// Stops both the refresh and the load-more indicators, since either gesture may
				// have sent this request.
				refreshLayout.setRefreshing(false);
				refreshLayout.setLoading(false);
				// An empty body keeps any rows already shown and only switches to the empty view
				// when nothing is loaded.
				if(TextUtils.isEmpty(result.toString())){
					if (0 == lines.size()) {
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
					return;
				}
				try {
					JSONObject obj=new JSONObject(result.toString());
					// A false "state" switches to the empty view and shows the server's "msg",
					// even if rows were loaded before.
					if(obj.getBoolean("state")){
						if(TextUtils.isEmpty(orderTime)){
							lines=new Gson().fromJson(obj.getJSONArray("data").toString(), new TypeToken<List<BookLineOrder>>() {}.getType());
						}else{
							List<BookLineOrder> moreLines=new Gson().fromJson(obj.getJSONArray("data").toString(), new TypeToken<List<BookLineOrder>>() {}.getType());
							lines.addAll(moreLines);
						}
						
						int size = lines.size();
						if (size > 0) {
							mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
							if (null == adapter) {
								adapter = new OrderAdapter(context);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
						}
					} else {
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
						Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}
			}
			@Override
			public void onStart() {
				// The loading view only covers an empty list, so a refresh or page load keeps the
				// current rows visible.
				if (lines.size() == 0) {
					mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				refreshLayout.setRefreshing(false);
				refreshLayout.setLoading(false);
				// After a failure, rows already shown stay visible. The error view appears only
				// when nothing is loaded.
				if (0 == lines.size()) {
					mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
				}
			}
		});
	}
	
	/**
	 * The constructor sends a request for the order's line right away. When it answers, it fills
	 * in the start, end and price of the given row holder, if the row still shows this order.
	 */
	class QueryLineByLineId{
		BookLineOrder lineOrder;
		OrderAdapter.ViewHolder holder;
		public QueryLineByLineId(BookLineOrder lineOrder,OrderAdapter.ViewHolder vh) {
			this.lineOrder=lineOrder;
			this.holder=vh;
			
			queryLine();
		}

		private void queryLine() {
			AjaxParams params=new AjaxParams();
			params.put("lineId", lineOrder.lineId);
			HttpUtils.getSington(context).get(ServerURL.url_bookline_getline, params, false, new ResultCallBack() {
				@Override
				public void onSuccess(Object result) {
					// Compared by reference. getView rebinds holder.lineOrder when a recycled row
					// is given another position, and the answer is then dropped.
					if (holder.lineOrder != lineOrder) {
						return;
					}
					try {
						BookLine line=new Gson().fromJson(result.toString(), BookLine.class);
						holder.textView.setVisibility(View.VISIBLE);
						holder.tv_startAddress.setText(line.start);
						holder.tv_endAddress.setText(line.end);
						// Renders the price enlarged and followed by the unit. A price of 12 gives
						// " 12 元" with 12 shown in big type.
						String strPrice=" <font >" + "<big>" + line.price  + "</big>" + " 元"+ "</font>";	
						holder.tv_price.setText(Html.fromHtml(strPrice));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});
		}
	}
	
	class OrderAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		
		public OrderAdapter(Context context){
			this.context=context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public BookLineOrder getItem(int position) {
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view's tag, so the views are only
			// looked up once per inflated row.
			if (convertView != null) {
				holder = (ViewHolder)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.adapter_myyuyue, null);
				holder = new ViewHolder();
				holder.textView = (TextView)convertView.findViewById(R.id.textView);
				holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
				holder.tv_startAddress = (TextView)convertView.findViewById(R.id.tv_startAddress);
				holder.tv_endAddress = (TextView)convertView.findViewById(R.id.tv_endAddress);
				holder.btn_sure = (Button)convertView.findViewById(R.id.btn_sure);
				convertView.setTag(holder);
			}
			
			final BookLineOrder lineOrder = getItem(position);
			holder.textView.setText(""+lineOrder.startTime);
			// Must be set before the lookup starts so the lookup's stale check matches this order.
			holder.lineOrder = lineOrder;
			// Each bind, including a rebind of a recycled row, sends its own line request.
			new QueryLineByLineId(lineOrder, holder);
			
			holder.btn_sure.setText(lineOrder.getOrderState());
			// State 0 shows a greyed, disabled button. Any other state enables cancellation for
			// this order's id.
			if(lineOrder.state==0){
				holder.btn_sure.setClickable(false);
				holder.btn_sure.setEnabled(false);
				holder.btn_sure.setBackgroundResource(R.drawable.btn_buy_invalid);
			}else{
				holder.btn_sure.setBackgroundResource(R.drawable.btn_buy);
				holder.btn_sure.setClickable(true);
				holder.btn_sure.setEnabled(true);
				holder.btn_sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The progress dialog stays up until the cancel request answers or fails.
						final Dialog dialog=ProgressDialog.show(MyYuYueOrderActivity.this, "", "取消预约");
						AjaxParams params=new AjaxParams();
						params.put("orderId", lineOrder.id);
						HttpUtils.getSington(context).get(ServerURL.url_cancelOrder, params, false, new ResultCallBack() {
							@Override
							public void onSuccess(Object result) {
								dialog.dismiss();
								try {
									JSONObject obj=new JSONObject(result.toString());
									Toast.makeText(MyYuYueOrderActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
									// The server message is always shown, and the list reloads
									// from the first page only on success.
									if(obj.getBoolean("state")){
										getMyOrders(null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onStart() {
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								dialog.dismiss();
							}
						});
					}
				});
			}
			
			return convertView;
		}

		/**
		 * lineOrder records the order this row was last bound to. It lets late line lookups detect
		 * that the row now shows something else.
		 */
		class ViewHolder{
			TextView textView,tv_price,tv_startAddress,tv_endAddress;
			Button btn_sure;
			BookLineOrder lineOrder;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
