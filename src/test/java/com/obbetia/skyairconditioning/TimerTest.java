/*
 * Drives TimerActivity end to end against the timer HTTP server. Each test opens the activity,
 * acts on its rows and editor, then checks both the toasts and what the server holds under the
 * test's own topic. The helpers do two jobs. Some act on the UI: click by visible label, fill a
 * checkbox and time picker, or long-press with raw touch events. The others call the server
 * directly with NO_PROXY, so server-state assertions still work while serverDown diverts the app's
 * traffic. Waiting goes through AppHost.waitFor and AppHost.idle. serverUp puts the default
 * ProxySelector back after every test.
 */
package com.obbetia.skyairconditioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obbetia.aidl.Device;
import com.obbetia.util.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Job D.13: the timers of TimerActivity against the timer server stand-in (timer.example:12802,
 * started by stubs/netns.sh). Each test uses its own device UID, so its own topic on the server.
 * "Server down": the namespace's server is shared with the other test classes, so instead of
 * killing it the app's HTTP is routed to a closed local port (connection refused), see serverDown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class TimerTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own UID and its own server
	 * topic. The value is T5 followed by the upper-case hex of the nanosecond clock.
	 */
	private final String uid = "T5" + Long.toHexString(System.nanoTime()).toUpperCase();
	/**
	 * Captured at construction, before any test swaps the selector, so serverUp can restore it.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();

	@After
	public void serverUp() {
		// Runs after failed tests too, so a diverted selector never leaks into later tests in the
		// same JVM.
		ProxySelector.setDefault(proxies);
	}

	@Test
	public void timerButtonOpensEmptyListThenAddShowsNewTimer() throws Exception {
		// Registers the device with the service so ACActivity can look it up by this UID.
		AppHost.bindService();
		MyApplication.mService.addDevice(uid, "空调", "Bedroom");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACActivity.class);
		intent.putExtra("from", "SearchDeviceFragment");
		intent.putExtra("device", MyApplication.mService.getDeviceWithDeviceUID(uid));
		Activity ac = Robolectric.buildActivity(ACActivity.class, intent).setup().get();
		AppHost.idle(300);
		ShadowToast.reset();
		ac.findViewById(R.id.button_time).performClick();
		// The screen reached from ACActivity by the timer button must be TimerActivity.
		Activity timer = AppHost.next(ac);
		assertTrue(timer instanceof TimerActivity);
		loaded(timer);
		// A fresh UID topic holds no timers, so the list starts empty.
		assertEquals(0, rows(timer).getCount());
		assertNull(ShadowToast.getTextOfLatestToast()); // an empty list loads without a toast

		click(timer, "Add");
		set(timer, R.id.checkBox_on, R.id.timePicker_on, 7, 30);
		set(timer, R.id.checkBox_off, R.id.timePicker_off, 22, 5);
		click(timer, "Every day");
		click(timer, "Save");
		toast("Timer saved", "Timers loaded"); // the list comes back with the new timer
		assertTrue(AppHost.screen(timer), AppHost.screen(timer).contains("[07:30 on] [22:05 off] [Every day]"));
		// Read straight from the server. One on/off pair is stored as two records: func 100 for on
		// and 101 for off.
		JSONArray held = server();
		assertEquals(2, held.length());
		JSONObject on = held.getJSONObject(0), off = held.getJSONObject(1);
		// Compared as one string so a failure shows all eight fields at once. With Every day
		// chosen, the saved repeat is 0 and the status is 1.
		assertEquals("100 07:30 0 1 / 101 22:05 0 1", on.getInt("func") + " " + on.getString("time") + " " + on.getInt("repeat")
				+ " " + on.getInt("status") + " / " + off.getInt("func") + " " + off.getString("time") + " "
				+ off.getInt("repeat") + " " + off.getInt("status"));
		// Both records share one group, which is how the list joins them back into one row.
		assertEquals(on.getString("group"), off.getString("group"));
	}

	@Test
	public void editSwitchAndDeleteFromTheRow() throws Exception {
		// Seeds the server without the app. Repeat 1 with status 1 is listed as Once, as the next
		// assertion shows.
		post("{\"topic\":\"nodes/" + uid + "/cmd\",\"group\":\"g\",\"func\":100,\"time\":\"06:00\",\"repeat\":1,\"status\":1}");
		post("{\"topic\":\"nodes/" + uid + "/cmd\",\"group\":\"g\",\"func\":101,\"time\":\"08:00\",\"repeat\":1,\"status\":1}");
		Activity timer = openTimers();
		toast("Timers loaded");
		assertTrue(AppHost.screen(timer).contains("[06:00 on] [08:00 off] [Once]"));

		// edit: drop the on time, move the off time, every day
		row(timer).performClick();
		// Gives the editor time to open after the row click, before its views are looked up.
		AppHost.idle(200);
		TimePicker shown = (TimePicker) timer.findViewById(R.id.timePicker_on);
		// The editor is filled from the row: the on time is checked and its hour is 6.
		assertTrue(((CheckBox) timer.findViewById(R.id.checkBox_on)).isChecked() && shown.getHour() == 6);
		((CheckBox) timer.findViewById(R.id.checkBox_on)).setChecked(false);
		set(timer, R.id.checkBox_off, R.id.timePicker_off, 9, 45);
		click(timer, "Every day");
		click(timer, "Save");
		toast("Timer saved", "Timers loaded");
		// Unchecking the on time drops that record on save. Only the off record remains: 09:45,
		// repeat 0, status 1.
		assertEquals("[09:45 off 0 1]", held());
		assertTrue(AppHost.screen(timer).contains("[09:45 off] [Every day]"));
		assertEquals(1, rows(timer).getCount());

		// the row switch disables, then enables it on the server
		row(timer).findViewById(R.id.mySwitch_time).performClick();
		// toast also resets the shadow, so the second Saved below must be a newly shown toast.
		toast("Saved");
		assertEquals("[09:45 off 0 0]", held());
		row(timer).findViewById(R.id.mySwitch_time).performClick();
		toast("Saved");
		assertEquals("[09:45 off 0 1]", held());

		// long press (held, then lifted: no editor opens): Cancel keeps it, OK deletes it
		hold(row(timer));
		// No save button means the press-and-release did not open the editor.
		assertNull(timer.findViewById(R.id.button_save));
		// Cancel in the confirmation dialog leaves the timer in place, as the row count shows.
		click(ShadowDialog.getLatestDialog(), RuntimeEnvironment.getApplication().getString(android.R.string.cancel));
		AppHost.idle(300);
		assertEquals(1, rows(timer).getCount());
		row(timer).performLongClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		// text returns null when the label is not among the dialog's shown views.
		assertTrue(text(prompt.getWindow().getDecorView(), "Delete it?") != null);
		click(prompt, RuntimeEnvironment.getApplication().getString(android.R.string.ok));
		toast("Deleted");
		assertEquals("[]", held());
		assertEquals(0, rows(timer).getCount());
	}

	@Test
	public void saveWithNoTimeChosenPostsNothing() throws Exception {
		Activity timer = openTimers();
		click(timer, "Add");
		click(timer, "Save");
		// Neither checkbox is checked, so saving only toasts. The idle and the empty server
		// afterwards show that no request went out late.
		assertEquals("Choose an on time or an off time", ShadowToast.getTextOfLatestToast());
		AppHost.idle(500);
		assertEquals("[]", held());
	}

	@Test
	public void timerGoneFromTheServerFailsSwitchAndDelete() throws Exception {
		// post returns the server's timer_id, which is needed to delete the timer behind the app's
		// back.
		String id = post("{\"topic\":\"nodes/" + uid + "/cmd\",\"func\":100,\"time\":\"06:00\"}");
		Activity timer = openTimers();
		toast("Timers loaded");
		http("delete", "{\"timer_id\":\"" + id + "\"}"); // deleted elsewhere: the server answers code 1
		row(timer).findViewById(R.id.mySwitch_time).performClick();
		// The switch fails because the server answers code 1 for an id it no longer has.
		toast("Failed");
		row(timer).performLongClick();
		click(ShadowDialog.getLatestDialog(), RuntimeEnvironment.getApplication().getString(android.R.string.ok));
		toast("Delete failed");
	}

	@Test
	public void serverDownEachActionFailsWithItsToast() throws Exception {
		post("{\"topic\":\"nodes/" + uid + "/cmd\",\"func\":100,\"time\":\"06:00\"}");
		Activity timer = openTimers();
		toast("Timers loaded");
		// From here the app's HTTP is refused. The helpers http, post and held use NO_PROXY, so
		// they still reach the server.
		serverDown();

		row(timer).findViewById(R.id.mySwitch_time).performClick();
		toast("Failed");
		row(timer).performLongClick();
		click(ShadowDialog.getLatestDialog(), RuntimeEnvironment.getApplication().getString(android.R.string.ok));
		toast("Delete failed");
		// A failed delete keeps the row in the list.
		assertEquals(1, rows(timer).getCount());
		row(timer).performClick();
		AppHost.idle(200);
		click(timer, "Save");
		toast("Saving the timer failed");
		// A new TimerActivity whose load fails shows an empty list and stays open, as the
		// finishing checks confirm.
		Activity again = openTimers();
		toast("Could not load the timers");
		assertEquals(0, rows(again).getCount());
		// The seed gave no repeat or status, and the server holds 1 and 1; none of the failed
		// actions changed it.
		assertEquals("[06:00 on 1 1]", held());
		assertTrue(!timer.isFinishing() && !again.isFinishing());
	}

	/* The app's HTTP goes to a closed local port, as when nothing listens at the timer server. */
	private static void serverDown() throws Exception {
		// Port 0 lets the system pick a free port. Closing it at once leaves a port with no
		// listener, so connects are refused.
		ServerSocket s = new ServerSocket(0);
		final InetSocketAddress closed = new InetSocketAddress("127.0.0.1", s.getLocalPort());
		s.close();
		// Replaces the JVM-wide default, so URL connections that consult the selector are sent to
		// that port as an HTTP proxy.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, closed));
			}

			// Nothing is recorded; the failure reaches the caller as its IOException.
			public void connectFailed(URI uri, java.net.SocketAddress sa, java.io.IOException e) {
			}
		});
	}

	/* TimerActivity with the device, as ACActivity starts it. */
	private Activity openTimers() {
		// Started directly rather than through ACActivity, with a Device built from the test's
		// UID.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class);
		intent.putExtra("device", new Device(uid, "空调", "Bedroom", "unkown"));
		Activity timer = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
		loaded(timer);
		return timer;
	}

	private static void loaded(final Activity timer) {
		// The loading panel turning GONE marks the end of the first load; the wait is up to 8
		// seconds.
		assertTrue(AppHost.waitFor(8000, () -> timer.findViewById(R.id.LinearLayout_loading).getVisibility() == View.GONE));
	}

	/* Waits until each of the texts has been toasted, then forgets the toasts. */
	private static void toast(final String... texts) {
		// Each text is waited for in turn. A miss reports the latest toast seen.
		for (final String text : texts) {
			assertTrue("toast " + text + ", saw " + ShadowToast.getTextOfLatestToast(),
					AppHost.waitFor(8000, () -> ShadowToast.showedToast(text)));
		}
		// Clears the shadow's record so later calls see only toasts shown after this point.
		ShadowToast.reset();
		// A short idle lets UI updates queued behind the toast run.
		AppHost.idle(200);
	}

	private static ListView rows(Activity timer) {
		return (ListView) timer.findViewById(R.id.listView_result);
	}

	private static View row(Activity timer) {
		// Only the first child is used; every test that calls this has a single timer.
		return rows(timer).getChildAt(0);
	}

	private static void hold(View row) {
		// Both events share the down time t. After idling, the up event is stamped about a second
		// later, long enough for a long press to fire on the row.
		long t = SystemClock.uptimeMillis();
		// The point (5, 5) lies inside the row; the meta state is 0.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppHost.idle(1000);
		row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		AppHost.idle(200);
	}

	private static void set(Activity a, int check, int picker, int hour, int minute) {
		((CheckBox) a.findViewById(check)).setChecked(true);
		((TimePicker) a.findViewById(picker)).setHour(hour);
		((TimePicker) a.findViewById(picker)).setMinute(minute);
	}

	private static void click(Activity a, String label) {
		// Finds the first shown view whose text equals the label, searching depth first from the
		// window root, and clicks it. A missing label makes text return null, so this line throws
		// NullPointerException.
		text(a.getWindow().getDecorView(), label).performClick();
		AppHost.idle(200);
	}

	private static void click(Dialog d, String label) {
		// No idle here; callers idle or wait for a toast themselves.
		text(d.getWindow().getDecorView(), label).performClick();
	}

	private static View text(View v, String label) {
		// A hidden view and all its children are skipped, so a label inside a gone layout is never
		// matched.
		if (!v.isShown()) {
			return null;
		}
		// contentEquals compares against the CharSequence itself, which need not be a String.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// The type check in the loop condition ends the search for a non-group without any cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = text(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/* What the server holds for this device: "[time func-word repeat status, ...]". */
	private String held() throws Exception {
		// For example, one off timer at 09:45 with repeat 0 and status 1 gives [09:45 off 0 1].
		// Any func other than 100 prints as off.
		JSONArray timers = server();
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < timers.length(); i++) {
			JSONObject t = timers.getJSONObject(i);
			sb.append(i > 0 ? ", " : "").append(t.getString("time")).append(t.getInt("func") == 100 ? " on " : " off ")
					.append(t.getInt("repeat")).append(' ').append(t.getInt("status"));
		}
		return sb.append(']').toString();
	}

	private JSONArray server() throws Exception {
		// Lists by the device's command topic, the same topic the seeded timers carry.
		return new JSONObject(http("list?topic=nodes/" + uid + "/cmd", null)).getJSONArray("timers");
	}

	private static String post(String timer) throws Exception {
		// Returns the id the server assigned to the new timer.
		return new JSONObject(http("add", timer)).getString("timer_id");
	}

	private static String http(String path, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://timer.example:12802/timer/" + path)
				.openConnection(Proxy.NO_PROXY);
		// Setting doOutput turns the request into a POST carrying the body; without a body it
		// stays a GET.
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// Reads the whole reply as UTF-8. An HTTP error status makes getInputStream throw.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
