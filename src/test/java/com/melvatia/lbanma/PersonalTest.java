/*
 * Tests the personal tab of MainActivity (flag "3") and the screens it leads to: avatar upload,
 * driver verification, car info, common cities and my merchants. External storage is mounted
 * before each test so camera output can be written. The test plays the camera and gallery itself:
 * takePhoto writes a PNG to the requested file and returns RESULT_OK, and a gallery pick is
 * answered through a RoboCursor registered on the content resolver. Server failures are produced
 * with offline(), by pointing the "lbanma.server" system property at an unreachable address, or at
 * a second StubServer.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.WelcomActivity;
import com.melvatia.lbanma.activity.common.DragImageActivity;
import com.melvatia.lbanma.activity.common.SettingActivity;
import com.melvatia.lbanma.activity.order.MerchantInfoActivity;
import com.melvatia.lbanma.activity.user.CarInfoActivity;
import com.melvatia.lbanma.activity.user.CommonCityActivity;
import com.melvatia.lbanma.activity.user.MyMerchantActivity;
import com.melvatia.lbanma.utils.SharePreferenceUtil;
import com.melvatia.lbanma.activity.user.CompleteActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.StubServer;

public class PersonalTest extends AppTestCase {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** MainActivity on its 4th tab (TabPersonalFragment). */
	private MainActivity personalTab() {
		return start(MainActivity.class, new Intent().putExtra("flag", "3"));
	}

	/** Plays the camera: writes a picture where the app asked for it and hands back RESULT_OK. */
	private void takePhoto(Activity a) throws Exception {
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The capture target's parent directory may not exist yet, and FileOutputStream cannot
		// create it.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// No data intent is returned because the picture is already in the requested file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private void pickInGrid(int position) {
		GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridview);
		// The position also serves as the row id, and no row view is passed.
		grid.performItemClick(null, position, position);
	}

	@Test
	public void profileRefreshesBalanceAndUploadsAvatar() throws Exception {
		login(0);
		synchronized (server.data()) {
			// The balance is changed after login, so 300.00 can only appear if the tab refreshes
			// it from the server.
			driver(0).put("balance", "300.00");
		}
		MainActivity main = personalTab();
		assertEquals("张伟", text(main, R.id.my_name_tv));
		assertEquals("13800000001", text(main, R.id.my_phone_tv));
		assertEquals("认证通过", text(main, R.id.my_auth_tv));
		waitFor(() -> text(main, R.id.my_balance_tv).equals("300.00元"));

		main.findViewById(R.id.my_img_iv).performClick();
		// The dialog's positive button leads to the camera intent that takePhoto answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		takePhoto(main);
		waitForToast("头像保存成功");
		String img = record("drivers", 1).getString("img");
		// The stored avatar address lies under /cdn/driver/1/ and names a non-empty file on the
		// server.
		assertTrue(img, img.startsWith(server.url() + "/cdn/driver/1/"));
		assertTrue(server.file(img.substring((server.url() + "/cdn/").length())).length > 0);

		main.findViewById(R.id.my_set_btn).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.my_call_btn).performClick();
		confirm();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void failedAvatarUploadIsNotSaved() throws Exception {
		login(0);
		MainActivity main = personalTab();
		String img = record("drivers", 1).getString("img");
		main.findViewById(R.id.my_img_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		takePhoto(main);
		// the upload token is on its way; the upload after it finds no network
		System.setProperty("lbanma.server", "http://127.0.0.1:1");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the failed upload, the driver record keeps its old image.
		assertEquals(img, record("drivers", 1).getString("img"));
	}

	@Test
	public void unverifiedDriverIsPromptedAndVerifies() throws Exception {
		login(1);
		MainActivity main = personalTab();
		assertEquals("尚未认证", text(main, R.id.my_auth_tv));
		// The verification prompt is held while the blocked buttons are tried, then accepted to
		// reach the form.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.my_car_btn).performClick();
		waitForToast("您还没有提交车辆认证，不能查看车辆信息");
		main.findViewById(R.id.my_withdrawal_btn).performClick();
		waitForToast("您还没完成实名认证，不能提现");

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent toComplete = shadowOf(main).getNextStartedActivity();
		assertEquals(CompleteActivity.class.getName(), toComplete.getComponent().getClassName());
		CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, toComplete).setup().get();
		((TextView) complete.findViewById(R.id.name_et)).setText("李强");
		((TextView) complete.findViewById(R.id.driverage_et)).setText("5");
		((TextView) complete.findViewById(R.id.vehicle_num_et)).setText("A54321");
		((TextView) complete.findViewById(R.id.vehicle_long_et)).setText("4.2");
		((TextView) complete.findViewById(R.id.vehicle_weight_et)).setText("1.5");
		((TextView) complete.findViewById(R.id.vehicle_phone_et)).setText("13800000002");
		complete.findViewById(R.id.city_addr_btn).performClick();
		// Grid position 0 of the plate-prefix dialog is 京.
		pickInGrid(0);
		assertEquals("京", text(complete, R.id.city_addr_tv));
		complete.findViewById(R.id.vehicle_type_btn).performClick();
		// The test waits until the vehicle-type grid dialog exists and is showing before picking.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridview) != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		pickInGrid(1);
		assertEquals("平板货车", text(complete, R.id.vehicle_type_tv));

		// The right button moves to the form's second page.
		complete.findViewById(R.id.right_btn).performClick();
		assertEquals(View.VISIBLE, complete.findViewById(R.id.complete_next_ll).getVisibility());
		assertEquals(View.GONE, complete.findViewById(R.id.complete_ll).getVisibility());
		// Each of the three photo buttons is filled from the camera.
		for (int button : new int[] { R.id.sel_driver_btn, R.id.sel_drivering_btn, R.id.sel_chetou_btn }) {
			complete.findViewById(button).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.camera_camera).performClick();
			takePhoto(complete);
		}
		// the driver photo again, from the gallery: its row holds the path in the "_data" column
		complete.findViewById(R.id.sel_driver_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.camera_phone).performClick();
		Intent pick = shadowOf(complete).getNextStartedActivity();
		File picked = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://gallery/images/1");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("_id", "_display_name", "_data"));
		row.setResults(new Object[][] { { 1, picked.getName(), picked.getPath() } });
		// The app resolves the picked picture through this cursor.
		shadowOf(complete.getContentResolver()).setCursor(uri, row);
		shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The chooser dialog closes once the pick returns.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// no upload token (no server answers): the wait dialog closes
		offline(() -> complete.findViewById(R.id.complete_btn).performClick());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// uploads refused (a token this server did not issue): nothing is submitted
		StubServer other = StubServer.start(0, null);
		// The property is restored right after the click, so later requests go back to the main
		// server.
		System.setProperty("lbanma.server", other.url());
		complete.findViewById(R.id.complete_btn).performClick();
		System.setProperty("lbanma.server", server.url());
		waitForToast("图片上传失败，请重试");
		other.stop();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The driver's status stays "1" after both failed submits and becomes "2" after the
		// successful one.
		assertEquals("1", record("drivers", 2).getString("status"));
		complete.findViewById(R.id.complete_btn).performClick();
		waitFor(complete::isFinishing);

		JSONObject d = record("drivers", 2);
		assertEquals("2", d.getString("status"));
		assertEquals("李强", d.getString("name"));
		JSONObject vehicle = d.getJSONArray("vehicleList").getJSONObject(0);
		// The stored plate joins the picked prefix 京 and the typed A54321.
		assertEquals("京A54321", vehicle.getString("num"));
		assertEquals("平板货车", vehicle.getString("type"));
		assertEquals("4.2", vehicle.getString("carLong"));
		String prefix = server.url() + "/cdn/";
		// All three photo addresses lie under driver/2/ and name files the server holds.
		for (String url : new String[] { d.getString("driverImg"), vehicle.getString("drivingLicence"), vehicle.getString("img") }) {
			assertTrue(url, url.startsWith(prefix + "driver/2/"));
			assertNotNull(url, server.file(url.substring(prefix.length())));
		}
		shadowOf(main).receiveResult(toComplete, Activity.RESULT_CANCELED, null);
		// Back on the personal tab, the status reads 等待审核 once the result arrives.
		assertEquals("等待审核", text(main, R.id.my_auth_tv));
	}

	@Test
	public void completeFormChecksFieldsInOrderAndPagesBack() throws Exception {
		login(1);
		CompleteActivity complete = start(CompleteActivity.class, new Intent());
		// Each step names a field, the value to type and the toast expected. Values accumulate, so
		// each submit stops at the next check in order: an empty name skips typing, "type" picks a
		// vehicle type, driving age 101 is refused and 100 accepted, and a length of 4.2米 is
		// refused as not numeric.
		String[][] steps = { { "", "", "姓名不能为空" }, { "name_et", "李强", "车牌号不能为空" },
				{ "vehicle_num_et", "A54321", "驾龄不能为空,且在0-100之间" }, { "driverage_et", "101", "驾龄不能为空,且在0-100之间" },
				{ "driverage_et", "100", "车型不能为空" }, { "type", "", "车长不能为空，且为数字。例：4.2" },
				{ "vehicle_long_et", "4.2米", "车长不能为空，且为数字。例：4.2" }, { "vehicle_long_et", "4.2", "载重不能为空，且为数字。例：4.2" },
				{ "vehicle_weight_et", "2", "请选择图片上传" } };
		for (String[] step : steps) {
			if (step[0].equals("type")) {
				complete.findViewById(R.id.vehicle_type_btn).performClick();
				waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
				pickInGrid(0);
			} else if (!step[0].isEmpty()) {
				// The field name is looked up as a view id in the app's resources.
				int id = complete.getResources().getIdentifier(step[0], "id", complete.getPackageName());
				((TextView) complete.findViewById(id)).setText(step[1]);
			}
			complete.findViewById(R.id.complete_btn).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		complete.findViewById(R.id.right_btn).performClick();
		// On the second page, back returns to the first page without finishing; only a second back
		// finishes the screen.
		complete.findViewById(R.id.back_btn).performClick();
		assertEquals(View.VISIBLE, complete.findViewById(R.id.complete_ll).getVisibility());
		assertEquals(View.GONE, complete.findViewById(R.id.complete_next_ll).getVisibility());
		assertFalse(complete.isFinishing());
		complete.findViewById(R.id.back_btn).performClick();
		assertTrue(complete.isFinishing());
	}

	@Test
	public void carInfoShowsVehicleAndPhotos() throws Exception {
		// Saved credentials with the first-run flag off let WelcomActivity log in by itself, in
		// place of login().
		SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "DATA_YIXING");
		sp.setIsSave(true);
		sp.setIsFirst(false);
		sp.setLoginName("13800000001");
		sp.setPassword("123456");
		waitForStarted(start(WelcomActivity.class, new Intent()));
		MainActivity main = personalTab();
		main.findViewById(R.id.my_car_btn).performClick();
		Intent toCar = shadowOf(main).getNextStartedActivity();
		CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class, toCar).setup().get();
		assertEquals("苏A12345", text(car, R.id.vehicle_num_tv));
		assertEquals("厢式货车", text(car, R.id.vehicle_type_tv));
		assertEquals("4.2米", text(car, R.id.vehicle_long_tv));
		assertEquals("2吨", text(car, R.id.vehicle_weight_tv));
		assertEquals("13800000001", text(car, R.id.vehicle_phone_tv));
		String seedImg = server.url() + "/cdn/seed/a.png";
		int[] photos = { R.id.driving_licence_tv, R.id.vehicle_driving_licence_tv, R.id.vehicle_chetou_iv };
		String[] titles = { "驾驶证", "行驶证", "车头照" };
		for (int i = 0; i < 3; i++) {
			car.findViewById(photos[i]).performClick();
			Intent drag = shadowOf(car).getNextStartedActivity();
			assertEquals(DragImageActivity.class.getName(), drag.getComponent().getClassName());
			assertEquals(titles[i], drag.getStringExtra("title"));
			assertEquals(seedImg, drag.getStringExtra("imageUrl"));
		}
		car.findViewById(R.id.right_btn).performClick();
		confirm();
		// After confirmation, the right button on car info opens the verification form again.
		assertEquals(CompleteActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commonCitiesAddRemoveAndSave() throws Exception {
		login(0);
		MainActivity main = personalTab();
		main.findViewById(R.id.my_city_btn).performClick();
		CommonCityActivity city = Robolectric.buildActivity(CommonCityActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		GridView grid = city.findViewById(R.id.citys_gv);
		// The seeded driver has two common cities.
		assertEquals(2, grid.getCount());
		city.findViewById(R.id.add_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		pickInGrid(0); // 南京市, already there
		waitForToast("您已添加该区域");
		for (int position : new int[] { 1, 2, 3, 5 }) { // 无锡市 徐州市 常州市 南通市
			city.findViewById(R.id.add_btn).performClick();
			pickInGrid(position);
		}
		// Two seeded cities plus four added give six, the maximum.
		assertEquals(6, grid.getCount());
		city.findViewById(R.id.add_btn).performClick();
		waitForToast("活动区域最大不能超过6个");
		// Idling lays out the grid so that getChildAt finds the row views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		grid.getChildAt(1).findViewById(R.id.delete_btn).performClick(); // 苏州市
		assertEquals(5, grid.getCount());
		city.findViewById(R.id.finish_tv).performClick();
		waitForToast("常驻城市已保存");
		// The saved list keeps the remaining cities in grid order, joined by commas, both on the
		// server and in the cached driver.
		assertEquals("南京市,无锡市,徐州市,常州市,南通市", record("drivers", 1).getString("citys"));
		assertEquals("南京市,无锡市,徐州市,常州市,南通市", BaseApplication.getDriver().getCitys());
		assertTrue(city.isFinishing());
	}

	@Test
	public void noSavedCitiesShowAnEmptyGrid() throws Exception {
		// An empty city string gives a grid with no cells.
		login(1).setCitys("");
		CommonCityActivity city = start(CommonCityActivity.class, new Intent());
		assertEquals(0, ((GridView) city.findViewById(R.id.citys_gv)).getCount());
	}

	@Test
	public void myMerchantsOpenMerchantInfo() throws Exception {
		login(0);
		MainActivity main = personalTab();
		main.findViewById(R.id.my_merchants_btn).performClick();
		MyMerchantActivity merchants = Robolectric.buildActivity(MyMerchantActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = merchants.findViewById(R.id.list_lv);
		// The driver has three merchants; row 1 is 苏宁易购, merchant 2.
		waitFor(() -> list.getCount() == 3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("苏宁易购", ((TextView) list.getChildAt(1).findViewById(R.id.brand_tv)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent info = shadowOf(merchants).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(2L, info.getLongExtra("id", 0));
	}
}
