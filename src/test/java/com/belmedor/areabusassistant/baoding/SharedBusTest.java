/*
 * Exercises the shared-bus (carpool) screens for a signed-in user. Before each test, uid u7 is
 * stored through CollectRms. openJoin and join drive the home list into the join form and through
 * ordering, and the tests check toasts, dialogs, screen text and the request parameters the
 * harness's server recorded per endpoint. They cover pricing and order creation, relisting after
 * the view is rebuilt, field checks, station picking through an activity-result round trip, and
 * starting a carpool at a chosen time. They also cover the order list with its ticket, the paid
 * and unpaid states, and the refund.
 */
package com.belmedor.areabusassistant.baoding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppHarness;
import com.belmedor.areabusassistant.baoding.activity.GongXiangJoinPingCheActivity;
import com.belmedor.areabusassistant.baoding.activity.GongXiangOrderDetailActivity;
import com.belmedor.areabusassistant.baoding.activity.GongXiangOrdersActivity;
import com.belmedor.areabusassistant.baoding.activity.GongXiangStartPingCheActivity;
import com.belmedor.areabusassistant.baoding.activity.GongxiangTuijianLinesActivity;
import com.belmedor.areabusassistant.baoding.activity.MainActivity;
import com.belmedor.areabusassistant.baoding.activity.SearchGongxiangActivity;
import com.belmedor.areabusassistant.baoding.activity.custombus.EticketActivity;
import com.belmedor.areabusassistant.baoding.activity.custombus.WebActivity;
import com.belmedor.areabusassistant.util.CollectRms;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharedBusTest extends AppHarness {

	@Before
	public void signedIn() {
		// Orders are placed under this uid; the join test expects it back as customerId.
		new CollectRms(RuntimeEnvironment.getApplication()).saveData("uid", "u7");
	}

	/** Opens the join form of the shared bus listed at position on the home screen. */
	private static GongXiangJoinPingCheActivity openJoin(int position) throws Exception {
		MainActivity main = start(MainActivity.class, intent(MainActivity.class));
		ListView lines = (ListView) main.findViewById(R.id.listView);
		waitFor(() -> lines.getAdapter() != null);
		// The join button sits inside the row, so it is clicked on the row's view instead of
		// through an item click.
		row(lines, position).findViewById(R.id.btn_sure).performClick();
		GongXiangJoinPingCheActivity join = start(GongXiangJoinPingCheActivity.class, shadowOf(main).getNextStartedActivity());
		// Waits until the latest dialog has been dismissed, so later clicks find the form loaded.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return join;
	}

	/** Joins the shared bus listed at position for two people; returns the pay page. */
	private static WebActivity join(int position) throws Exception {
		GongXiangJoinPingCheActivity join = openJoin(position);
		// The count starts at 1, as the "最少1人" check shows, so one plus makes it 2, the people
		// value the order carries.
		join.findViewById(R.id.img_jia).performClick();
		join.findViewById(R.id.btn_pingche).performClick();
		return start(WebActivity.class, nextStarted(join));
	}

	@Test
	public void joiningAsksThePriceThenOrdersAndOpensThePayment() throws Exception {
		WebActivity pay = join(1);
		assertEquals("订单支付", text(pay, R.id.tv_title));
		String url = shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.contains("sharedBus!pay_do.php?&id="));
		// The price is asked of carpooling.php with the line's start name before the order goes to
		// createOrder.php.
		assertEquals("河北大学", server.lastParams("carpooling.php").get("startName"));
		assertEquals("2", server.lastParams("createOrder.php").get("people"));
		assertEquals("6.0", server.lastParams("createOrder.php").get("totalPrice"));
		assertEquals("u7", server.lastParams("createOrder.php").get("customerId"));
	}

	@Test
	public void theSharedBusesAreListedAgainWhenTheirViewIsRebuilt() throws Exception {
		MainActivity main = start(MainActivity.class, intent(MainActivity.class));
		ListView lines = rebuildList(main, 0);
		// The rebuilt list must fill again from its data, so a known stop name has to reappear.
		waitFor(() -> lines.getAdapter() != null && rows(lines).contains("保定东站"));
	}

	@Test
	public void theFormsCheckTheirFieldsFirst() throws Exception {
		MainActivity main = start(MainActivity.class, intent(MainActivity.class));
		// With the start field empty, the search button is refused with a toast.
		main.findViewById(R.id.button_change).performClick();
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());

		GongXiangJoinPingCheActivity join = openJoin(2);
		// At 1 person, minus is refused.
		join.findViewById(R.id.img_jian).performClick();
		assertEquals("最少1人", ShadowToast.getTextOfLatestToast());
		// Nine clicks take the count from 1 to 10. The tenth click is refused with "最多10人", so the
		// count stays at 10.
		for (int i = 0; i < 10; i++) {
			join.findViewById(R.id.img_jia).performClick();
		}
		assertEquals("最多10人", ShadowToast.getTextOfLatestToast());
		assertEquals("10", text(join, R.id.txt_shu));
		// 10 people at 4.5 each on this line gives ￥45.0; the button text holds two tabs before
		// its label.
		assertEquals("￥45.0\t\t加入拼车", text(join, R.id.btn_pingche));
	}

	@Test
	public void stationsArePickedAndACarpoolIsStartedAtAChosenTime() throws Exception {
		MainActivity main = start(MainActivity.class, intent(MainActivity.class));
		for (String station : new String[] { "保定学院", "保定东站" }) {
			int field = station.equals("保定学院") ? R.id.et_inputStart : R.id.et_inputEnd;
			// The fields react to touches rather than clicks, so a down and an up event are sent
			// to open the station search.
			main.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			main.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			Picked picked = pick(main, station);
			// pick has already taken the search intent, so the home screen must have started
			// nothing further before the result comes back.
			assertNull(shadowOf(main).peekNextStartedActivity());
			// The picked station is returned against the recorded request with result code 1000;
			// after the second pick, both ends are set.
			shadowOf(main).receiveResult(picked.request, 1000, picked.data);
		}
		// no listed line from 保定学院 to 保定东站: straight on to starting one
		GongXiangStartPingCheActivity startOne = start(GongXiangStartPingCheActivity.class, nextStarted(main));
		// Waits for the start form's loading dialog to close before reading the start station.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("保定学院", text(startOne, R.id.txt_start_station));
		startOne.findViewById(R.id.btn_pingche).performClick();
		// The form refuses to order until a departure time is chosen.
		assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());

		startOne.findViewById(R.id.txt_start_time).performClick();
		// Confirms two dialogs in turn, idling between clicks so the second one is up before it is
		// clicked.
		for (int dialog = 0; dialog < 2; dialog++) {
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(50);
		}
		String leaveTime = text(startOne, R.id.txt_start_time);
		// The chosen time is shown as a date and a 24-hour time, and the same string is sent as
		// leaveTime.
		assertTrue(leaveTime, leaveTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		startOne.findViewById(R.id.btn_pingche).performClick();
		nextStarted(startOne);
		assertEquals(leaveTime, server.lastParams("createOrder.php").get("leaveTime"));
		// A newly started carpool has no listed line, so lineId goes out empty.
		assertEquals("", server.lastParams("createOrder.php").get("lineId"));
	}

	/**
	 * Holds both halves of the round trip: the request the home screen fired, and the result the
	 * search screen set.
	 */
	static class Picked {
		Intent request;
		Intent data;
	}

	/** Follows the station search the home screen opened and picks the station typed. */
	private static Picked pick(Activity main, String station) throws Exception {
		Picked result = new Picked();
		// The request is kept because receiveResult needs the original intent to route the result
		// back.
		result.request = shadowOf(main).getNextStartedActivity();
		SearchGongxiangActivity search = start(SearchGongxiangActivity.class, result.request);
		((EditText) search.findViewById(R.id.et_inputLine)).setText(station);
		ListView list = (ListView) search.findViewById(R.id.listView_result);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(row(list, 0), 0, 0);
		// getResultIntent returns what the search screen passed to setResult on the pick.
		result.data = shadowOf(search).getResultIntent();
		return result;
	}

	@Test
	public void ordersAreListedWithTheirTicketAndAPaidOneIsRefunded() throws Exception {
		join(0);
		GongXiangOrdersActivity orders = start(GongXiangOrdersActivity.class, intent(GongXiangOrdersActivity.class));
		ListView list = (ListView) orders.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertTrue(rows(list).contains("保定站--->保定东站"));
		row(list, 0).findViewById(R.id.txt_tiket).performClick();
		Intent ticketIntent = shadowOf(orders).getNextStartedActivity();
		EticketActivity ticket = start(EticketActivity.class, ticketIntent);
		// While the order is unpaid, the ticket screen shows no check-in code.
		waitFor(() -> text(ticket, R.id.textView1).equals("订单未支付，暂无车票"));

		list.performItemClick(row(list, 0), 0, 0);
		Intent detailIntent = shadowOf(orders).getNextStartedActivity();
		GongXiangOrderDetailActivity unpaid = start(GongXiangOrderDetailActivity.class, detailIntent);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("未支付", text(unpaid, R.id.txt_order_state));
		// The refund link is hidden for an unpaid order.
		assertEquals(android.view.View.GONE, unpaid.findViewById(R.id.txt_tuipiao).getVisibility());

		// Flips the order to paid on the harness's server, using the id the detail screen last
		// fetched through get_order.php.
		server.markPaid(server.lastParams("get_order.php").get("id"));
		// The same intents are started again so each screen reloads the now-paid order.
		EticketActivity paidTicket = start(EticketActivity.class, ticketIntent);
		waitFor(() -> text(paidTicket, R.id.textView1).startsWith("检票码 "));
		GongXiangOrderDetailActivity detail = start(GongXiangOrderDetailActivity.class, detailIntent);
		waitFor(() -> text(detail, R.id.txt_order_state).equals("已加入"));
		detail.findViewById(R.id.txt_tuipiao).performClick();
		// Confirming the refund dialog sends the request. The screen then finishes with a toast,
		// and reopening it shows the refund-requested state.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
		GongXiangOrderDetailActivity refunded = start(GongXiangOrderDetailActivity.class, detailIntent);
		waitFor(() -> text(refunded, R.id.txt_order_state).equals("申请退款"));
	}
}
