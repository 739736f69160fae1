/*
 * Tests BusWaitActivity, which shows a line's stations and the buses approaching the waiting
 * station, and the MapDisplayActivity opened from it. Most tests open 1路 at 军校广场 after the line
 * list has loaded and wait until the first bus reads 2 站. Others check the direction switch, the
 * next departure when no bus is coming, lines missing from the list or lacking road data, the
 * spoken message on a shake, and the empty state with retry.
 */
package com.belmedor.areabusassistant.baoding;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppHarness;
import com.belmedor.areabusassistant.baoding.activity.BusWaitActivity;
import com.belmedor.areabusassistant.baoding.activity.MapDisplayActivity;
import com.belmedor.areabusassistant.info.AllLineInfo;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.view.MultiStateView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusWaitTest extends AppHarness {
	private BusWaitActivity activity;
	private ListView stations;

	@Before
	public void openLineOneAtJunxiaoSquare() throws Exception {
		loadAllLines();
		activity = openAtJunxiaoSquare("1路");
		stations = (ListView) activity.findViewById(R.id.listView_result);
		// The first bus count comes from the server, so its arrival shows that the screen has
		// loaded.
		waitFor(() -> text(activity, R.id.tv_busnum1).equals("2 站"));
	}

	private static BusWaitActivity openAtJunxiaoSquare(String line) {
		return start(BusWaitActivity.class, intent(BusWaitActivity.class).putExtra("name", line).putExtra("stationName", "军校广场")
				.putExtra("stationNum", -1));
	}

	@Test
	public void showsStationsTheNearestBusesDetoursAndSpeaksTheSummary() throws Exception {
		// 1路 up: buses last at stations 2 (left it) and 5; waiting at station 4
		assertEquals("——", text(activity, R.id.tv_busnum2));
		assertTrue(text(activity, R.id.tv_busdis1).endsWith("km"));
		assertTrue(rows(stations).startsWith("1. 保定站 |2. 裕华路口 车辆已驶离本站 |"));
		// The detour mark arrives later than the station list, so the test waits for it.
		waitFor(() -> rows(stations).contains("3. 直隶总督署 绕行"));
		waitFor(() -> activity.findViewById(R.id.line_point).getVisibility() == View.VISIBLE);

		activity.speakMessage();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("第1班车距离当前站点还有2站;", shadowOf(tts).getLastSpokenText());

		// tapping 万博广场 (6) makes it the waiting station: the bus standing at 5 is one stop away
		row(stations, 5).performClick();
		// The bus at station 5 is 6 − 5 = 1 stop away, and the one that left station 2 is 6 − 2 =
		// 4 stops away. The second text holds a no-break space.
		assertEquals("1 站", text(activity, R.id.tv_busnum1));
		assertEquals("4 站", text(activity, R.id.tv_busnum2).replace("\u00a0", " "));
	}

	@Test
	public void changesDirectionAndOpensTheMapThatFollowsTheBuses() throws Exception {
		activity.findViewById(R.id.btn_change).performClick();
		assertEquals("河北大学→保定站", text(activity, R.id.tv_start));
		// Switching direction sends a new WaitBusLine request with isUpDown 1.
		waitFor(() -> "1".equals(server.lastParams("WaitBusLine.action").get("isUpDown")));

		activity.findViewById(R.id.btn_map).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		MapDisplayActivity map = start(MapDisplayActivity.class, next);
		ListView list = (ListView) map.findViewById(R.id.listView_result);
		// In the reverse direction, 军校广场, station 4 of 8 going up, becomes number 8 − 4 + 1 = 5.
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(rows(list).contains("5. 军校广场  (115.472, 38.871) ◎候车站"));

		// The map list refreshes from this broadcast and marks the first row as having a bus at
		// the station.
		map.sendBroadcast(new Intent(Constants.busstateupdateBroadcast)
				.putExtra("busstatelist", "[{\"labelNo\":1,\"onStation\":1}]"));
		waitFor(() -> rows(list).startsWith("1. 河北大学  (115.504, 38.872) [车辆到站] |"));
	}

	@Test
	public void withNoBusOnTheWayTheNextDepartureIsShownUnlessItHasPassed() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			// at 保定站, the first station, no bus is on its way; 1路 leaves first at 06:00, last at 21:00
			clockAt(0, 30);
			// At 00:30 the first departure, 06:00, is still ahead, so it is shown in place of a
			// stop count.
			row(stations, 0).performClick();
			waitFor(() -> text(activity, R.id.tv_busnum1).equals("06:00"));
			// no later departure: the 06:00 kept for this direction has passed
			clockAt(22, 0);
			// At 22:00, past the 21:00 last departure, a refresh shows the placeholder instead.
			activity.findViewById(R.id.btn_refresh).performClick();
			waitFor(() -> text(activity, R.id.tv_busnum1).equals("——"));
		} finally {
			// Restoring the zone keeps the shifted clock from leaking into other tests.
			TimeZone.setDefault(zone);
		}
	}

	/** Sets the default time zone so that the clock now reads about hour:minute. */
	private static void clockAt(int hour, int minute) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Minutes from the current UTC time to the wanted time, wrapped into 0..1439. For example,
		// at UTC 14:10 wanting 00:30: 30 − 850 = −820, and floorMod gives 620.
		int offset = Math.floorMod(hour * 60 + minute - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
		// Offsets above 720 minutes are taken as negative, which keeps the zone within ±12 h. In
		// the example, +620 min (+10:20) turns 14:10 into 00:30. Seconds are ignored, hence
		// "about".
		TimeZone.setDefault(new SimpleTimeZone((offset > 720 ? offset - 1440 : offset) * 60000, "test"));
	}

	@Test
	public void aLineOpensWithoutTheLineListTheSplashLoads() throws Exception {
		// Emptying the cached list means the screen has to get 1路 without the load the splash
		// screen does.
		AllLineInfo.alllines.clear();
		BusWaitActivity one = openAtJunxiaoSquare("1路");
		ListView list = (ListView) one.findViewById(R.id.listView_result);
		waitFor(() -> text(one, R.id.tv_busnum1).equals("2 站") && rows(list).contains("3. 直隶总督署 绕行"));
	}

	@Test
	public void aLineWithoutRoadDataStillShowsItsBuses() throws Exception {
		BusWaitActivity three = openAtJunxiaoSquare("3路");
		waitFor(() -> text(three, R.id.tv_busnum1).equals("1 站"));
	}

	@Test
	public void aShakeBeforeTheLineHasLoadedSpeaksTheDefaultMessage() throws Exception {
		// Voice is switched on in the collect_rms preferences, and an accelerometer is added to
		// the shadow sensor manager, before the 99路 screen starts.
		activity.getSharedPreferences("collect_rms", 0).edit().putBoolean("voice", true).commit();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		start(BusWaitActivity.class, intent(BusWaitActivity.class).putExtra("name", "99路"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 20, 0, 9.8f }).build());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("暂无车辆信息", shadowOf(tts).getLastSpokenText());
		// Reporting the utterance as started and idling lets the activity's progress callback run.
		shadowOf(tts).getUtteranceProgressListener().onStart("0");
		idle(100);
	}

	@Test
	public void anUnknownLineShowsTheEmptyStateThatRetriesOnTap() throws Exception {
		BusWaitActivity unknown = start(BusWaitActivity.class, intent(BusWaitActivity.class).putExtra("name", "99路"));
		MultiStateView states = (MultiStateView) unknown.findViewById(R.id.multiStateView);
		// With no line data, the direction button stays hidden.
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.btn_change).getVisibility());
		View empty = states.getView(MultiStateView.ViewState.EMPTY);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// Tapping the empty view retries at once and shows LOADING, and the failed retry brings
		// EMPTY back.
		empty.performClick();
		assertEquals(View.VISIBLE, states.getView(MultiStateView.ViewState.LOADING).getVisibility());
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}
}
