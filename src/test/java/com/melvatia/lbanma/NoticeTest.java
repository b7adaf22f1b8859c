/*
 * Tests the notice list and notice detail screens against the stub server. Clicking a notice opens
 * a different screen depending on its type: send detail, order detail, web page or notice detail.
 * Deleting one notice, clearing all and marking a notice read are checked by reading the notice
 * records back from the server. The opened() helper pops the started intent and reduces it to the
 * key that identifies what was opened, so each case can be checked with one string compare.
 */
package com.melvatia.lbanma;

import static com.melvatia.lbanma.RideTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melvatia.lbanma.activity.common.WebViewActivity;
import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.activity.order.OrderSendDetailActivity;
import com.melvatia.lbanma.activity.user.MessageActivity;
import com.melvatia.lbanma.activity.user.MessageDetailActivity;
import com.melvatia.lbanma.entity.OrderSend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NoticeTest extends AppTestCase {

	/**
	 * Returns null once the notice record is gone and its status otherwise. Checked exceptions are
	 * wrapped so the helper can be called inside waitFor lambdas.
	 */
	String status(long notice) {
		try {
			return record("notices", notice) == null ? null : record("notices", notice).optString("status");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String opened(Activity a, Class<?> screen) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// OrderSendDetailActivity receives a serialized OrderSend and yields its id,
		// WebViewActivity yields its "url" extra, and any other screen its "id" extra.
		return screen == OrderSendDetailActivity.class ? ((OrderSend) next.getSerializableExtra("entity")).getId() + ""
				: screen == WebViewActivity.class ? next.getStringExtra("url") : next.getStringExtra("id");
	}

	@Test
	public void noticesOpenByTypeAndAreDeletedOneOrAll() throws Exception {
		login(0);
		MessageActivity notices = start(MessageActivity.class, new Intent());
		ListView list = notices.findViewById(R.id.message_lv);
		// Five notices are listed on the first tab.
		waitFor(() -> list.getAdapter().getCount() == 5);
		View first = row(list, 0);
		assertEquals("待接订单", text(first, R.id.title_tv));
		assertEquals("德基广场优衣库有一笔订单等待您接单(点击查看详情)", text(first, R.id.content_tv));
		assertEquals("06-02 08:30", text(first, R.id.date_tv));
		assertEquals("05-30 12:00", text(row(list, 3), R.id.date_tv));
		assertEquals("资金消息", text(row(list, 4), R.id.status_tv));

		list.performItemClick(first, 0, 0);
		// Opening the first notice's target is asynchronous, so the test waits for the intent
		// before popping it; the later opens are popped at once.
		waitFor(() -> shadowOf(notices).peekNextStartedActivity() != null);
		assertEquals("1", opened(notices, OrderSendDetailActivity.class));
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("305", opened(notices, OrderDetailActivity.class));
		list.performItemClick(row(list, 3), 3, 3);
		assertEquals("http://www.notices.example/m/article-42.html", opened(notices, WebViewActivity.class));
		list.performItemClick(row(list, 4), 4, 4);
		assertEquals("4", opened(notices, MessageDetailActivity.class));

		// long press (no public way to make a ListView long-press an item): delete notice 1
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
		confirm();
		waitForToast("删除成功！");
		assertNull(status(1));
		waitFor(() -> list.getAdapter().getCount() == 4);

		// The right button clears all notices after confirmation. Afterwards notice 2 is gone
		// while notice 6 remains with status "0".
		notices.findViewById(R.id.right_btn).performClick();
		confirm();
		waitForToast("已清空所有通知！");
		assertNull(status(2));
		assertEquals("0", status(6));
		waitFor(() -> notices.findViewById(R.id.empty_message_tv).getVisibility() == View.VISIBLE);
		// With the list empty, pressing clear again only shows a toast.
		notices.findViewById(R.id.right_btn).performClick();
		assertEquals("您当前没有未读通知！", ShadowToast.getTextOfLatestToast());
		notices.findViewById(R.id.message_right_rb).performClick();
		// The second tab hides the clear button.
		assertEquals(View.INVISIBLE, notices.findViewById(R.id.right_btn).getVisibility());
	}

	@Test
	public void tabsListUnreadAndReadNotices() throws Exception {
		login(0);
		MessageActivity notices = start(MessageActivity.class, new Intent());
		ListView list = notices.findViewById(R.id.message_lv);
		waitFor(() -> list.getAdapter().getCount() == 5);
		notices.findViewById(R.id.message_right_rb).performClick();
		// The second tab holds one notice, dated 05-20.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("05-20 08:00", text(row(list, 0), R.id.date_tv));
		notices.findViewById(R.id.message_left_rb).performClick();
		waitFor(() -> list.getAdapter().getCount() == 5);
	}

	Intent notice(int id, int type, String objId, int current) {
		// Builds the extras MessageDetailActivity reads: the id as a string, the type that selects
		// the view-info target, objId as that target's key, and current as the tab (0 or 1) the
		// notice came from.
		return new Intent().putExtra("id", id + "").putExtra("type", type).putExtra("objId", objId)
				.putExtra("title", "订单消息").putExtra("date", "2025/06/01 09:00:00")
				.putExtra("content", "订单LB20250305已分配给您").putExtra("current", current);
	}

	@Test
	public void noticeDetailIsMarkedReadAndViewsInfoByType() throws Exception {
		login(0);
		MessageDetailActivity detail = start(MessageDetailActivity.class, notice(3, 3, "305", 0));
		assertEquals("订单消息", text(detail, R.id.message_detail_type_tv));
		assertEquals("订单消息", text(detail, R.id.message_detail_title_tv));
		assertEquals("2025/06/01 09:00:00", text(detail, R.id.message_detail_date_tv));
		assertEquals("订单LB20250305已分配给您", text(detail, R.id.message_detail_content_tv));
		// A notice opened from tab 0 gets status "1" on the server; the test waits because the
		// update is sent in the background.
		waitFor(() -> "1".equals(status(3)));
		detail.findViewById(R.id.msg_viewinfo_btn).performClick();
		assertEquals("305", opened(detail, OrderDetailActivity.class));

		MessageDetailActivity send = start(MessageDetailActivity.class, notice(2, 2, "1", 1));
		assertEquals("待接订单", text(send, R.id.message_detail_type_tv));
		send.findViewById(R.id.msg_viewinfo_btn).performClick();
		waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
		assertEquals("1", opened(send, OrderSendDetailActivity.class));
		assertEquals("0", status(2)); // opened from the read tab: no read mark

		MessageDetailActivity web = start(MessageDetailActivity.class, notice(5, 5, "42", 0));
		web.findViewById(R.id.msg_viewinfo_btn).performClick();
		// The web address is built from objId 42 on the detail screen; its host differs from the
		// list case above.
		assertEquals("http://www.courier.example/m/article-42.html", opened(web, WebViewActivity.class));

		MessageDetailActivity system = start(MessageDetailActivity.class, notice(1, 1, "", 0));
		assertEquals("系统消息", text(system, R.id.message_detail_type_tv));
		// A system notice has nothing to view, so the view-info button is gone.
		assertEquals(View.GONE, system.findViewById(R.id.msg_viewinfo_btn).getVisibility());
	}
}
