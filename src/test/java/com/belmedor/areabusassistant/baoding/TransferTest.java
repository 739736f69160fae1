/*
 * Plans trips from the harness's default position. goTo builds a PoiInfo, opens the place screen
 * with it (type 2) and presses its button, returning the intent that screen started. The first
 * test takes a plan list: it checks the plans under two tactics and opens one plan's steps. The
 * second test takes the walking route: it runs navigation until the arrival phrase is spoken, then
 * backs out through a confirmation that closes both screens.
 */
package com.belmedor.areabusassistant.baoding;

import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppHarness;
import com.belmedor.areabusassistant.baoding.activity.MapDisplayFromTransferSolutionDetailActivity;
import com.belmedor.areabusassistant.baoding.activity.MapDisplayTransferSolutionDetailActivity;
import com.belmedor.areabusassistant.baoding.activity.PoiMapSearchActivity;
import com.belmedor.areabusassistant.baoding.activity.TransferSolutionsListActivity;
import com.belmedor.areabusassistant.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.supermap.android.maps.Point2D;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the default position, near 直隶总督署, to a place. */
public class TransferTest extends AppHarness {

	/**
	 * The point is built as (lng, lat), x first, as Point2D takes it.
	 */
	private static Intent goTo(String name, double lng, double lat) throws Exception {
		PoiInfo poi = new PoiInfo();
		poi.name = name;
		poi.address = "保定市";
		poi.point2d = new Point2D(lng, lat);
		PoiMapSearchActivity place = start(PoiMapSearchActivity.class, intent(PoiMapSearchActivity.class)
				.putExtra("poiinfo", poi).putExtra("type", 2));
		place.findViewById(R.id.btn_sure).performClick();
		return nextStarted(place);
	}

	@Test
	public void plansAreListedPerTacticAndOpenTheirSteps() throws Exception {
		TransferSolutionsListActivity plans = start(TransferSolutionsListActivity.class, goTo("保定学院", 115.4995, 38.858));
		ListView list = (ListView) plans.findViewById(R.id.listview);
		// Rows show the plan number and the lines joined by arrows, e.g. plan 1 rides 1路 then 9路.
		assertTrue(rows(list), rows(list).startsWith("乘车方案1 1路 → 9路 |"));

		// The current adapter is kept so a new one can be detected once radio2 switches the tactic
		// and fresh plans arrive.
		Object lessTime = list.getAdapter();
		plans.findViewById(R.id.radio2).performClick();
		waitFor(() -> list.getAdapter() != lessTime);
		assertEquals("LESS_TRANSFER", server.lastParams("solutions.json").get("transferTactic"));
		assertTrue(rows(list).startsWith("乘车方案1 1路 → 9路 |"));

		// The click goes to the row view itself, not through an item click.
		row(list, 0).performClick();
		MapDisplayTransferSolutionDetailActivity detail = start(MapDisplayTransferSolutionDetailActivity.class,
				shadowOf(plans).getNextStartedActivity());
		String steps = rows((ListView) detail.findViewById(R.id.listView_result));
		// The steps run from "我的位置" to the chosen place.
		assertTrue(steps, steps.startsWith("起点：我的位置 |") && steps.endsWith("终点：保定学院 |"));
	}

	@Test
	public void aNearPlaceGetsTheWalkingRouteAndItsNavigation() throws Exception {
		Intent walk = goTo("古莲花池", 115.4668, 38.869);
		MapDisplayFromTransferSolutionDetailActivity route = start(MapDisplayFromTransferSolutionDetailActivity.class, walk);
		assertEquals("我的位置 → 古莲花池", text(route, R.id.textView1));
		route.findViewById(R.id.btn_sure).performClick();
		GaoDeBasicWalkNaviActivity navi = start(GaoDeBasicWalkNaviActivity.class, shadowOf(route).getNextStartedActivity());
		// Navigation counts as complete once text-to-speech has spoken the arrival phrase.
		waitFor(() -> "到达目的地附近，本次导航结束".equals(
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));

		// Back asks for confirmation. Its positive button ends both the navigation and the route
		// screen it came from.
		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(navi.isFinishing() && route.isFinishing());
	}
}
