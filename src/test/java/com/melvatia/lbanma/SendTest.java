/*
 * Drives the waiting-orders tab of the main screen (opened with flag "1") and the send-detail
 * screen against the stub server. It checks the rows, the accept and reject dialogs, and the
 * records the server holds afterwards. Each test logs in as driver 0, waits for the list to load
 * three sends, then clicks row buttons and answers dialogs. Every edit to the stub data is made
 * while holding the lock on server.data(). The static helpers row, texts and message read the
 * views and dialogs. voice must run before the detail screen builds its media player, so that the
 * player is captured.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.order.FreeRideAddActivity;
import com.melvatia.lbanma.activity.order.MerchantInfoActivity;
import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.activity.order.OrderSendDetailActivity;
import com.melvatia.lbanma.entity.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 10 and 11: orders waiting (tab 1) and one send's detail. */
public class SendTest extends AppTestCase {

	/**
	 * Row 1 is a free-ride send on order 303 of 63.0. The fee is 10%, 6.3, leaving 56.7. At 200.0,
	 * ten percent would be 20, so the fee is held at 15.0 and 185.0 remains.
	 */
	@Test
	public void acceptType3ShowsFeeCappedAt15ThenOffersOrderDetail() throws Exception {
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "1"));
		ListView list = main.findViewById(R.id.sendListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("熟车单", text(row(list, 0), R.id.type));
		assertEquals("奥体中心", texts(row(list, 0), R.id.address_tv));
		View row = row(list, 1);
		assertEquals("顺风单", text(row, R.id.type));
		row.findViewById(R.id.accept_btn).performClick();
		// The message is also the assertion's failure text, so a wrong fee shows the whole dialog.
		assertTrue(message(), message().endsWith("订单金额：63.0元\n平台费用：6.3元\n实得金额：56.7元"));
		// Cancelling the fee dialog leaves the send untouched, so the same row can be accepted
		// later at its new amount.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// a dearer order: pulling down at the top reloads it; the fee stops at 15
		synchronized (server.data()) {
			record("orders", 303).put("amount", 200.0);
		}
		// Scrolls to the first row so the list is at its top, where pulling down refreshes instead
		// of scrolling.
		row(list, 0);
		pull(main.findViewById(R.id.mPullRefreshView), 200);
		// Waiting on the amount as well as the count shows the reload read the edited record, not
		// just that the old rows are still shown.
		waitFor(() -> list.getAdapter().getCount() == 3 && "200.0元".equals(text(row(list, 1), R.id.amount_tv)));
		row(list, 1).findViewById(R.id.accept_btn).performClick();
		assertTrue(message(), message().endsWith("平台费用：15.0元\n实得金额：185.0元"));
		confirm();
		waitForToast("接单成功");
		// The first confirm accepts. The server's answer then raises a second dialog offering the
		// order detail, whose confirm starts OrderDetailActivity with the order id as a string.
		waitFor(() -> "顺风单接单成功，是否查看订单详情？".equals(message()));
		confirm();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("303", next.getStringExtra("id"));
		// The accepted send leaves the waiting list on reload, so three rows become two.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("1", record("sends", 2).getString("status"));
		assertEquals("5", record("orders", 303).getString("status"));
	}

	@Test
	public void pullUpLoadsNextPageAndType2AcceptOffersFreeRide() throws Exception {
		// Ten copies of send 1, with ids 11 to 20 and an older createDate, make the first page
		// exactly ten rows. The next page adds the three seeded sends, giving 13.
		synchronized (server.data()) {
			for (int i = 11; i <= 20; i++) {
				server.data().getJSONArray("sends").put(new JSONObject(record("sends", 1).toString())
						.put("id", i).put("createDate", "2025/01/01 08:00:00"));
			}
		}
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "1"));
		ListView list = main.findViewById(R.id.sendListView);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// Scrolls to the last loaded row so the pull-up at the bottom asks for the next page; a
		// negative distance pulls up.
		row(list, 9);
		pull(main.findViewById(R.id.mPullRefreshView), -200);
		waitFor(() -> list.getAdapter().getCount() == 13);

		// send 4: order 212, picked up on free ride 1 (order 205)
		row(list, 0).findViewById(R.id.accept_btn).performClick();
		// A send that is not a free ride shows no platform-fee line in its confirm dialog.
		assertFalse(message().contains("平台费用"));
		confirm();
		waitForToast("接单成功");
		// After the accept toast, a second dialog asks whether to take free rides on this
		// delivery. Confirming hands the whole order, id 212, to FreeRideAddActivity.
		waitFor(() -> "你愿意在送这趟货的过程中接顺风单吗？".equals(message()));
		confirm();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FreeRideAddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(212L, (long) ((Order) next.getSerializableExtra("order")).getId());
		// After accepting, the list reloads from its first page, so it shows ten rows again rather
		// than thirteen.
		waitFor(() -> list.getAdapter().getCount() == 10);
		JSONObject order = record("orders", 212);
		assertEquals("5", order.getString("status"));
		// the order now rides along order 205: the detail's ride-order link needs both
		assertEquals("1", order.getString("rideFlag"));
		assertEquals("205", order.getString("rideOrderId"));
	}

	@Test
	public void acceptRefusedOffersNoFollowUp() throws Exception {
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "1"));
		ListView list = main.findViewById(R.id.sendListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		synchronized (server.data()) { // taken meanwhile
			record("sends", 2).put("status", "1");
		}
		row(list, 1).findViewById(R.id.accept_btn).performClick();
		confirm();
		// The server refuses the stale accept with this toast.
		waitForToast("该派单已处理");
		// Running the main looper's pending work gives any follow-up dialog the chance to appear,
		// so the check below proves none was raised.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(message(), message().startsWith("顺风单接单成功"));
	}

	@Test
	public void sendDetailShowsOrderAndRejects() throws Exception {
		login(0);
		// Row 0 is send 4, still awaiting an answer, on order 212, with one vice order shown in
		// vice_lv.
		OrderSendDetailActivity detail = openSend(start(MainActivity.class, new Intent().putExtra("flag", "1")), 0);
		assertEquals("待接受", text(detail, R.id.send_status_tv));
		assertEquals("LB20250212", text(detail, R.id.order_num_tv));
		assertEquals("47.0元", text(detail, R.id.amount_tv));
		assertEquals("河西万达广场（建邺区江东中路98号）", text(detail, R.id.qu_address_tv));
		assertEquals("苏宁易购", text(detail, R.id.merchant_brand_tv));
		assertEquals("钱先生", texts(detail.findViewById(R.id.vice_lv), R.id.recive_name_tv));
		assertEquals("奥体中心(建邺区江东中路222号)", texts(detail.findViewById(R.id.vice_lv), R.id.recive_address_tv));
		// texts joins all category views under the vice list, so two views give "家电,电器配件".
		assertEquals("家电,电器配件", texts(detail.findViewById(R.id.vice_lv), R.id.category_tv));

		detail.findViewById(R.id.merchant_info_btn).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2L, next.getLongExtra("id", 0));
		// Tapping the pickup phone shows a confirm dialog first; the dial intent starts only after
		// it is confirmed.
		detail.findViewById(R.id.qu_phone_tv).performClick();
		confirm();
		assertEquals("tel:02584001002", shadowOf(detail).getNextStartedActivity().getData().toString());

		// Rejecting asks for confirmation, then sets the send's server status to "9", shows 已拒绝
		// and hides the button row.
		detail.findViewById(R.id.reject_btn).performClick();
		assertEquals("是否确认拒绝该订单？", message());
		confirm();
		waitForToast("已拒绝该订单");
		assertEquals("已拒绝", text(detail, R.id.send_status_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_ll).getVisibility());
		assertEquals("9", record("sends", 4).getString("status"));
	}

	@Test
	public void sendDetailAcceptType3ShowsFeeAndOpensOrder() throws Exception {
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "1"));
		ListView list = main.findViewById(R.id.sendListView);
		// Opens row 1, the same free-ride send on order 303 at 63.0, through its view button.
		OrderSendDetailActivity detail = openSend(main, 1);
		detail.findViewById(R.id.recive_btn).performClick();
		assertTrue(message(), message().endsWith("平台费用：6.3元\n实得金额：56.7元"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// back in the list, which reloads: at 0.10 or less no fee is charged, as in the list
		synchronized (server.data()) {
			record("orders", 303).put("amount", 0.1);
		}
		// Main opened the detail for a result; feeding back RESULT_CANCELED is what makes main
		// reload the list with the new amount.
		detail.findViewById(R.id.back_btn).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> list.getAdapter().getCount() == 3 && "0.1元".equals(text(row(list, 1), R.id.amount_tv)));
		detail = openSend(main, 1);
		detail.findViewById(R.id.recive_btn).performClick();
		// At 0.1 the fee is 0.0, so the driver keeps the full 0.1, matching what the list's accept
		// shows.
		assertTrue(message(), message().endsWith("平台费用：0.0元\n实得金额：0.1元"));
		confirm();
		waitForToast("接单成功");
		assertEquals("已接受", text(detail, R.id.send_status_tv));
		// Accepting from the detail starts OrderDetailActivity directly, without the list's second
		// dialog.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("303", next.getStringExtra("id"));
		assertEquals("1", record("sends", 2).getString("status"));
	}

	@Test
	public void sendDetailVoiceNoteStopsWhenTheScreenCloses() throws Exception {
		login(0);
		// This must come before the detail is built: voice adds a sound URL to the vice order's
		// record and installs the listener that captures the player.
		MediaPlayer[] player = voice(record("orders", 212).getJSONArray("viceList").getJSONObject(0));
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "1"));
		ListView list = main.findViewById(R.id.sendListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		row(list, 0).findViewById(R.id.viewinfo_btn).performClick();
		// The screen is built with a controller rather than start, so the test can later drive
		// pause, stop and destroy.
		ActivityController<OrderSendDetailActivity> screen = Robolectric.buildActivity(OrderSendDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		((ListView) screen.get().findViewById(R.id.vice_lv)).getChildAt(0).findViewById(R.id.sound_iv).performClick();
		// Lets the prepared player reach STARTED before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		// Closing the screen must release the player, which leaves it in END.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	/** Gives a vice order a voice note the media player can play; the player made for it lands in [0]. */
	static MediaPlayer[] voice(JSONObject vice) throws Exception {
		// The sound URL is the vice's goodsImgs with a.png swapped for a.mp3.
		String clip = vice.getString("goodsImgs").replace("a.png", "a.mp3");
		vice.put("soundUrl", clip);
		// Registers a 60000 ms clip with no preparation delay, so the shadow player can prepare
		// and play that URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A one-element array lets the lambda store the player created later; the slot stays null
		// until the screen creates one.
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		return player;
	}

	/** The waiting orders tab's row "view" button: the detail screen it opens. */
	private OrderSendDetailActivity openSend(MainActivity main, int position) throws Exception {
		ListView list = main.findViewById(R.id.sendListView);
		// Waits for the three seeded sends before clicking, so position always names a loaded row.
		waitFor(() -> list.getAdapter().getCount() == 3);
		row(list, position).findViewById(R.id.viewinfo_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderSendDetailActivity.class.getName(), next.getComponent().getClassName());
		// Starts the detail from the very intent main built, with whatever extras the row put in.
		return start(OrderSendDetailActivity.class, next);
	}

	/** The list's row at position, scrolled into view. */
	static View row(ListView list, int position) {
		// setSelection alone only schedules a scroll. Idling the main looper lays the list out, so
		// the row becomes a child.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Children are numbered from the first visible row: if row 4 is at the top, position 9 is
		// child 5.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of all views with this id under v, joined by ",". */
	static String texts(View v, int id) {
		StringBuilder sb = new StringBuilder();
		// The view itself counts when it matches; then its children are searched depth-first, in
		// order.
		if (v.getId() == id && v instanceof TextView) {
			sb.append(((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String s = texts(((ViewGroup) v).getChildAt(i), id);
			// Empty matches are skipped, so a blank view adds no extra comma.
			if (!s.isEmpty()) {
				sb.append(sb.length() > 0 ? "," : "").append(s);
			}
		}
		return sb.toString();
	}

	/** The latest dialog's message. */
	static String message() {
		CharSequence m = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		// Null when the latest dialog carries no message.
		return m == null ? null : m.toString();
	}
}
