package com.obbetia.skyairconditioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbetia.aidl.Device;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.deviceconnect.ConfigFragment;
import com.obbetia.deviceconnect.ConnectFailFragment;
import com.obbetia.deviceconnect.ConnectOthersFragment;
import com.obbetia.deviceconnect.ConnectSucceedFragment;
import com.obbetia.deviceconnect.ConnectingFragment;
import com.obbetia.deviceconnect.ConnetNetFragment;
import com.obbetia.deviceconnect.ScanFragment;
import com.obbetia.deviceconnect.SearchDeviceFragment;
import com.obbetia.util.MyApplication;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 to 6 of JOBS.md: adding an air conditioner by search, Wi-Fi config and QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AddDeviceTest {

	private final List<Process> standIns = new ArrayList<Process>();

	/** Stops the stand-ins; the SDK's managers outlive a test in this JVM, so the stored devices go too. */
	@After
	public void cleanUp() throws Exception {
		for (Process p : standIns) {
			p.destroy();
		}
		// Walks a copy of the stored list, so deleteDevice calls cannot change the list being
		// walked.
		for (Device d : new ArrayList<Device>(MyApplication.mService.getDevicesList())) {
			MyApplication.mService.deleteDevice(d);
		}
	}

	@Test
	public void searchListsTheDeviceAndATapOpensItOnline() {
		Activity config = startConfig("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		assertEquals(View.INVISIBLE, config.findViewById(R.id.button_right).getVisibility());
		// Yes starts the LAN search; fragment idles 100 ms first, so the replacing transaction has
		// run before the check.
		click(config, R.id.button_yes);
		assertTrue(fragment(config) instanceof SearchDeviceFragment);
		// nothing answers: the countdown ends with the result text
		assertTrue(AppHost.waitFor(15000, () -> config.findViewById(R.id.textView_result).isShown()));

		device("ACCF23000011", "Hall");
		Activity again = startConfig("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		click(again, R.id.button_yes);
		final ListView list = (ListView) again.findViewById(R.id.listView_devicename);
		assertTrue(AppHost.waitFor(15000, () -> AppHost.screen(again).contains("[Hall] [Tap to add]")));
		// Tapping the first row both finishes this activity and asks for the next one, which
		// AppHost.next builds from the recorded intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity ac = AppHost.next(again);
		assertTrue(again.isFinishing());
		assertTrue(AppHost.waitFor(10000, () -> AppHost.screen(ac).contains("[Hall] [online]")));

		// A third search finds the same UID, now stored, so its row reads Added instead of Tap to
		// add.
		Activity third = startConfig("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		click(third, R.id.button_yes);
		assertTrue(AppHost.waitFor(15000, () -> AppHost.screen(third).contains("[Hall] [Added]")));
	}

	@Test
	public void wifiConfigRemembersThePasswordAndTheAnnouncedDeviceOpens() throws Exception {
		device("ACCF23000012", "Study");
		final Activity config = startConfig("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		// No and then Next lead to ConnetNetFragment. Its SSID field is filled from the faked
		// connection info and its password starts empty.
		click(config, R.id.button_no);
		click(config, R.id.button_next);
		assertTrue(fragment(config) instanceof ConnetNetFragment);
		EditText ssid = (EditText) config.findViewById(R.id.editText_ssid);
		EditText password = (EditText) config.findViewById(R.id.editText_password);
		assertEquals("HomeNet", ssid.getText().toString());
		assertEquals("", password.getText().toString());
		password.setText("secret99");
		// Each eye click swaps the field's transformation: the first to
		// PasswordTransformationMethod, the second back to HideReturnsTransformationMethod.
		click(config, R.id.imageButton_eye);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(config, R.id.imageButton_eye);
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		// Connect sends SSID and password; the activity finishes once Study is found, and the
		// activity it asked for must be ACActivity showing it online.
		click(config, R.id.button_connect);
		assertTrue(fragment(config) instanceof ConnectingFragment);
		assertTrue(AppHost.waitFor(20000, () -> config.isFinishing()));
		final Activity ac = AppHost.next(config);
		assertTrue(ac instanceof ACActivity);
		assertTrue(AppHost.waitFor(10000, () -> AppHost.screen(ac).contains("[Study] [online]")));
		assertEquals("ACCF23000012", MyApplication.mService.getDevicesList().get(0).getDeviceUID());

		// the password is shown again for that network
		Activity again = startConfig("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		// A new ConfigActivity on the same SSID fills in secret99, the password typed for the
		// earlier connect.
		click(again, R.id.button_no);
		click(again, R.id.button_next);
		assertEquals("secret99", ((EditText) again.findViewById(R.id.editText_password)).getText().toString());
	}

	@Test
	public void wifiConfigWithoutAnswerEndsInFailAndRetryStartsAgain() throws Exception {
		// an open network: no password to give, an empty one is sent
		final Activity config = startConfig("CafeOpen", "[ESS]");
		click(config, R.id.button_no);
		click(config, R.id.button_next);
		EditText password = (EditText) config.findViewById(R.id.editText_password);
		// With capabilities of only [ESS] the network counts as open, so the field is disabled and
		// shows the no-password hint.
		assertTrue(!password.isEnabled() && password.getHint().equals(config.getString(R.string.ac_Function_nopassword)));
		click(config, R.id.button_connect);
		assertTrue(fragment(config) instanceof ConnectingFragment);
		// idleFor moves only the main looper's virtual clock, 101 seconds in one step with no real
		// sleep, far enough for the connecting stage to give up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
		assertTrue(fragment(config) instanceof ConnectFailFragment);
		assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());

		device("ACCF23000014", "Porch");
		click(config, R.id.button_reconnect);
		assertTrue(fragment(config) instanceof ConnectingFragment);
		assertTrue(AppHost.waitFor(20000, () -> config.isFinishing()));
		final Activity ac = AppHost.next(config);
		assertTrue(AppHost.waitFor(10000, () -> AppHost.screen(ac).contains("[Porch] [online]")));
		assertEquals("ACCF23000014", MyApplication.mService.getDevicesList().get(0).getDeviceUID());
	}

	@Test
	public void sharedCodeScannedAddsTheDeviceWithACustomName() throws Exception {
		// Two devices are stored before SetActivity opens, so the share flipper holds two QR
		// pages, Kitchen first.
		device("ACCF23000015", "Kitchen");
		AppHost.bindService();
		MyApplication.mService.addDevice("ACCF23000015", TARGET_TYPE.AIR_CONDITIONER.getName(), "Kitchen");
		MyApplication.mService.addDevice("ACCF23000016", TARGET_TYPE.AIR_CONDITIONER.getName(), "Garage");
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.include_QRC);
		ViewFlipper codes = (ViewFlipper) set.findViewById(R.id.viewFlipper_qrc);
		assertEquals(2, codes.getChildCount());
		// The arrows are the flipper's siblings at index 0 and 2 in its parent; on the first page
		// only the down one shows.
		View up = ((ViewGroup) codes.getParent()).getChildAt(0);
		View down = ((ViewGroup) codes.getParent()).getChildAt(2);
		assertTrue(!up.isShown() && down.isShown());
		// Decoding the shown bitmap gives the text the page encodes; it must carry both UID and
		// name.
		String kitchen = code(codes.getCurrentView());
		assertTrue(kitchen, kitchen.contains("ACCF23000015") && kitchen.contains("Kitchen"));
		// A negative dy moves the finger up 300 px and turns to the next page; on the last page
		// only the up arrow shows.
		fling(set, -300);
		assertEquals(1, codes.getDisplayedChild());
		assertTrue(code(codes.getCurrentView()).contains("Garage"));
		assertTrue(up.isShown() && !down.isShown());
		fling(set, -300); // no wrap past the last
		assertEquals(1, codes.getDisplayedChild());
		fling(set, 300);
		assertEquals(0, codes.getDisplayedChild());

		// on another phone: no device stored, the code scanned
		for (Device d : new ArrayList<Device>(MyApplication.mService.getDevicesList())) {
			MyApplication.mService.deleteDevice(d);
		}
		// The scanned code stores the device at once and shows ConnectSucceedFragment with its
		// name, before any network contact.
		final Activity config = scanFromConfig(kitchen);
		assertTrue(fragment(config) instanceof ConnectSucceedFragment);
		assertTrue(AppHost.screen(config).contains("[Kitchen]"));
		assertEquals("ACCF23000015", MyApplication.mService.getDevicesList().get(0).getDeviceUID());
		ListView names = (ListView) config.findViewById(R.id.listView_name);
		// The click waits for the device to be online. Row 3 opens a dialog whose form holds the
		// EditText first; its second child holds the confirm button at index 1.
		assertTrue(AppHost.waitFor(10000, () -> MyApplication.mService.isDeviceOnline("ACCF23000015")));
		names.performItemClick(names.getChildAt(3), 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("Den");
		((ViewGroup) form.getChildAt(1)).getChildAt(1).performClick();
		final Activity ac = AppHost.next(config);
		assertTrue(ac instanceof ACActivity);
		assertTrue(AppHost.waitFor(15000, () -> discoveredAs("ACCF23000015", "Den")));
		assertTrue(AppHost.waitFor(10000, () -> AppHost.screen(ac).contains("[online]")));
	}

	@Test
	public void scannedTextNotACodeIsIgnoredAndAListedNameGoesToTheDevice() throws Exception {
		device("ACCF23000017", "Loft");
		String code = "{\"deviceName\":\"Loft\",\"deviceType\":\"" + TARGET_TYPE.AIR_CONDITIONER.getName()
				+ "\",\"deviceUID\":\"ACCF23000017\"}";
		// A URL is not a device code: ScanFragment stays and nothing is stored.
		Activity config = scanFromConfig("http://example.com/not-a-device");
		assertTrue(fragment(config) instanceof ScanFragment);
		assertEquals(0, MyApplication.mService.getDevicesList().size());
		click(config, R.id.button_scan);
		scan(config, code);
		ListView names = (ListView) config.findViewById(R.id.listView_name);
		assertTrue(AppHost.waitFor(10000, () -> MyApplication.mService.isDeviceOnline("ACCF23000017")));
		names.performItemClick(names.getChildAt(1), 1, 1);
		assertTrue(AppHost.next(config) instanceof ACActivity);
		assertTrue(AppHost.waitFor(15000, () -> discoveredAs("ACCF23000017", "Bedroom")));
	}

	@Test
	public void settingsScanAddsTheDeviceAndIntoHomeOpensACActivity() throws Exception {
		AppHost.bindService();
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.include_ScanQRC);
		// Text that is not a code starts no activity. The repeated scan with a JSON code stores
		// Attic and opens the activity showing it.
		scan(set, "not a code");
		assertEquals(null, shadowOf(set).getNextStartedActivity());
		click(set, R.id.include_ScanQRC);
		scan(set, "{\"deviceName\":\"Attic\",\"deviceType\":\"" + TARGET_TYPE.AIR_CONDITIONER.getName()
				+ "\",\"deviceUID\":\"ACCF23000018\"}");
		Activity ac = AppHost.next(set);
		assertTrue(AppHost.screen(ac).contains("[Attic]"));
		assertEquals("ACCF23000018", MyApplication.mService.getDevicesList().get(0).getDeviceUID());

		// no Wi-Fi connected: Yes and Next only say so
		Activity config = startConfig(null, "[ESS]");
		// A null SSID leaves the connection info without one, so Yes and Next both stop at a
		// toast. The reset between them makes the second toast Next's own.
		click(config, R.id.button_yes);
		assertEquals("Please connect to a Wi-Fi network first", ShadowToast.getTextOfLatestToast());
		click(config, R.id.button_no);
		ShadowToast.reset();
		click(config, R.id.button_next);
		assertEquals("Please connect to a Wi-Fi network first", ShadowToast.getTextOfLatestToast());
		assertTrue(fragment(config) instanceof ConfigFragment);
		// Popping the back stack leaves ConfigFragment for the first screen. There Into Home
		// finishes ConfigActivity and opens ACActivity.
		config.getFragmentManager().popBackStackImmediate();
		click(config, R.id.button_into_home);
		assertTrue(config.isFinishing());
		assertTrue(AppHost.next(config) instanceof ACActivity);
	}

	// ---- host help ----

	/**
	 * ConfigActivity's QR path: ConnectOthersFragment (the search shows it only when it had no
	 * service, so it is put up here), Yes (ScanFragment), Scan, the text scanned.
	 */
	private static Activity scanFromConfig(String text) {
		Activity config = startConfig("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		// The fragment is swapped in by hand, and the idle lets the commit run before its Yes
		// button is looked up.
		config.getFragmentManager().beginTransaction().replace(R.id.Layout_fragment, new ConnectOthersFragment()).commit();
		AppHost.idle(100);
		click(config, R.id.button_yes);
		assertTrue(fragment(config) instanceof ScanFragment);
		click(config, R.id.button_scan);
		scan(config, text);
		return config;
	}

	/** The scanner stand-in started for a result: the text typed, OK, its result handed back. */
	private static void scan(Activity from, String text) {
		// CaptureActivity and request code 17 must be what the app asked for.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(17, started.requestCode);
		// A start for a result is also recorded as a plain start; reading it here consumes it, so
		// a later AppHost.next on this activity does not rebuild the scanner.
		assertEquals(started.intent, shadowOf(from).getNextStartedActivity());
		// The scanner is built from the same intent; its form holds the text field first and the
		// OK button second, and OK sets the result passed back through receiveResult.
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(text);
		form.getChildAt(1).performClick();
		shadowOf(from).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// Gives the asking activity time to act on the result before the caller checks.
		AppHost.idle(200);
	}

	/** The text of the QR code shown in a ShareQRCFragment page. */
	private static String code(View page) throws Exception {
		// The background bitmap's ARGB pixels feed ZXing's luminance source; decode throws if it
		// finds no code, failing the test.
		Bitmap b = ((BitmapDrawable) page.findViewById(R.id.imageView_QRC).getBackground()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	private static void fling(Activity activity, float dy) {
		// All three events share one down time and span 40 ms: down at y 300, a move halfway, up
		// at 300 + dy, so a dy of -300 ends at y 0.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 300 + dy / 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150, 300 + dy, 0));
		AppHost.idle(100);
	}

	/**
	 * Counts discoveredAs calls; being static, it is not reset between tests.
	 */
	private static int polls;

	/** Whether the device stand-in answers discovery with this name (searched for once a second). */
	private static boolean discoveredAs(String uid, String name) throws Exception {
		// Every 20th call starts a search. With waitFor polling about every 50 ms, calls 0, 20 and
		// 40 search about once a second, and the rest only read the latest results.
		if (polls++ % 20 == 0) {
			MyApplication.mService.search();
		}
		for (Device d : MyApplication.mService.getSearchDeviceList()) {
			if (uid.equals(d.getDeviceUID()) && name.equals(d.getDeviceName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * standIn itself waits 700 ms after the start before returning.
	 */
	private Process device(String uid, String name) {
		Process p = AppHost.standIn("device/aircon.py", "--uid", uid, "--name", name);
		standIns.add(p);
		return p;
	}

	/** ConfigActivity with the phone on the given Wi-Fi (capabilities as a scan shows them). */
	private static Activity startConfig(String ssid, String capabilities) {
		AppHost.bindService();
		// The connection info carries the SSID only when one is given. The scan result carries the
		// capabilities, from which the app tells a secured network from an open one.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", capabilities, -50, 2412)));
		return Robolectric.buildActivity(ConfigActivity.class).setup().get();
	}

	private static android.app.Fragment fragment(Activity activity) {
		// Idles first, so pending fragment transactions and posted work have run before the
		// lookup.
		AppHost.idle(100);
		return activity.getFragmentManager().findFragmentById(R.id.Layout_fragment);
	}

	private static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull(v);
		// performClick returns true only when a click listener ran, so a button with no listener
		// fails here.
		assertTrue(v.performClick());
		AppHost.idle(100);
	}
}
