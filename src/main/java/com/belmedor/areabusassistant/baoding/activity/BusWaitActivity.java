/*
 * Shows live arrivals for one direction of a bus line at a chosen station, and speaks a summary
 * when the phone is shaken. onCreate reads the intent and calls queryLine; when it succeeds,
 * getNearStation picks a station for each direction and updateList builds the station list and
 * starts getBusState. Each poll response posts message 0 to MyHander ten seconds later, and that
 * message polls again unless the app is in the background or speech is playing.
 * updateBuswaitingMsg fills three summary slots from the nearest buses and rebuilds the text that
 * a shake passes to the shared speech synthesizer. A one-second timer shows how many seconds have
 * passed since the last poll started.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.Point2D;
import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.adapter.BusWaitAdapter;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.AllLineInfo;
import com.belmedor.areabusassistant.info.BusState;
import com.belmedor.areabusassistant.info.LineInfo;
import com.belmedor.areabusassistant.info.LineStationInfo;
import com.belmedor.areabusassistant.info.LonLatInfo;
import com.belmedor.areabusassistant.info.RaoXing;
import com.belmedor.areabusassistant.info.SpecialLineInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.LocationUtil;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.belmedor.areabusassistant.view.MultiStateView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the buttons, as the accelerometer listener and as the
 * speech synthesizer listener, so all of these callbacks share this activity's fields.
 */
@SuppressLint("HandlerLeak")
public class BusWaitActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, SpeechSynthesizerListener{

	private Button btn_back;
	private Button btn_refresh;
	private ImageButton btn_change;
	private Button btn_map;
	private TextView tv_top;
	private TextView tv_lineInfo;
	private ProgressBar progressBar;
	private ListView listView_result;
	private TextView tv_start;
	/**
	 * Slot i of these three arrays shows busStates.get(i), so at most three approaching buses are
	 * summarised.
	 */
	private TextView[] tv_busnum = new TextView[3];
	private TextView[] tv_busdis = new TextView[3];
	private RelativeLayout[] tv_bg = new RelativeLayout[3];
	/**
	 * Either 0 or 1. It is the index into lineInfos, it is sent to the server as the direction,
	 * and btn_change flips it.
	 */
	private int isUpDown;
	private BusWaitAdapter busWaitAdapter;
	/**
	 * The directions returned by queryLine. btn_change is shown only when there are exactly two.
	 */
	private List<LineInfo> lineInfos;
	private String lineName;
	/**
	 * The direction picked from lineInfos by isUpDown. It stays null until the first queryLine
	 * success, which is why the click handlers and message 0 check it first.
	 */
	private LineInfo lineInfo;
	/**
	 * The next departure time for the current direction, cleared when it is earlier than the
	 * current time.
	 */
	private String nextTime;
	private TextView tv_time;
	/**
	 * True while a getBusState request is in flight, so a refresh or a handler tick cannot start a
	 * second request at the same time.
	 */
	boolean flag = false;
	/**
	 * Makes only the first successful load scroll the list to the chosen station.
	 */
	boolean firstTag = true;

	private TextView tv_count;
	/**
	 * upTime and downTime keep the last non-empty nextTime for each direction, and a response
	 * without a time falls back to them.
	 */
	private String upTime;// 上行下班车时间
	private String downTime;// 下行下班车时间
	/**
	 * Tracks whether the accelerometer listener is registered, so onPause unregisters it only
	 * once.
	 */
	boolean isSensorManagerReg = false;

	/**
	 * Taken from AppContext in onResume, so it is shared with the rest of the app and not created
	 * here.
	 */
	private SpeechSynthesizer mTts;

	// 主线程
	private MyHander handler = null;
	SensorManager sensorManager = null;
	// TTS 是否播放状态
	public boolean isspeaking = false;
	Vibrator vibrator = null;

