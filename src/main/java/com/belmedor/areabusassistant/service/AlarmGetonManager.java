/*
 * Keeps the boarding alarms in memory and in a FinalDb table, and gives each alarm its own
 * Myhandler. That handler polls the server every 15 seconds while the current time is inside the
 * alarm's start/end window. Add, resume, stop and remove change three things together: the list,
 * the stored row (matched on line name, station name and isUpDown) and the handler's pending
 * message 0. The constructor only attaches handlers, so openAlarms or addNewAlarm must run before
 * any polling starts. A server reply of "1" raises a notification and switches the alarm off.
 */
package com.belmedor.areabusassistant.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belmedor.areabusassistant.baoding.activity.AlarmGetonActivity;
import com.belmedor.areabusassistant.base.ActivityStackControlUtil;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.info.AllLineInfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.NotificationUtil;
import com.belmedor.areabusassistant.util.ServerURL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 上车闹铃管理器
 */
@SuppressLint("HandlerLeak")
public class AlarmGetonManager {
	private Context mContext;
	/**
	 * Handed to callers by reference through getAlarmGetonInfos. stopAllAlarm sets it to null, and
	 * after that only openAlarms tolerates it.
	 */
	private List<AlarmGetonInfo> alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
	/**
	 * Delay in milliseconds between polls, used outside the time window and after an unsuccessful
	 * request.
	 */
	private int intervalTime = 15 * 1000;
	private FinalDb finalDb;

