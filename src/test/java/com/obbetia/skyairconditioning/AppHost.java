package com.obbetia.skyairconditioning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.obbetia.util.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The host's part that Robolectric lacks: SmartService's binder for MyApplication's bindService,
 * time moving on while the app's threads and the network work, and starting the activity the app
 * asked for.
 */
public final class AppHost {

	/** Waits for MyApplication's bind to SmartService to land. */
	public static void bindService() {
		waitFor(5000, new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.isbindService();
			}
		});
	}

	/** Lets real time pass for the app's threads while the main looper runs what falls due. */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits up to ms for the condition, idling the main looper meanwhile. */
	public static boolean waitFor(long ms, java.util.concurrent.Callable<Boolean> condition) {
		for (long t = 0; t < ms; t += 50) {
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			idle(50);
		}
		return false;
	}

	/** Starts a stand-in of stubs/ with its options (the tests run inside the project's namespace). */
	public static Process standIn(String script, String... options) {
		java.util.List<String> command = new java.util.ArrayList<String>();
		command.add("/usr/bin/python3");
		command.add("stubs/" + script);
		command.addAll(java.util.Arrays.asList(options));
		try {
			// Their output goes to a log: the test JVM's own output is surefire's channel.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(
					ProcessBuilder.Redirect.appendTo(new java.io.File(System.getProperty("java.io.tmpdir"), "standins.log"))).start();
			sleep(700);
			return process;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the given one asked for, as Android would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a person sees on the activity's screen. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName() + ":");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
