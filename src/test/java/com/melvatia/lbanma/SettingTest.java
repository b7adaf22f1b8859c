/*
 * Checks the settings screen: the version label, the change-password flow, logging out, the
 * draggable image viewer and the web page screen, against the stub server's driver record.
 * savedLogin sets the saved-login flag in the "DATA_YIXING" preferences before an action, so saved
 * can show that the flow cleared it.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatia.lbanma.activity.common.DragImageActivity;
import com.melvatia.lbanma.activity.common.SettingActivity;
import com.melvatia.lbanma.activity.common.WebViewActivity;
import com.melvatia.lbanma.activity.user.ChangePassActivity;
import com.melvatia.lbanma.activity.user.LoginActivity;
import com.melvatia.lbanma.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestCase {

	private void savedLogin(SettingActivity setting) {
		new SharePreferenceUtil(setting, "DATA_YIXING").setIsSave(true);
	}

	private boolean saved(SettingActivity setting) {
		return new SharePreferenceUtil(setting, "DATA_YIXING").getisSave();
	}

	/**
	 * Fills the current, new and confirmation passwords and submits in one step; each call
	 * replaces all three fields.
	 */
	private static void pass(ChangePassActivity c, String current, String next, String confirm) {
		((EditText) c.findViewById(R.id.currentpass_et)).setText(current);
		((EditText) c.findViewById(R.id.newpass_et)).setText(next);
		((EditText) c.findViewById(R.id.newpass_confirm_et)).setText(confirm);
		c.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void versionAndChangePassword() throws Exception {
		login(0);
		SettingActivity setting = start(SettingActivity.class, new Intent());
		savedLogin(setting);
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.versionname_tv)).getText().toString());
		setting.findViewById(R.id.changepass_ll).performClick();
		ChangePassActivity change = start(ChangePassActivity.class, shadowOf(setting).getNextStartedActivity());
		// The mismatch and same-as-old checks happen before any request, so their toasts are
		// already the latest without waiting.
		pass(change, "123456", "abcdef", "abcdeg");
		assertEquals("新密码两次输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		pass(change, "123456", "123456", "123456");
		assertEquals("新旧密码一样，请输入新密码！", ShadowToast.getTextOfLatestToast());
		// A wrong current password is caught only by the server, so the test waits for its toast;
		// the stored password stays 123456.
		pass(change, "654321", "abcdef", "abcdef");
		waitForToast("当前密码输入错误，请重新输入！");
		assertEquals("123456", record("drivers", 1).getString("password"));
		// On success the stored password changes and login opens. The setting screen finishes
		// along with this one, and the saved login is cleared.
		pass(change, "123456", "abcdef", "abcdef");
		waitForToast("修改成功，请重新登录！");
		assertEquals("abcdef", record("drivers", 1).getString("password"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing() && change.isFinishing());
		assertFalse(saved(setting));
	}

	@Test
	public void logOut() throws Exception {
		login(0);
		SettingActivity setting = start(SettingActivity.class, new Intent());
		savedLogin(setting);
		setting.findViewById(R.id.exit_app_tv).performClick();
		// Exiting asks first. Confirming clears the logged-in driver and the saved login, then
		// returns to login.
		confirm();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertNull(BaseApplication.getDriver());
		assertFalse(saved(setting));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void imageViewerAndWebPage() throws Exception {
		// The stub server serves a 16-pixel-wide picture; waiting for that width proves the
		// downloaded bitmap is the one shown.
		String url = server.url() + "/cdn/seed/a.png";
		DragImageActivity drag = start(DragImageActivity.class,
				new Intent().putExtra("title", "营业执照").putExtra("imageUrl", url));
		assertEquals("营业执照", ((TextView) drag.findViewById(R.id.title)).getText().toString());
		ImageView iv = drag.findViewById(R.id.iv_image);
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 16);
		long t = SystemClock.uptimeMillis();
		// A drag from (10,10) to (40,30) moves the picture 30 right and 20 down, read back from
		// the image matrix's translation.
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 30, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 30, 0));
		float[] m = new float[9];
		iv.getImageMatrix().getValues(m);
		assertEquals(30f, m[Matrix.MTRANS_X], 0.01);
		assertEquals(20f, m[Matrix.MTRANS_Y], 0.01);

		WebViewActivity web = start(WebViewActivity.class,
				new Intent().putExtra("title", "活动").putExtra("url", server.url() + "/cdn/x.html"));
		assertEquals("活动", ((TextView) web.findViewById(R.id.title)).getText().toString());
		// The web screen loads exactly the url extra it was given.
		assertEquals(server.url() + "/cdn/x.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
