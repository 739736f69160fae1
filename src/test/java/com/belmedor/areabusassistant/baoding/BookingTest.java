/*
 * Tests seat booking from the booking tab of MainActivity: the form checks in YuyueActivity,
 * booking requests to bookLine.php, the list of the user's bookings, and cancelling one. Each test
 * starts with uid u8 stored in CollectRms. Server answers arrive asynchronously, so they are
 * awaited with waitFor.
 */
package com.belmedor.areabusassistant.baoding;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppHarness;
import com.belmedor.areabusassistant.baoding.activity.MainActivity;
import com.belmedor.areabusassistant.baoding.activity.MyYuYueOrderActivity;
import com.belmedor.areabusassistant.baoding.activity.YuyueActivity;
import com.belmedor.areabusassistant.util.CollectRms;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppHarness {
	private MainActivity main;

	@Before
	public void signedInAtHome() {
		// The uid is saved before MainActivity is created, so the uid is already present when the
		// screen starts.
		new CollectRms(RuntimeEnvironment.getApplication()).saveData("uid", "u8");
		main = start(MainActivity.class, intent(MainActivity.class));
		main.findViewById(R.id.btn_tab_yuyue).performClick();
	}

	/** Opens the booking form of the bookable line at position in the booking tab. */
	private YuyueActivity open(int position) throws Exception {
		// Fragment index 1 is the booking tab opened in the @Before method; its list fills only
		// after the server answers.
		ListView lines = (ListView) main.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.listView);
		waitFor(() -> lines.getAdapter() != null);
		row(lines, position).findViewById(R.id.btn_sure).performClick();
		return start(YuyueActivity.class, shadowOf(main).getNextStartedActivity());
	}

	private static void pickDate(YuyueActivity form, int daysAhead) throws Exception {
		// Opens the date picker, sets today plus daysAhead and confirms. idle(50) lets the posted
		// UI work run before the next step.
		form.findViewById(R.id.txt_date).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysAhead);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	private static String submit(YuyueActivity form) {
		form.findViewById(R.id.btn_sure).performClick();
		// Form check messages are toasted synchronously, so the latest toast is the answer. Server
		// answers must be waited for instead.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theBookableLinesAreListedAgainWhenTheirViewIsRebuilt() throws Exception {
		// rebuildList detaches and reattaches the tab, and the new list must still come to show
		// 河北大学.
		ListView lines = rebuildList(main, 1);
		waitFor(() -> lines.getAdapter() != null && rows(lines).contains("河北大学"));
	}

	@Test
	public void aSeatIsBookedOnlyWithALaterDateATimeAndASeatCount() throws Exception {
		// 河北大学 → 植物园 has no fixed time: the passenger picks one
		YuyueActivity form = open(1);
		assertEquals("河北大学", text(form, R.id.txt_startStation));
		assertEquals("请选择出发日期", submit(form));
		// One day ahead is refused; two days ahead is the earliest date accepted.
		pickDate(form, 1);
		assertEquals("出发日期仅支持后天或后天以后", submit(form));
		pickDate(form, 2);
		assertEquals("请选择出发时间", submit(form));
		// Confirming the time dialog unchanged keeps its default time, which must show as HH:mm.
		form.findViewById(R.id.txt_time).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(text(form, R.id.txt_time).matches("\\d\\d:\\d\\d"));
		assertEquals("请输入预约座位数", submit(form));
		((EditText) form.findViewById(R.id.cet_people_count)).setText("21");
		// 21 seats passes the local checks but the server refuses it, so the form stays open.
		submit(form);
		waitFor(() -> "余座不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		((EditText) form.findViewById(R.id.cet_people_count)).setText("2");
		submit(form);
		waitFor(form::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		// The server receives the date and time joined by one space as startTime.
		assertEquals(text(form, R.id.txt_date) + " " + text(form, R.id.txt_time),
				server.lastParams("bookLine.php").get("startTime"));
	}

	@Test
	public void myBookingsAreListedAndOneIsCancelled() throws Exception {
		for (int position : new int[] { 2, 0 }) {
			YuyueActivity form = open(position);
			pickDate(form, 3);
			((EditText) form.findViewById(R.id.cet_people_count)).setText("1");
			submit(form);
			waitFor(form::isFinishing);
		}

		main.findViewById(R.id.btn_myyuyue).performClick();
		MyYuYueOrderActivity mine = start(MyYuYueOrderActivity.class, shadowOf(main).getNextStartedActivity());
		ListView orders = (ListView) mine.findViewById(R.id.listView);
		// Both orders must be laid out before the row reuse check below.
		waitFor(() -> shownRows(orders).contains("保定学院 万博广场") && shownRows(orders).contains("保定站 保定东站"));
		assertTrue(shownRows(orders).contains("17:40"));

		// a row reused for the newest order before the line of the older one it showed has come
		View reused = orders.getAdapter().getView(1, null, orders);
		// getView for position 1 starts the lookup of its order's line. This loop waits up to 10 s
		// (200 × 50 ms) for the reply to be queued on the main looper.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		// The same view is rebound to position 0 before that queued task runs. The late reply for
		// the older order must not be written into a row that now shows the newest one.
		orders.getAdapter().getView(0, reused, orders);
		shadowOf(Looper.getMainLooper()).runOneTask();
		TextView start = (TextView) reused.findViewById(R.id.tv_startAddress);
		assertNotEquals("保定站", start.getText().toString());
		waitFor(() -> start.getText().toString().equals("保定学院"));
		// Cancelling the top row turns its status to 已取消 and disables its button.
		orders.getChildAt(0).findViewById(R.id.btn_sure).performClick();
		waitFor(() -> "已取消预约".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> shownRows(orders).contains("已取消"));
		assertFalse(orders.getChildAt(0).findViewById(R.id.btn_sure).isEnabled());
	}
}
