/*
 * Shows a pull-to-refresh list of bookable lines fetched from the server, and sends the user to
 * booking or to login when a row's button is tapped. onCreateView finds the views, shows the
 * content area and wires the listeners; every onStart, pull refresh or state-view tap reloads the
 * first page, while load-more sends the last loaded line's editTime as startTime and appends the
 * reply. The lines field is both the accumulated result and the adapter's backing data, and
 * whether it is empty decides if the loading, error or empty state is shown.
 */
package com.belmedor.areabusassistant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.MainActivity;
import com.belmedor.areabusassistant.baoding.activity.YuyueActivity;
import com.belmedor.areabusassistant.baoding.activity.custombus.LoginActivity;
import com.belmedor.areabusassistant.info.BookLine;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class YuyueFragment extends Fragment {
	/**
	 * Set in onAttach by casting the host activity, so the fragment must be attached to a
	 * MainActivity or the cast throws ClassCastException; it is used for requests, toasts and
	 * starting activities.
	 */
	private MainActivity context;
	private View rootView;
	private RefreshLayout refreshLayout;
	private MultiStateView mMultiStateView;
	private ListView listView;
	private View layoutcontent;
	private TextView tv_noopen;
	/**
	 * Shared by the request callbacks and BookLineAdapter; a first-page reply replaces this
	 * reference, so the adapter must keep reading the outer field rather than a copy.
	 */
	List<BookLine> lines = new ArrayList<BookLine>();
	/**
	 * Created on the first non-empty reply and reused afterwards, so later replies only need
	 * notifyDataSetChanged.
	 */
	BookLineAdapter adapter;
	public YuyueFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static YuyueFragment newInstance(String myinfo) {
		YuyueFragment myFragment = new YuyueFragment();

		Bundle bundle = new Bundle();
		// Arguments set this way are kept when the framework recreates the fragment.
		bundle.putString("hello", myinfo);
		myFragment.setArguments(bundle);

		return myFragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = (MainActivity) activity;
		// Push delivery follows login state: a stored non-empty uid resumes JPush, while a null or
		// empty uid stops it.
		String uid = new CollectRms(context).loadData("uid");
		if (!TextUtils.isEmpty(uid)) {
			JPushInterface.resumePush(context);
		} else {
			JPushInterface.stopPush(context);
		}
	}
	private void initEvent() {
		// Tapping the error or empty view retries a first-page load; mMultiStateView must already
		// be found, so InitView has to run first.
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
	    mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		// refreshLayout is assigned only here, and the request callbacks dereference it, so
		// initEvent must run in onCreateView before onStart issues the first request.
		refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipeLayout);
		// 设置刷新进度条颜色
		refreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		refreshLayout.setProgressViewEndTarget(true, 100);
		refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
			
					// Load-more needs a cursor: with ten lines loaded, the tenth line's editTime
					// is sent as startTime.
					if (lines.size() > 0) {
						getBookingLines(lines.get(lines.size()-1).editTime);
					}

			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

					// Passing null makes the reply replace the list instead of appending to it.
					getBookingLines(null);

			}
		});
		
	}
	private void InitView() {
		tv_noopen = (TextView) rootView.findViewById(R.id.tv_noopen);
		mMultiStateView = (MultiStateView) rootView.findViewById(R.id.multiStateView);
		listView = (ListView) rootView.findViewById(R.id.listView);
		layoutcontent = rootView.findViewById(R.id.layout_content);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_yuyue, container, false);
		InitView();
		showContent();
		initEvent();
		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
		getBookingLines(null);
	}
	// 获取预约线路集合
	public void getBookingLines(String startTime) {
		AjaxParams params = null;
		// With no startTime, params stays null and no parameters are sent; otherwise startTime is
		// the only parameter.
		if(!TextUtils.isEmpty(startTime)){
			params = new AjaxParams();
			params.put("startTime", startTime);
		}
		HttpUtils.getSington(context).get(ServerURL.url_bookingLines,params,false,
				new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object t) {
						// Both indicators are cleared before the body is examined, so neither
						// spinner stays on whatever the reply holds.
						refreshLayout.setRefreshing(false);
						refreshLayout.setLoading(false);
						int size;
						if (TextUtils.isEmpty(t.toString())) {
							// An empty body only switches to the empty state when nothing is
							// loaded; an empty load-more reply leaves the existing rows.
							if (lines.size() == 0) {
								mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
							}
						} else {
							try {
								JSONObject obj = new JSONObject(t.toString());
								// The body must be a JSON object with a boolean state, a data
								// array and, when state is false, a msg; a missing key throws
								// JSONException, which is caught below.
								if (obj.getBoolean("state")) {
									if(TextUtils.isEmpty(startTime)){
										// A first-page reply replaces the whole list reference
										// with the newly parsed list.
										lines = new Gson().fromJson(
												obj.getJSONArray("data")
														.toString(),
												new TypeToken<List<BookLine>>() {
												}.getType());
									}else{
										List<BookLine> moreLines = new Gson().fromJson(
												obj.getJSONArray("data")
														.toString(),
												new TypeToken<List<BookLine>>() {
												}.getType());
										// Later pages are appended in order after the rows already
										// shown.
										lines.addAll(moreLines);
									}
									 size = lines.size();
									if (size > 0) {
										mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
										if (adapter == null) {
											adapter = new BookLineAdapter(
													context);
											listView.setAdapter(adapter);
										} else {
											// A rebuilt view has a new list without the adapter.
											if (listView.getAdapter() == null) {
												listView.setAdapter(adapter);
											}
											adapter.notifyDataSetChanged();
										}
									} else {
										mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
									}
								} else {
									// A false state shows the empty view even if rows were loaded
									// earlier, and the server's msg is toasted.
									mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
									Toast.makeText(context,
											obj.getString("msg"),
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure while parsing, including a malformed body, falls
								// back to the empty view.
								mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
							}
						}
					}

					@Override
					public void onStart() {
						// The full-screen loading view is used only when nothing is shown; with
						// rows present, the refresh layout's own indicator shows progress.
						if (lines.size() == 0) {
							mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						refreshLayout.setRefreshing(false);
						refreshLayout.setLoading(false);
						// A failed request keeps rows already shown and uses the error view only
						// when the list is empty.
						if (lines.size() == 0) {
							mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
						}
					}
				});
	}
	// -----------------------------------------------------适配器-----------------------------------------------------------
	class BookLineAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Inner, non-static class, so every read of lines goes to the fragment's current list.
		 */
		public BookLineAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public BookLine getItem(int position) {
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view caches its children in a ViewHolder kept as the view's tag; recycled
			// views reuse it without further lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_myyuyue, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_startAddress = (TextView) convertView
						.findViewById(R.id.tv_startAddress);
				holder.tv_endAddress = (TextView) convertView
						.findViewById(R.id.tv_endAddress);
				holder.btn_sure = (Button) convertView
						.findViewById(R.id.btn_sure);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BookLine line = getItem(position);
			// Button text, background and clickability are reset on every bind so a recycled row
			// carries nothing over.
			holder.btn_sure.setText("预约");
			holder.btn_sure.setBackgroundResource(R.drawable.btn_buy);
			holder.btn_sure.setClickable(true);
			holder.btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The uid is read at click time, not bind time, so a login made after the list
					// appeared takes effect without a reload.
					String uid = new CollectRms(context).loadData("uid");
					if (!TextUtils.isEmpty(uid)) {
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						// putSerializable requires BookLine to implement Serializable.
						bundle.putSerializable("line", line);
						openActivity(YuyueActivity.class, bundle);
					} else {
						openActivity(LoginActivity.class, null);
					}

				}
			});
			holder.tv_startAddress.setText(line.start);
			holder.tv_endAddress.setText(line.end);
			// Price and the extra text view are hidden for every row.
			holder.tv_price.setVisibility(View.GONE);
			holder.textView.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView tv_endAddress, tv_startAddress, tv_price, textView;
			Button btn_sure;
		}
	}

	/**
	 * Field initializer, so the listener exists before initEvent attaches it.
	 */
	View.OnClickListener layoutClick =new View.OnClickListener() {
		public void onClick(View v) {
			// retry your loading here...
			getBookingLines(null);
		}
	};
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(context, pClass);
		// A null bundle starts the activity without extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showContent() {
		// The null checks let this run before onCreateView; INVISIBLE keeps the content's space in
		// the layout.
		if (layoutcontent != null) {
			layoutcontent.setVisibility(View.VISIBLE);
		}
		if (tv_noopen != null) {
			tv_noopen.setVisibility(View.INVISIBLE);
		}
	}

	public void showEmpty() {
		if (layoutcontent != null) {
			layoutcontent.setVisibility(View.INVISIBLE);
		}
		if (tv_noopen != null) {
			tv_noopen.setVisibility(View.VISIBLE);
		}
	}
}
