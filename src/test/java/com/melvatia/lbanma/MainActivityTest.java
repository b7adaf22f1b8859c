/*
 * Robolectric tests of MainActivity and the screens around it, run against the in-process stub
 * server. They cover the guide hand-off to a flagged tab, tab switching, the push key, periodic
 * location posts and how they stop on destroy, the double-back exit, list reloads after views are
 * re-created, the debug log file and the update prompt. RideTest.fix sets the device location.
 * at() then reads driver 0's stored place under the server data's lock, which the server's
 * handlers share.
 */
package com.melvatia.lbanma;

import static com.melvatia.lbanma.RideTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.android.pushservice.PushManager;
import com.melvatia.lbanma.activity.MainActivity;
import com.melvatia.lbanma.activity.UserGuideActivity;
import com.melvatia.lbanma.activity.tab.TabHomeFragment;
import com.melvatia.lbanma.activity.tab.TabOrderFragment;
import com.melvatia.lbanma.activity.tab.TabSendFragment;
import com.melvatia.lbanma.utils.DDebug;
import com.melvatia.lbanma.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

public class MainActivityTest extends AppTestCase {

	/** Whether the server holds this place for driver 1. */
	private boolean at(double lat, double lng) {
		synchronized (server.data()) {
			// Reads index 0, the driver that login(0) logs in; == needs the stored numbers to
			// equal the fixed ones exactly.
			JSONObject d = server.data().optJSONArray("drivers").optJSONObject(0);
			return d.optDouble("lati") == lat && d.optDouble("longti") == lng;
		}
	}

	@Test
	public void guideEndsInMainOnTheFlaggedTab() throws Exception {
		login(0);
		UserGuideActivity guide = start(UserGuideActivity.class, new Intent().putExtra("flag", "1"));
		View next = guide.findViewById(R.id.next_btn);
		// The next button stays hidden until the last of the three pages is reached.
		assertEquals(View.GONE, next.getVisibility());
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2); // stands for the user's swipes to the last page
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Finishing the guide clears the first-run flag in the DATA_YIXING preferences.
		assertFalse(new SharePreferenceUtil(guide, "DATA_YIXING").getisFirst());
		assertTrue(guide.isFinishing());

		MainActivity main = start(MainActivity.class, intent);
		// Flag "1" selects the second tab; the first tab's fragment is never added.
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_b)).isChecked());
		assertTrue(main.fragments.get(1) instanceof TabSendFragment && main.fragments.get(1).isVisible());
		assertFalse(main.fragments.get(0).isAdded());
	}

	@Test
	public void tabsPushLocationAndBack() throws Exception {
		login(0);
		fix(32.05, 118.78);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "0"));
		assertTrue(main.fragments.get(0) instanceof TabHomeFragment && main.fragments.get(0).isVisible());
		// Switching tabs hides the previous fragment instead of removing it.
		main.findViewById(R.id.tab_rb_c).performClick();
		assertTrue(main.fragments.get(2) instanceof TabOrderFragment && main.fragments.get(2).isVisible());
		assertTrue(main.fragments.get(0).isHidden());
		main.findViewById(R.id.tab_rb_a).performClick();
		assertTrue(main.fragments.get(0).isVisible() && main.fragments.get(2).isHidden());

		// Reads PushManager's static apiKey by reflection to check the key the app registered
		// with.
		Field key = PushManager.class.getDeclaredField("apiKey");
		key.setAccessible(true);
		assertEquals("lbanma-push-key", key.get(null));

		waitFor(() -> at(32.05, 118.78));
		fix(31.3, 120.6);
		// For 59 s of looper time no new post may reach the server; the sleep gives a request, if
		// one were sent, time to land before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(at(32.05, 118.78));
		// Crossing the 60 s mark brings the next post, which carries the new fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> at(31.3, 120.6));

		// The first back press only shows a toast; the second one finishes the activity.
		WelcomeLoginTest.back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		WelcomeLoginTest.back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void closedMainStopsPostingLocation() throws Exception {
		login(0);
		fix(32.05, 118.78);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", "0")).setup();
		waitFor(() -> at(32.05, 118.78));
		// After destroy, 61 s of looper time must pass without a post, so the server still holds
		// the first place.
		main.pause().stop().destroy();
		fix(31.3, 120.6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(at(32.05, 118.78));
	}

	@Test
	public void recreatedTabViewsListEachRowOnce() throws Exception {
		login(0);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "1"));
		main.findViewById(R.id.tab_rb_c).performClick();
		ListView orders = main.findViewById(R.id.orderListView);
		waitFor(() -> orders.getAdapter().getCount() == 3 && ((ListView) main.findViewById(R.id.sendListView)).getCount() == 3);
		synchronized (server.data()) { // one more of each, so each list's next load is 4 rows
			// Copies an existing record under a new id, so each table gains one row.
			server.data().getJSONArray("orders").put(new JSONObject(record("orders", 305).toString()).put("id", 399));
			server.data().getJSONArray("sends").put(new JSONObject(record("sends", 1).toString()).put("id", 21));
		}
		FragmentManager fm = main.getSupportFragmentManager();
		for (Fragment tab : new Fragment[] { main.fragments.get(1), main.fragments.get(2) }) {
			// Detach and attach re-create each tab's view, which loads its list again.
			fm.beginTransaction().detach(tab).commitNow();
			fm.beginTransaction().attach(tab).commitNow();
		}
		ListView sends2 = main.fragments.get(1).getView().findViewById(R.id.sendListView);
		ListView orders2 = main.fragments.get(2).getView().findViewById(R.id.orderListView);
		// The >= check only waits for the load. The sleep and idle then let any second load land
		// before the exact 4 is asserted, so rows appended twice would fail the test.
		waitFor(() -> sends2.getCount() >= 4 && orders2.getAdapter() != null && orders2.getAdapter().getCount() >= 4);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, sends2.getCount());
		assertEquals(4, orders2.getAdapter().getCount());
	}

	@Test
	public void debugLogIsKeptInTheAppsFiles() throws Exception {
		// The log is expected in the app's internal files directory even while external storage
		// reports as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DDebug.logi("hello");
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AndroidFrameworklog.txt");
		assertTrue(log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(": hello"));
	}

	@Test
	public void newerVersionOffersItsDownload() throws Exception {
		login(0);
		synchronized (server.data()) {
			// Raising the server's version string makes the start-up check show an update dialog.
			server.data().getJSONObject("version").put("version", "1.0.1");
		}
		MainActivity main = start(MainActivity.class, new Intent().putExtra("flag", "0"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The download link is the server base plus /cdn/lbanma.apk, opened with ACTION_VIEW.
		assertEquals(server.url() + "/cdn/lbanma.apk", view.getDataString());
	}
}
