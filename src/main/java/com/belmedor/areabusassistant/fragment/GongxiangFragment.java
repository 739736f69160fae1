/*
 * Runs the shared-ride screen of MainActivity. Two tappable fields pick a start place and an end
 * place through SearchGongxiangActivity, and a list shows lines from ServerURL.url_queryLineList.
 * Each onStart fetches that list without parameters into the fragment's lines field and its
 * adapter. Once both places are set and a uid is stored, the same URL is queried with startPlace
 * and endPlace. That result opens either GongxiangTuijianLinesActivity with the matches or
 * GongXiangStartPingCheActivity with a line built from the two names. Both ways of starting that
 * search check the stored uid first and open LoginActivity when it is empty.
 */
package com.belmedor.areabusassistant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.adapter.TuiJianLineAdapter;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.GongXiangStartPingCheActivity;
import com.belmedor.areabusassistant.baoding.activity.GongxiangTuijianLinesActivity;
import com.belmedor.areabusassistant.baoding.activity.MainActivity;
import com.belmedor.areabusassistant.baoding.activity.SearchGongxiangActivity;
import com.belmedor.areabusassistant.baoding.activity.custombus.LoginActivity;
import com.belmedor.areabusassistant.info.GongXiangInfo;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

@SuppressLint("NewApi") public class GongxiangFragment extends Fragment {

	private TextView etInputStart;
	private TextView etInputEnd;
	private Button btnchange;
	private View rootView;
	/**
	 * startInfo and endInfo hold the chosen places. InitView resets both on each view creation,
	 * and onActivityResult replaces one at a time.
	 */
	private SearchInfo startInfo;
	private SearchInfo endInfo;

	private MainActivity context;
	ClickListener listener;

	private ListView listView;
	TuiJianLineAdapter adapter;
	/**
	 * lines starts empty so onFailure can call size() before any success; only the parameterless
	 * query reassigns this field.
	 */
	List<GongXiangInfo> lines = new ArrayList<GongXiangInfo>();
	private TextView tv_noopen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static GongxiangFragment newInstance(String content) {
		GongxiangFragment fragment = new GongxiangFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", content);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity, since its crm and showCustomToast are used throughout and
		// the cast throws for any other activity. On every attach, push is resumed when a uid is
		// stored and stopped otherwise.
		context = (MainActivity) activity;
		String uid = new CollectRms(context).loadData("uid");
		if (!TextUtils.isEmpty(uid)) {
			JPushInterface.resumePush(context);
		} else {
			JPushInterface.stopPush(context);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_gongxiang, container,
				false);
		InitView();
		return rootView;
	}

