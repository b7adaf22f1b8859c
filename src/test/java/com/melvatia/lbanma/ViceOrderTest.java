/*
 * Covers finishing one vice order, from the order detail's vice list to the submit screen. There
 * the driver adds up to three photos from the gallery or camera, waits for a location fix and
 * submits. The photos are uploaded to the stub server first; then the vice record is marked with
 * status "1", the fix's latitude and the photo URLs. A missing fix, a failed token request or a
 * refused upload leaves it at "0" and closes the progress dialog. fix must run before a screen
 * starts locating, and gallery and camera answer the pickers the screen starts with prepared
 * files.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.activity.order.ViceOrderSubmitActivity;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.StubServer;

/** Job 14: a vice order delivered, from the order detail. */
public class ViceOrderTest extends AppTestCase {

	@Test
	public void fixAndPhotosUploadedThenViceFinishedAndOrderCanFinish() throws Exception {
		// fix also logs in, so the detail opens as driver 0 with a location ready.
		fix();
		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("id", "206"));
		// Order 206 lists two vice orders; the second, 孙女士's, has status "0" until submitted.
		waitFor(() -> ((ListView) detail.findViewById(R.id.vice_lv)).getChildCount() == 2);
		((ListView) detail.findViewById(R.id.vice_lv)).getChildAt(1).findViewById(R.id.finish_btn).performClick();
		Intent toSubmit = shadowOf(detail).getNextStartedActivity();
		ViceOrderSubmitActivity submit = start(ViceOrderSubmitActivity.class, toSubmit);
		assertEquals("孙女士", text(submit, R.id.recive_name_tv));
		// The address label reads 正在定位... until the fix is resolved, so waiting past it means a
		// location is held.
		waitFor(() -> !"正在定位...".equals(text(submit, R.id.address_tv)));

		gallery(submit);
		camera(submit);
		assertEquals(2, ((LinearLayout) submit.findViewById(R.id.ll_imgs)).getChildCount());
		submit.findViewById(R.id.submit_btn).performClick();
		waitForToast("提交成功");
		assertTrue(submit.isFinishing());
		// The record now has status "1" and the latitude of the fix.
		JSONObject vice = vice2062();
		assertEquals("1", vice.getString("status"));
		assertEquals("32.0416", vice.getString("poiLati"));
		String[] imgs = vice.getString("imgs").split(",");
		assertEquals(2, imgs.length);
		for (String img : imgs) {
			// Each URL points under the driver's folder on the stub server. Cutting the /cdn/
			// prefix gives the path under which the server stored the file.
			assertTrue(img, img.startsWith(server.url() + "/cdn/driver/1/"));
			assertNotNull(server.file(img.substring((server.url() + "/cdn/").length())));
		}

