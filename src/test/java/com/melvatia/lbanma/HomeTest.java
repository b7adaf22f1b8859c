/*
 * Robolectric tests of the home tab in MainActivity and of IndexActivity, run against the stub
 * server. Each test logs in seed driver 0 and waits until the banner shows the seeded caption. It
 * then clicks the shortcut buttons and checks which activity each one starts. Both tests end with
 * the shared customer-service dial check.
 */
package com.melvatia.lbanma;

import static com.melvatia.lbanma.SendTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.melvatia.lbanma.activity.IndexActivity;
import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.order.FreeRideListActivity;
import com.melvatia.lbanma.activity.order.RidePoolActivity;
import com.melvatia.lbanma.activity.order.Top10Activity;
import com.melvatia.lbanma.activity.user.MessageActivity;

import org.junit.Test;

/** Jobs 8 and 9: the home tab and the index screen. */
public class HomeTest extends AppTestCase {

	@Test
	public void homeTabShowsBannerAndOpensItsScreens() throws Exception {
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "0"));
		// The wait is needed because the banner text arrives from a background request to the stub
		// server.
		waitFor(() -> "司机招募,接单有奖".equals(texts(main.findViewById(R.id.mAbSlidingPlayView), R.id.mPlayText)));
		int[] buttons = { R.id.home_goods_btn, R.id.home_order_btn, R.id.home_btn_me, R.id.home_gas_btn };
		Class<?>[] screens = { RidePoolActivity.class, FreeRideListActivity.class, Top10Activity.class, MessageActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// buttons[i] pairs with screens[i]; getNextStartedActivity removes the intent from the
			// queue, so each click is checked on its own.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		assertDials(main);
	}

	@Test
	public void indexOpensMainTabsDialsAndToastsGas() throws Exception {
		login(0);
		IndexActivity index = start(IndexActivity.class, new Intent());
		waitFor(() -> "司机招募,接单有奖".equals(texts(index.findViewById(R.id.mAbSlidingPlayView), R.id.mPlayText)));
		int[] buttons = { R.id.home_goods_btn, R.id.home_order_btn, R.id.home_btn_me };
		Intent next = null;
		for (int i = 0; i < buttons.length; i++) {
			index.findViewById(buttons[i]).performClick();
			next = shadowOf(index).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			// The three index buttons open MainActivity with flag "1" to "3"; the last intent,
			// with flag "3", is reused below and selects the fourth tab.
			assertEquals("" + (i + 1), next.getStringExtra("flag"));
		}
		MainActivity main = start(MainActivity.class, next);
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_d)).isChecked());
		assertEquals("张伟", text(main, R.id.my_name_tv));
		index.findViewById(R.id.home_gas_btn).performClick();
		// On this screen the gas button answers with a toast, while on the home tab it opens
		// MessageActivity.
		waitForToast("敬请期待");
		assertDials(index);
	}

	/** The customer-service button dials Macro.KEFU_PHONE after a confirm. */
	private void assertDials(Activity activity) {
		activity.findViewById(R.id.kefu_fbtn).performClick();
		// confirm() clicks the positive button, which runs the dial listener before the dialog
		// closes.
		confirm();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getData().toString());
	}
}
