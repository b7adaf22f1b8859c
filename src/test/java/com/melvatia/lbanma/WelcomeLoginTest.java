/*
 * Tests the welcome screen's choice of next screen and the login screen's checks. With a saved
 * login, welcome logs in against the stub server. It opens the guide on first run and the main
 * screen otherwise, or the login screen when the server refuses or returns no vehicle list.
 * Without a saved login, it waits two seconds and opens login. A "flag" extra is passed on along
 * the chain. Saved credentials live in the "DATA_YIXING" preferences, which prefs and saveLogin
 * read and write.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.UserGuideActivity;
import com.melvatia.lbanma.activity.WelcomActivity;
import com.melvatia.lbanma.activity.user.FindPasswordActivity;
import com.melvatia.lbanma.activity.user.LoginActivity;
import com.melvatia.lbanma.activity.user.RegisterFirstActivity;
import com.melvatia.lbanma.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WelcomeLoginTest extends AppTestCase {

	private SharePreferenceUtil prefs() {
		return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "DATA_YIXING");
	}

	/**
	 * Stores driver 0's mobile with the given password and marks the login as saved, the flag
	 * welcome checks.
	 */
	private void saveLogin(String password) {
		SharePreferenceUtil sp = prefs();
		sp.setIsSave(true);
		sp.setLoginName("13800000001");
		sp.setPassword(password);
	}

	@Test
	public void savedLoginOpensMain() throws Exception {
		saveLogin("123456");
		// Clearing the first-run flag makes welcome skip the guide.
		prefs().setIsFirst(false);
		WelcomActivity welcome = start(WelcomActivity.class, new Intent());
		// The driver held by BaseApplication, with its name and vehicle number, comes from the
		// server's answer.
		Intent next = waitForStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张伟", BaseApplication.getDriver().getName());
		assertEquals("苏A12345", BaseApplication.getDriver().getVehicleNum());
	}

	@Test
	public void savedLoginOnFirstRunOpensGuide() throws Exception {
		saveLogin("123456");
		// This test does not set isFirst, and welcome opens the guide, passing the flag on
		// unchanged.
		Intent next = waitForStarted(start(WelcomActivity.class, new Intent().putExtra("flag", "1")));
		assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("flag"));
	}

	@Test
	public void refusedSavedLoginToastsAndOpensLogin() throws Exception {
		// The server refuses the wrong saved password; welcome toasts the error, opens login and
		// finishes.
		saveLogin("654321");
		WelcomActivity welcome = start(WelcomActivity.class, new Intent());
		Intent next = waitForStarted(welcome);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void savedLoginAnsweredWithoutVehicleListOpensLogin() throws Exception {
		saveLogin("123456");
		synchronized (server.data()) {
			// The server still accepts the login but answers with a null vehicle list, which sends
			// welcome to login with the flag.
			driver(0).put("vehicleList", JSONObject.NULL);
		}
		WelcomActivity welcome = start(WelcomActivity.class, new Intent().putExtra("flag", "1"));
		Intent next = waitForStarted(welcome);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("flag"));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void noSavedLoginOpensLoginAfterTwoSecondsPassingFlag() {
		WelcomActivity welcome = start(WelcomActivity.class, new Intent().putExtra("flag", "1"));
		// At 1900 ms nothing has started; the last 100 ms reach the two-second delay, and login
		// opens.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1900));
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the flag goes on to the login screen, and from it to the main screen
		prefs().setIsFirst(false);
		LoginActivity login = start(LoginActivity.class, next);
		type(login, "13800000001", "123456");
		next = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("flag"));
	}

	private void type(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.loginname_et)).setText(mobile);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void loginChecksInputThenSavesAndOpensMain() throws Exception {
		prefs().setIsFirst(false);
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Ten digits fail the phone check and a five-character password fails the length check;
		// both toasts are already latest without waiting.
		type(login, "1380000001", "123456");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(login, "13800000001", "12345");
		assertEquals("密码不能为空，且长度大于5", ShadowToast.getTextOfLatestToast());
		// After pending main-thread work runs, the server still has no sessions, so neither bad
		// entry reached it.
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (server.data()) {
			assertEquals(null, server.data().optJSONObject("sessions"));
		}
		type(login, "13800000001", "654321");
		waitForToast("用户名或密码错误");
		type(login, "13800000001", "123456");
		Intent next = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// With no flag on the login intent, main gets "0".
		assertEquals("0", next.getStringExtra("flag"));
		assertEquals("101", BaseApplication.getDriver().getUserId());
		SharePreferenceUtil sp = prefs();
		// A successful login saves the mobile and password and sets the saved flag.
		assertTrue(sp.getisSave());
		assertEquals("13800000001", sp.getLoginName());
		assertEquals("123456", sp.getPassword());
	}

	@Test
	public void loginLinksAndBackTwiceExits() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.register_tv).performClick();
		assertEquals(RegisterFirstActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.forgot_pwd_tv).performClick();
		assertEquals(FindPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A second activity is open so the exit can be seen to finish it too.
		WelcomActivity other = start(WelcomActivity.class, new Intent());
		back(login);
		// The first back only warns; the second closes login and the other activity.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		back(login);
		assertTrue(login.isFinishing() && other.isFinishing());
	}

	static void back(android.app.Activity activity) {
		// Sends a full key press, down then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
