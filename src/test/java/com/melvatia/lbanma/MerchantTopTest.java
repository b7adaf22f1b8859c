/*
 * Robolectric tests for the merchant info screen and the top-10 driver ranking, run against a stub
 * server whose seeded JSON (server.data()) they change under its lock. Each test logs in, starts
 * the activity with an Intent and polls with waitFor until the asynchronous load has filled the
 * views. It then checks the texts and the intents the screen starts. The ranking test changes the
 * seed between starts, so each later Top10Activity loads the enlarged driver list.
 */
package com.melvatia.lbanma;

import static com.melvatia.lbanma.RideTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.melvatia.lbanma.activity.common.DragImageActivity;
import com.melvatia.lbanma.activity.order.MerchantInfoActivity;
import com.melvatia.lbanma.activity.order.Top10Activity;

import org.json.JSONObject;
import org.junit.Test;

public class MerchantTopTest extends AppTestCase {

	@Test
	public void merchantInfoShowsTheMerchantItsPhotoAndDials() throws Exception {
		login(0);
		MerchantInfoActivity info = start(MerchantInfoActivity.class, new Intent().putExtra("id", 2L));
		// The load is asynchronous, so the test waits on one field; the other fields are read
		// straight after it on the assumption that the same response filled them.
		waitFor(() -> "苏宁易购".equals(text(info, R.id.brand_tv)));
		assertEquals("家电", text(info, R.id.business_tv));
		assertEquals("吴经理", text(info, R.id.name_tv));
		assertEquals("02584001002", text(info, R.id.phone_tv));
		assertEquals("河西万达广场", text(info, R.id.mallname_tv));
		info.findViewById(R.id.mentou_tv).performClick();
		Intent photo = shadowOf(info).getNextStartedActivity();
		assertEquals(DragImageActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(server.url() + "/cdn/seed/a.png", photo.getStringExtra("imageUrl"));
		assertEquals("门头照", photo.getStringExtra("title"));
		info.findViewById(R.id.phone_rl).performClick();
		// Dialing first asks for confirmation, so the dial intent exists only after confirm()
		// accepts the dialog.
		confirm();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02584001002", dial.getDataString());

		// Merchant 9 is not in the seed, so the screen answers with the not-found toast instead of
		// filling the views.
		start(MerchantInfoActivity.class, new Intent().putExtra("id", 9L));
		waitForToast("商户不存在");
	}

	@Test
	public void top10ShowsOwnRankMarksTheRowAndScrollsToIt() throws Exception {
		login(0);
		Top10Activity top = start(Top10Activity.class, new Intent());
		ListView list = top.findViewById(R.id.driver_lv);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("您的排名：3", text(top, R.id.my_rank));
		assertEquals("王磊", text(row(list, 0), R.id.name_tv));
		assertEquals("58单", text(row(list, 0), R.id.order_count_tv));
		View mine = row(list, 2);
		assertEquals("张伟", text(mine, R.id.name_tv));
		// The logged-in driver is rank 3, so the highlighted row is at position 2; neighbouring
		// rows stay white (0xFFFFFFFF).
		assertEquals(0xFFFFF3C4, ((ColorDrawable) mine.getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) row(list, 1).getBackground()).getColor());

		// seven busier drivers push driver 1 to rank 10: the list opens five rows above it
		synchronized (server.data()) {
			// Ids 11 to 17 get order counts 90 down to 84. With the two seeded drivers already
			// ahead, nine drivers now outrank driver 1, so it becomes rank 10 at position 9.
			for (int i = 0; i < 7; i++) {
				server.data().getJSONArray("drivers").put(new JSONObject().put("id", 11 + i).put("name", "司机" + i)
						.put("status", "3").put("orderCount", 90 - i));
			}
		}
		Top10Activity tenth = start(Top10Activity.class, new Intent());
		ListView tenthList = tenth.findViewById(R.id.driver_lv);
		waitFor(() -> tenthList.getAdapter().getCount() == 10);
		assertEquals("您的排名：10", text(tenth, R.id.my_rank));
		// Own row at position 9 minus five rows gives a first visible position of 4.
		waitFor(() -> tenthList.getFirstVisiblePosition() == 4);
		assertEquals(0xFFFFF3C4, ((ColorDrawable) row(tenthList, 9).getBackground()).getColor());

		// one more and driver 1 is off the board
		synchronized (server.data()) {
			// A count of 80 is still one more busier driver, pushing driver 1 to rank 11, which is
			// outside the ten shown.
			server.data().getJSONArray("drivers").put(new JSONObject().put("id", 30).put("name", "司机7")
					.put("status", "3").put("orderCount", 80));
		}
		Top10Activity off = start(Top10Activity.class, new Intent());
		waitFor(() -> "您的排名：未上榜".equals(text(off, R.id.my_rank)));
	}
}
