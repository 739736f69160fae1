/*
 * Drives the alarm screens end to end against the harness's local backend server. It covers
 * boarding alarms that poll getBusCome.action and post a notification, alighting alarms that ring
 * on simulated GPS positions within a distance, and waiting watches stored once. Tests reach
 * AlarmInsertActivity through BusWaitActivity or call AlarmGetonManager directly. They then check
 * the posted notifications, the FinalDb rows and the parameters the server last received.
 */
package com.belmedor.areabusassistant.baoding;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.AppHarness;
import com.belmedor.areabusassistant.baoding.activity.AlarmGetoffActivity;
import com.belmedor.areabusassistant.baoding.activity.AlarmGetonActivity;
import com.belmedor.areabusassistant.baoding.activity.AlarmInsertActivity;
import com.belmedor.areabusassistant.baoding.activity.BusWaitActivity;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.info.BusWaitInfo;
import com.belmedor.areabusassistant.service.AlarmGetonManager;
import com.belmedor.areabusassistant.util.LocationUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppHarness {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Opens the app's FinalDb on the same application, so the assertions read the rows the screens
	 * and managers write.
	 */
	private final FinalDb db = FinalDb.create(app);

	/** Opens 1路 at 直隶总督署 (station 3) and taps one of the waiting station's alarm buttons. */
	private AlarmInsertActivity insertFromBusWaiting(int button) throws Exception {
		loadAllLines();
		BusWaitActivity busWait = start(BusWaitActivity.class, intent(BusWaitActivity.class).putExtra("name", "1路")
				.putExtra("stationName", "直隶总督署").putExtra("stationNum", -1));
		ListView stations = (ListView) busWait.findViewById(R.id.listView_result);
		waitFor(() -> stations.getAdapter() != null);
		// Row position 2 is the third station, 直隶总督署; the button id picks which kind of alarm the
		// next screen adds.
		row(stations, 2).findViewById(button).performClick();
		// The intent that BusWaitActivity started is run as a real AlarmInsertActivity, so its
		// list can be tapped.
		return start(AlarmInsertActivity.class, shadowOf(busWait).getNextStartedActivity());
	}

	private static void tapAdd(AlarmInsertActivity insert, int position) {
		ListView list = (ListView) insert.findViewById(R.id.listView_result);
		row(list, position).findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void aBoardingAlarmPollsTheServerAndNotifiesWhenTheBusIsNear() throws Exception {
		AlarmInsertActivity insert = insertFromBusWaiting(R.id.btn_geton);
		assertEquals("添加上车提醒", text(insert, R.id.tv_title));
		// Position 2 in the insert list is station 3, which is why the server later sees
		// stationNum 3.
		tapAdd(insert, 2);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// a bus has left station 2, one stop before 直隶总督署
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("直隶总督署车辆即将到站", notification.extras.getString(Notification.EXTRA_TEXT));
		// The request carries the line name without its 路 suffix, and isUpDown 0.
		Map<String, String> asked = server.lastParams("getBusCome.action");
		assertEquals("1", asked.get("lineName"));
		assertEquals("0", asked.get("isUpDown"));
		assertEquals("3", asked.get("stationNum"));

		AlarmGetonActivity list = start(AlarmGetonActivity.class, intent(AlarmGetonActivity.class));
		ListView alarms = (ListView) list.findViewById(R.id.lv_alarm);
		CheckBox onOff = (CheckBox) row(alarms, 0).findViewById(R.id.checkbox_switch);
		assertFalse("switched off once it rang", onOff.isChecked());
		assertFalse(db.findAll(AlarmGetonInfo.class).get(0).getAlarmSwitch());
		// The checkbox writes straight to the database, and the delete button below removes the
		// alarm from both the adapter and the table.
		onOff.setChecked(true);
		assertTrue(db.findAll(AlarmGetonInfo.class).get(0).getAlarmSwitch());
		row(alarms, 0).findViewById(R.id.btn_sure).performClick();
		assertEquals(0, alarms.getAdapter().getCount());
		assertEquals(0, db.findAll(AlarmGetonInfo.class).size());
	}

	/**
	 * Builds an enabled boarding alarm on 1路. Start and end are HH:mm strings that bound when it
	 * may poll, and fields not set here keep their class defaults.
	 */
	private static AlarmGetonInfo alarm(String station, int stationNum, String start, String end) {
		AlarmGetonInfo info = new AlarmGetonInfo();
		info.setLineName("1路");
		info.setStationName(station);
		info.setStationNum(stationNum);
		info.setStationCount(1);
		info.setStartTime(start);
		info.setEndTime(end);
		info.setAlarmSwitch(true);
		return info;
	}

	@Test
	public void theAlarmAsksOnlyWithinItsTimeWindowAndKeepsPollingWhileNoBusIsNear() throws Exception {
		loadAllLines();
		AlarmGetonManager manager = ((AppContext) app).alarmGetonManager;
		// With start and end both at 24:00, no request for station 1 is expected within a second.
		// asked is null if no getBusCome request was made at all.
		manager.addNewAlarm(alarm("保定站", 1, "24:00", "24:00"));
		idle(1000);
		Map<String, String> asked = server.lastParams("getBusCome.action");
		assertTrue(asked == null || !"1".equals(asked.get("stationNum")));

		// 00:00 to 23:59 spans the day, so polling for station 1 begins. The server reports no bus
		// near it, so nothing is posted and the alarm stays switched on.
		manager.addNewAlarm(alarm("保定站", 1, "00:00", "23:59"));
		waitFor(() -> "1".equals(server.lastParams("getBusCome.action").get("stationNum")));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertTrue(manager.getAlarmGetonInfo(1).getAlarmSwitch());
	}

	@Test
	public void alarmRowsAreFoundByLineStationAndDirectionEvenWithAQuoteInTheName() throws Exception {
		AlarmGetonManager manager = ((AppContext) app).alarmGetonManager;
		// The apostrophe checks that the manager's row lookups cope with a quote in the station
		// name.
		manager.addNewAlarm(alarm("王府井'东口", 2, "24:00", "24:00"));
		manager.addNewAlarm(alarm("裕华路口", 2, "24:00", "24:00"));
		// Index 0 is the first alarm added, and only its row is switched off.
		manager.stopAlarm(manager.getAlarmGetonInfo(0));
		List<AlarmGetonInfo> rows = db.findAll(AlarmGetonInfo.class);
		assertFalse(rows.get(0).getAlarmSwitch());
		assertTrue(rows.get(1).getAlarmSwitch());
		// Removal is keyed by station, line and direction 0, so only the quoted row is deleted and
		// exactly one isUpDown 0 row remains.
		manager.removeAlarm("王府井'东口", "1路", 0);
		assertEquals("裕华路口", db.findAll(AlarmGetonInfo.class).get(0).getStationName());
		assertEquals(1, db.findAllByWhere(AlarmGetonInfo.class, "isUpDown=0").size());
	}

	private static CheckBox onOff(ListView alarms) {
		return (CheckBox) row(alarms, 0).findViewById(R.id.checkbox_switch);
	}

	@Test
	public void anAlightingAlarmRingsOnceWithinItsDistanceAndIsSwitchedAndRemoved() throws Exception {
		AlarmInsertActivity insert = insertFromBusWaiting(R.id.btn_getoff);
		// Position 0 is 保定站; the list row then shows the 500 m distance the alarm uses.
		tapAdd(insert, 0);
		AlarmGetoffActivity list = start(AlarmGetoffActivity.class, intent(AlarmGetoffActivity.class));
		ListView alarms = (ListView) list.findViewById(R.id.lv_alarm);
		assertEquals("保定站 距站点500米内提醒 开启 删除 |", rows(alarms));
		assertTrue(onOff(alarms).isChecked());

		// Location is restarted on the test application so that the positions simulated below
		// reach LocationUtil.
		LocationUtil.disposeLoction();
		LocationUtil.startLoction(app);
		locate(115.4480, 38.8800); // 1.1 km north of 保定站 (115.4480, 38.8700)
		idle(300);
		assertEquals(0, posted().size());
		// This point is 0.004° of latitude from the station, about 440 m, which is inside the 500
		// m radius, so exactly one notification is posted.
		locate(115.4480, 38.8740); // 440 m
		waitFor(() -> posted().size() == 1);
		assertEquals("保定站即将到站，请准备下车", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
		// AlarmGetoffInfo stores its switch as the strings "true" and "false". The switch is
		// cleared as soon as the alarm rings, while the list checkbox follows later, hence the
		// waitFor.
		assertEquals("false", db.findAll(AlarmGetoffInfo.class).get(0).getAlarmSwitch());
		waitFor(() -> !onOff(alarms).isChecked());
		// Standing on the station itself posts nothing more, because the alarm is already off.
		locate(115.4480, 38.8700);
		idle(300);
		assertEquals(1, posted().size());

		onOff(alarms).setChecked(true);
		assertEquals("true", db.findAll(AlarmGetoffInfo.class).get(0).getAlarmSwitch());
		// Deleting the only alarm empties the table, and the screen then switches to its empty
		// image.
		row(alarms, 0).findViewById(R.id.btn_sure).performClick();
		assertEquals(0, db.findAll(AlarmGetoffInfo.class).size());
		waitFor(() -> list.findViewById(R.id.image_empty).getVisibility() == View.VISIBLE);
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** A fix from the platform's GPS, 10 s (the app's location interval) after the last. */
	private void locate(double lng, double lat) {
		// Advancing the main looper by the interval first makes this position arrive one interval
		// after the previous one. The elapsed-realtime stamp matches the shadow clock at that
		// moment.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void aWaitingWatchIsAddedOnce() throws Exception {
		AlarmInsertActivity insert = insertFromBusWaiting(R.id.btn_wait);
		// Position 3 is 军校广场, station 4. The second tap is refused with a toast, and the query
		// finds the single stored row with its line, direction, station and end station.
		tapAdd(insert, 3);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		tapAdd(insert, 3);
		assertEquals("已添加过", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.findAll(BusWaitInfo.class).size());
		assertEquals(1, db.findAllByWhere(BusWaitInfo.class, "linename='1路' and lineNo='1' and isUpDown=0"
				+ " and stationName='军校广场' and stationNum=4 and endStationName='河北大学'").size());
	}
}