	/**
	 * Rebuilt by updateBuswaitingMsg and spoken on a shake.
	 */
	private String message = "暂无车辆信息";
	/**
	 * busStates holds up to three filtered buses that approach the station. busStatesTemp is the
	 * full parsed list, sorted in place and handed to the adapter.
	 */
	private ArrayList<BusState> busStates = new ArrayList<BusState>();
	private ArrayList<BusState> busStatesTemp = new ArrayList<BusState>();

	private MultiStateView mMultiStateView;

	/**
	 * The line number used by the server requests, worked out in initEvent from lineName.
	 */
	private String lineNo;

	/**
	 * When it is present in the intent, it overrides the nearest-station choice in updateList.
	 */
	String stationName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before initEvent, which passes it to
		// SpecialLineInfo.getSpecialLine.
		handler = new MyHander();

		setContentView(R.layout.activity_buswait);
		getViews();
		initEvent();
		// Must follow initEvent, which sets lineNo, the value the request sends.
		queryLine(lineName);
		timer = new Timer();
		// First tick after one second, then every second. getBusState's onStart resets recLen, so
		// the counter restarts at each poll.
		timer.schedule(task, 1000, 1000);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Stops the shake listener, any speech and the pending poll while paused. onResume
		// registers again and sends message 0 again.
		if (isSensorManagerReg) {
			isSensorManagerReg = false;
			sensorManager.unregisterListener(this);
		}
		if (busWaitAdapter != null) {
			busWaitAdapter.setSpeakingType(false);
		}
		 if(mTts!=null){
		 mTts.stop();
		 }
		if (handler != null) {
			handler.removeMessages(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The listener is set again on each resume so that the shared synthesizer reports back to
		// this activity.
		mTts = AppContext.mSpeechSynthesizer;
		 mTts.setSpeechSynthesizerListener(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		CollectRms collectRms = new CollectRms(this);

		// Shake-to-speak is enabled only when the stored "voice" setting is true, and it is off by
		// default.
		boolean t = collectRms.loadConfigData("voice", false);
		if (t) {
			// 绑定监听器
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			isSensorManagerReg = true;
		}

		if (handler == null) {
			handler = new MyHander();
		}
		// Asks for an immediate poll. Before the line has loaded, message 0 does nothing and
		// schedules nothing, so polling then starts from updateList.
		handler.sendEmptyMessage(0);

	}

	/**
	 * Clears the handler so nothing more is posted. A request callback that arrives later creates
	 * a new MyHander before it schedules anything.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}

		if (timer != null) {
			timer.cancel();
		}
		sensorManager.unregisterListener(this);
		mTts.stop();
		firstTag = true;
	};

	/**
	 * 获取控件声明
	 */
	private void getViews() {
		listView_result = (ListView) findViewById(R.id.listView_result);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_change = (ImageButton) findViewById(R.id.btn_change);
		btn_map = (Button) findViewById(R.id.btn_map);

		tv_lineInfo = (TextView) findViewById(R.id.textView2);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_top = (TextView) findViewById(R.id.tv_top);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_time = (TextView) findViewById(R.id.tv_time);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		tv_busnum[0] = (TextView) findViewById(R.id.tv_busnum1);
		tv_busnum[1] = (TextView) findViewById(R.id.tv_busnum2);
		tv_busnum[2] = (TextView) findViewById(R.id.tv_busnum3);

		tv_busdis[0] = (TextView) findViewById(R.id.tv_busdis1);
		tv_busdis[1] = (TextView) findViewById(R.id.tv_busdis2);
		tv_busdis[2] = (TextView) findViewById(R.id.tv_busdis3);

		tv_bg[0] = (RelativeLayout) findViewById(R.id.tv_bg1);
		tv_bg[1] = (RelativeLayout) findViewById(R.id.tv_bg2);
		tv_bg[2] = (RelativeLayout) findViewById(R.id.tv_bg3);

	}

	/**
	 * Reads the intent, resolves lineNo and wires the click listeners.
	 */
	private void initEvent() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		Intent intent = getIntent();
		lineName = intent.getStringExtra("name");
		// If the name is not in the known-lines map, a trailing "路" is dropped: "12路" becomes
		// "12", and any other name is used unchanged.
		lineNo = AllLineInfo.alllines.get(lineName);
		if (TextUtils.isEmpty(lineNo)) {
			if (lineName.endsWith("路")) {
				lineNo=lineName.substring(0, lineName.length()-1);
			} else {
				lineNo=lineName;
			}
		}
		stationName = getIntent().getStringExtra("stationName");
		isUpDown = intent.getIntExtra("isUpDown", 0);
		tv_top.setText(lineName);
		// Checks both the name with "路" removed and the full name, so "12路" matches an entry of
		// either "12" or "12路".
		if(SpecialLineInfo.specialLine.contains(lineName.replace("路", ""))||SpecialLineInfo.specialLine.contains(lineName)){
			findViewById(R.id.line_point).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.line_point).setVisibility(View.GONE);
		}

		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_map.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		
		// Fetches the special-line list only when it is empty. The handler is passed along, and
		// MyHander case 1 shows or hides the same marker, using lineNo.
		if(0 == SpecialLineInfo.specialLine.size()){
			SpecialLineInfo.getSpecialLine(context,handler);
		}
	}

