/*
 * Searches bus lines and map places as the user types, then opens the chosen result. Each edit
 * uppercases the text into searchText and schedules message 3 for 500 ms later. Message 3 fetches
 * all lines, and message 1 keeps the line names containing searchText, shortest first. A
 * QueryThread then runs the map feature query and posts message 4 with those lines, and message 4
 * appends one place row per feature and shows the list. searchThread is shared by both handlers:
 * each new search interrupts the previous thread, whose result is then not posted if the flag is
 * still set when its query returns. Tapping a row saves it to history once, then opens the line or
 * map screen and closes this one.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.supermap.android.data.GetFeaturesResult;
import com.supermap.android.maps.Point2D;
import com.supermap.services.components.commontypes.Feature;
import com.belmedor.areabusassistant.adapter.HistorySearchInfoAdapter;
import com.belmedor.areabusassistant.adapter.SearchResultAdapter;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.DataUtil;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.bdyuyin.RecordUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends BaseActivity implements
		OnClickListener{
	private Button btnBack,btnRefresh;
	private ImageButton btnVoice;
	private EditText editSearch;
	private ListView listview_result;
	private ProgressBar progressBar;
	private Handler handler;
	private String searchText;
	private SearchResultAdapter searchResultAdapter;
    private RecordUtil recordUtil;
	private QueryThread searchThread;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {      
	    super.onCreate(savedInstanceState);
	    // Message codes: 1 carries the all-lines JSON, 2 tells that request failed, 3 starts the line
	    // request once typing pauses, and 4 carries the map feature result together with the matched lines.
	    handler = new Handler(){
	    	@SuppressWarnings({ "unchecked" })
			@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		switch (msg.what) {
				case 1:
					String str = msg.obj.toString();
					ArrayList<SearchInfo> tempData = new ArrayList<SearchInfo>();
					try {
						JSONArray array = new JSONArray(str);
						for (int i = 0; i < array.length(); i++) {
							// contains is case-sensitive and searchText was uppercased, so typing
							// "k1" matches a name containing "K1" but not one containing "k1".
							if (array.getJSONObject(i).getString("line_name").contains(searchText)) {
								SearchInfo info = new SearchInfo();
								info.setType(0);
								info.setName(array.getJSONObject(i).getString("line_name"));
								tempData.add(info);
							}
						}
						// Orders lines by name length, shortest first, so "1路" (2 chars) comes
						// before "11路" (3 chars). Collections.sort is stable, so names of equal
						// length keep the server's order.
						Collections.sort(tempData, new Comparator<SearchInfo>() {

							@Override
							public int compare(SearchInfo lhs, SearchInfo rhs) {
								String preSi  = lhs.getName();
								String sufSi = rhs.getName();
								return preSi.length() - sufSi.length();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// An interrupted older thread still finishes its query but skips posting
						// message 4, provided its flag is set before it checks interrupted().
						if(searchThread!=null){
							searchThread.interrupt();
						}
						// Runs in finally so the map query starts even when the JSON fails to
						// parse; tempData then holds only the lines added before the failure.
						searchThread = new QueryThread(searchText, tempData);
						searchThread.start();
					}
					break;
				case 2:
					progressBar.setVisibility(View.INVISIBLE);
					showShortToast(getString(R.string.net_error));
					break;
				case 3:
					queryAllLine();
					break;
				case 4:
					progressBar.setVisibility(View.INVISIBLE);
					GetFeaturesResult queryResult = (GetFeaturesResult) msg.obj;
					// The matched lines come back in the Bundle, and feature rows are appended
					// after them, so lines are listed before places.
					ArrayList<SearchInfo> listdate = (ArrayList<SearchInfo>) msg.getData().getSerializable("data");
					if (queryResult != null && queryResult.features!=null) {
						for (int i = 0; i < queryResult.features.length; i++) {
							Feature feature = queryResult.features[i];
							String[] strs = feature.fieldValues;
							PoiInfo info = new PoiInfo();
							// fieldValues is read by position: 0 is the name, 1 the address, and 2
							// and 3 are parsed as doubles into the Point2D.
							info.name = strs[0];
							if (TextUtils.isEmpty(strs[1])) {
								info.address = "未获取详细信息";
							}else{
								info.address = strs[1];
							}
							info.point2d = new Point2D(Double.parseDouble(strs[2]), Double.parseDouble(strs[3]));
							SearchInfo searchinfo = new SearchInfo();
							searchinfo.setType(1);
							// A place row keeps its whole PoiInfo as JSON in the name field;
							// onItemClick decodes it again with Gson for type 1 rows.
							searchinfo.setName(new Gson().toJson(info));
							listdate.add(searchinfo);
						}
					}
					// If the box was cleared while the query ran, the history list stays shown and
					// the results are dropped.
					if(!TextUtils.isEmpty(editSearch.getText().toString())){
						searchResultAdapter = new SearchResultAdapter(listdate, context);
						listview_result.setAdapter(searchResultAdapter);
						if (listdate.size() < 1) {
							showShortToast("未匹配出相关数据");
						}
					}
					break;
				default:
					break;
				}
	    	}
	    };
	    setContentView(R.layout.activity_search);  
	    getViews(); 
	    initEvent();
	} 
	
	private void initEvent(){
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnRefresh.setVisibility(View.GONE);
		btnVoice.setVisibility(View.VISIBLE);
		btnVoice.setOnClickListener(this);
        recordUtil = RecordUtil.getInstance(context);
		editSearch.addTextChangedListener(textWatcher);
		editSearch.setOnEditorActionListener(mOnEditorActionListener);
		listview_result.setOnItemClickListener(mOnItemClickListener);
		listview_result.setAdapter(new HistorySearchInfoAdapter(context));
		// The "showvoice" extra starts voice input at once; post runs it only after the button has
		// been attached and laid out.
		if (getIntent().getBooleanExtra("showvoice", false)) {
			btnVoice.post(new Runnable() {
				
				@Override
				public void run() {
					recordUtil.bindEditText(editSearch, btnVoice);
				}
			});
		}
	}
	
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row is taken from the list shown: the results, or the history while the box is empty.
			SearchResultAdapter shown = (SearchResultAdapter) listview_result.getAdapter();
			if(shown!=null&&shown.getCount()>0){
				SearchInfo searchInfo = shown.getItem(position);	
				// A row is saved to history only when no saved entry has the same name, and the
				// update broadcast is sent only after such a new save.
				if(!hisrotyIssaved(searchInfo.getName())){
					finalDb.save(searchInfo);
					Intent intent = new Intent(Constants.updateBroadcast);
					intent.putExtra("fragmenttag", "searchFragment");
					context.sendBroadcast(intent);
				}
				Intent intent = new Intent();
				switch(searchInfo.getType()){
				// A line row opens BusWaitActivity with an empty line_no, isUpDown 0 and
				// stationNum -1.
				case 0:
					MobclickAgent.onEvent(context, "search",searchInfo.getName());
					intent.putExtra("line_no", "");  
					intent.putExtra("name", searchInfo.getName()); 
					intent.putExtra("isUpDown", 0); 
					intent.putExtra("stationNum", -1); 
					intent.setClass(context, BusWaitActivity.class);
					break;
				case 1:
					PoiInfo poinfo = new Gson().fromJson(searchInfo.getName(), PoiInfo.class);
					MobclickAgent.onEvent(context, "search", poinfo.name);
					// Place names ending in the station suffix, in half-width or full-width
					// brackets, open the station map with the suffix removed, so "X(公交站点)" is sent
					// as "X". Any other place goes to PoiMapSearchActivity with type 2.
					if (poinfo.name.endsWith("(公交站点)")||poinfo.name.endsWith("（公交站点）")) {
						intent.putExtra("name", poinfo.name.replace("(公交站点)", "").replace("（公交站点）", ""));
						intent.putExtra("tag", 1);
						intent.setClass(context, AroundStationMapActivity.class);
					}else{
						Bundle bundle = new Bundle();
						bundle.putSerializable("poiinfo", poinfo);
						bundle.putInt("type", 2);
						intent.putExtras(bundle);
						intent.setClass(context, PoiMapSearchActivity.class);
					}
					break;
				default:
					break;
				}
				startActivity(intent);
				// The search screen is closed once the target screen is started.
				finish();
			}
		}
    };
	
    private OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Accepts SEND from the search box, DONE from any view, or a hardware Enter key-down.
			if ((editSearch.getId() == v.getId() && actionId == EditorInfo.IME_ACTION_SEND)|| actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
				if (listview_result.getAdapter() != null && listview_result.getCount() > 0) {					
					// Acts like a tap on the first row; onItemClick reads only the position, so
					// the null view arguments are not used.
					mOnItemClickListener.onItemClick(null, null,0,0);
					return true;
				}
			}
			return false;
		}
	};
	
    /**
     * Returns true when at least one stored SearchInfo has exactly this name; String.valueOf turns
     * a null name into the text "null".
     */
    public boolean hisrotyIssaved(String name){
    	// single quotes are doubled so the name cannot break out of the SQL literal
    	List<SearchInfo> list = finalDb.findAllByWhere(SearchInfo.class, "name = '"+String.valueOf(name).replace("'", "''")+"'");
    	if (list.size()>0) {
			return true;
		}else{
			return false;
		}
    }
    
	private  void getViews() {
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		editSearch = (EditText) findViewById(R.id.et_inputLine);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnVoice = (ImageButton) findViewById(R.id.btn_voice);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// With no network only a toast is shown; the list and any pending search are left as
			// they are.
			if (!AppUtil.isNetworkAvailable(context)) {
				showShortToast(getString(R.string.net_error));
				return;
			}else{
				if (!TextUtils.isEmpty(str)) {
					searchText = str.toUpperCase();
					// Debounce: each keystroke cancels the pending message 3, so quickly typing
					// "1" then "2" sends one request 500 ms after the "2".
					handler.removeMessages(3);
					handler.sendEmptyMessageDelayed(3, 500);
					btnRefresh.setVisibility(View.GONE);
					btnVoice.setVisibility(View.GONE);
				}else {
					btnRefresh.setVisibility(View.GONE);
					btnVoice.setVisibility(View.VISIBLE);
					// Clearing the box brings back the history list in place of the results.
					listview_result.setAdapter(new HistorySearchInfoAdapter(context));
				}
			}
		}
	};
	
	protected void queryAllLine() {
		// onStart shows the progress bar; success and failure go back through the handler as
		// messages 1 and 2.
		HttpUtils.getSington(context).post(ServerURL.url_getAllLines, null, true, new ResultCallBack() {

			@Override
			public void onSuccess(Object t) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = t.toString();
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Runs the map query off the main thread and carries the line matches, so both reach the
	 * handler in one message.
	 */
	class QueryThread extends Thread{
		
		String keyword;
		ArrayList<SearchInfo> tempData;
		
		public QueryThread(String keyword,ArrayList<SearchInfo> tempData) {
			this.keyword = keyword;
			this.tempData = tempData;
		}
		
		@Override
		public void run() {
			// The query is not cut short by an interrupt; interrupted() is checked only
			// afterwards, to decide whether to post.
			GetFeaturesResult queryResult = DataUtil.excute_geoSQL(keyword);
			if (!interrupted()) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = queryResult;
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", tempData);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchThread!=null) {
			searchThread.interrupt();
		}
		// Removing every queued message also drops a pending message 3, so no line request starts
		// after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		recordUtil.cancel();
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
		case R.id.btn_refresh:
			// The refresh button is hidden in initEvent and in afterTextChanged, so this case runs
			// only if the button is made visible.
			if (TextUtils.isEmpty(editSearch.getText().toString())) {
				showShortToast("输入框不可为空");
			}else {
				queryAllLine();
			}
			break;
	    case R.id.btn_voice:
	    	recordUtil.bindEditText(editSearch, btnVoice);
	    	break;
		default:
			break;
		}
	}
	
}
