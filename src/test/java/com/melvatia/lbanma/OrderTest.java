/*
 * Tests the my-orders tab of MainActivity (flag "2") and OrderDetailActivity against the stub
 * server: status tabs with a totals row at position 0, starting and finishing deliveries,
 * accepting a waiting order, loading more after a failed page, and stopping vice-order voice
 * playback. Row, text and voice helpers come from SendTest. Each detail screen is opened through
 * open(), which waits until the wanted order's number is shown before anything is clicked. Server
 * records are read back to confirm each action's effect.
 */
package com.melvatia.lbanma;

import static com.melvatia.lbanma.SendTest.message;
import static com.melvatia.lbanma.SendTest.row;
import static com.melvatia.lbanma.SendTest.texts;
import static com.melvatia.lbanma.SendTest.voice;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.order.FreeRideAddActivity;
import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.activity.order.ViceOrderSubmitActivity;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.ViceOrder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 13: my orders (tab 2) and the order detail. */
public class OrderTest extends AppTestCase {

	@Test
	public void myOrdersByStatusWithTotalsStartAndFreeRide() throws Exception {
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "2"));
		ListView list = main.findViewById(R.id.orderListView);
		// Three rows are the totals row plus the two orders counted in it.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("总单数：2单", text(row(list, 0), R.id.total_num_tv));
		assertEquals("总金额：115.0元", text(row(list, 0), R.id.total_money_tv));
		assertEquals("已接单", text(row(list, 1), R.id.status_tv));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.ridefree_btn).getVisibility());
		// Only the order in row 2 (305) offers the free-ride button; row 1 hides it.
		row(list, 2).findViewById(R.id.ridefree_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FreeRideAddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(305L, (long) ((Order) next.getSerializableExtra("order")).getId());

		row(list, 2).findViewById(R.id.serving_btn).performClick();
		assertEquals("确认开始送货此订单？", message());
		confirm();
		waitForToast("已开始配送");
		// Order 305 moves to status 6 and leaves this tab, leaving the totals row and one order.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("6", record("orders", 305).getString("status"));

		// status 6: the row's button reads 完成订单 and leads to the detail, where the order is finished
		main.findViewById(R.id.left2_rb).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("正在服务", text(row(list, 1), R.id.status_tv));
		assertEquals("完成订单", text(row(list, 1), R.id.viewinfo_btn));
		row(list, 1).findViewById(R.id.viewinfo_btn).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("305", next.getStringExtra("id"));
		// Each of the two right tabs shows a totals row and two orders; i == 0 expects 总金额：119.0元
		// and i == 1 expects 123.0.
		int[] tabs = { R.id.right1_rb, R.id.right2_rb };
		String[] labels = { "订单完成", "订单结束" };
		for (int i = 0; i < 2; i++) {
			main.findViewById(tabs[i]).performClick();
			waitFor(() -> list.getAdapter().getCount() == 3);
			assertEquals("总金额：" + (i == 0 ? 119.0 : 123.0) + "元", text(row(list, 0), R.id.total_money_tv));
			assertEquals(labels[i], text(row(list, 1), R.id.status_tv));
		}
	}

	@Test
	public void failedLoadMoreIsLoadedByTheNextPullUp() throws Exception {
		synchronized (server.data()) {
			for (int i = 0; i < 10; i++) {
				// Ten copies of order 305 with ids 400 to 409 fill this tab. The first page shows
				// the totals row plus 10 orders (11 rows); the second page brings it to 13.
				server.data().getJSONArray("orders").put(new JSONObject(record("orders", 305).toString()).put("id", 400 + i));
			}
		}
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "2"));
		ListView list = main.findViewById(R.id.orderListView);
		waitFor(() -> list.getAdapter().getCount() == 11);
		row(list, 10); // the network drops for the first pull-up
		// The pull-up runs offline so the page-2 request fails. The next pull must then ask for
		// the same page again, or the count would stay at 11.
		offline(() -> pull(main.findViewById(R.id.mPullRefreshView), -200));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		row(list, 10);
		pull(main.findViewById(R.id.mPullRefreshView), -200);
		waitFor(() -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void detailFinishesOnlyWhenAllViceOrdersAreDelivered() throws Exception {
		login(0);
		OrderDetailActivity detail = open("206");
		// Order 206 still has an undelivered vice order, so it cannot be finished yet.
		assertEquals(View.GONE, detail.findViewById(R.id.end_btn).getVisibility());
		View vices = detail.findViewById(R.id.vice_lv);
		assertEquals("已送,未送", texts(vices, R.id.status_tv));
		((ListView) vices).getChildAt(1).findViewById(R.id.finish_btn).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViceOrderSubmitActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2062L, (long) ((ViceOrder) next.getSerializableExtra("entity")).getId());

		detail = open("306");
		// Fee and real gain add up to 66.0.
		assertEquals("6.6元", text(detail, R.id.platform_fee_tv));
		assertEquals("59.4元", text(detail, R.id.real_gain_tv));
		detail.findViewById(R.id.end_btn).performClick();
		confirm();
		waitForToast("订单已完成");
		// The test keeps a final copy of the screen for the lambda, because detail is reassigned.
		OrderDetailActivity d = detail;
		waitFor(() -> d.findViewById(R.id.endtime_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.end_btn).getVisibility());
		assertEquals("7", record("orders", 306).getString("status"));
		// The seeded 256.50 plus 66.00 gives the 322.50 balance after the order ends.
		assertEquals("322.50", record("drivers", 1).getString("balance"));
	}

	@Test
	public void detailAcceptsWaitingOrderThenStartsIt() throws Exception {
		login(0);
		OrderDetailActivity detail = open("304");
		// Merchant details stay hidden until the waiting order is accepted.
		assertEquals(View.GONE, detail.findViewById(R.id.merchant_info_ll).getVisibility());
		detail.findViewById(R.id.accept_btn).performClick();
		confirm();
		waitForToast("抢单成功");
		waitFor(() -> detail.findViewById(R.id.start_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.accept_btn).getVisibility());
		// Accepting assigns the order to driver 1.
		assertEquals("1", record("orders", 304).get("driverId").toString());

		detail.findViewById(R.id.start_btn).performClick();
		assertEquals("确定开始服务发货地址为“仙林金鹰湖滨天地”的订单?", message());
		confirm();
		waitForToast("已开始配送");
		waitFor(() -> detail.findViewById(R.id.start_btn).getVisibility() == View.GONE);
		assertEquals("6", record("orders", 304).getString("status"));

		detail.findViewById(R.id.merchant_info_btn).performClick();
		// The merchant button opens merchant 3, passed as a long extra.
		assertEquals(3L, shadowOf(detail).getNextStartedActivity().getLongExtra("id", 0));
		detail.findViewById(R.id.call_qu_ll).performClick();
		confirm();
		assertEquals("tel:02584001003", shadowOf(detail).getNextStartedActivity().getData().toString());
	}

	@Test
	public void endedOrderShowsCommentStarsAndRideOrderLink() throws Exception {
		login(0);
		OrderDetailActivity detail = open("309");
		assertEquals("态度不错", text(detail, R.id.comment_tv));
		// A score of 4 is drawn with star4, checked through the resource the background was
		// created from.
		assertEquals(R.drawable.star4, shadowOf(detail.findViewById(R.id.score_iv).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, detail.findViewById(R.id.right_btn).getVisibility());

		detail = open("209");
		assertEquals(R.drawable.star5, shadowOf(detail.findViewById(R.id.score_iv).getBackground()).getCreatedFromResId());
		assertEquals("2025/05/22 16:00:00", text(detail, R.id.endtime_tv));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.right_btn).getVisibility());
		assertEquals("顺风车", text(detail, R.id.right_btn));
		detail.findViewById(R.id.right_btn).performClick();
		// The 顺风车 button on order 209 opens its linked order 207.
		assertEquals("207", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void recycledViceRowDropsConfirmTimeAndVoiceNoteAndPlayerStopsWithTheScreen() throws Exception {
		login(0);
		MediaPlayer[] player = voice(record("orders", 206).getJSONArray("viceList").getJSONObject(0));
		ActivityController<OrderDetailActivity> screen = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("id", "206")).setup();
		ListView vices = screen.get().findViewById(R.id.vice_lv);
		waitFor(() -> vices.getChildCount() == 2);
		// Passing null builds a fresh row for entry 0, the delivered vice order with a confirm
		// time and a voice note.
		View row = vices.getAdapter().getView(0, null, vices);
		assertEquals(View.VISIBLE, row.findViewById(R.id.comfirmTime_ll).getVisibility());
		row.findViewById(R.id.sound_iv).performClick();
		// the row recycled for the undelivered entry, which has no voice note
		vices.getAdapter().getView(1, row, vices);
		assertEquals(View.GONE, row.findViewById(R.id.comfirmTime_ll).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.sound_ll).getVisibility());
		// Idling runs the posted player start. Playback stays STARTED after the row is rebound,
		// and only destroying the screen takes the player to END.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	private OrderDetailActivity open(String id) {
		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("id", id));
		// The wait needs the order number visible and equal to LB20250 plus the id, e.g.
		// LB20250306 for "306". A number left over from an earlier screen does not match.
		waitFor(() -> detail.findViewById(R.id.order_num_tv).getVisibility() == View.VISIBLE
				&& ("LB20250" + id).equals(text(detail, R.id.order_num_tv)));
		return detail;
	}
}
