/*
 * Runs the search screen under Robolectric against the harness's canned data. The search helper
 * opens SearchActivity, types a query and waits for the results; each test then clicks a row and
 * reads the Intent that was recorded instead of launched, checking its target class and extras.
 * The tests cover three things: line results and the FinalDb-backed history, place and bus-stop
 * results (the stop leads on to the lines serving it), and voice input through the shadow speech
 * recognizer.
 */
package com.belmedor.areabusassistant.baoding;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppHarness;
import com.belmedor.areabusassistant.adapter.SearchResultAdapter;
import com.belmedor.areabusassistant.baoding.activity.AroundStationMapActivity;
import com.belmedor.areabusassistant.baoding.activity.BusWaitActivity;
import com.belmedor.areabusassistant.baoding.activity.PoiMapSearchActivity;
import com.belmedor.areabusassistant.baoding.activity.SearchActivity;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.SearchInfo;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppHarness {

	/**
	 * Opens a fresh search screen and types the query. The same list also shows the history when
	 * the box is empty, so the helper waits for the result adapter's class specifically rather
	 * than for any adapter.
	 */
	private SearchActivity search(String text) throws Exception {
		SearchActivity activity = start(SearchActivity.class, intent(SearchActivity.class));
		((EditText) activity.findViewById(R.id.et_inputLine)).setText(text);
		ListView list = (ListView) activity.findViewById(R.id.listView_result);
		waitFor(() -> list.getAdapter().getClass() == SearchResultAdapter.class);
		return activity;
	}

	@Test
	public void aLineOpensItsBusWaitingScreenAndIsSavedToHistoryOnce() throws Exception {
		// The same line is searched and opened twice, so the count after the loop can show that
		// history keeps one row per name, not one per visit.
		for (int i = 0; i < 2; i++) {
			SearchActivity activity = search("1");
			ListView list = (ListView) activity.findViewById(R.id.listView_result);
			assertTrue(rows(list).startsWith("1路 |"));
			list.performItemClick(row(list, 0), 0, 0);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(BusWaitActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("1路", next.getStringExtra("name"));
		}
		// findAllByWhere takes a raw SQL where clause. A count of 1 after two opens is the
		// no-duplicate rule.
		assertEquals(1, FinalDb.create(RuntimeEnvironment.getApplication()).findAllByWhere(SearchInfo.class, "name = '1路'").size());

		// after another search, an emptied box shows the history, and its row opens
		SearchActivity activity = search("3");
		((EditText) activity.findViewById(R.id.et_inputLine)).setText("");
		ListView history = (ListView) activity.findViewById(R.id.listView_result);
		// Only 1路 is expected. The search for 3 opened nothing, so typing a query alone stores no
		// history.
		assertEquals("1路 |", rows(history));
		history.performItemClick(row(history, 0), 0, 0);
		assertEquals("1路", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
	}

	@Test
	public void aPlaceOpensThePlaceScreenAndABusStopItsLines() throws Exception {
		SearchActivity activity = search("医院");
		ListView list = (ListView) activity.findViewById(R.id.listView_result);
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PoiMapSearchActivity.class.getName(), next.getComponent().getClassName());
		// The place travels as a Serializable PoiInfo under the extra "poiinfo".
		PoiInfo poi = (PoiInfo) next.getSerializableExtra("poiinfo");
		assertEquals("保定市第一中心医院", poi.name);

		activity = search("军校");
		list = (ListView) activity.findViewById(R.id.listView_result);
		assertTrue(rows(list).contains("军校广场(公交站点)"));
		list.performItemClick(row(list, 0), 0, 0);
		next = shadowOf(activity).getNextStartedActivity();
		// The name extra drops the "(公交站点)" label the row shows, so row 0 is taken to be the stop.
		assertEquals("军校广场", next.getStringExtra("name"));
		// Robolectric only records started intents, so the recorded one is handed to the station
		// screen by hand.
		AroundStationMapActivity around = start(AroundStationMapActivity.class, next);
		ListView lines = (ListView) around.findViewById(R.id.listView_result);
		waitFor(() -> lines.getAdapter() != null);
		assertTrue(rows(lines).contains("1路") && rows(lines).contains("3路"));
		lines.performItemClick(row(lines, 0), 0, 0);
		next = shadowOf(around).getNextStartedActivity();
		// A line row under a stop passes the stop on as "stationName", not "name".
		assertEquals("军校广场", next.getStringExtra("stationName"));
	}

	@Test
	public void voiceInputWritesTheSpokenTextIntoTheBox() throws Exception {
		SearchActivity activity = start(SearchActivity.class, intent(SearchActivity.class));
		// The click creates the recognizer. The shadow then delivers a result bundle under the
		// platform's RESULTS_RECOGNITION key, as if the phrase had been heard.
		activity.findViewById(R.id.btn_voice).performClick();
		Bundle results = new Bundle();
		ArrayList<String> texts = new ArrayList<String>();
		texts.add("9路");
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnResults(results);
		assertEquals("9路", text(activity, R.id.et_inputLine));
		ListView list = (ListView) activity.findViewById(R.id.listView_result);
		// The spoken text also drives a search, so the list ends up listing 9路.
		waitFor(() -> rows(list).contains("9路"));
	}
}
