package com.obbetia.skyairconditioning;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.obbetia.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a user does, with Robolectric as Android: the launcher activity through
 * MyApplication, SmartService bound, and time moved on; prints what each screen shows.
 * Run as the README says (mvn test -Dtest=StartApp inside the project's namespace).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class StartApp {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		AppHost.bindService();
		System.out.println("service bound: " + MyApplication.isbindService());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity guide = Robolectric.buildActivity(GuidePageActivity.class, launch).setup().get();
		Activity loading = guide;
		if (!guide.isFinishing()) {
			System.out.println(AppHost.screen(guide));
			ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			AppHost.idle(200);
			System.out.println(AppHost.screen(guide));
			((Button) guide.findViewById(R.id.button_skip)).performClick();
		}
		loading = AppHost.next(guide);
		System.out.println(AppHost.screen(loading));
		AppHost.idle(1500);
		Activity home = AppHost.next(loading);
		AppHost.idle(500);
		System.out.println(AppHost.screen(home));
	}
}
