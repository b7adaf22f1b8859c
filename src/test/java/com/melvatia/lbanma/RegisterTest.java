/*
 * Drives the sign-up and password-reset screens under Robolectric against the test server, then
 * reads the SMS codes it keeps under checkCodes and the accounts under drivers to check what each
 * flow stored. The screen tests type into fields by view id and click buttons. They check the
 * latest toast at once for rejections made on the screen, or wait for one when a server reply is
 * involved. The two-step flow passes the picture captcha first, then the SMS page, whose resend
 * countdown is advanced on the main looper clock. The last test posts forms straight to the API to
 * show the server refuses register and reset without the code it sent.
 */
package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melvatia.lbanma.activity.user.FindPasswordActivity;
import com.melvatia.lbanma.activity.user.LoginActivity;
import com.melvatia.lbanma.activity.user.RegisterActivity;
import com.melvatia.lbanma.activity.user.RegisterFirstActivity;
import com.melvatia.lbanma.activity.user.RegisterSecondActivity;
import com.melvatia.lbanma.utils.Code;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class RegisterTest extends AppTestCase {

	/**
	 * Replaces the field's whole text; the cast fails if the id does not name an EditText in this
	 * activity's layout.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The SMS code the server sent last to this phone. */
	private String sms(String phone) throws Exception {
		// Reads while holding the data object's monitor, the lock taken elsewhere around edits of
		// server data, so the read does not interleave with them. getString throws when no code
		// was recorded for the phone, and that fails the calling test.
		synchronized (server.data()) {
			return server.data().getJSONObject("checkCodes").getString(phone);
		}
	}

	/**
	 * Scans the drivers array in order and returns the first record whose mobile equals the
	 * argument, or null when none does; the direct-API test relies on that null to show no account
	 * was made.
	 */
	private JSONObject driverByMobile(String mobile) throws Exception {
		synchronized (server.data()) {
			for (int i = 0; i < server.data().getJSONArray("drivers").length(); i++) {
				if (driver(i).getString("mobile").equals(mobile)) {
					return driver(i);
				}
			}
		}
		return null;
	}

	@Test
	public void twoStepRegistration() throws Exception {
		// The title check confirms the first step opened before any input is typed.
		RegisterFirstActivity first = start(RegisterFirstActivity.class, new Intent());
		assertEquals("用户注册", text(first, R.id.title));
		// Ten digits, one short of the eleven in the valid number below, so the toast names the
		// mobile rather than the still-empty captcha.
		type(first, R.id.mobile_et, "1390000001");
		first.findViewById(R.id.register_next_btn).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(first, R.id.mobile_et, "13900000001");
		// the user reads the captcha from its picture; tapping the picture draws a new one
		String old = Code.getInstance().getCode();
		first.findViewById(R.id.iv_showCode).performClick();
		// Whether or not the tap drew a new picture, the field ends up wrong: if the code is
		// unchanged it gets x, otherwise it gets the stale code, so the next click must hit the
		// captcha error.
		type(first, R.id.checkcode_img_et, old.equals(Code.getInstance().getCode()) ? "x" : old);
		first.findViewById(R.id.register_next_btn).performClick();
		assertEquals("验证码错误,请重新输入！", ShadowToast.getTextOfLatestToast());
		// With the current code the screen has the server send an SMS and starts the second step;
		// waitForStarted returns that intent, which carries the mobile shown on the next page.
		type(first, R.id.checkcode_img_et, Code.getInstance().getCode());
		first.findViewById(R.id.register_next_btn).performClick();
		Intent next = waitForStarted(first);
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());

		RegisterSecondActivity second = start(RegisterSecondActivity.class, next);
		assertEquals("13900000001", text(second, R.id.mobile_tv));
		// Kept to prove the resend replaces it, since the server keeps one code per phone under
		// checkCodes.
		String firstCode = sms("13900000001");
		// After 30 simulated seconds the button still counts down, and after 61 in all it offers a
		// resend, so the countdown ends after 30 and by 61 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(text(second, R.id.send_code_btn).endsWith("秒后重新发送"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新发送验证码", text(second, R.id.send_code_btn));
		second.findViewById(R.id.send_code_btn).performClick();
		// The resend is detected through the server data, since only a changed stored code shows
		// the new request arrived.
		waitFor(() -> {
			try {
				return !firstCode.equals(sms("13900000001"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitForToast("验证码发送成功");
		assertTrue(text(second, R.id.send_code_btn).endsWith("秒后重新发送"));
		type(second, R.id.password_et, "abcdef");
		// firstCode is the code the resend replaced, so the register click is refused even though
		// it was a genuine code once.
		type(second, R.id.checkcode_mobile_et, firstCode);
		second.findViewById(R.id.register_btn).performClick();
		assertEquals("输入的短信验证码不正确！", ShadowToast.getTextOfLatestToast());
		// Reads the code only now, after the resend, so it matches what the server will check.
		type(second, R.id.checkcode_mobile_et, sms("13900000001"));
		second.findViewById(R.id.register_btn).performClick();
		// Success starts the login screen and stores the typed password on the new driver record.
		next = waitForStarted(second);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", driverByMobile("13900000001").getString("password"));
	}

	@Test
	public void onePageRegistration() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		type(reg, R.id.mobile_et, "13900000002");
		reg.findViewById(R.id.send_code_btn).performClick();
		waitForToast("验证码发送成功");
		type(reg, R.id.checkcode_et, sms("13900000002"));
		type(reg, R.id.password_et, "abcdef");
		// The mobile is changed after the code went to 13900000002, so the register click is
		// refused with a toast and nothing is sent.
		type(reg, R.id.mobile_et, "13900000003");
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("手机号与发送验证码时的手机不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.mobile_et, "13900000002");
		reg.findViewById(R.id.register_btn).performClick();
		waitForToast("注册成功");
		// The screen finishes itself once the register succeeds.
		assertTrue(reg.isFinishing());
		assertEquals("abcdef", driverByMobile("13900000002").getString("password"));
		// the same mobile a second time is refused by the server
		reg = start(RegisterActivity.class, new Intent());
		type(reg, R.id.mobile_et, "13900000002");
		reg.findViewById(R.id.send_code_btn).performClick();
		waitForToast("验证码发送成功");
		type(reg, R.id.checkcode_et, sms("13900000002"));
		type(reg, R.id.password_et, "abcdef");
		reg.findViewById(R.id.register_btn).performClick();
		// This refusal comes from the server's reply, so the test waits for it instead of reading
		// the toast at once.
		waitForToast("该手机号已注册");
	}

	@Test
	public void findPasswordChangesIt() throws Exception {
		FindPasswordActivity find = start(FindPasswordActivity.class, new Intent());
		assertEquals("找回密码", text(find, R.id.title));
		// An account already in the server data; its stored password is checked at the end.
		type(find, R.id.mobile_et, "13800000002");
		find.findViewById(R.id.send_code_btn).performClick();
		waitForToast("验证码发送成功");
		// Once a code is sent, the button leaves its initial label.
		assertNotEquals("获取验证码", text(find, R.id.send_code_btn));
		type(find, R.id.password_et, "654321");
		// A code that cannot match is refused, asserted with no wait, unlike the server replies
		// that go through waitForToast.
		type(find, R.id.checkcode_et, "x");
		find.findViewById(R.id.submit_btn).performClick();
		assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		type(find, R.id.checkcode_et, sms("13800000002"));
		find.findViewById(R.id.submit_btn).performClick();
		waitForToast("密码修改成功");
		assertTrue(find.isFinishing());
		assertEquals("654321", driverByMobile("13800000002").getString("password"));
	}

	/** An API call sent straight to the server, as form fields. */
	private JSONObject call(String form) throws Exception {
		// Writing a body after setDoOutput(true) turns the request into a POST; the form string is
		// sent as given, so callers pass values that need no URL encoding.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/f/api").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// getInputStream throws on an HTTP error status, so only a successful reply is parsed; the
		// whole body is read as UTF-8 JSON.
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void registerAndResetNeedTheSmsCodeSent() throws Exception {
		// No code was ever sent to 13900000004, so register gets code 101 and no driver record
		// appears.
		assertEquals(101, call("method=driver.register&loginName=13900000004&password=abcdef").getInt("code"));
		assertNull(driverByMobile("13900000004"));
		// A code is sent to the existing account first, so the refusal below concerns the code's
		// value: appending 0 to the stored code makes it wrong, the reply is 101, and the password
		// stays the 123456 asserted.
		assertEquals(100, call("method=common.sendCheckCode&phone=13800000002").getInt("code"));
		assertEquals(101, call("method=user.modpwd&loginName=13800000002&password=654321&userType=2&checkCode="
				+ sms("13800000002") + "0").getInt("code"));
		assertEquals("123456", driverByMobile("13800000002").getString("password"));
	}
}