	private void InitView() {
		etInputStart = (TextView) rootView.findViewById(R.id.et_inputStart);
		etInputEnd = (TextView) rootView.findViewById(R.id.et_inputEnd);
		btnchange = (Button) rootView.findViewById(R.id.button_change);
		tv_noopen = (TextView) rootView.findViewById(R.id.tv_noopen);
		listView = (ListView) rootView.findViewById(R.id.listView);
		// The empty-state text doubles as a retry: tapping it reruns the parameterless query.
		tv_noopen.setOnClickListener(layoutClick);
		// Fresh SearchInfo objects give the name checks an object to call before either place is
		// chosen; a recreated view also forgets earlier picks.
		startInfo = new SearchInfo();
		endInfo = new SearchInfo();

		listener = new ClickListener();
		btnchange.setOnClickListener(listener);

		etInputStart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Start and end share request code 1000; the "startorend" extra (0 = start, 1 =
				// end) tells the result which field to fill. A tap opens the search once, on its up.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				Intent intent = new Intent();
				intent.putExtra("startorend", 0);
				intent.setClass(context, SearchGongxiangActivity.class);
				startActivityForResult(intent, 1000);

				return false;
			}

		});

		etInputEnd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				Intent intent = new Intent();
				intent.putExtra("startorend", 1);
				intent.setClass(context, SearchGongxiangActivity.class);
				startActivityForResult(intent, 1000);

				return false;
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1000 is handled here; MainActivity handles the login result.
		if (requestCode == 1000 && data != null) {
			SearchInfo searchInfo = (SearchInfo) data
					.getSerializableExtra("searchInfo");
			// A missing extra reads as 0, so the result fills the start field unless the search
			// activity sent 1.
			int startorend = data.getIntExtra("startorend", 0);

			if (startorend == 1) {
				endInfo = searchInfo;
				etInputEnd.setText(endInfo.getName());
			} else {
				startInfo = searchInfo;
				etInputStart.setText(startInfo.getName());
			}

			// The filtered query runs only once both names are non-empty. For example, picking
			// just a start sets that field and stops here; picking the end afterwards leads to the
			// login check and then the search.
			if (!TextUtils.isEmpty(endInfo.getName())
					&& !TextUtils.isEmpty(startInfo.getName())) {
				// not logged in: ask for login first
				if (TextUtils.isEmpty(context.crm
						.loadData("uid"))) {
					startActivityForResult(new Intent(context,
							LoginActivity.class), MainActivity.REQUEST_LOGIN);
				} else {

					// Equal names stop here with a toast and send no request.
					if (endInfo.getName().equals(startInfo.getName())) {
						context.showCustomToast("起点和终点不能一样");
						return;
					} else {
						getTuiJianLines(true);
					}
				}
			}
		}
	}

	View.OnClickListener layoutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getTuiJianLines();
		}
	};

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The uid check comes before the id switch, so any click without a login opens
			// LoginActivity even with both places filled.
			if (TextUtils.isEmpty(context.crm.loadData("uid"))) {

				startActivityForResult(new Intent(context, LoginActivity.class),
						MainActivity.REQUEST_LOGIN);
			} else {
				switch (v.getId()) {
				case R.id.button_change:
					// A missing start is reported before a missing end, and each toast builds its
					// text from that field's hint.
					if (TextUtils.isEmpty(startInfo.getName())) {
						context.showCustomToast("请" + etInputStart.getHint().toString());
					} else if(TextUtils.isEmpty(endInfo.getName())){
						context.showCustomToast("请输入" + etInputEnd.getHint().toString());
					}else{
						if(endInfo.getName().equals(startInfo.getName())){
							context.showCustomToast("起点和终点不能一样");
						}else{
							getTuiJianLines(true);	
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back from the search, results or login screens
		// refreshes the list.
		getTuiJianLines();
	}

	public void getTuiJianLines() {
		HttpUtils.getSington(context).get(ServerURL.url_queryLineList, null,
				false, new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						// An empty body, a false state, an empty data array or any parse error all
						// end the same way, with the no-open text shown and the list hidden. For
						// example, {"state":true,"data":[]} gives size 0 and takes the inner else
						// branch.
						if (t != null && !TextUtils.isEmpty(t.toString())) {
							try {
								JSONObject obj = new JSONObject(t.toString());
								if (obj.getBoolean("state")) {
									Gson gson = new Gson();
									// The parsed list replaces the field even when empty, so a
									// later onFailure checks against the latest result.
									lines = gson
											.fromJson(
													obj.getJSONArray("data")
															.toString(),
													new TypeToken<List<GongXiangInfo>>() {
													}.getType());
									int size = lines.size();
									if (size > 0) {
										if (adapter == null) {
											adapter = new TuiJianLineAdapter(
													context, lines);
											listView.setAdapter(adapter);
										} else {
											// The adapter is created once and then reused with
											// each new list, also by the list of a rebuilt view.
											if (listView.getAdapter() == null) {
												listView.setAdapter(adapter);
											}
											adapter.updateUi(lines);
										}
										tv_noopen.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									} else {
										tv_noopen.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									}
								} else {
									tv_noopen.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}

							} catch (Exception e) {
								e.printStackTrace();
								tv_noopen.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						} else {
							tv_noopen.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On a failed request, a list already shown stays visible; the empty state
						// appears only if no line has been loaded.
						if (lines.size() == 0) {
							tv_noopen.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				});
	}

	public void getTuiJianLines(boolean hasParams) {
		// With hasParams false the request carries no parameters, like the parameterless query,
		// but its result is still routed to the screens below instead of the list.
		AjaxParams params = null;
		if (hasParams) {
			params = new AjaxParams();
			params.put("startPlace", startInfo.getName());
			params.put("endPlace", endInfo.getName());
		}
		HttpUtils.getSington(context).get(ServerURL.url_queryLineList, params,
				false, new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						if (t != null && !TextUtils.isEmpty(t.toString())) {
							try {
								JSONObject obj = new JSONObject(t.toString());
								if (obj.getBoolean("state")) {
									Gson gson = new Gson();
									// This local list shadows the field, so a filtered search
									// leaves the list on this screen unchanged. Its ArrayList type
									// lets it be passed to putExtra as a Serializable.
									ArrayList<GongXiangInfo> lines = gson
											.fromJson(
													obj.getJSONArray("data")
															.toString(),
													new TypeToken<ArrayList<GongXiangInfo>>() {
													}.getType());
									int size = lines.size();
									// Matches open GongxiangTuijianLinesActivity with both places
									// and the lines. No match, a false state or an empty body all
									// fall through to gotoPinChe, while a parse error only shows a
									// toast.
									if (size > 0) {
										Intent intent = new Intent();
										intent.putExtra("endInfo", endInfo);
										intent.putExtra("startInfo", startInfo);
										intent.putExtra("lines", lines);
										intent.setClass(context,
												GongxiangTuijianLinesActivity.class);
										startActivity(intent);
									} else {
										gotoPinChe();
									}
								} else {
									gotoPinChe();
								}

							} catch (Exception e) {
								e.printStackTrace();
								context.showCustomToast("服务器返回数据异常");
							}
						} else {
							gotoPinChe();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed request shows a toast and opens no screen.
						context.showCustomToast("服务器接口异常");
					}
				});
	}

	private void gotoPinChe() {
		// Only the start and end names are copied into the new GongXiangInfo; no other field of it
		// is set here.
		Intent it = new Intent(context, GongXiangStartPingCheActivity.class);
		GongXiangInfo line = new GongXiangInfo();
		line.setStartPlace(startInfo.getName());
		line.setEndPlace(endInfo.getName());
		it.putExtra("line", line);
		startActivity(it);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