		// Handing the result back makes the detail reload, and the order's end button then shows.
		shadowOf(detail).receiveResult(toSubmit, Activity.RESULT_CANCELED, null);
		waitFor(() -> detail.findViewById(R.id.end_btn).getVisibility() == View.VISIBLE);
	}

	@Test
	public void photosLimitedToThreeAndRequiredAndNoFixRefused() throws Exception {
		login(0);
		// Starting the screen directly, with the vice record as its entity, skips the detail. No
		// fix is set, so no location will be found.
		ViceOrderSubmitActivity submit = start(ViceOrderSubmitActivity.class, new Intent().putExtra("entity",
				(ViceOrder) CommonUtil.fromJsonToJava(vice2062(), ViceOrder.class)));
		// With no photo, the screen refuses the submit and shows a toast.
		submit.findViewById(R.id.submit_btn).performClick();
		waitForToast("请选择添加现场照片");
		LinearLayout imgs = submit.findViewById(R.id.ll_imgs);
		// The fourth pick is refused: three thumbnails remain and a toast explains the limit.
		for (int i = 0; i < 4; i++) {
			gallery(submit);
		}
		assertEquals(3, imgs.getChildCount());
		waitForToast("最多上传三张图片，可点击删除已选择的图片！");
		// Clicking a thumbnail deletes it, which frees a slot for the next pick.
		imgs.getChildAt(0).performClick();
		gallery(submit);
		assertEquals(3, imgs.getChildCount());

		// no location fix: the photos go up but the vice order is not finished
		submit.findViewById(R.id.submit_btn).performClick();
		waitForToast("没有获取到位置信息，请确认开启定位功能");
		assertEquals("0", vice2062().getString("status"));
	}

	@Test
	public void failedStepsCloseTheProgressAndLocatingResumesAfterThePicker() throws Exception {
		login(0);
		// Built with a controller so the test can pause and restart the screen, as an opened
		// picker would.
		ActivityController<ViceOrderSubmitActivity> screen = Robolectric.buildActivity(ViceOrderSubmitActivity.class,
				new Intent().putExtra("entity", (ViceOrder) CommonUtil.fromJsonToJava(vice2062(), ViceOrder.class))).setup();
		ViceOrderSubmitActivity submit = screen.get();
		View send = submit.findViewById(R.id.submit_btn);
		gallery(submit);
		send.performClick();
		waitForToast("没有获取到位置信息，请确认开启定位功能");
		// The progress dialog is closed again after the missing-fix refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the token request fails
		offline(() -> send.performClick());
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the picker covered the screen; the first fix comes while it is away
		screen.pause().stop();
		// The fix becomes available while the screen is stopped; locating must pick it up on
		// restart for the label to change.
		fix();
		screen.restart().resume();
		waitFor(() -> !"正在定位...".equals(text(submit, R.id.address_tv)));

		// an upload refused (a token the upload server did not issue) finishes nothing
		StubServer other = StubServer.start(0, null);
		// For this click alone, the upload token comes from a second stub server. The property is
		// set back at once, so the later retry uses the main server.
		System.setProperty("lbanma.server", other.url());
		send.performClick();
		System.setProperty("lbanma.server", server.url());
		waitForToast("图片上传失败，请重新提交");
		other.stop();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed upload leaves the vice order at "0", and a plain retry then succeeds.
		assertEquals("0", vice2062().getString("status"));
		send.performClick();
		waitForToast("提交成功");
		assertEquals("1", vice2062().getString("status"));
	}

	private JSONObject vice2062() throws Exception {
		// The second vice order of order 206, read live from the stub data.
		return record("orders", 206).getJSONArray("viceList").getJSONObject(1);
	}

	/** A GPS fix the location client reads, with the driver logged in. */
	private void fix() throws Exception {
		login(0);
		// Fine location is granted before the shadow LocationManager's last known GPS position is
		// set.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(32.0416);
		loc.setLongitude(118.7845);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	/** 相册: a picture picked in the gallery, read back through the content resolver as the screen does. */
	private void gallery(ViceOrderSubmitActivity submit) throws Exception {
		submit.findViewById(R.id.add_img_btn).performClick();
		// The add-image dialog's neutral button is the gallery; it must start an ACTION_PICK
		// intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent pick = shadowOf(submit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = File.createTempFile("pick", ".jpg");
		picture(file);
		// The gallery answers with a content URI. The cursor registered for it maps that URI to
		// the temp file through its _data column, which is how the screen finds the file.
		Uri uri = Uri.parse("content://gallery/images/" + file.getName());
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_id", "_display_name", "_data"));
		// One row, so the screen's query sees exactly one picked image.
		cursor.setResults(new Object[][] { { 1, file.getName(), file.getPath() } });
		shadowOf(submit.getContentResolver()).setCursor(uri, cursor);
		shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** 拍照: the camera writes its picture to the file the screen named. */
	private void camera(ViceOrderSubmitActivity submit) throws Exception {
		// With external storage reported mounted, the positive button (the camera) starts a
		// capture that names its output file in EXTRA_OUTPUT.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		submit.findViewById(R.id.add_img_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent take = shadowOf(submit).getNextStartedActivity();
		// The test writes the picture to that file itself, then returns RESULT_OK with no data,
		// since the screen reads the file it named.
		picture(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(submit).receiveResult(take, Activity.RESULT_OK, null);
	}

	private static void picture(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 800x600 bitmap compressed to JPEG at quality 90 gives a real image file for the
			// screen to use.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