	/**
	 * 获取实时公交等车信息
	 */
	public void getBusState() {
		if (!flag) {
			AjaxParams params = new AjaxParams();
			params.put("lineNo", lineNo);
			params.put("isUpDown", isUpDown+"");
			HttpUtils.getSington(context).post(ServerURL.url_getBusWaiting, params,
					new HttpUtils.ResultCallBack() {
				@Override
				public void onStart() {
					flag = true;
					progressBar.setVisibility(View.VISIBLE);
					recLen=0;
				}
				@Override
				public void onSuccess(Object t) {
					progressBar.setVisibility(View.INVISIBLE);
					System.out.println(t.toString());
					flag = false;
					// Called with the raw reply before it is parsed, so the road data is applied
					// even when the bus part fails to parse.
					updateRoadCondition(t.toString());

					try {
						// optString gives "" when "bus" is missing, and Gson then returns null;
						// updateBuswaitingMsg skips a null list.
						busStatesTemp = new Gson().fromJson(new JSONObject(t.toString()).optString("bus"),	new TypeToken<List<BusState>>() {}.getType());
						nextTime = new JSONObject(t.toString()).optString("nextTime").trim();
						// For example, if the up-direction reply has no time but upTime holds
						// "18:30", nextTime becomes "18:30".
						if (!TextUtils.isEmpty(nextTime)) {
							if (isUpDown == 0) {
								upTime=nextTime;
							} else {
								downTime=nextTime;
							}
						} else {
							if (isUpDown == 0 && !TextUtils.isEmpty(upTime)) {
								nextTime=upTime;
							} else if (isUpDown == 1 &&!TextUtils.isEmpty(downTime)) {
								nextTime=downTime;
							}
						}
						
						 // This is a plain string comparison of 24-hour "HH:mm" text. A nextTime
						 // that sorts before the current time text is cleared and so is not shown.
						 String nowtime = new SimpleDateFormat("HH:mm").format(new Date());
						if (!TextUtils.isEmpty(nextTime)) {
							if (nowtime.compareTo(nextTime)>0) {
								nextTime="";
							}
						}
						updateBuswaitingMsg();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (handler==null) {
						handler = new MyHander();
					}
					// Removing the pending poll before posting keeps exactly one poll scheduled,
					// ten seconds after this reply.
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 10000);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressBar.setVisibility(View.INVISIBLE);
					flag = false;
					if (handler==null) {
						handler = new MyHander();
					}
					handler.removeMessages(0);
					// A failed poll is retried on the same ten-second schedule.
					handler.sendEmptyMessageDelayed(0, 10000);
				}
			});
		}
	}
	JSONArray roadConditionArr;

