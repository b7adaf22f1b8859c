/*
 * Tests the withdrawal flow, withdrawal history tabs, paged bills and invite-friends screen,
 * checking both the views and the stub server's records after each action. Navigation is followed
 * by hand: the launching activity's next started intent is taken and the target is built with
 * Robolectric. Results go back through receiveResult, because the test has to deliver them itself.
 * Rows are read through the adapter's getView, so rows that are not laid out can still be checked.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.user.AccountActivity;
import com.melvatia.lbanma.activity.user.PayeeHistoryActivity;
import com.melvatia.lbanma.activity.user.ShareActivity;
import com.melvatia.lbanma.activity.user.TxListActivity;
import com.melvatia.lbanma.activity.user.YftxActivity;
import com.melvatia.lbanma.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoneyTest extends AppTestCase {

	/** A row as the list's adapter draws it (rows below the fold are not laid out). */
	private static String rowText(ListView list, int row, int id) {
		// A fresh view is built for the row each call, so this reads what the adapter binds, not
		// what is on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started intent rather than peeking, asserts it targets the given class, then
	 * creates and sets up that activity with the same intent so its extras reach it.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void withdrawAllWithPickedPayeeAndBank() throws Exception {
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "3"));
		waitFor(() -> text(main, R.id.my_balance_tv).equals("256.50元"));
		main.findViewById(R.id.my_withdrawal_btn).performClick();
		// Peeking leaves the intent queued for next(); this copy is kept to hand the screen's
		// result back at the end of the test.
		Intent toYftx = shadowOf(main).peekNextStartedActivity();
		YftxActivity yftx = next(main, YftxActivity.class);
		assertEquals("256.50元", text(yftx, R.id.tx_amount_tv));
		assertEquals("张伟", text(yftx, R.id.name_et));

		yftx.findViewById(R.id.payee_btn).performClick();
		Intent toPayee = shadowOf(yftx).peekNextStartedActivity();
		PayeeHistoryActivity payees = next(yftx, PayeeHistoryActivity.class);
		ListView list = payees.findViewById(R.id.payee_list_lv);
		waitFor(() -> list.getCount() == 2);
		assertEquals("6217000000000002", rowText(list, 1, R.id.bankcard_tv));
		// Picking the second payee finishes the picker with a result. That result is then passed
		// to YftxActivity by hand in the following line.
		shadowOf(list).performItemClick(1);
		assertTrue(payees.isFinishing());
		shadowOf(yftx).receiveResult(toPayee, shadowOf(payees).getResultCode(), shadowOf(payees).getResultIntent());
		assertEquals("中国建设银行", text(yftx, R.id.bankname_et));
		assertEquals("6217000000000002", text(yftx, R.id.bankcard_et));

		yftx.findViewById(R.id.bankname_et).performClick();
		// Item 5 of the bank list replaces the bank name from the payee, while the card number
		// from the payee stays.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("招商银行", text(yftx, R.id.bankname_et));
		yftx.findViewById(R.id.submit_btn).performClick();
		confirm();
		waitForToast("提现申请已提交");
		assertTrue(yftx.isFinishing());
		// The new withdrawal is record 3, since the seed already holds two (see the count checked
		// in the next test).
		JSONObject w = record("withdrawals", 3);
		assertEquals("256.50", w.getString("amount"));
		assertEquals("招商银行", w.getString("bankname"));
		assertEquals("6217000000000002", w.getString("bankcard"));
		// The whole balance of 256.50 was withdrawn, leaving 0.00 on the server.
		assertEquals("0.00", record("drivers", 1).getString("balance"));
		shadowOf(main).receiveResult(toYftx, Activity.RESULT_CANCELED, null);
		assertEquals("0.00元", text(main, R.id.my_balance_tv));
		// A fresh withdrawal screen prefills the bank data from the last submission.
		YftxActivity again = start(YftxActivity.class, new Intent());
		assertEquals("招商银行", text(again, R.id.bankname_et));
		assertEquals("6217000000000002", text(again, R.id.bankcard_et));
	}

	@Test
	public void withdrawalRefusedBelowMinimumOrWithoutBankData() throws Exception {
		synchronized (server.data()) {
			// A balance of 49.50 is below the 50.0 minimum, so the first submit stops at the
			// amount check.
			driver(0).put("balance", "49.50");
		}
		login(0);
		YftxActivity yftx = start(YftxActivity.class, new Intent());
		yftx.findViewById(R.id.submit_btn).performClick();
		waitForToast("提现金额不能小于50.0");
		// Only the app's cached driver is raised to 50, which passes the amount check so that the
		// next check, empty bank fields, is reached.
		BaseApplication.getDriver().setBalance("50");
		yftx.findViewById(R.id.submit_btn).performClick();
		confirm();
		waitForToast("开户行，银行卡号和收款人不能为空");
		// Neither refused attempt added a withdrawal to the two seeded ones.
		assertEquals(2, server.data().getJSONArray("withdrawals").length());
	}

	@Test
	public void withdrawalHistoryTabs() throws Exception {
		login(0);
		TxListActivity tx = start(TxListActivity.class, new Intent());
		ListView list = tx.findViewById(R.id.tx_lv);
		waitFor(() -> list.getCount() == 1);
		assertEquals("30.00元", rowText(list, 0, R.id.tx_money_tv));
		assertEquals("处理中", rowText(list, 0, R.id.tx_status_tv));
		assertEquals("2025/05/28 12:00:00", rowText(list, 0, R.id.tx_date_tv));
		assertEquals("中国建设银行", rowText(list, 0, R.id.tx_bank_tv));
		tx.findViewById(R.id.tx_right_rb).performClick();
		waitFor(() -> list.getCount() == 2);
		assertEquals("已到账", rowText(list, 1, R.id.tx_status_tv));
		assertEquals("张伟", rowText(list, 1, R.id.tx_receiver_tv));
	}

	@Test
	public void billsArePaged() throws Exception {
		synchronized (server.data()) {
			JSONArray flows = server.data().getJSONArray("cashFlows");
			// Adds 11 bills (ids 6 to 16, dated 04/16 to 04/26) for driver 1. The first page then
			// shows 10 rows and the second page brings the list to 16.
			for (int i = 6; i <= 16; i++) {
				flows.put(new JSONObject().put("id", i).put("driverId", 1).put("type", "4").put("desc", "活动奖励")
						.put("amount", "1.00").put("createDate", "2025/04/" + (10 + i) + " 08:00:00"));
			}
		}
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "3"));
		main.findViewById(R.id.right_btn).performClick();
		AccountActivity account = next(main, AccountActivity.class);
		ListView list = account.findViewById(R.id.message_lv);
		waitFor(() -> list.getCount() == 10);
		assertEquals("-30.00", rowText(list, 0, R.id.amount_tv));
		assertEquals("05-28 12:00", rowText(list, 0, R.id.time_tv));
		assertEquals("提现(提现)", rowText(list, 0, R.id.type_tv));
		assertEquals("金鹰超市已于2025/05/20 16:00:00确认从“仙林金鹰湖滨天地”到“南京大学仙林校区”的订单，收款47.00元",
				rowText(list, 4, R.id.content_tv));
		assertEquals("+47.00", rowText(list, 4, R.id.amount_tv));
		// The list is moved to its last row and laid out so that the pull view sees the bottom and
		// a drag upward loads more.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = account.findViewById(R.id.mPullRefreshView);
		// A touch sequence from y 600 up to y 200 at x 100, a 400-pixel upward drag ending in
		// ACTION_UP.
		Runnable pullUp = () -> {
			for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 500 },
					{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } }) {
				pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
			}
		};
		// the first pull-up fails (no server answers); the next one asks for page 2 again
		offline(pullUp);
		// String.valueOf turns a missing toast into "null" rather than throwing inside the wait.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接失败"));
		pullUp.run();
		waitFor(() -> list.getCount() == 16);
	}

	@Test
	public void inviteFriendsShowsAwardAndShares() throws Exception {
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "3"));
		main.findViewById(R.id.my_recommended_btn).performClick();
		ShareActivity share = next(main, ShareActivity.class);
		ListView list = share.findViewById(R.id.share_lv);
		waitFor(() -> list.getCount() == 3);
		assertEquals("您已获得10.00元", text(share, R.id.award_tv));
		assertEquals("未奖励", rowText(list, 0, R.id.status_tv));
		assertEquals("已奖励", rowText(list, 2, R.id.status_tv));

		View panel = share.findViewById(R.id.mlayout_ll);
		share.findViewById(R.id.point_iv).performClick();
		// The first tap on point_iv moves the panel's top margin to 300dp and the second puts it
		// back at 460dp; converting with Dp2Px keeps the check independent of screen density.
		assertEquals(CommonUtil.Dp2Px(share, 300), ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin);
		share.findViewById(R.id.point_iv).performClick();
		assertEquals(CommonUtil.Dp2Px(share, 460), ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin);

		share.findViewById(R.id.share_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.platform_btn1).performClick();
		// The share button in the dialog starts a chooser; the intent it wraps carries text ending
		// in the driver's phone number.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("13800000001"));
	}
}
