package com.melvatia.lbanma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.WelcomActivity;
import com.melvatia.lbanma.activity.user.LoginActivity;
import com.melvatia.lbanma.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WelcomeLoginTest extends AppTestCase {

	@Test
	public void savedLoginOpensMain() throws Exception {
		SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "DATA_YIXING");
		sp.setIsSave(true);
		sp.setIsFirst(false);
		sp.setLoginName("13800000001");
		sp.setPassword("123456");
		WelcomActivity welcome = start(WelcomActivity.class, new Intent());
		Intent next = waitForStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张伟", BaseApplication.getDriver().getName());
		assertEquals("苏A12345", BaseApplication.getDriver().getVehicleNum());
	}

	@Test
	public void noSavedLoginOpensLoginAfterTwoSeconds() {
		WelcomActivity welcome = start(WelcomActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