	/**
	 * Road data is applied only when the array has exactly one entry per row in the adapter.
	 * Otherwise it is ignored.
	 */
	private void updateRoadCondition(String json) {
		if (!TextUtils.isEmpty(json) && busWaitAdapter.getCount() > 0) {
			try {
				roadConditionArr = new JSONObject(json).optJSONArray("road");
				if (roadConditionArr != null && busWaitAdapter.getCount()==roadConditionArr.length()) {
					busWaitAdapter.setRoadCondition(roadConditionArr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 标记等车信息数据
	 */
	public void updateBuswaitingMsg() {
		tv_busnum[0].setText("——");
		tv_busnum[1].setText("——");
		tv_busnum[2].setText("——");
		tv_busdis[0].setText("");
		tv_busdis[1].setText("");
		tv_busdis[2].setText("");
		tv_bg[0].setBackgroundResource(R.drawable.btn_green);
		tv_bg[1].setBackgroundResource(R.drawable.btn_green);
		tv_bg[2].setBackgroundResource(R.drawable.btn_green);
		if (busWaitAdapter.getCount()>0) {
			if (busStatesTemp != null) {
				if (mTts!=null&&!isspeaking) {
					mTts.stop();
					busWaitAdapter.setSpeakingType(false);
				}
				// Orders by labelNo, highest first, then with onStation 0 ahead of 1. For example
				// (5,1), (3,0), (5,0) becomes (5,0), (5,1), (3,0).
				Collections.sort(busStatesTemp, new Comparator<BusState>() {
					@Override
					public int compare(BusState lhs, BusState rhs) {
						int flag = rhs.labelNo - lhs.labelNo;
						if (flag == 0) {
							flag = lhs.onStation - rhs.onStation;
						}
						return flag;
					}
				});
				busStates.clear();
				message = "";
				for(BusState busState : busStatesTemp){
					// With stationNum 8, a bus with labelNo 1 to 7 is kept, and labelNo 8 is kept
					// only while onStation is 1. Because of the sort, the first three kept are the
					// closest.
					if (((busState.labelNo) < lineInfo.getStationNum() && busState.labelNo > 0)
							|| (busState.labelNo) == lineInfo.getStationNum() && busState.onStation == 1) {
						if (busStates.size() < 3) {
							busStates.add(busState);
						}
					}
				}
				// With no approaching bus, the first slot shows the next departure time, if there
				// is one, and it becomes the spoken message.
				if (busStates.size() < 1) {
					if (!TextUtils.isEmpty(nextTime)) {
						tv_time.setVisibility(View.VISIBLE);
						tv_busdis[0].setVisibility(View.GONE);
						tv_busnum[0].setText(nextTime);
						message = "下班车发车时间"+nextTime;
					}else{
						tv_time.setVisibility(View.GONE);
					}
				} else {
					tv_time.setVisibility(View.GONE);
					tv_busdis[0].setVisibility(View.VISIBLE);
					for (int i = 0; i < busStates.size(); i++) {
						if (busStates.get(i).labelNo == lineInfo.getStationNum() && busStates.get(i).onStation == 1) {
							message += "第" + (i + 1) + "班车已进站;";
							tv_busnum[i].setText("进站");
						} else {
							// The number of stations left, for example 8 − 5 = "3 站". Every
							// character except the last two is drawn at 25sp, and the trailing "
							// 站" at 16sp.
							SpannableString msp = new SpannableString(
									(lineInfo.getStationNum() - busStates.get(i).labelNo) + " 站");
							msp.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(context, 25)), 0, msp.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
							msp.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(context, 16)), msp.length()-2, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
							tv_busnum[i].setText(msp);
							message += "第" + (i + 1) + "班车距离当前站点还有" + (lineInfo.getStationNum()- busStates.get(i).labelNo) + "站;";
							tv_busdis[i].setText(getBusDistance(busStates.get(i), lineInfo.getStations()));
						}
						setTvbg(tv_bg[i], busStates.get(i));
					}
				}
				if (TextUtils.isEmpty(message)) {
					message = "暂无车辆信息";
				}
				// The adapter gets the full sorted list, not just the three summary buses.
				busWaitAdapter.setBusStateList(busStatesTemp);

				// Broadcasts the summary buses as JSON for any listener of
				// Constants.busstateupdateBroadcast.
				Intent intent = new Intent(
						Constants.busstateupdateBroadcast);
				intent.putExtra("busstatelist",
						new Gson().toJson(busStates));
				this.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Adds the straight-line distance from the bus to stations[labelNo] to the segments from there
	 * up to stations[stationNum-1]. For example, stationNum 8 and labelNo 5 gives bus→5, 5→6 and
	 * 6→7. The result is divided by 1000 with two decimals, so 1234.5 becomes "1.23km".
	 */
	private String getBusDistance(BusState busState, ArrayList<LineStationInfo> stations) {
		//当前坐标
		double distance=LocationUtil.getDistance(Double.parseDouble(busState.lng),Double.parseDouble(busState.lat),stations.get(busState.labelNo).getLng(),stations.get(busState.labelNo).getLat());
		//先计算当前坐标到到站的距离
		//然后再把后端坐标相互之间的距离计算出来
		if (lineInfo.getStationNum()>(busState.labelNo+1)) {//车没走到到站
			for (int i = busState.labelNo; i < lineInfo.getStationNum()-1; i++) {
				distance+=LocationUtil.getDistance(stations.get(i).getLng(),stations.get(i).getLat(),stations.get(i+1).getLng(), stations.get(i+1).getLat());
			}
		}
		return new DecimalFormat("######0.00").format(distance/1000)+"km";
	}

	/**
	 * Any onStation other than 0 gives blue. For a special line, fullRate 0 is yellow, above 5 is
	 * green, above 2 up to 5 is yellow, and 2 or less is red. Other lines are always green.
	 */
	private void setTvbg(RelativeLayout tv_bg, BusState busState) {
		// 0 未进站， 1 进站
		if(busState.onStation==0){
			if(SpecialLineInfo.specialLine.contains(lineName.replace("路", ""))||SpecialLineInfo.specialLine.contains(lineName)){
				if(busState.fullRate == 0){
					tv_bg.setBackgroundResource(R.drawable.btn_yellow);
				}else if(busState.fullRate > 5){
					tv_bg.setBackgroundResource(R.drawable.btn_green);
				}else if(busState.fullRate <= 5 && busState.fullRate > 2){
					tv_bg.setBackgroundResource(R.drawable.btn_yellow);
				}else if(busState.fullRate <= 2){
					tv_bg.setBackgroundResource(R.drawable.btn_red);
				}
			}else{
				tv_bg.setBackgroundResource(R.drawable.btn_green);
			}
		} else {
			tv_bg.setBackgroundResource(R.drawable.btn_blue);
		}
	}

	/**
	 * 绕行公告查询
	 *
	 * @param isUpDown
	 */
	public void getAwayStations(int isUpDown) {
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineNo);
		params.put("isUpDown", isUpDown + "");
		HttpUtils.getSington(context).post(ServerURL.url_getAway, params,
				new HttpUtils.ResultCallBack() {
			@Override
			public void onStart() {

			}
			@Override
			public void onSuccess(Object t) {
				try {
					List<RaoXing> raoxingList = new Gson().fromJson(
							t.toString(), new TypeToken<List<RaoXing>>() {
							}.getType());
					if (raoxingList.size() > 0&& busWaitAdapter.getCount()>0) {
						showShortToast("点击绕行站点查看绕行原因");
						busWaitAdapter.setRaoxingList(raoxingList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * 查询线路及站点信息
	 *
	 * @param lineName1
	 */
	private void queryLine(final String lineName1) {
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineNo);
		HttpUtils.getSington(context).post(ServerURL.url_getLineAll, params, true,
				new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				System.out.println(t.toString());
				try {
					lineInfos = new Gson()
					.fromJson(t.toString(), new TypeToken<List<LineInfo>>() {}
					.getType());
					if (lineInfos.size() > 0) {

						mMultiStateView
						.setViewState(MultiStateView.ViewState.CONTENT);
						btn_change.setVisibility(lineInfos.size() == 2 ? View.VISIBLE
								: View.INVISIBLE);

						getNearStation(lineInfos);// 获取最近的站点
						updateList(isUpDown);
						if (firstTag) {
							initselection();
							firstTag = false;

						}
					} else {
						mMultiStateView
						.setViewState(MultiStateView.ViewState.EMPTY);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}

			@Override
			public void onStart() {
				mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}
		});
	}


	/**
	 * Picks the direction, rebuilds the adapter for it, then polls buses, asks for detours and
	 * reports the chosen station. With no stations it returns before the adapter is rebuilt.
	 */
	protected void updateList(int isUpDown) {
		if (lineInfos==null||lineInfos.size()<1) {
			return;
		}
		lineInfo = lineInfos.get(isUpDown);
		tv_lineInfo.setText(lineInfo.getLineInfo());
		if (lineInfo.getStations() == null||lineInfo.getStations().size()==0) {
			return;
		}
		if (!TextUtils.isEmpty(stationName)) {
			// Counts from 1, so with stations A, B, C and stationName B, the result is 2. If no
			// name matches, the count ends at the number of stations.
			int i=0;
			for (LineStationInfo lsinfo : lineInfo.getStations()) {
				i++;
				if (lsinfo.getStationName().equals(stationName)) {
					break;
				}
			}
			lineInfo.setStationNum(i);
		}

		tv_start.setText(lineInfo.getStations().get(0).getStationName()
				+ "→"
				+ lineInfo.getStations().get(lineInfo.getStations().size() - 1)
				.getStationName());

		busWaitAdapter = new BusWaitAdapter(lineName,lineNo,isUpDown, lineInfo.getStations(),
				lineInfo.getStationNum(), this);

		listView_result.setAdapter(busWaitAdapter);
		// Cleared so that message 0 is not blocked by the speech state of the previous direction.
		isspeaking = false;
		getBusState();
		getAwayStations(isUpDown);
		
		Log.i("MSG", "选择的站点Activity  "+lineInfo.getStationNum());
		
		sendLineStation();
	}

	//发送线路，站点等
	public void sendLineStation() {

		// 要把当前的火星坐标转化为GWS84坐标
		Point2D geoPointWGS84 = WGSTOGCJ02.huoXing2GPS(LocationUtil.geoPointGCJ02);

		// 根据站点序号获取站点的坐标
		LineStationInfo currLineStationInfo = lineInfo.getStations().get(lineInfo.getStationNum() - 1);

		AjaxParams params = new AjaxParams();
		params.put("lng", geoPointWGS84.x+"");
		params.put("lat", geoPointWGS84.y+"");
		params.put("districtName", LocationUtil.districtName);
		params.put("lineName", lineName.trim());//线路名
		params.put("lineNo", lineNo);//线路编号

		params.put("stationName", currLineStationInfo.getStationName());//站点名
		params.put("stationNo", currLineStationInfo.getStationId());//站点编号
		params.put("isUpDown", isUpDown+"");

		params.put("stationNum", lineInfo.getStationNum()+"");//站点序列

		params.put("type", "0");

		Log.i("MSG", "params.getParamString()  "+params.getParamString());

		HttpUtils.getSington(context).post(ServerURL.url_sendLineStation, params, new HttpUtils.ResultCallBack() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("MSG", "result "+t.toString()+" errorNo "+errorNo+" strMsg "+strMsg);
			}

			@Override
			public void onSuccess(Object t) {

				try {

					Log.i("MSG", "result  "+t.toString());

					JSONObject jsonObject = new JSONObject(t.toString());
					jsonObject.getInt("resultCode");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				
			}

		});
	}

	/**
	 * For each direction, stores the 1-based index of the station nearest the user's converted
	 * position. If the intent's stationNum extra is not -1, it replaces the result for the current
	 * direction.
	 */
	void getNearStation(List<LineInfo> lineInfos) {
		for (LineInfo lineInfo : lineInfos) {
			double distance = 0;
			int temp = 0;
			Map<String, Double> map = WGSTOGCJ02.gcj2wgs(
					LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
			Point2D geoPointWGS84;
			geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));
			for (LineStationInfo station : lineInfo.getStations()) {
				double longth = LocationUtil.getDistance(station.getLng(),
						station.getLat(), geoPointWGS84.x, geoPointWGS84.y);
				// A distance of 0 stands for no candidate yet, so the first station always becomes
				// the starting minimum.
				if (distance == 0 || longth < distance) {
					distance = longth;
					temp = lineInfo.getStations().indexOf(station);
				}
			}
			lineInfo.setStationNum(temp + 1);
		}
		int stationNum = getIntent().getIntExtra("stationNum", 0);
		if (stationNum != -1) {
			lineInfos.get(isUpDown).setStationNum(stationNum);
		}
	}

	/**
	 * 设置listview初始位置
	 */
	protected void initselection() {
		int i = 0;
		if ((lineInfo.getStationNum() - 1) > 2) {
			i = lineInfo.getStationNum() - 3;
		} else {
			i = lineInfo.getStationNum() - 1;
		}
		listView_result.setSelection(i);
	}

	/**
	 * Flips between 0 and 1 at the end of each animation, and the rotation runs 0→180 or 180→0 to
	 * match. fillAfter keeps the arrow turned between taps.
	 */
	int btntag = 0;
	private void startLoadingAnimation() {

		RotateAnimation rotateAnimation = new RotateAnimation(
				btntag == 0 ? 0 : 180, btntag != 0 ? 0 : 180,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);

		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				btntag = btntag == 0 ? 1 : 0;
			}
		});
		btn_change.startAnimation(rotateAnimation);
	}

	/**
	 * The seconds since the last poll started, reset in getBusState's onStart and incremented by
	 * the timer.
	 */
	private int recLen = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			BusWaitActivity.this.finish();
			break;
		// Scrolls back to the chosen station and polls at once. flag still stops this if a request
		// is in flight.
		case R.id.btn_refresh:
			if (lineInfo != null) {
				initselection();
				isspeaking = false;
				getBusState();
			}
			break;
		// Map points missing a coordinate are dropped, and if none remain a toast is shown instead
		// of opening the map. Station names and coordinates are sent as parallel lists in station
		// order.
		case R.id.btn_map:
			if (lineInfo != null) {
				List<String> lineStation = new ArrayList<String>();
				List<LonLatInfo> lineLonLat = new ArrayList<LonLatInfo>();
				List<LonLatInfo> lineLonLat_station = new ArrayList<LonLatInfo>();
				for (LonLatInfo latInfo : lineInfo.getPoints()) {
					if (latInfo != null && latInfo.lat != null && latInfo.lng != null) {
						lineLonLat.add(latInfo);
					}
				}
				for (int i = 0; i < lineInfo.getStations().size(); i++) {
					lineStation.add(lineInfo.getStations().get(i)
							.getStationName());
					LonLatInfo latInfo = new LonLatInfo(lineInfo.getStations()
							.get(i).getLng(), lineInfo.getStations().get(i)
							.getLat());
					lineLonLat_station.add(latInfo);
				}
				if (lineLonLat == null||lineLonLat.size()<1) {
					showShortToast("线路数据为空");
					return;
				}
				Intent intent = new Intent(context, MapDisplayActivity.class);
				intent.putExtra("line", lineName);
				intent.putExtra("currentstationnum", lineInfo.getStationNum());
				intent.putParcelableArrayListExtra("latlon",
						(ArrayList<LonLatInfo>) lineLonLat);
				intent.putStringArrayListExtra("station",
						(ArrayList<String>) lineStation);
				intent.putParcelableArrayListExtra("latlon_station",
						(ArrayList<LonLatInfo>) lineLonLat_station);
				intent.putExtra("busstatelist",
						new Gson().toJson(busStates == null ? null : busStates));
				intent.putExtra("flag", 0);
				startActivity(intent);
			}
			break;
		// updateList also polls and reports the station, so switching direction refreshes
		// everything for the new direction.
		case R.id.btn_change:
			startLoadingAnimation();
			isUpDown = isUpDown == 0 ? 1 : 0;
			updateList(isUpDown);
			initselection();
			break;
		default:
			break;
		}
	}

	/**
	 * Changes the chosen station of the current direction, so lineInfo must already be loaded.
	 */
	public void setStationNum(int stationNum) {
		lineInfo.setStationNum(stationNum);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if ((Math.abs(values[0]) > 18.5 || Math.abs(values[1]) > 18.5 || Math.abs(values[2]) > 18.5)&&!TextUtils.isEmpty(message)) {

				Log.d("sensor x ", "============ values[0] = " + values[0]);
				Log.d("sensor y ", "============ values[1] = " + values[1]);
				Log.d("sensor z ", "============ values[2] = " + values[2]);
				vibrator.vibrate(500);
				speakMessage();
			}
		}
	}

	/**
	 * Stops any speech in progress first. The replace calls remove the literal two-character texts
	 * "/r" and "/n", not line breaks.
	 */
	public void speakMessage() {
		if (isspeaking) {
			mTts.stop();
			isspeaking = false;
		}
		message = message.replace("/r", "").replace("/n", "");
		mTts.speak(message);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Clears the speaking state on every error, but shows the toast only when an error object is
	 * given.
	 */
	@Override
	public void onError(String arg0, SpeechError error) {
		isspeaking = false;
		if (error == null) {
			return;
		}
		Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSpeechFinish(String arg0) {
		isspeaking = false;
		Message msg = handler.obtainMessage();
		msg.what = 50;
		msg.obj = false;
		handler.sendMessage(msg);

	}

	@Override
	public void onSpeechProgressChanged(String arg0, int arg1) {

	}

	@Override
	public void onSpeechStart(String arg0) {
		isspeaking = true;
		Message msg = handler.obtainMessage();
		msg.what = 50;
		msg.obj = true;
		handler.sendMessage(msg);

	}

	@Override
	public void onSynthesizeDataArrived(String arg0, byte[] arg1, int arg2) {

	}

	@Override
	public void onSynthesizeFinish(String arg0) {

	}

	@Override
	public void onSynthesizeStart(String arg0) {

	}
	/**
	 * Runs on the timer's own thread, so the view update is moved to the UI thread.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_count.setText(recLen+" 秒前");
						recLen++;
				}
			});
		}
	};

	Timer timer;

	/**
	 * Message 0 polls when the app is in the foreground and not speaking, and otherwise tries
	 * again in ten seconds. Message 1 updates the special-line marker, and message 50 passes the
	 * speaking state to the adapter.
	 */
	class MyHander extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					if (!AppUtil.isApplicationBroughtToBackground(context) && !isspeaking) {
						if (lineInfo != null) {
							getBusState();
						}
					} else {
						sendEmptyMessageDelayed(0, 10000);
					}
				}
					break;
				case 1:
					if(SpecialLineInfo.specialLine.contains(lineNo)){
						findViewById(R.id.line_point).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.line_point).setVisibility(View.GONE);
					}
					break;
				case 50:
					// Speech may start from a shake before the line, and so the adapter, has loaded.
					if (busWaitAdapter != null) {
						busWaitAdapter.setSpeakingType((Boolean) msg.obj);
					}
					break;

				default:

					break;
			}
		}
	}
	/**
	 * Retries loading the line from the error or empty view.
	 */
	View.OnClickListener layoutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			queryLine(lineName);
		}
	};
}
