/*
 * Covers app start-up under Robolectric's paused main-looper clock. LoadingActivity, launched as
 * the launcher entry, shows its ad, counts down and hands over to MainActivity. Three timing cases
 * are checked: an ad answer that arrives after the fallback, leaving the splash and coming back,
 * and the first location fix being reported to the server. A last test signs in from the home
 * screen and checks that the uid is stored, push is resumed and the chosen orders screen opens
 * with that uid.
 */
package com.belmedor.areabusassistant.baoding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.belmedor.areabusassistant.AppHarness;
import com.belmedor.areabusassistant.baoding.activity.GongXiangOrdersActivity;
import com.belmedor.areabusassistant.baoding.activity.LoadingActivity;
import com.belmedor.areabusassistant.baoding.activity.MainActivity;
import com.belmedor.areabusassistant.baoding.activity.custombus.LoginActivity;
import com.belmedor.areabusassistant.info.AllLineInfo;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.LocationUtil;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {

	/**
	 * setup() runs create, start and resume. The controller is returned so a test can drive later
	 * lifecycle steps itself.
	 */
	private static ActivityController<LoadingActivity> splash() {
		return Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	private static LoadingActivity launch() {
		return splash().get();
	}

	@Test
	public void theSplashShowsTheAdCountsDownAndOpensTheHomeScreen() throws Exception {
		LoadingActivity loading = launch();
		waitFor(() -> loading.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
		assertTrue(text(loading, R.id.btn_gonext).startsWith("跳过"));
		Intent next = nextStarted(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
		// By the time the home screen is opened, the static all-lines table is loaded with 9路
		// mapped to "9".
		assertEquals("9", AllLineInfo.alllines.get("9路"));
	}

	@Test
	public void anAdAnswerAfterTheFallbackOpensNoSecondHomeScreen() throws Exception {
		LoadingActivity loading = launch();
		// the ad list is asked for at 2 s; the server holds its answer until the fallback at 5 s has run
		synchronized (server) {
			// Holding the server's monitor keeps its ad answer back while the clock passes the 5 s
			// fallback, so MainActivity is opened first.
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		}
		waitFor(() -> loading.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
		// The late ad is now shown. Idling another 6 s lets any countdown it starts run out, and
		// it must not open a second home screen.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void leavingTheSplashOpensNothingUntilTheUserComesBack() throws Exception {
		ActivityController<LoadingActivity> splash = splash();
		LoadingActivity loading = splash.get();
		waitFor(() -> loading.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
		// Leaving before the countdown ends means no timer may start the home screen while the
		// splash is stopped.
		splash.pause().stop();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertNull(shadowOf(loading).getNextStartedActivity());
		splash.restart();
		// Coming back alone is enough to open the home screen at once.
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFirstLocationFixIsSentOnceInWgs84() throws Exception {
		LocationUtil.disposeLoction();
		// only the process's first fix is sent, and another test's fixes may have come before
		Field firstLocate = LocationUtil.class.getDeclaredField("isFirstLocate");
		firstLocate.setAccessible(true);
		firstLocate.setBoolean(null, true);
		// The wait compares by reference, so it ends as soon as lastParams returns a different map
		// for a newly sent request.
		Map<String, String> before = server.lastParams("sendLocation.action");
		launch();
		// The fix is WGS84. The location stub turns it into GCJ-02, so matching these values
		// within 5e-5° (about 5.5 m of latitude) shows the app converts back before sending.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(115.464);
		fix.setLatitude(38.869);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		waitFor(() -> server.lastParams("sendLocation.action") != before);
		Map<String, String> sent = server.lastParams("sendLocation.action");
		assertEquals(115.464, Double.parseDouble(sent.get("lng")), 5e-5);
		assertEquals(38.869, Double.parseDouble(sent.get("lat")), 5e-5);
		// The stub leaves the fix's district empty, so this name does not come from the fix.
		assertEquals("保定市", sent.get("districtName"));
		assertEquals("1.0", sent.get("versionCode"));
	}

	@Test
	public void signingInStoresTheUidResumesPushAndOpensTheChosenEntry() throws Exception {
		MainActivity main = start(MainActivity.class, intent(MainActivity.class));
		// The home screen was opened with no sign-in step first, and stopPush was called; the push
		// stub only logs its calls, which logged reads.
		assertTrue(logged("stopPush"));
		main.findViewById(R.id.btn_orders).performClick();
		Intent loginIntent = shadowOf(main).getNextStartedActivity();
		LoginActivity login = start(LoginActivity.class, loginIntent);
		login.findViewById(R.id.btn_sure).performClick();
		// An empty name is refused with a toast and the login screen stays open.
		waitFor(() -> "请输入用户名".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.et_name)).setText("张三");
		login.findViewById(R.id.btn_sure).performClick();
		waitFor(login::isFinishing);
		String uid = new CollectRms(login).loadData("uid");
		// Any name signs in, and the stored uid begins with "u".
		assertTrue(uid, uid.startsWith("u"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Delivering RESULT_OK to the home screen makes it carry on to the entry that asked for
		// sign-in, the orders list.
		shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
		Intent orders = shadowOf(main).getNextStartedActivity();
		assertEquals(GongXiangOrdersActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(uid, orders.getStringExtra("uid"));
		assertTrue(logged("resumePush"));
	}

	/**
	 * Scans Robolectric's captured log for the push stub's tag and returns true on an exact
	 * message match.
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
