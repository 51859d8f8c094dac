package com.obbetia.skyairconditioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.data.skyac.ObbetiaAirConditioner;
import com.obbetia.util.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Remote control in ACActivity over TCP and MQTT, with the stand-in air conditioner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RemoteControlTest {

	/**
	 * Processes that device starts in the current test.
	 */
	private final List<Process> standIns = new ArrayList<Process>();

	@After
	public void stopStandIns() {
		for (Process p : standIns) {
			p.destroyForcibly();
		}
	}

	/** The SDK's managers outlive a test in this JVM: each test starts with no stored device. */
	@Before
	public void noStoredDevices() throws Exception {
		host = "192.168.0.100";
		AppHost.bindService();
		// Deletes from a copy, so the loop never walks a list that deleteDevice changes.
		for (Device d : new ArrayList<Device>(MyApplication.mService.getDevicesList())) {
			MyApplication.mService.deleteDevice(d);
		}
	}

	private Process device(String... options) {
		Process p = AppHost.standIn("device/aircon.py", options);
		standIns.add(p);
		return p;
	}

	/** The stand-in's status payload, asked over TCP: power, mode, fan, swing, set T, indoor T, flags. */
	private static byte[] deviceStatus(String host) throws Exception {
		// Opens a fresh connection for each call. The 3 s read timeout makes a silent device
		// throw, which waitFor treats as not yet.
		Socket s = new Socket(host, 1998);
		try {
			s.setSoTimeout(3000);
			// The request is fixed bytes. The reply must be exactly 12 bytes, with readFully
			// throwing EOFException on fewer. Bytes 4 to 10 become the seven values indexed 0 to
			// 6.
			s.getOutputStream().write(new byte[] { 0x7A, 0x7A, 0x05, 0x23, 0x28 });
			byte[] f = new byte[12];
			new DataInputStream(s.getInputStream()).readFully(f);
			return Arrays.copyOfRange(f, 4, 11);
		} finally {
			s.close();
		}
	}

	private static Device searched(final String uid) {
		// A one-slot array lets the anonymous Callable hand the device out; it stays null if the
		// UID never shows within 15 s.
		final Device[] found = new Device[1];
		AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each attempt starts a new search and idles 500 ms for answers before reading the
				// search list.
				MyApplication.mService.search();
				AppHost.idle(500);
				for (Device d : MyApplication.mService.getSearchDeviceList()) {
					if (d.getDeviceUID().equals(uid)) {
						found[0] = d;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean waitText(final Activity a, final int id, final String expected) {
		return AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).equals(expected);
			}
		});
	}

	/**
	 * Down and up at one point 50 ms apart, sent to the view itself, so x and y are view-local.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The resource a view's background was made from. */
	private static int icon(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Where the test asks the stand-in for its state. */
	private static String host = "192.168.0.100";

	/** Clicks a key, which the device then holds. */

	private static void press(View key, int field, int value) throws Exception {
		key.performClick();
		answered(field, value);
	}

	/**
	 * The waiting dialog shows until the device, now holding value, answers; then the app holds
	 * what the device holds (a status frame asked for before may come in between).
	 */
	private static void answered(final int field, final int value) {
		// The waiting dialog must be up right after the click, before the device answers.
		assertTrue(ACActivity.dialogbarbtn.isShowing());
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll reads the device afresh. Mode, fan and swing compare by enum ordinal.
				// In the flags byte, bit value 2 is sleep and 4 is health, so 0x12 means sleep
				// only, 0x16 sleep and health, 0x10 neither. Indoor temperature d[5] is not
				// compared.
				byte[] d = deviceStatus(host);
				ObbetiaAirConditioner.AirConditionerKey a = ACActivity.acstatus;
				return d[field] == value && !ACActivity.dialogbarbtn.isShowing() && a.power == (d[0] != 0)
						&& a.mode.ordinal() == d[1] && a.fan.ordinal() == d[2] && a.swing.ordinal() == d[3]
						&& a.temperature == d[4] && a.sleep == ((d[6] & 2) != 0) && a.health == ((d[6] & 4) != 0);
			}
		}));
		// Lets late screen updates land before the next key.
		AppHost.idle(200);
	}

	/** The last screen openFromSearch opened, to close it as Android would. */
	private static ActivityController<ACActivity> controller;

	/**
	 * The found device is stored and then passed with from set to SearchDeviceFragment. controller
	 * keeps the lifecycle so a test can destroy the screen later.
	 */
	private static ACActivity openFromSearch(String uid) throws Exception {
		AppHost.bindService();
		Device d = searched(uid);
		MyApplication.mService.addDeviceToList(d);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACActivity.class);
		intent.putExtra("from", "SearchDeviceFragment");
		intent.putExtra("device", d);
		controller = Robolectric.buildActivity(ACActivity.class, intent).setup();
		return controller.get();
	}

	@Test
	public void keysOverTcp() throws Exception {
		device("--uid", "ACCF23000001", "--name", "Bedroom", "--protocol", "1");
		final ACActivity ac = openFromSearch("ACCF23000001");
		assertTrue(waitText(ac, R.id.textView_Indoor_T, "27°C"));
		assertEquals("online", text(ac, R.id.textview_viewstub_online));
		assertEquals("°C", text(ac, R.id.textView_pickerview));
		// While the unit is off the mode key is disabled; powering on enables it.
		assertFalse(ac.findViewById(R.id.button_mode).isEnabled());
		
		press(ac.findViewById(R.id.imageButton_right), 0, 1);
		assertTrue(ac.findViewById(R.id.button_mode).isEnabled());
		assertEquals(R.drawable.mode_cooling_s, icon(ac, R.id.imageView_mode_cooling));

		// A drag on the temperature picker, from a third of its height up to its top in three
		// moves, leaves the device holding 27 as set temperature.
		View picker = ac.findViewById(R.id.pickerview_T);
		long t = SystemClock.uptimeMillis();
		float h = picker.getHeight() / 3f;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, h / 2, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 0, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 0, 0));
		answered(4, 27);

		// the popup's sectors in their order: auto, cooling, dehumidify, air supply, heating
		int[] modes = { 0, 3, 4, 2, 1 };
		// Arrays align by index: sectors is the slice touched, modes the value the device then
		// holds, icons the selected drawable expected. So pass 1 touches slice 2 and expects mode
		// 3.
		int[] sectors = { 0, 2, 3, 4, 1 };
		int[] icons = { R.drawable.mode_auto_s, R.drawable.mode_dehumidify_s, R.drawable.mode_supplyair_s,
				R.drawable.mode_heating_s, R.drawable.mode_cooling_s };
		int[] iconViews = { R.id.imageView_mode_auto, R.id.imageView_mode_desiccant, R.id.imageView_mode_supplyAir,
				R.id.imageView_mode_heating, R.id.imageView_mode_cooling };
		for (int i = 0; i < modes.length; i++) {
			View mode = ac.findViewById(R.id.button_mode);
			touch(mode, 5, 5);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			View sector = popup.getContentView().findViewById(R.id.sectorView);
			// The popup centre is taken at x 0 and y equal to the outer radius plus half the
			// offset; the touch lands halfway between inner and outer radius.
			float outer = ac.getResources().getDimension(R.dimen.Sector_Radius);
			float inner = ac.getResources().getDimension(R.dimen.Sector_radius);
			float cy = outer + ac.getResources().getDimension(R.dimen.ACRemote_ModePopup_Offset) / 2;
			// Five slices of π/5 sweep clockwise from the top down the right side. Slice k's
			// middle angle is π/2 − π/5·(k + 0.5): slice 0 at 72°, slice 2 at 0° straight right of
			// the centre, slice 4 at −72°.
			double a = Math.PI / 2 - Math.PI / 5 * (sectors[i] + 0.5);
			float r = (outer + inner) / 2;
			touch(sector, (float) (r * Math.cos(a)), (float) (cy - r * Math.sin(a)));
			// The popup closes on the pick, before the device answers.
			assertFalse(popup.isShowing());
			answered(1, modes[i]);
			assertEquals(icons[i], icon(ac, iconViews[i]));
		}
		// swing from none: all, up-down, left-right, none
		int[] swings = { 3, 1, 2, 0 };
		// Each press steps swing; at 0 the up-down icon is the unselected one, and one more press
		// to 3 shows both direction icons selected.
		for (int sw : swings) {
			press(ac.findViewById(R.id.button_windDirection), 3, sw);
		}
		assertEquals(R.drawable.wd_updown_d, icon(ac, R.id.imageView_wd_UpDown));
		press(ac.findViewById(R.id.button_windDirection), 3, 3);
		assertEquals(R.drawable.wd_updown_s, icon(ac, R.id.imageView_wd_UpDown));
		assertEquals(R.drawable.wd_leftright_s, icon(ac, R.id.imageView_wd_LeftRight));
		// fan from auto: gears 1 to 5, no gear, auto
		int[] fans = { 1, 2, 3, 4, 5, 6, 0 };
		// Fan steps through 1 to 6 and then 0; one more press gives gear 1 and its icon.
		for (int f : fans) {
			press(ac.findViewById(R.id.button_windspeed), 2, f);
		}
		press(ac.findViewById(R.id.button_windspeed), 2, 1);
		assertEquals(R.drawable.fan_gear1, icon(ac, R.id.imageView_windspeed));
		// Sleep sets flag bit 2 (0x12); the PM area adds bit 4 (0x16).
		press(ac.findViewById(R.id.button_sleep), 6, 0x12);
		assertEquals(R.drawable.sleep_s, icon(ac, R.id.imageView_sleep));
		press(ac.findViewById(R.id.linearLayout_pm), 6, 0x16);
		assertEquals(R.drawable.ac_pm_on, icon(ac, R.id.imageView_pm));
		// Power off disables the mode key again.
		press(ac.findViewById(R.id.imageButton_right), 0, 0);
		assertFalse(ac.findViewById(R.id.button_mode).isEnabled());
	}

	private static void signal(String name, Process p) throws Exception {
		// Runs the system kill command with the signal name: -STOP freezes the process with its
		// sockets open, -CONT resumes it.
		new ProcessBuilder("kill", "-" + name, String.valueOf(p.pid())).start().waitFor();
	}

	@Test
	public void offlineClosesTheKeysUntilTheDeviceIsBack() throws Exception {
		Process p = device("--uid", "ACCF23000002", "--name", "Study", "--protocol", "1");
		final ACActivity ac = openFromSearch("ACCF23000002");
		assertTrue(waitText(ac, R.id.textView_Indoor_T, "27°C"));
		press(ac.findViewById(R.id.imageButton_right), 0, 1);
		assertTrue(ac.findViewById(R.id.button_sleep).isEnabled());

		// a device that stops answering, its connection open: the once-a-second check marks it offline
		signal("STOP", p);
		// While frozen the keys stay disabled. After CONT the status returns to online, and the
		// keys may take a further moment to enable.
		assertTrue(waitText(ac, R.id.textview_viewstub_online, "offline"));
		assertFalse(ac.findViewById(R.id.button_sleep).isEnabled());
		signal("CONT", p);
		assertTrue(waitText(ac, R.id.textview_viewstub_online, "online"));
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return ac.findViewById(R.id.button_sleep).isEnabled();
			}
		}));

		// a stopped device
		p.destroy();
		// With the process gone, the power button shows its offline drawable and the mode icon its
		// disabled form; pressing power only brings up the offline prompt.
		assertTrue(waitText(ac, R.id.textview_viewstub_online, "offline"));
		assertEquals(R.drawable.titlebar_switch_offline_selector, icon(ac, R.id.imageButton_right));
		assertFalse(ac.findViewById(R.id.button_sleep).isEnabled());
		assertEquals(R.drawable.mode_cooling_d, icon(ac, R.id.imageView_mode_cooling));
		ac.findViewById(R.id.imageButton_right).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertTrue(texts(prompt).contains("[The air conditioner is offline]"));
		click(prompt, "OK");

		device("--uid", "ACCF23000002", "--name", "Study", "--protocol", "1");
		assertTrue(waitText(ac, R.id.textview_viewstub_online, "online"));
		// the restarted device reports power off
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return icon(ac, R.id.imageButton_right) == R.drawable.titlebar_switch_off_selector;
			}
		}));
		press(ac.findViewById(R.id.imageButton_right), 0, 1);
		assertTrue(ac.findViewById(R.id.button_sleep).isEnabled());
	}

	@Test
	public void keysOverMqttInFahrenheit() throws Exception {
		// reachable over TCP by this test only: the app does not find it on the LAN
		host = "127.0.0.1";
		// Protocol 5 in Fahrenheit. The Device is built, stored and connected directly rather than
		// searched, and ACActivity opens with from set to ConnectSucceedFragment.
		device("--uid", "ACCF23000003", "--name", "Hall", "--protocol", "5", "--unit", "F", "--bind", host);
		AppHost.bindService();
		// added as a scanned QR code is (ConfigActivity)
		Device d = new Device(DeviceBuilder.newBuilder().name("Hall").type("Air Conditioner")
				.uid("ACCF23000003").protocol(5));
		MyApplication.mService.addDeviceToList(d);
		MyApplication.mService.connectDevice(d);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACActivity.class);
		intent.putExtra("from", "ConnectSucceedFragment");
		intent.putExtra("device", d);
		final ACActivity ac = Robolectric.buildActivity(ACActivity.class, intent).setup().get();
		// The indoor reading appears as 81°F and the picker unit as °F.
		assertTrue(waitText(ac, R.id.textView_Indoor_T, "81°F"));
		assertEquals("°F", text(ac, R.id.textView_pickerview));
		assertEquals("online", text(ac, R.id.textview_viewstub_online));
		press(ac.findViewById(R.id.imageButton_right), 0, 1);
		// Here the device's flags byte ends at 0x13 and 0x17, one above the TCP test's values; on
		// the app side only bits 2 and 4 are compared.
		press(ac.findViewById(R.id.button_sleep), 6, 0x13);
		press(ac.findViewById(R.id.linearLayout_pm), 6, 0x17);
		press(ac.findViewById(R.id.button_windDirection), 3, 3);
		press(ac.findViewById(R.id.button_windspeed), 2, 1);
		assertEquals(R.drawable.sleep_s, icon(ac, R.id.imageView_sleep));
		assertEquals(R.drawable.ac_pm_on, icon(ac, R.id.imageView_pm));
		assertEquals(R.drawable.fan_gear1, icon(ac, R.id.imageView_windspeed));
	}

	/** The left menu's device rows: name, whether marked as current. */
	private static String menu(ACActivity ac) {
		// Only rows the ListView has laid out are children. A selected mark becomes a leading *,
		// and each row ends with ;.
		ListView list = (ListView) ac.findViewById(R.id.listView_device);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(row.findViewById(R.id.imageView_selected).getVisibility() == View.VISIBLE ? "*" : "")
					.append(((TextView) row.findViewById(R.id.textView_deviceName)).getText()).append(';');
		}
		return sb.toString();
	}

	/**
	 * Indexes laid-out children, so it matches the adapter position only while the list is not
	 * scrolled.
	 */
	private static View row(ACActivity ac, int i) {
		return ((ListView) ac.findViewById(R.id.listView_device)).getChildAt(i);
	}

	@Test
	public void leftMenu() throws Exception {
		// Kitchen uses protocol 4 and reports firmware 104 and id 7, which Settings later reads.
		device("--uid", "ACCF23000004", "--name", "Bedroom", "--protocol", "1");
		device("--uid", "ACCF23000005", "--name", "Kitchen", "--protocol", "4", "--firmware-version", "104",
				"--firmware-id", "7");
		AppHost.bindService();
		// Kitchen is stored first, so it heads the menu above the opened Bedroom, with the add row
		// last.
		MyApplication.mService.addDeviceToList(searched("ACCF23000005"));
		final ACActivity ac = openFromSearch("ACCF23000004");
		assertTrue(waitText(ac, R.id.textView_Indoor_T, "27°C"));
		ac.findViewById(R.id.imageButton_left).performClick();
		AppHost.idle(500);
		assertEquals("Kitchen;*Bedroom;Add air conditioner;", menu(ac));

		// switch to the other device
		row(ac, 0).performClick();
		// The title changes at once; the mark and online state follow once the switch completes.
		assertEquals("Kitchen", text(ac, R.id.textView_titleBar));
		assertTrue(AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				return menu(ac).equals("*Kitchen;Bedroom;Add air conditioner;")
						&& text(ac, R.id.textview_viewstub_online).equals("online");
			}
		}));
		assertEquals("online", text(ac, R.id.textview_viewstub_online));

		// rename it: the device's reply renames it in the list and the title
		ac.findViewById(R.id.imageButton_left).performClick();
		// The rename dialog's first shown EditText starts with the current name.
		row(ac, 0).findViewById(R.id.imageButton_modify).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = views(rename.getWindow().getDecorView(), EditText.class).get(0);
		assertEquals("Kitchen", name.getText().toString());
		name.setText("Living room");
		click(rename, "OK");
		assertTrue(AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				return menu(ac).equals("*Living room;Bedroom;Add air conditioner;");
			}
		}));
		assertEquals("Living room", text(ac, R.id.textView_titleBar));

		// delete the other one after the prompt
		row(ac, 1).performLongClick();
		// Bedroom at row 1 is deleted after the prompt; the current device stays marked and
		// titled.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(texts(prompt).contains("[Delete it?]"));
		click(prompt, "OK");
		AppHost.idle(500);
		assertEquals("*Living room;Add air conditioner;", menu(ac));
		assertEquals(1, MyApplication.mService.getDevicesList().size());
		assertEquals("Living room", text(ac, R.id.textView_titleBar));

		// Reservation and Settings are checked only by their recorded start;
		// getNextStartedActivity consumes each intent.
		ac.findViewById(R.id.include_reservation).performClick();
		assertEquals(ReservationActivity.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
		// Settings asks the device for its firmware info (WIFI_INFO 1)
		ac.findViewById(R.id.include_setting).performClick();
		assertEquals(SetActivity.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.firware_version == 104 && MyApplication.firmwareID == 7;
			}
		}));
		// AppHost.next builds the update screen from the recorded intent. After the delete, row 1
		// is the add row, which opens ConfigActivity and finishes this one.
		ac.findViewById(R.id.include_versions).performClick();
		Activity update = AppHost.next(ac);
		assertEquals("update", update.getIntent().getStringExtra("set_option"));
		row(ac, 1).performClick();
		assertEquals(ConfigActivity.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ac.isFinishing());
	}

	/** Sets the default time zone so that the clock Android's Time reads shows the given hour. */
	private static void hourNow(int hour) {
		// Reads the current UTC hour through Android's Time. The offset is the hours to add,
		// folded into −9..14 to fit the Etc zones.
		Time t = new Time("UTC");
		t.setToNow();
		int offset = ((hour - t.hour) % 24 + 24) % 24;
		if (offset > 14) {
			offset -= 24;
		}
		// Etc zone names carry the inverted sign: Etc/GMT-13 is UTC+13. For hour 23 at UTC 10,
		// offset 13 gives Etc/GMT-13. For hour 12 at UTC 20, −8 folds to 16, which is above 14, so
		// it becomes −8 and gives Etc/GMT+8, local noon.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
	}

	@Test
	public void shakeSmartSleepAndBack() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added before the activity opens.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Process p = device("--uid", "ACCF23000006", "--name", "Attic", "--protocol", "1");
		final ACActivity ac = openFromSearch("ACCF23000006");
		assertTrue(waitText(ac, R.id.textView_Indoor_T, "27°C"));

		// A z reading of 25 is the shake. With isShake off, a full second later the device is
		// still off and nothing vibrates.
		SensorEvent shake = SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 0, 25 }).build();
		Vibrator vibrator = (Vibrator) ac.getSystemService(Context.VIBRATOR_SERVICE);
		// switched off: nothing happens
		MyApplication.isShake = false;
		shadowOf(sensors).sendSensorEventToListeners(shake);
		AppHost.idle(1000);
		assertEquals(0, deviceStatus(host)[0]);
		assertFalse(shadowOf(vibrator).isVibrating());
		MyApplication.isShake = true;
		// With isShake on, the same event vibrates 300 ms at once and powers the device on shortly
		// after.
		shadowOf(sensors).sendSensorEventToListeners(shake);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return deviceStatus(host)[0] == 1;
			}
		}));
		MyApplication.isShake = false;

		// smart sleep: at screen-off by day nothing, at night the sleep key
		MyApplication.smartSleepOpen = true;
		TimeZone zone = TimeZone.getDefault();
		try {
			// At noon a screen-off sends nothing, so the flags byte stays 0x10; at 23 the sleep
			// key follows, giving 0x12.
			hourNow(12);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			AppHost.idle(1500);
			assertEquals(0x10, deviceStatus(host)[6]);
			hourNow(23);
			// with the service gone (unbound or disconnected) nothing is sent, and nothing breaks
			ISmart service = MyApplication.mService;
			MyApplication.mService = null;
			try {
				MyApplication.receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
			} finally {
				MyApplication.mService = service;
			}
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return deviceStatus(host)[6] == 0x12;
				}
			}));
		} finally {
			// Restores the zone and the switch even when an assertion fails, as both are static.
			TimeZone.setDefault(zone);
			MyApplication.smartSleepOpen = false;
		}

		// keys other than back (volume) go on to Android's own handling
		assertFalse(ac.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast and leaves the screen open; the second, further
		// below, finishes it.
		ac.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ac.isFinishing());
		// the screen on again, a key pressed just before leaving, the device silent: the closed
		// screen's once-a-second check, timers, dialogs and sensor listener end with it
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.idle(1500);
		// The device is frozen and the static timeout dialog cleared, so the sleep click waits on
		// an answer that never comes.
		signal("STOP", p);
		AppHost.idle(300);
		ACActivity.dialogbarbtntimeout = null;
		ac.findViewById(R.id.button_sleep).performClick();
		ac.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ac.isFinishing());
		// Destroys through the stored controller. The 7.2 s idle then gives any leftover check or
		// timer time to fire; none may mark the screen offline or show the timeout dialog.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(ac));
		AppHost.idle(7200);
		assertEquals("online", text(ac, R.id.textview_viewstub_online));
		assertTrue(ACActivity.dialogbarbtntimeout == null || !ACActivity.dialogbarbtntimeout.isShowing());
		signal("CONT", p);
	}

	@Test
	public void deletingARowAboveTheCurrentDeviceKeepsItMarked() throws Exception {
		AppHost.bindService();
		List<Device> added = new ArrayList<Device>();
		for (String name : new String[] { "Porch", "Garage", "Attic" }) {
			Device d = new Device(DeviceBuilder.newBuilder().name(name).type("Air Conditioner")
					.uid("ACCF2300001" + added.size()).protocol(5));
			MyApplication.mService.addDeviceToList(d);
			added.add(d);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACActivity.class);
		intent.putExtra("from", "ConnectSucceedFragment");
		// Garage, the second device, is current. Deleting Porch above it shifts the rows by one,
		// and Garage must keep the mark.
		intent.putExtra("device", added.get(1));
		ACActivity ac = Robolectric.buildActivity(ACActivity.class, intent).setup().get();
		ac.findViewById(R.id.imageButton_left).performClick();
		AppHost.idle(500);
		assertEquals("Porch;*Garage;Attic;Add air conditioner;", menu(ac));
		row(ac, 0).performLongClick();
		click(ShadowDialog.getLatestDialog(), "OK");
		AppHost.idle(500);
		assertEquals("*Garage;Attic;Add air conditioner;", menu(ac));
	}

	private static void click(Dialog d, String label) {
		// Clicks the first shown button with the label under the window's decor view; if there is
		// none, the test fails.
		for (Button v : views(d.getWindow().getDecorView(), Button.class)) {
			if (v.getText().toString().equals(label)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	/** The shown views of a type under v. */
	private static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> list = new ArrayList<T>();
		// isShown also checks ancestors, so views under hidden parents are left out although the
		// walk still enters them.
		if (type.isInstance(v) && v.isShown()) {
			list.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list.addAll(views(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return list;
	}

	private static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		// Buttons are TextViews too, so their labels appear among the bracketed texts.
		for (TextView t : views(d.getWindow().getDecorView(), TextView.class)) {
			sb.append('[').append(t.getText()).append(']');
		}
		return sb.toString();
	}
}
