/*
 * Lets the user look up stations by name and hands the chosen one back to the calling screen. Each
 * edit stores the text in searchText and starts a QueryThread, which sends a GET request through
 * queryStationList. The request's callbacks reach the main thread through handler as progress,
 * success or failure messages. On success the handler reads the state, msg and data fields, keeps
 * unique station names containing the text, sorts them shortest first and shows them. Tapping a
 * row, or pressing Enter, returns that SearchInfo and startorend with result code 1000 and closes
 * the screen.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.adapter.SearchResultAdapter;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.GongXiangStationInfo;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGongxiangActivity extends BaseActivity implements
		OnClickListener {
	private Button btnBack;
	private EditText editSearch;
	private ListView listview_result;
	private ProgressBar progressBar;
	private Handler handler;
	private String searchText;
	private SearchResultAdapter searchResultAdapter;
	private QueryThread searchThread;
	/**
	 * Read from the launching intent (0 when absent) and sent back unchanged with the chosen
	 * station.
	 */
	int startorend;
	/**
	 * Message codes for handler: results JSON, request failure, and request start.
	 */
	final int HANDLER_SUCCESS = 10000, HANDLER_FAIL = 10001,
			HANDLER_SHOWPROGRESSBAR = 10002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message first hides the progress bar; only HANDLER_SHOWPROGRESSBAR shows
				// it again.
				progressBar.setVisibility(View.INVISIBLE);
				switch (msg.what) {
				case HANDLER_SUCCESS:
					String str = msg.obj.toString();
					ArrayList<SearchInfo> tempData = new ArrayList<SearchInfo>();
					try {
						JSONObject object = new JSONObject(str);
						boolean state = object.getBoolean("state");
						// When state is false the server's msg is shown and the current list is
						// kept.
						if (!state) {
							showCustomToast(object.getString("msg"));
							return;
						}
						JSONArray array = object.getJSONArray("data");
						List<GongXiangStationInfo> stations = new Gson()
								.fromJson(array.toString(),
										new TypeToken<List<GongXiangStationInfo>>() {
										}.getType());
						for (GongXiangStationInfo station : stations) {
							String statinName = station.getStationName();
							// Matching is case-sensitive here, because searchText is stored as
							// typed, without uppercasing.
							if (statinName.contains(searchText)) {
								SearchInfo info = new SearchInfo();
								info.setType(2);
								info.setName(statinName);
								boolean hasData = false;
								// Skips a name already added, so two stations both named "X" give
								// one row; each check scans the whole list built so far.
								for (SearchInfo searchInfo : tempData) {
									if (statinName.equals(searchInfo.getName())) {
										hasData = true;
										break;
									}
								}
								if (!hasData) {
									tempData.add(info);

								}
							}
						}
						// Shortest name first, so "东站" (2 chars) is listed before "东站北" (3 chars).
						Collections.sort(tempData,
								new Comparator<SearchInfo>() {
									@Override
									public int compare(SearchInfo lhs,
											SearchInfo rhs) {
										String preSi = lhs.getName();
										String sufSi = rhs.getName();
										return preSi.length() - sufSi.length();
									}
								});
						searchResultAdapter = new SearchResultAdapter(tempData,
								context);
						listview_result.setAdapter(searchResultAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_FAIL:
					showShortToast("未匹配出相关数据");
					break;
				case HANDLER_SHOWPROGRESSBAR:
					progressBar.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};
		setContentView(R.layout.activity_search_gongxiang);
		startorend = getIntent().getIntExtra("startorend", 0);
		getViews();
		initEvent();
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		editSearch.addTextChangedListener(textWatcher);
		editSearch.setOnEditorActionListener(mOnEditorActionListener);
		listview_result.setOnItemClickListener(mOnItemClickListener);
	}

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads from the adapter of the last successful result, which is also the one the list
			// shows.
			if (searchResultAdapter != null
					&& searchResultAdapter.getCount() > 0) {
				SearchInfo searchInfo = searchResultAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("searchInfo", searchInfo);
				intent.putExtra("startorend", startorend);
				setResult(1000, intent);
				finish();
			}
		}
	};

	private OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if ((editSearch.getId() == v.getId() && actionId == EditorInfo.IME_ACTION_SEND)
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null
							&& KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event
							.getAction())) {
				if (listview_result.getAdapter() != null
						&& listview_result.getCount() > 0) {
					mOnItemClickListener.onItemClick(null, null, 0, 0);
					return true;
				}
			}
			return false;
		}
	};

	private void getViews() {
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		editSearch = (EditText) findViewById(R.id.et_inputLine);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (!AppUtil.isNetworkAvailable(context)) {
				showShortToast(getString(R.string.net_error));
				return;
			} else {
				// An empty box starts no query and leaves the last results shown.
				if (!TextUtils.isEmpty(str)) {
					// searchText is updated before the new thread starts, so replies for earlier
					// keywords fail the check in onSuccess.
					searchText = str;
					// The interrupt only stops a thread that has not yet reached its check in run;
					// a request already sent still completes and is filtered by keyword in
					// onSuccess.
					if (searchThread != null) {
						searchThread.interrupt();
					}
					searchThread = new QueryThread(searchText);
					searchThread.start();
				}
			}
		}
	};

	/**
	 * Called on a QueryThread. Progress and results therefore go through handler to
	 * reach the main thread.
	 */
	protected void queryStationList(String keyword) {
		AjaxParams params = new AjaxParams();
		// The keyword is sent as the "name" parameter.
		params.put("name", keyword);
		HttpUtils.getSington(context).get(ServerURL.url_queryStationList,
				params, false, new ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						// A reply to a query older than the text now typed is dropped.
						if (!keyword.equals(searchText)) {
							return;
						}
						Message msg = new Message();
						msg.what = HANDLER_SUCCESS;
						msg.obj = t.toString();
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Failure shows the no-match toast.
						handler.sendEmptyMessage(HANDLER_FAIL);
					}

					@Override
					public void onStart() {
						// onStart posts a message rather than showing the bar itself, because
						// queryStationList runs on a QueryThread.
						handler.sendEmptyMessage(HANDLER_SHOWPROGRESSBAR);
					}
				});
	}

	class QueryThread extends Thread {

		String keyword;

		public QueryThread(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			// interrupted() also clears the flag; an interrupt that arrives after this check has
			// no effect on the query.
			if (!interrupted()) {
				queryStationList(keyword);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchThread != null) {
			// Stops a QueryThread that has not yet sent its request.
			searchThread.interrupt();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		editSearch.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
