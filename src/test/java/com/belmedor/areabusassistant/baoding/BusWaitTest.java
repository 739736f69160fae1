package com.belmedor.areabusassistant.baoding;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppHarness;
import com.belmedor.areabusassistant.baoding.activity.BusWaitActivity;
import com.belmedor.areabusassistant.baoding.activity.MapDisplayActivity;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.view.MultiStateView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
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
		Intent intent = intent(BusWaitActivity.class).putExtra("name", "1路").putExtra("stationName", "军校广场")
				.putExtra("stationNum", -1);
		activity = start(BusWaitActivity.class, intent);
		stations = (ListView) activity.findViewById(R.id.listView_result);
		waitFor(() -> text(activity, R.id.tv_busnum1).equals("2 站"));
	}

	@Test
	public void showsStationsTheNearestBusesDetoursAndSpeaksTheSummary() throws Exception {
		// 1路 up: buses last at stations 2 (left it) and 5; waiting at station 4
		assertEquals("——", text(activity, R.id.tv_busnum2));
		assertTrue(text(activity, R.id.tv_busdis1).endsWith("km"));
		assertTrue(rows(stations).startsWith("1. 保定站 |2. 裕华路口 车辆已驶离本站 |"));
		waitFor(() -> rows(stations).contains("3. 直隶总督署 绕行"));
		waitFor(() -> activity.findViewById(R.id.line_point).getVisibility() == View.VISIBLE);

		activity.speakMessage();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("第1班车距离当前站点还有2站;", shadowOf(tts).getLastSpokenText());

		// tapping 万博广场 (6) makes it the waiting station: the bus standing at 5 is one stop away
		row(stations, 5).performClick();
		assertEquals("1 站", text(activity, R.id.tv_busnum1));
		assertEquals("4 站", text(activity, R.id.tv_busnum2).replace("\u00a0", " "));
	}

	@Test
	public void changesDirectionAndOpensTheMapThatFollowsTheBuses() throws Exception {
		activity.findViewById(R.id.btn_change).performClick();
		assertEquals("河北大学→保定站", text(activity, R.id.tv_start));
		waitFor(() -> "1".equals(server.lastParams("WaitBusLine.action").get("isUpDown")));

		activity.findViewById(R.id.btn_map).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		MapDisplayActivity map = start(MapDisplayActivity.class, next);
		ListView list = (ListView) map.findViewById(R.id.listView_result);
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(rows(list).contains("5. 军校广场  (115.472, 38.871) ◎候车站"));

		map.sendBroadcast(new Intent(Constants.busstateupdateBroadcast)
				.putExtra("busstatelist", "[{\"labelNo\":1,\"onStation\":1}]"));
		waitFor(() -> rows(list).startsWith("1. 河北大学  (115.504, 38.872) [车辆到站] |"));
	}

	@Test
	public void withNoBusOnTheWayTheNextDepartureIsShownUnlessItHasPassed() throws Exception {
		// at 保定站, the first station, no bus is on its way
		row(stations, 0).performClick();
		String shown = text(activity, R.id.tv_busnum1);
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		if (activity.findViewById(R.id.tv_time).getVisibility() == View.VISIBLE) {
			assertTrue(shown + " at " + now, shown.matches("\\d\\d:\\d\\d") && shown.compareTo(now) >= 0);
		} else {
			assertEquals("——", shown);
		}
	}

	@Test
	public void anUnknownLineShowsTheEmptyStateThatRetriesOnTap() throws Exception {
		BusWaitActivity unknown = start(BusWaitActivity.class, intent(BusWaitActivity.class).putExtra("name", "99路"));
		MultiStateView states = (MultiStateView) unknown.findViewById(R.id.multiStateView);
		View empty = states.getView(MultiStateView.ViewState.EMPTY);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		empty.performClick();
		assertEquals(View.VISIBLE, states.getView(MultiStateView.ViewState.LOADING).getVisibility());
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}
}
