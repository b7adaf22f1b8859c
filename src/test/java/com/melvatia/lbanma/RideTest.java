/*
 * Exercises the ride pool, grabbing an order from its detail screen, and publishing, listing,
 * viewing and cancelling free rides, all against the test server, with a GPS fix set through
 * Robolectric's location shadow. Rows are read by building them from the list adapters. Paging is
 * driven by pulls on the refresh view, and results are checked both on screen and in the server's
 * orders and rides records. Some tests grow those tables under the data lock before the screen
 * loads so that a second page exists. They then use offline to fail one request, showing that the
 * same page is asked for again and that a failed reload leaves the list empty.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import com.melvatia.lbanma.activity.order.FreeRideAddActivity;
import com.melvatia.lbanma.activity.order.FreeRideDetailActivity;
import com.melvatia.lbanma.activity.order.FreeRideListActivity;
import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.activity.order.OrderSendDetailActivity;
import com.melvatia.lbanma.activity.order.RidePoolActivity;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.OrderSend;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RideTest extends AppTestCase {

	/**
	 * Builds a fresh row with no recycled view, so any position can be read whether or not the
	 * list has laid it out on screen.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The device's last GPS fix, as the location stand-in reads it. */
	static void fix(double lat, double lng) {
		// Both location permissions are granted first so the app may read the fix; the fix is
		// stamped with the current time and set as the GPS provider's last known location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	@Test
	public void ridePoolSearchesNearTheFixAndTheChosenMall() throws Exception {
		login(0);
		fix(32.0416, 118.7845); // 新街口德基广场
		RidePoolActivity pool = start(RidePoolActivity.class, new Intent());
		ListView list = pool.findViewById(R.id.ride_lv);
		// Two orders come back around the fix; the adapter fills only after the server replies,
		// hence the wait.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// the stand-in's Geocoder gives no address under Robolectric; the search runs on the fix alone
		assertEquals("无法获取到位置信息", text(pool, R.id.address_tv));
		View first = row(list, 0);
		assertEquals("河西万达广场", text(first, R.id.origin_tv));
		assertEquals("商户：苏宁易购", text(first, R.id.merchant_tv));
		assertEquals("2030年06月01日", text(first, R.id.usertime_tv));
		assertEquals("49.0元", text(first, R.id.amount_tv));
		// The distance is matched as any four-digit number of metres from 6000 to 6999 rather than
		// an exact value.
		assertTrue(text(first, R.id.distance_me_tv).matches("距离6\\d{3}米"));
		assertEquals("仙林金鹰湖滨天地", text(row(list, 1), R.id.origin_tv));

		// the mall drawer re-centres the search on 仙林金鹰湖滨天地
		pool.findViewById(R.id.right_btn).performClick();
		// The right button shows a close label while the drawer is open and returns to its mall
		// label after a pick.
		assertEquals("关闭", text(pool, R.id.right_btn));
		ListView malls = pool.findViewById(R.id.drawer_content);
		waitFor(() -> malls.getAdapter() != null);
		// Position 2 of the mall list picks the mall whose name the address line then shows.
		malls.performItemClick(null, 2, 2);
		assertEquals("当前：仙林金鹰湖滨天地", text(pool, R.id.address_tv));
		assertEquals("商场", text(pool, R.id.right_btn));
		// Once the search is centred on the chosen mall, the first row is the order starting
		// there, at distance 0.
		waitFor(() -> list.getAdapter().getCount() == 2 && "距离0米".equals(text(row(list, 0), R.id.distance_me_tv)));
		assertEquals("仙林金鹰湖滨天地", text(row(list, 0), R.id.origin_tv));

		// grabbing goes through the order's detail screen; coming back reloads the pool
		row(list, 0).findViewById(R.id.grab_tv).performClick();
		// The grab button only starts the order's detail screen, passing the order id as a string
		// extra, here 304.
		Intent detail = shadowOf(pool).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("304", detail.getStringExtra("id"));
		OrderDetailActivity od = start(OrderDetailActivity.class, detail);
		waitFor(() -> od.findViewById(R.id.accept_btn).getVisibility() == View.VISIBLE);
		od.findViewById(R.id.accept_btn).performClick();
		confirm();
		// After the confirm dialog the server sets order 304 to status 5 with the logged-in
		// driver's id, which the test expects to be 1.
		waitFor(() -> "5".equals(field("orders", 304, "status")));
		assertEquals(1, record("orders", 304).getLong("driverId"));
		// Even a cancelled result reloads the pool, and the grabbed order is gone from it, leaving
		// one row.
		shadowOf(pool).receiveResult(detail, Activity.RESULT_CANCELED, null);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("河西万达广场", text(row(list, 0), R.id.origin_tv));
	}

	@Test
	public void ridePoolLoadsTheNextPageBelowAndRefreshesFromTheFirst() throws Exception {
		login(0);
		synchronized (server.data()) {
			// Ten copies of order 204 get ids 400 to 409 and latitudes 33.00 to 33.09, farther
			// from the fix than the two seeded orders and in rising order. Re-parsing each copy
			// from text gives it its own object, so the seeded record is left unchanged.
			for (int i = 0; i < 10; i++) {
				JSONObject far = new JSONObject(record("orders", 204).toString()).put("id", 400 + i)
						.put("quTitle", "远处" + i).put("quLat", 33 + i * 0.01);
				server.data().getJSONArray("orders").put(far);
			}
		}
		fix(32.0416, 118.7845);
		RidePoolActivity pool = start(RidePoolActivity.class, new Intent());
		ListView list = pool.findViewById(R.id.ride_lv);
		// A page holds ten rows: the two seeded orders and 远处0 to 远处7, so the last row is 远处7.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("远处7", text(row(list, 9), R.id.origin_tv));
		// Selecting the last row and idling lays the list out at its bottom, so the upward pull
		// below loads the next page.
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(pool.findViewById(R.id.mPullRefreshView), -300);
		// Page 2 adds 远处8 and 远处9 below the rows already shown, giving 12.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("河西万达广场", text(row(list, 0), R.id.origin_tv));
		assertEquals("远处9", text(row(list, 11), R.id.origin_tv));
		// Back at the top, a downward pull refreshes from page 1 and replaces the rows, returning
		// to ten.
		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(pool.findViewById(R.id.mPullRefreshView), 300);
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("远处7", text(row(list, 9), R.id.origin_tv));
	}

	@Test
	public void ridePoolPageFailedIsAskedAgainAndReturnFromDetailDropsOldRows() throws Exception {
		login(0);
		synchronized (server.data()) {
			for (int i = 0; i < 10; i++) {
				// Ten copies of order 204 with ids 400 to 409 make twelve orders in all: ten on
				// page 1 and two on page 2.
				server.data().getJSONArray("orders").put(new JSONObject(record("orders", 204).toString()).put("id", 400 + i));
			}
		}
		fix(32.0416, 118.7845);
		RidePoolActivity pool = start(RidePoolActivity.class, new Intent());
		ListView list = pool.findViewById(R.id.ride_lv);
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the pull for page 2 fails; the next pull asks for page 2 again
		offline(() -> pull(pool.findViewById(R.id.mPullRefreshView), -300));
		// The latest dialog closing marks the end of the failed request before the retry.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pull(pool.findViewById(R.id.mPullRefreshView), -300);
		// Reaching 12 shows the retry asked for page 2 again; page 3 would hold none of the twelve
		// orders.
		waitFor(() -> list.getAdapter().getCount() == 12);

		// back from an order's detail, the reload fails: the old rows are gone, none left to tap
		row(list, 0).findViewById(R.id.grab_tv).performClick();
		// The detail screen is not started here; its intent is taken only so a result can be
		// delivered for it.
		Intent detail = shadowOf(pool).getNextStartedActivity();
		offline(() -> shadowOf(pool).receiveResult(detail, Activity.RESULT_CANCELED, null));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// No children are left, so the old rows were cleared before the failed reload and none
		// remain to tap.
		waitFor(() -> list.getChildCount() == 0);
	}

	/** An order as the order screens hand it on: with its vice orders and their categories. */
	Order order(long id) throws Exception {
		// Re-parsing the record's text gives a separate object, so nothing built here is tied to
		// the live server record.
		JSONObject json = new JSONObject(record("orders", id).toString());
		Order order = (Order) CommonUtil.fromJsonToJava(json, Order.class);
		// fromJsonToJava leaves viceList empty, so each vice order and its category strings are
		// added here by hand.
		JSONArray vices = json.getJSONArray("viceList");
		for (int i = 0; i < vices.length(); i++) {
			ViceOrder vice = (ViceOrder) CommonUtil.fromJsonToJava(vices.getJSONObject(i), ViceOrder.class);
			JSONArray categories = vices.getJSONObject(i).getJSONArray("category");
			for (int k = 0; k < categories.length(); k++) {
				vice.getCategory().add(categories.getString(k));
			}
			order.getViceList().add(vice);
		}
		return order;
	}

	@Test
	public void freeRideIsPublishedOnlyWithDeadlineAndSpaceAndThenListed() throws Exception {
		login(0);
		// The order goes in as the Serializable order extra; the start and end titles shown come
		// from it.
		FreeRideAddActivity add = start(FreeRideAddActivity.class, new Intent().putExtra("order", order(305)));
		assertEquals("新街口德基广场", text(add, R.id.start_tv));
		assertEquals("南京大学仙林校区", text(add, R.id.end_tv));
		View submit = add.findViewById(R.id.submit_btn);
		// The submit checks run in a fixed order (deadline date, then hour, then space), and each
		// refusal shows a toast until all three are set.
		submit.performClick();
		assertEquals("请选择截止日期", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.date_tv).performClick();
		AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dateDialog.findViewById(R.id.date)).updateDate(2030, 5, 1);
		// DatePicker months count from zero, so month 5, day 1 shows as 2030/06/01.
		dateDialog.findViewById(R.id.comfirm_btn).performClick();
		assertEquals("2030/06/01", text(add, R.id.date_tv));
		submit.performClick();
		assertEquals("请选择截止时间", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.hour_tv).performClick();
		// Item 18 of the hour list gives 18:00, so list positions line up with hours.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(18);
		assertEquals("18:00", text(add, R.id.hour_tv));
		submit.performClick();
		assertEquals("请选择剩余空间", ShadowToast.getTextOfLatestToast());
		// Still three rides just before the valid submit, so the refused clicks posted nothing.
		assertEquals(3, server.data().getJSONArray("rides").length());
		add.findViewById(R.id.scale_tv).performClick();
		// Item 5 of the space list shows 60%.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("60%", text(add, R.id.scale_tv));
		submit.performClick();
		waitForToast("顺风车发布成功");
		assertTrue(add.isFinishing());
		// The new ride is record 4, after the three seeded ones. It holds order 305's id and end
		// title, the picked date, the hour as a bare number and the space without its percent
		// sign. The order itself is marked with rideFlag 1.
		JSONObject ride = record("rides", 4);
		assertEquals(305, ride.getLong("orderId"));
		assertEquals("2030/06/01", ride.getString("deadLine"));
		assertEquals("18", ride.getString("hour"));
		assertEquals("60", ride.getString("spaceScale"));
		assertEquals("服装", ride.getString("category"));
		assertEquals("南京大学仙林校区", ride.getString("endTitle"));
		assertEquals(32.0416, ride.getDouble("startLati"), 1e-4);
		assertEquals("1", field("orders", 305, "rideFlag"));

		FreeRideListActivity rides = start(FreeRideListActivity.class, new Intent());
		ListView list = rides.findViewById(R.id.sendListView);
		// The new pending ride is listed first, beside the seeded one.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		assertEquals("截止时间：2030/06/01 18:00", text(first, R.id.endtime_tv));
		assertEquals("新街口德基广场", text(first, R.id.start_tv));
		assertEquals("南京大学仙林校区", text(first, R.id.end_tv));
		assertEquals("60%", text(first, R.id.scale_tv));
		assertEquals("待接单", text(first, R.id.status_tv));
	}

	@Test
	public void freeRideTabsOpenTheDetailWhereTheRideIsCancelled() throws Exception {
		login(0);
		FreeRideListActivity rides = start(FreeRideListActivity.class, new Intent());
		ListView list = rides.findViewById(R.id.sendListView);
		// Each tab lists one seeded ride, told apart by the status text each wait checks for.
		waitFor(() -> list.getAdapter().getCount() == 1);
		rides.findViewById(R.id.left2_rb).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && "已接单".equals(text(row(list, 0), R.id.status_tv)));
		assertEquals("南京大学仙林校区", text(row(list, 0), R.id.end_tv));
		rides.findViewById(R.id.left3_rb).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && "已撤销".equals(text(row(list, 0), R.id.status_tv)));
		rides.findViewById(R.id.left1_rb).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && "待接单".equals(text(row(list, 0), R.id.status_tv)));
		// Clicking the pending row starts the detail screen; the same intent later starts it and
		// is used again to return a result to the list.
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(rides).getNextStartedActivity();
		assertEquals(FreeRideDetailActivity.class.getName(), next.getComponent().getClassName());

		FreeRideDetailActivity detail = start(FreeRideDetailActivity.class, next);
		ListView sends = detail.findViewById(R.id.mlistview);
		waitFor(() -> sends.getAdapter().getCount() == 1);
		assertEquals("2030/06/01 18:00", text(detail, R.id.endtime_tv));
		assertEquals("新街口德基广场", text(detail, R.id.start_tv));
		assertEquals("南京南站", text(detail, R.id.end_tv));
		assertEquals("待接单", text(detail, R.id.status_tv));
		assertEquals("60%", text(detail, R.id.scale_tv));
		// The progress bar follows the 60% space.
		assertEquals(60, ((ProgressBar) detail.findViewById(R.id.ProgressBar)).getProgress());
		assertEquals("河西万达广场", text(row(sends, 0), R.id.origin_tv));
		assertEquals("待接单", text(row(sends, 0), R.id.status_tv));
		sends.performItemClick(row(sends, 0), 0, 0);
		Intent send = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderSendDetailActivity.class.getName(), send.getComponent().getClassName());
		// The send row's click passes the OrderSend itself as the Serializable entity extra, id 4.
		assertEquals(4L, (long) ((OrderSend) send.getSerializableExtra("entity")).getId());

		// Cancelling asks for confirmation; the server then marks ride 1 with status 9 and the
		// detail screen finishes.
		detail.findViewById(R.id.cancel_btn).performClick();
		confirm();
		waitForToast("已撤销");
		assertTrue(detail.isFinishing());
		assertEquals("9", field("rides", 1, "status"));
		// Returning to the list reloads the pending tab, which is now empty, so the empty view
		// shows.
		shadowOf(rides).receiveResult(next, Activity.RESULT_CANCELED, null);
		waitFor(() -> rides.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void freeRidePageFailedIsAskedAgainAndReturnFromDetailDropsOldRows() throws Exception {
		synchronized (server.data()) {
			// Eleven copies of ride 1 with ids 10 to 20 make twelve pending rides: ten on page 1
			// and two on page 2. They are added before login, under the data lock.
			for (int i = 10; i < 21; i++) {
				server.data().getJSONArray("rides").put(new JSONObject(record("rides", 1).toString()).put("id", i));
			}
		}
		login(0);
		FreeRideListActivity rides = start(FreeRideListActivity.class, new Intent());
		ListView list = rides.findViewById(R.id.sendListView);
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the pull for page 2 fails; the next pull asks for page 2 again
		offline(() -> pull(rides.findViewById(R.id.mPullRefreshView), -300));
		// Here the failure shows as a toast starting with the network error text, not as the
		// dialog the pool test waits on.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
		pull(rides.findViewById(R.id.mPullRefreshView), -300);
		waitFor(() -> list.getAdapter().getCount() == 12);

		// back from a ride's detail, the reload fails: the old rows are gone, none left to tap
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(rides).getNextStartedActivity();
		// Clearing toasts makes the wait below see only a toast raised by the failed reload.
		ShadowToast.reset();
		offline(() -> shadowOf(rides).receiveResult(next, Activity.RESULT_CANCELED, null));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// No children are left, so the old rows went before the reload failed.
		waitFor(() -> list.getChildCount() == 0);
	}

	/** A field of a live server record, as text ("" when absent). */
	String field(String table, long id, String key) {
		try {
			// A missing record gives an empty string, and optString also gives an empty string for
			// a missing key, so callers always compare text. Checked exceptions are wrapped so the
			// method can run inside waitFor lambdas.
			return record(table, id) == null ? "" : record(table, id).optString(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