	public AlarmGetonManager(Context appContext) {
		mContext = appContext;
		finalDb = FinalDb.create(mContext);
		// Holds the rows saved by earlier runs. A null result is replaced by an empty list, so
		// later loops need no null check.
		alarmGetonInfoList = finalDb.findAll(AlarmGetonInfo.class);
		if (alarmGetonInfoList == null) {
			alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
		}
		// A handler is attached but no message is sent, so loaded alarms stay idle until
		// openAlarms starts the enabled ones.
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			Myhandler handler = new Myhandler(alarmGetonInfo);
			alarmGetonInfo.setHandler(handler);
		}
	}

	public int getAlarmGetonInfoListCount() {

		return alarmGetonInfoList.size();
	}

	public List<AlarmGetonInfo> getAlarmGetonInfos() {
		return alarmGetonInfoList;
	}

	public AlarmGetonInfo getAlarmGetonInfo(int index) {
		return alarmGetonInfoList.get(index);
	}

	/**
	 * 增加新的闹铃
	 * 
	 * @param alarmGetonInfo
	 */
	public void addNewAlarm(AlarmGetonInfo alarmGetonInfo) {
		Myhandler handler = new Myhandler(alarmGetonInfo);
		alarmGetonInfo.setHandler(handler);
		alarmGetonInfoList.add(alarmGetonInfo);
		finalDb.save(alarmGetonInfo);
		handler.sendEmptyMessage(0);
	}

	/**
	 * 恢复闹铃
	 * 
	 * @param pos
	 */
	public void resumeAlarm(int pos) {
		AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(pos);
		resumeAlarm(alarmGetonInfo);
	}

	/**
	 * 恢复闹铃
	 * 
	 * @param alarmGetonInfo
	 */
	public void resumeAlarm(AlarmGetonInfo alarmGetonInfo) {
		alarmGetonInfo.setAlarmSwitch(true);
		Handler handler = alarmGetonInfo.getHandler();
		// 更新闹铃
		finalDb.update(alarmGetonInfo, "lineName ='"
				+ escapeSql(alarmGetonInfo.getLineName()) + "' and stationName='"
				+ escapeSql(alarmGetonInfo.getStationName()) + "' and isUpDown="
				+ alarmGetonInfo.getIsUpDown());
		// Clearing message 0 first keeps a single polling chain per alarm. Without it, resuming an
		// alarm that is already polling would run two chains.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);

	}

	/**
	 * 移除闹铃
	 * 
	 * @param pos
	 */
	public void removeAlarm(int pos) {
		AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(pos);
		removeAlarm(alarmGetonInfo);
	}

	/**
	 * 根据条件移除闹铃
	 * */
	public void removeAlarm(String stationName, String lineName, int isUpDown) {
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			if (alarmGetonInfo.getStationName().equals(stationName)
					&& alarmGetonInfo.getLineName().equals(lineName)
					&& alarmGetonInfo.getIsUpDown() == isUpDown) {
				removeAlarm(alarmGetonInfo);
				// Only the first match is removed. Stopping here also avoids continuing a for-each
				// over a list that was just modified, which would throw
				// ConcurrentModificationException.
				break;
			}
		}
	}

	/**
	 * 移除闹铃
	 * 
	 */
	public void removeAlarm(AlarmGetonInfo alarmGetonInfo) {
		// If the handler is missing, the throw is only logged, so the list and table removal still
		// happen.
		try {
			Handler handler = alarmGetonInfo.getHandler();
			handler.removeMessages(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		alarmGetonInfoList.remove(alarmGetonInfo);
		finalDb.deleteByWhere(AlarmGetonInfo.class, "lineName ='"
				+ escapeSql(alarmGetonInfo.getLineName()) + "' and stationName='"
				+ escapeSql(alarmGetonInfo.getStationName()) + "' and isUpDown="
				+ alarmGetonInfo.getIsUpDown());
	}

	/**
	 * 停止闹铃
	 * 
	 * @param pos
	 */
	public void stopAlarm(int pos) {
		AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(pos);
		stopAlarm(alarmGetonInfo);
	}

	/**
	 * 停止闹铃
	 * 
	 * @param alarmGetonInfo
	 */
	public void stopAlarm(AlarmGetonInfo alarmGetonInfo) {

		// Pending polls are cancelled and the switch is saved as off, so openAlarms will not
		// restart this alarm on a later load.
		Handler handler = alarmGetonInfo.getHandler();
		handler.removeMessages(0);
		alarmGetonInfo.setAlarmSwitch(false);
		// 更新闹铃
		finalDb.update(alarmGetonInfo, "lineName ='"
				+ escapeSql(alarmGetonInfo.getLineName()) + "' and stationName='"
				+ escapeSql(alarmGetonInfo.getStationName()) + "' and isUpDown="
				+ alarmGetonInfo.getIsUpDown());
	}

	/**
	 * 停止所有的闹铃
	 */
	public void stopAllAlarm() {
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			Handler handler = alarmGetonInfo.getHandler();
			handler.removeMessages(0);
		}
		// Until a new manager is built, the other accessors and removal methods throw on this null
		// list.
		alarmGetonInfoList = null;
	}

	/**
	 * 开启数据库中的闹铃
	 */
	public void openAlarms() {
		// Sends message 0 only to enabled alarms. It does nothing when the list is empty or has
		// been nulled by stopAllAlarm.
		if (alarmGetonInfoList != null && alarmGetonInfoList.size() >= 1) {
			for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
				if (alarmGetonInfo.getAlarmSwitch()) {
					Handler handler = alarmGetonInfo.getHandler();
					handler.sendEmptyMessage(0);
				}
			}

		}
	}

	// 转义单引号，避免拼接的查询条件被破坏
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside the quoted where-clause; a station
		// named A'B becomes A''B. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Bound to one alarm. Each message runs one check and, unless the bus is reported near,
	 * schedules the next check.
	 */
	public class Myhandler extends Handler {
		private AlarmGetonInfo alarmGetonInfo;

		private Myhandler(AlarmGetonInfo alarmGetonInfo) {
			this.alarmGetonInfo = alarmGetonInfo;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 与闹铃的起止时间一样用 24 小时制 "HH:mm" 文本比较
			SimpleDateFormat f = new SimpleDateFormat("HH:mm");
			// Zero-padded fixed-width times compare correctly as text. With start 07:30, end 09:00
			// and now 08:15, result is positive and result2 negative, so the request is sent. Both
			// ends are inclusive, and a window whose start is later than its end never matches.
			String nowtime = f.format(new Date());
			int result = nowtime.compareTo(alarmGetonInfo.getStartTime());
			int result2 = nowtime.compareTo(alarmGetonInfo.getEndTime());
			if (result >= 0 && result2 <= 0) {
				AjaxParams params = new AjaxParams();
				// The server gets the value stored for this line name in AllLineInfo.alllines, not
				// the alarm's own name; len carries the station count.
				params.put("lineName", AllLineInfo.alllines.get(alarmGetonInfo
						.getLineName()));
				params.put("isUpDown", alarmGetonInfo.getIsUpDown() + "");
				params.put("stationNum", alarmGetonInfo.getStationNum() + "");
				params.put("len", alarmGetonInfo.getStationCount() + "");

				HttpUtils.getSington(mContext).post(ServerURL.url_naoling,
						params, new HttpUtils.ResultCallBack() {

							@Override
							public void onSuccess(Object t) {
								System.out.println("上车闹铃信息:"
										+ alarmGetonInfo.getLineName() + ""
										+ alarmGetonInfo.getIsUpDown() + ""
										+ alarmGetonInfo.getStationCount()
										+ alarmGetonInfo.getStationName()
										+ alarmGetonInfo.getStationNum() + ""
										+ t.toString());
								// Only the exact body "1" ends polling, and any other body counts
								// as not yet arrived. HttpUtils drops a null or empty body, so in
								// that case no callback runs and no next poll is scheduled.
								if (t.toString().equals("1")) {
									NotificationUtil
											.addNotificaction(
													mContext,
													"",
													alarmGetonInfo
															.getStationName()
															+ "车辆即将到站");
									// Cancels further polls and stores the switch as off, then
									// refreshes the alarm screen if it is on the activity stack.
									stopAlarm(alarmGetonInfo);
									AlarmGetonActivity acts = (AlarmGetonActivity) ActivityStackControlUtil
											.getActivityStackControlUtil()
											.getActivity(
													AlarmGetonActivity.class);
									if (acts != null) {
										acts.updateUI();
									}
								} else {
									// 移除所有消息
									removeMessages(0);
									// Removing first leaves only one pending poll, even if another
									// message was queued meanwhile.
									sendEmptyMessageDelayed(0, intervalTime);
								}
							}

							@Override
							public void onStart() {

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								System.out.println("上车闹铃信息:"
										+ alarmGetonInfo.getLineName() + ""
										+ alarmGetonInfo.getIsUpDown() + ""
										+ alarmGetonInfo.getStationCount()
										+ alarmGetonInfo.getStationName()
										+ alarmGetonInfo.getStationNum() + ""
										+ strMsg);
								// 移除所有消息
								removeMessages(0);
								// Failures retry after the same interval, including the immediate
								// failure HttpUtils reports when offline.
								sendEmptyMessageDelayed(0, intervalTime);

							}
						});
			} else {
				System.out.println("上车闹铃信息:" + alarmGetonInfo.getLineName() + ""
						+ alarmGetonInfo.getIsUpDown()
						+ alarmGetonInfo.getStationCount()
						+ alarmGetonInfo.getStationName()
						+ alarmGetonInfo.getStationNum() + "未到指定时间区间");
				// Outside the window the handler keeps checking the clock, so an enabled alarm
				// waits for its start time without a separate timer.
				sendEmptyMessageDelayed(0, intervalTime);
			}

		}
	}
}
