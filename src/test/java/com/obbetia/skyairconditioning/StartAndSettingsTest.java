/*
 * Tests drive the guide, loading, settings and reservation screens under Robolectric. They tap
 * views and press back through local helpers, and each helper then runs the main looper for a set
 * time with AppHost.idle, so the work a tap posts is done before the next assertion. The tests
 * share state through MyApplication's static fields and through shared preferences. Tests that use
 * MyApplication.mService call bind first; the tests for the loading screen also depend on how long
 * AppHost.idle runs.
 */
package com.obbetia.skyairconditioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.reservation.ReservationFragment;
import com.obbetia.set.AboutUsFragment;
import com.obbetia.set.InstructionManual;
import com.obbetia.set.MoreFunFragment;
import com.obbetia.set.SetFragment;
import com.obbetia.util.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** Jobs A.1 guide pages, A.2 loading, E.15 settings rows and more functions, F.16 reservation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class StartAndSettingsTest {

	/** Frames (the loading animation) do not move the clock on by themselves: only AppHost.idle does. */
	@Before
	public void framesKeepTime() {
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void firstLaunchShowsGuideSkipOpensLoadingAndSecondLaunchGoesStraightThere() {
		Application app = RuntimeEnvironment.getApplication();
		// Both guide launches below reuse this launcher intent, so each one starts the guide as
		// the home icon would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity guide = Robolectric.buildActivity(GuidePageActivity.class, launch).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		ImageView dot = (ImageView) guide.findViewById(R.id.imageView_dot);
		// Running the looper lets the pager lay out its pages before its children are counted or
		// inspected.
		AppHost.idle(200);
		assertEquals(3, pages.getAdapter().getCount());
		// Outside a zh locale, the pager's last child must show the English logo.
		assertEquals(R.drawable.ac_logo_en, resOf((ImageView) pages.getChildAt(pages.getChildCount() - 1)));
		assertEquals(R.drawable.dot_1, resOf(dot));
		// On the first page the skip button is not in the view tree at all, so findViewById gives
		// null.
		assertNull(guide.findViewById(R.id.button_skip));
		pages.setCurrentItem(2);
		AppHost.idle(200);
		assertEquals(R.drawable.dot_3, resOf(dot));
		// Once the third page (index 2 of 3) is shown, the button exists and is visible.
		Button skip = (Button) guide.findViewById(R.id.button_skip);
		assertTrue(skip.isShown());
		pages.setCurrentItem(1);
		AppHost.idle(200);
		assertEquals(R.drawable.dot_2, resOf(dot));
		// Paging back hides the button but keeps it in the tree, so the same reference can be
		// checked again.
		assertFalse(skip.isShown());
		pages.setCurrentItem(2);
		AppHost.idle(200);
		assertTrue(skip.isShown());
		tap(skip);
		// The skip tap stores "skip" under guidePage_skip; the second launch below reads it,
		// finishes itself at once and goes to LoadingActivity.
		assertEquals("skip", app.getSharedPreferences("guidePage", 0).getString("guidePage_skip", null));
		assertTrue(AppHost.next(guide) instanceof LoadingActivity);

		Activity again = Robolectric.buildActivity(GuidePageActivity.class, launch).setup().get();
		assertTrue(again.isFinishing());
		assertTrue(AppHost.next(again) instanceof LoadingActivity);
	}

	@Test
	@Config(qualifiers = "zh")
	public void chinesePhoneGetsTheChineseLogoOnGuideAndLoading() {
		Activity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		AppHost.idle(200);
		// Every child's resource id is collected, since the pager holds only some pages as
		// children and their order is not fixed.
		java.util.Set<Integer> shown = new java.util.HashSet<Integer>();
		for (int i = 0; i < pages.getChildCount(); i++) {
			shown.add(resOf((ImageView) pages.getChildAt(i)));
		}
		// The set is the failure message, so a failed run shows the ids that were found.
		assertTrue(shown.toString(), shown.contains(R.drawable.ac_logo) && shown.contains(R.drawable.page_1));
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageView logo = (ImageView) loading.findViewById(R.id.logo_bg_loading);
		// The loading logo is a background, not an image source, so its id comes from
		// getBackground.
		assertEquals(R.drawable.ac_logo, shadowOf(logo.getBackground()).getCreatedFromResId());
	}

	@Test
	public void introduceFromSettingsReturnsToSettingsByItsButtonAndByBack() {
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		AppHost.idle(200);
		// Pass 0 leaves by the on-screen button on the last page and pass 1 by the back key; both
		// must finish the guide and return to SetActivity, not LoadingActivity.
		for (int way = 0; way < 2; way++) {
			tap(set.findViewById(R.id.include_introduce));
			Activity guide = AppHost.next(set);
			assertTrue(guide instanceof GuidePageActivity);
			if (way == 0) {
				((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(2);
				AppHost.idle(200);
				Button back = (Button) guide.findViewById(R.id.button_skip);
				// When the guide is opened from settings, the skip button reads "Back".
				assertEquals("Back", back.getText().toString());
				tap(back);
			} else {
				pressBack(guide);
			}
			assertTrue(guide.isFinishing());
			assertTrue(AppHost.next(guide) instanceof SetActivity);
		}
	}

	@Test
	public void loadingRoutesToConfigWithoutDeviceAndToRemoteWithOne() throws Exception {
		bind();
		// the SDK's device list is one per process (this JVM): start with none stored
		for (Device d : new java.util.ArrayList<Device>(MyApplication.mService.getDevicesList())) {
			MyApplication.mService.deleteDevice(d);
		}
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Loading must still be open after 500 ms and finished after 1500 ms in all, so its delay
		// falls between those two times.
		AppHost.idle(500);
		assertFalse(loading.isFinishing());
		AppHost.idle(1000);
		assertTrue(loading.isFinishing());
		assertEquals("Initialized", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.next(loading) instanceof ConfigActivity);

		// The stored DeviceUID equals the uid of the device added next, so loading finds a
		// selected device and opens ACActivity, which shows the device name in brackets.
		app().getSharedPreferences("SelectDevice", 0).edit().putString("DeviceUID", "ACCF23000001").commit();
		MyApplication.mService.addDeviceToList(new Device(DeviceBuilder.newBuilder()
				.name("Bedroom").type("空调").uid("ACCF23000001").protocol(5)));
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AppHost.idle(1500);
		Activity home = AppHost.next(loading);
		assertTrue(home instanceof ACActivity);
		assertTrue(AppHost.screen(home), AppHost.screen(home).contains("[Bedroom]"));
	}

	@Test
	public void loadingOfflineToastsAndSkipsTheUpdateCheck() {
		// Runs the OTA server script, which offers software code 2, name 1.1 and file app.apk; the
		// finally block ends the process even when an assertion fails.
		Process ota = AppHost.standIn("otaserver/otaserver.py", "--software-code", "2",
				"--software-name", "1.1", "--software-file", "app.apk");
		try {
			bind();
			// Clearing the field means any value seen later was fetched by this run.
			MyApplication.softwareData = null;
			Application app = RuntimeEnvironment.getApplication();
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The current network info is kept so it can be restored after the offline half.
			android.net.NetworkInfo online = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			// The toast appears during setup, before any idle time.
			assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
			AppHost.idle(1500);
			// Offline, no update data is fetched, yet loading still moves on to another screen.
			assertNull(MyApplication.softwareData);
			assertNotNull(AppHost.next(loading));

			shadowOf(cm).setActiveNetworkInfo(online);
			Robolectric.buildActivity(LoadingActivity.class).setup();
			// With the network back, the update check finishes at its own pace, so the test polls
			// for up to 8000 ms.
			assertTrue(AppHost.waitFor(8000, new Callable<Boolean>() {
				public Boolean call() {
					return MyApplication.softwareData != null;
				}
			}));
		} finally {
			ota.destroy();
		}
	}

	@Test
	public void settingsRowsOpenAndBackReturnsWhileCardRowsStayGreyAndDoNothing() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		AppHost.idle(200);
		// The three arrays line up by index: a row id, the fragment class it opens and the title
		// that fragment shows.
		int[] rows = { R.id.include_electronic_directions, R.id.include_more, R.id.include_about };
		Class<?>[] screens = { InstructionManual.class, MoreFunFragment.class, AboutUsFragment.class };
		String[] titles = { "Electronic directions", "More functions", "About" };
		for (int i = 0; i < rows.length; i++) {
			// Pass 0 uses the title bar's back button and pass 1 the back key; both must restore
			// SetFragment and its "Settings" title.
			for (int way = 0; way < 2; way++) {
				tap(set.findViewById(rows[i]));
				assertTrue(screens[i].isInstance(shown(set)));
				assertEquals(titles[i], title(set));
				if (way == 0) {
					tap(set.findViewById(R.id.button_back));
				} else {
					pressBack(set);
				}
				assertTrue(shown(set) instanceof SetFragment);
				assertEquals("Settings", title(set));
			}
		}
		tap(set.findViewById(R.id.include_about));
		assertTrue(AppHost.screen(set), AppHost.screen(set).contains("[Version 1.0]"));
		pressBack(set);

		// The user card and repair card rows show grey text, and a tap neither swaps the fragment
		// nor starts an activity.
		for (int row : new int[] { R.id.include_usercard, R.id.include_repaircard }) {
			TextView text = (TextView) set.findViewById(row).findViewById(R.id.textView);
			assertEquals(Color.GRAY, text.getCurrentTextColor());
			tap(set.findViewById(row));
			assertTrue(shown(set) instanceof SetFragment);
			assertNull(shadowOf(set).getNextStartedActivity());
		}
		// On SetFragment itself, the title bar's back button finishes the activity.
		tap(set.findViewById(R.id.button_back));
		assertTrue(set.isFinishing());
	}

	@Test
	public void moreFunctionSwitchesTakeEffectAtOnceAndAfterRestart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MyApplication myApp = (MyApplication) app;
		// Defaults before any switch is touched: shake off, smart sleep off, electrical heat on.
		assertFalse(MyApplication.isShake);
		assertFalse(MyApplication.smartSleepOpen);
		assertTrue(myApp.getElectricalHeat());
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		AppHost.idle(200);
		tap(set.findViewById(R.id.include_more));
		// another screen points the shared store elsewhere meanwhile
		Robolectric.buildActivity(GuidePageActivity.class).setup();
		tap(set.findViewById(R.id.mySwitch_shake));
		tap(set.findViewById(R.id.mySwitch_smart_sleep));
		tap(set.findViewById(R.id.mySwitch_electrical_heat));
		assertTrue(MyApplication.isShake);
		assertTrue(MyApplication.smartSleepOpen);
		assertFalse(myApp.getElectricalHeat());
		android.content.SharedPreferences sp = app.getSharedPreferences("MoreFunction", 0);
		assertTrue(sp.getBoolean("shake", false));
		assertTrue(sp.getBoolean("smart_sleep", false));
		assertFalse(sp.getBoolean("electrical_heat", true));

		// The in-memory values are reset, so only the stored preferences can bring them back after
		// the restart.
		MyApplication.isShake = false;
		MyApplication.smartSleepOpen = false;
		myApp.setElectricalHeat(true);
		MyApplication restarted = new MyApplication();
		// attachBaseContext is protected in ContextWrapper, so reflection gives the new
		// application the same base context, and with it the same preference files.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, app.getBaseContext());
		restarted.onCreate();
		assertTrue(MyApplication.isShake);
		assertTrue(MyApplication.smartSleepOpen);
		// Electrical heat is read through the instance, so it is read from the restarted
		// application and not from the old one.
		assertFalse(restarted.getElectricalHeat());

		// The switch on the still-open screen keeps working: turning shake off clears both the
		// static field and the stored value.
		tap(set.findViewById(R.id.mySwitch_shake));
		assertFalse(MyApplication.isShake);
		assertFalse(app.getSharedPreferences("MoreFunction", 0).getBoolean("shake", true));
	}

	@Test
	public void reservationShowsSixGreyedRowsWithoutActions() {
		Activity reservation = Robolectric.buildActivity(ReservationActivity.class).setup().get();
		AppHost.idle(200);
		assertTrue(AppHost.screen(reservation).contains("[Reservation]"));
		int[] rows = { R.id.include_install, R.id.include_repair, R.id.include_knowledge,
				R.id.include_mailbox, R.id.include_progress, R.id.include_policy };
		String[] texts = { "Installation", "Repair", "Care tips", "Mailbox", "Service progress", "Service policy" };
		for (int i = 0; i < rows.length; i++) {
			TextView text = (TextView) reservation.findViewById(rows[i]).findViewById(R.id.textView);
			assertEquals(texts[i], text.getText().toString());
			assertTrue(text.isShown());
			// 0xFFA0A0A0 is an opaque grey; every row is tapped after its check, and the
			// assertions after the loop show that no tap did anything.
			assertEquals(0xFFA0A0A0, text.getCurrentTextColor());
			tap(reservation.findViewById(rows[i]));
		}
		assertTrue(reservation.getFragmentManager().findFragmentById(R.id.Layout_fragment) instanceof ReservationFragment);
		assertNull(shadowOf(reservation).getNextStartedActivity());
		assertFalse(reservation.isFinishing());
		tap(reservation.findViewById(R.id.button_back));
		assertTrue(reservation.isFinishing());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for this test's application to bind its own SmartService. */
	private static void bind() {
		// Setting the field to null first makes the wait see a binding made by this test's
		// application, not one left over from an earlier test.
		MyApplication.mService = null;
		assertTrue(AppHost.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.mService != null;
			}
		}));
		// A bound service must come with the device list already set.
		assertNotNull(MyApplication.list_devices);
	}

	/** A finger's tap: down and up on the view, then the main looper runs what it posted. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events share down time t, and the up event comes 80 ms later, well below the
		// long-press timeout, so the view treats them as a click at (1,1).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click handler is posted, so the looper must run before its effects can be seen.
		AppHost.idle(200);
	}

	private static void pressBack(Activity activity) {
		// Both halves of the key are sent, as a real back press would send them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(200);
	}

	private static int resOf(ImageView v) {
		// The Robolectric shadow records which resource the drawable was loaded from, so image
		// sources can be compared by resource id.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static Object shown(Activity activity) {
		// The current screen is whatever framework fragment fills Layout_fragment.
		return activity.getFragmentManager().findFragmentById(R.id.Layout_fragment);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textView_titleBar)).getText().toString();
	}
}
