package com.melvatia.lbanma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.entity.Driver;
import com.melvatia.lbanma.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub server runs in-process on a free port with the seed data
 * (stubs/server/seed.json), DConfig's setting points at it, and the main looper is idled while
 * the app's background requests complete.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, null);
		System.setProperty("lbanma.server", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("lbanma.server");
		BaseApplication.setDriver(null);
		Macro.sessionId = null;
	}

	/** Idles the main looper until the condition holds, letting background requests answer. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the action with the server setting at a closed port, so the requests it sends fail. */
	protected void offline(Runnable action) {
		System.setProperty("lbanma.server", "http://127.0.0.1:1");
		action.run();
		System.setProperty("lbanma.server", server.url());
	}

	/** Drags a finger dy pixels up (dy < 0) or down over a pull-to-refresh view and lets go. */
	protected static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = dy < 0 ? 400 : 50;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** Waits until a toast with this text shows. */
	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected Intent waitForStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The driver as the logon answer gives it, made the logged-in driver. */
	protected Driver login(int index) throws Exception {
		JSONObject json;
		synchronized (server.data()) {
			json = new JSONObject(driver(index).toString());
		}
		Driver driver = (Driver) CommonUtil.fromJsonToJava(json, Driver.class);
		BaseApplication.setDriver(driver);
		return driver;
	}

	/** A live record of the server: drivers, orders, sends, rides, notices, ... */
	protected JSONObject record(String table, long id) throws Exception {
		synchronized (server.data()) {
			JSONArray rows = server.data().getJSONArray(table);
			for (int i = 0; i < rows.length(); i++) {
				if (rows.getJSONObject(i).optLong("id") == id) {
					return rows.getJSONObject(i);
				}
			}
		}
		return null;
	}

	protected JSONObject driver(int index) throws Exception {
		return server.data().getJSONArray("drivers").getJSONObject(index);
	}

	/** The text of the TextView with this id, in a view or an activity. */
	protected static String text(Object parent, int id) {
		View v = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the positive button of the dialog shown last. */
	protected void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
