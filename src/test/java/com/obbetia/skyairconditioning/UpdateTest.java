/*
 * Tests the software and firmware update flows end to end, checking texts, toasts, started intents
 * and what the air conditioner process was told. A test first starts the OTA server process:
 * otaWithReleases offers newer releases, or a test passes its own arguments. Most tests then start
 * the device process, launch the app to ACActivity with launchHome, and open the update screen
 * with openUpdate. freshProcess resets the app's static update state and creates the firmware file
 * and device log before each test. The @After method kills every started process and deletes both
 * files. Package signatures are declared through the shadow package manager.
 */
package com.obbetia.skyairconditioning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.set.OTAData;
import com.obbetia.set.PostSoftwareAsyncTask;
import com.obbetia.util.MyApplication;
import com.obbetia.util.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 2 (the update check) and 14: software and firmware update against the OTA server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class UpdateTest {

	/**
	 * Every process started by a test, killed and waited for afterwards. Element 0 is the OTA
	 * server, which serverGoneFailsDownloadAndFirmwareUpgrade stops mid-test.
	 */
	private final List<Process> standIns = new ArrayList<Process>();
	/**
	 * New temp files for each test: firmware is served by the OTA server, and deviceLog receives
	 * the device process's output.
	 */
	private File firmware, deviceLog;
	/**
	 * Path of the app's resource package named in Robolectric's test config; it is served as the
	 * software release file.
	 */
	private String unsignedPackage;
	/**
	 * Set when the OTA server offers a newer app. launchHome then also waits for softwareData to
	 * be filled.
	 */
	private boolean newSoftware;

	@Before
	public void freshProcess() throws Exception {
		// the app's statics as a new process has them (one JVM serves the whole class)
		MyApplication.softwareData = null;
		MyApplication.firmwareData = null;
		MyApplication.last_fireware_info_receive_time = 0;
		ACActivity.currentDevice = null;
		firmware = File.createTempFile("firmware", ".bin");
		// Known content, so its size and MD5 can be checked in the device log.
		Files.write(firmware.toPath(), "firmware image 1.03".getBytes("UTF-8"));
		deviceLog = File.createTempFile("aircon", ".log");
		// the release: the app's package as aapt makes it, unsigned
		java.util.Properties config = new java.util.Properties();
		config.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		unsignedPackage = config.getProperty("android_resource_apk");
	}

	@After
	public void stopStandIns() throws Exception {
		for (Process p : standIns) {
			p.destroy();
			// waitFor makes sure the process has exited before the files are deleted and the next
			// test starts its own.
			p.waitFor();
		}
		firmware.delete();
		deviceLog.delete();
	}

	/** Both releases on the OTA server: app 1.1 (code 2, the app is 1) and firmware 103. */
	private void otaWithReleases() {
		newSoftware = true;
		// Offers app code 2 named 1.1 with two notes, and firmware 103 with two notes. The update
		// screen shows these notes joined.
		standIns.add(AppHost.standIn("otaserver/otaserver.py", "--software-code", "2", "--software-name", "1.1",
				"--software-file", unsignedPackage, "--software-note", "Faster", "--software-note", "Fixes",
				"--firmware-version", "103", "--firmware-file", firmware.getPath(),
				"--firmware-note", "Stable", "--firmware-note", "Quick"));
	}

	/** The air conditioner (firmware 100, id 1), its output kept to read what it was told. */
	private void device(String uid) throws Exception {
		// Starts the device at firmware 100, which is older than the 103 the server may offer.
		ProcessBuilder pb = new ProcessBuilder("/usr/bin/python3", "stubs/device/aircon.py", "--uid", uid,
				"--name", "Study", "--protocol", "1", "--firmware-version", "100");
		// stderr is merged into the log file, so all device output can be searched later.
		standIns.add(pb.redirectErrorStream(true).redirectOutput(deviceLog).start());
		// Gives the device time to come up before the app searches for it.
		Thread.sleep(700);
	}

	/** The device found on the LAN and added earlier; the app is launched: LoadingActivity, then ACActivity. */
	private Activity launchHome(final String uid) throws Exception {
		AppHost.bindService();
		// A one-element array lets the anonymous Callable store the match.
		final Device[] found = new Device[1];
		// The search is repeated on every poll until this UID appears, for up to 15 seconds.
		assertTrue(AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				MyApplication.mService.search();
				AppHost.idle(500);
				for (Device d : MyApplication.mService.getSearchDeviceList()) {
					if (d.getDeviceUID().equals(uid)) {
						found[0] = d;
					}
				}
				return found[0] != null;
			}
		}));
		// Adds the device as a saved device and refreshes the app's static device list from the
		// service.
		MyApplication.mService.addDeviceToList(found[0]);
		MyApplication.list_devices = MyApplication.mService.getDevicesList();
		// Opens the SelectDevice preferences before DeviceUID is saved into them.
		MySharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication(), "SelectDevice");
		MySharedPreferences.saveStringValue("DeviceUID", uid);
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(AppHost.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				// Loading is done when it finishes and, if a newer app is offered, the check has
				// stored softwareData.
				return loading.isFinishing() && (MyApplication.softwareData != null || !newSoftware);
			}
		}));
		// Returns the activity that LoadingActivity started.
		return AppHost.next(loading);
	}

	/** Settings -> Update, once the device is online. */
	private Activity openUpdate(final Activity ac) {
		// The menu is used only once the device shows online, waiting up to 20 seconds.
		assertTrue(waitText(ac, R.id.textview_viewstub_online, "online"));
		// Opens the side menu, then settings. Clicking the update row there starts both checks.
		ac.findViewById(R.id.imageButton_left).performClick();
		ac.findViewById(R.id.include_setting).performClick();
		Activity set = AppHost.next(ac);
		set.findViewById(R.id.linearLayout_updata).performClick();
		AppHost.idle(300);
		return set;
	}

	private static View part(Activity set, int include, int id) {
		// Both parts of the screen include the same layout, so each id is looked up inside its
		// include.
		return set.findViewById(include).findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static boolean waitText(final Activity a, final int id, final String expected) {
		return waitText(a.findViewById(id), expected);
	}

	private static boolean waitText(final View v, final String expected) {
		// Polls the text for up to 20 seconds.
		return AppHost.waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return text(v).equals(expected);
			}
		});
	}

	private static boolean waitToast(final String expected) {
		return AppHost.waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(expected);
			}
		});
	}

	private String deviceLog() throws Exception {
		return new String(Files.readAllBytes(deviceLog.toPath()), "UTF-8");
	}

	@Test
	public void loadingFlagsNewSoftwareInVersionRow() throws Exception {
		otaWithReleases();
		device("ACCF23000021");
		Activity ac = launchHome("ACCF23000021");
		// The version code 2 offered by the server is kept in the static softwareData.
		assertEquals(2, MyApplication.softwareData.softwareData.getVc());
		ac.findViewById(R.id.imageButton_left).performClick();
		View version = ac.findViewById(R.id.include_versions);
		assertEquals("1.0", text(version.findViewById(R.id.textView_versions)));
		// The app's own version reads 1.0, and the new flag in the version row is visible.
		assertEquals(View.VISIBLE, version.findViewById(R.id.textView_new).getVisibility());
	}

	@Test
	public void updateDownloadsSoftwareAndUpgradesFirmware() throws Exception {
		otaWithReleases();
		device("ACCF23000022");
		Activity set = openUpdate(launchHome("ACCF23000022"));
		int sw = R.id.include_software_updata, fw = R.id.include_firmware_updata;
		// Firmware version 103 is shown as 1.03. Firmware notes are joined by newlines, while each
		// software note ends with ';' and a newline.
		assertTrue(waitText(part(set, fw, R.id.textView_title), "New firmware version: 1.03"));
		assertEquals("Stable\nQuick", text(part(set, fw, R.id.textView_info)));
		assertTrue(waitText(part(set, sw, R.id.textView_title), "New software version: 1.1"));
		assertEquals("Faster;\nFixes;\n", text(part(set, sw, R.id.textView_info)));

		ShadowToast.reset();
		part(set, sw, R.id.button_updata).performClick();
		assertTrue(waitToast("Download complete"));
		// Progress reaches 100% when the download completes.
		assertEquals("100%", text(part(set, sw, R.id.textView_progressBar)));
		// the release is no package signed like the app: not installed, and not kept
		assertNull(shadowOf(set).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SkyAircondition.apk").exists());

		part(set, fw, R.id.button_updata).performClick();
		assertTrue(waitToast("Firmware upgrade started"));
		assertTrue(waitToast("Firmware upgrade finished"));
		assertEquals("the firmware is up to date", text(part(set, fw, R.id.textView_title)));
		// The device log must record the download URL, the file's MD5 as lower-case hex, and its
		// byte size.
		assertTrue(deviceLog().contains("firmware upgrade from http://ota.example:12803/files/" + firmware.getName()
				+ " checksum " + md5(Files.readAllBytes(firmware.toPath())) + " size " + firmware.length()));
	}

	@Test
	public void noNewReleaseFlagsNothingAndBothPartsSaySo() throws Exception {
		// Software code 1 matches the app's own and firmware 100 matches the device's, so nothing
		// newer is offered.
		standIns.add(AppHost.standIn("otaserver/otaserver.py", "--software-code", "1", "--software-file", unsignedPackage,
				"--firmware-version", "100", "--firmware-file", firmware.getPath()));
		device("ACCF23000023");
		Activity ac = launchHome("ACCF23000023");
		// No softwareData is stored when no newer app exists.
		assertNull(MyApplication.softwareData);
		assertEquals(View.INVISIBLE, ac.findViewById(R.id.textView_new).getVisibility());
		Activity set = openUpdate(ac);
		assertTrue(waitText(part(set, R.id.include_firmware_updata, R.id.textView_title),
				"Firmware 100,the firmware is up to date"));
		assertTrue(waitText(part(set, R.id.include_software_updata, R.id.textView_title), "The software is up to date"));
		// isShown is false when the button or any of its parents is not visible.
		assertFalse(part(set, R.id.include_software_updata, R.id.button_updata).isShown());
		assertFalse(part(set, R.id.include_firmware_updata, R.id.button_updata).isShown());
	}

	@Test
	public void serverGoneFailsDownloadAndFirmwareUpgrade() throws Exception {
		otaWithReleases();
		device("ACCF23000024");
		Activity set = openUpdate(launchHome("ACCF23000024"));
		View swButton = part(set, R.id.include_software_updata, R.id.button_updata);
		View fwButton = part(set, R.id.include_firmware_updata, R.id.button_updata);
		assertTrue(waitText(part(set, R.id.include_firmware_updata, R.id.textView_title), "New firmware version: 1.03"));
		assertTrue(waitText(part(set, R.id.include_software_updata, R.id.textView_title), "New software version: 1.1"));
		// Kills the OTA server only after the screen has learned of both releases, so the
		// downloads themselves fail.
		standIns.get(0).destroy();
		standIns.get(0).waitFor();

		swButton.performClick();
		assertTrue(waitToast("Download failed: connection lost"));
		assertTrue(swButton.isEnabled());
		// The software button is enabled again and reads Update, while the firmware button below
		// reads Retry.
		assertEquals("Update", text(swButton));

		fwButton.performClick();
		assertTrue(waitToast("Firmware upgrade failed"));
		assertTrue(fwButton.isEnabled());
		assertEquals("Retry", text(fwButton));
	}

	@Test
	public void onlyPackageSignedLikeTheAppIsInstalled() throws Exception {
		otaWithReleases();
		device("ACCF23000025");
		Activity set = openUpdate(launchHome("ACCF23000025"));
		View swButton = part(set, R.id.include_software_updata, R.id.button_updata);
		assertTrue(waitText(part(set, R.id.include_software_updata, R.id.textView_title), "New software version: 1.1"));
		// Robolectric cannot read an archive's certificates: the host says what the file is
		String apk = new File(Environment.getExternalStorageDirectory(), "SkyAircondition.apk").getPath();
		String name = set.getPackageName();
		// The installed app is given the signature 0a0b0c.
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(name).signatures =
				new Signature[] { new Signature("0a0b0c") };
		// Same package name but a different signature: the download completes, nothing is started
		// and the file is removed.
		archive(set, apk, name, "0d0e0f");
		ShadowToast.reset();
		swButton.performClick();
		assertTrue(waitToast("Download complete"));
		assertNull(shadowOf(set).getNextStartedActivity());
		assertFalse(new File(apk).exists());

		// the same download, now signed like the app: the installer is asked to install it
		set.findViewById(R.id.button_back).performClick();
		AppHost.idle(300);
		set.findViewById(R.id.linearLayout_updata).performClick();
		AppHost.idle(300);
		swButton = part(set, R.id.include_software_updata, R.id.button_updata);
		assertTrue(waitText(part(set, R.id.include_software_updata, R.id.textView_title), "New software version: 1.1"));
		// Now the archive's signature matches the installed app's.
		archive(set, apk, name, "0a0b0c");
		ShadowToast.reset();
		swButton.performClick();
		assertTrue(waitToast("Download complete"));
		assertTrue(new File(apk).exists());
		// The install intent views the saved file as a package archive.
		Intent install = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, install.getData().getPath());
	}

	@Test
	public void softwareCheckAnswersOnTheMainThread() throws Exception {
		otaWithReleases();
		final Thread[] answered = new Thread[1];
		// Runs the check on its own, without any activity, and records which thread calls
		// softwareUpgrade.
		PostSoftwareAsyncTask task = new PostSoftwareAsyncTask();
		task.setSoftwareListener(new PostSoftwareAsyncTask.SoftwareListener() {
			public void connectOutTime() {
			}

			public void NoNewVersion() {
			}

			public void softwareUpgrade(OTAData otaData) {
				answered[0] = Thread.currentThread();
			}
		});
		task.execute(1);
		assertTrue(AppHost.waitFor(10000, () -> answered[0] != null));
		// The listener was called on the main looper's thread, not on a background thread.
		assertEquals(Looper.getMainLooper().getThread(), answered[0]);
	}

	@Test
	public void updateScreenLeftAndReturnedTo() throws Exception {
		otaWithReleases();
		device("ACCF23000026");
		Activity ac = launchHome("ACCF23000026");
		assertTrue(waitText(ac, R.id.textview_viewstub_online, "online"));
		ac.findViewById(R.id.imageButton_left).performClick();
		ac.findViewById(R.id.include_setting).performClick();
		// Built from the intent that ACActivity started; the controller is kept so the lifecycle
		// can be driven.
		ActivityController<SetActivity> c = Robolectric.buildActivity(SetActivity.class, shadowOf(ac).getNextStartedActivity()).setup();
		Activity set = c.get();
		// the app left and returned to: the new check's dialog closes when both parts have answered
		set.findViewById(R.id.linearLayout_updata).performClick();
		AppHost.idle(100);
		// The dialog shown while the check runs; it must close once both parts have answered.
		final Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.waitFor(10000, () -> !first.isShowing()));
		// Pause, stop, restart and resume act as leaving the app and coming back, which must show
		// a new check dialog.
		c.pause().stop();
		c.restart().resume();
		final Dialog again = ShadowDialog.getLatestDialog();
		// Reference comparison: the dialog shown after returning is a different object.
		assertTrue(again != first);
		assertTrue(AppHost.waitFor(10000, () -> !again.isShowing()));

		// the download ends after the screen was left
		part(set, R.id.include_software_updata, R.id.button_updata).performClick();
		set.findViewById(R.id.button_back).performClick();
		final File apk = new File(Environment.getExternalStorageDirectory(), "SkyAircondition.apk");
		// The download keeps running after Back and writes the whole file, matching the served
		// package's length.
		assertTrue(AppHost.waitFor(10000, () -> apk.length() == new File(unsignedPackage).length()));
		// Lets callbacks queued at the end of the download run before the test ends.
		AppHost.idle(500);
	}

	private static void archive(Activity a, String path, String name, String signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.signatures = new Signature[] { new Signature(signature) };
		// Declares a package name and a single signature for the file at path in the shadow
		// package manager.
		shadowOf(a.getPackageManager()).setPackageArchiveInfo(path, info);
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each byte becomes two lower-case hex digits: 0x0a gives 0a, and a negative byte such as
		// -1 gives ff.
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
