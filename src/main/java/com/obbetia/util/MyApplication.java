/*
 * Holds process-wide app state: on start it loads three feature flags from the "MoreFunction"
 * preferences, binds the smart service from a background thread when running in the process named
 * after the package, and registers for screen on/off broadcasts. The service connection publishes
 * the binder in static mService, sets iBindOk, notifies an optional BindListener, caches the
 * device list and broadcasts AC_BROADCAST_SERVICE_CONNECTED. Other classes read these static
 * fields directly, so mService is null until the connection arrives and again after a disconnect.
 * The screen-off receiver combines mService with the smart sleep flags to send the sleep key at
 * night.
 */
package com.obbetia.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Time;

import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.data.skyac.ObbetiaAirConditioner;
import com.obbetia.set.OTAData;
import com.obbetia.skyairconditioning.ACActivity;

import java.util.List;
import java.util.ArrayList;

public class MyApplication extends Application {

	public static double last_fireware_info_receive_time = 0;

	public static boolean fireware_updated_flag = false;
	public static boolean isShake = false;
	/**
	 * Loaded in onCreate with default true; setElectricalHeat changes only this in-memory value
	 * and does not write the preference back.
	 */
	private static boolean isElectricalHeat = false;
	public static boolean smartSleepOpen = false;
	public static boolean isSleepReceiver = false;
	public static boolean isSleep = false;

	public static int software_version;
	public static int firware_version;
	public static int firmwareID;

	public static OTAData softwareData;
	public static OTAData firmwareData;

	private IntentFilter filter;

	private static List<String> ac_ap_list = new ArrayList<String>();
	public static String mobiledefualtWIFI = null;

	public static ISmart mService;

	public static List<Device> list_devices;

	private static boolean iBindOk = false;

	private boolean isCelsiustoFahrenheit = false;
	private boolean isLight = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Called only for its effect, since its result is ignored, and placed ahead of the three
		// getBooleanValue reads.
		MySharedPreferences.getSharedPreferences(getApplicationContext(),
				"MoreFunction");
		isShake = MySharedPreferences.getBooleanValue("shake", false);
		isElectricalHeat = MySharedPreferences.getBooleanValue("electrical_heat", true);
		smartSleepOpen = MySharedPreferences.getBooleanValue("smart_sleep", false);

		// Application.onCreate runs in every process of the app; this lookup limits binding to the
		// process named after the package, and a null name means no bind at all.
		String processName = getProcessName(this, android.os.Process.myPid());
		if (processName != null) {
			boolean defaultProcess = processName
					.equals("com.obbetia.skyairconditioning");
			if (defaultProcess) {

				// bindService returns at once; the outcome arrives later through mConnection's
				// callbacks.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						Intent intent = new Intent(
								"com.obbetia.service.SMART_SERVICE");
						// Setting the package makes the intent explicit, which Android requires
						// for bindService on newer releases.
						intent.setPackage(getBaseContext().getPackageName());
						bindService(intent, mConnection,
								Context.BIND_AUTO_CREATE);
					}
				});
				thread.start();

			}
		}
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);

	}

	public Boolean getLightFlag() {
		return isLight;
	}

	public void setLightFlag(boolean s) {
		isLight = s;
	}

	public static List<String> getAPlist() {
		return ac_ap_list;
	}

	/**
	 * A new list is swapped in, so a list obtained earlier from getAPlist keeps its old contents.
	 */
	public static void saveAPlist(List<String> list) {
		ac_ap_list = new ArrayList<String>();
		ac_ap_list.clear();
		ac_ap_list.addAll(list);
	}

	public Boolean getCtoF() {
		return isCelsiustoFahrenheit;
	}

	public void setCtoF(boolean s) {
		isCelsiustoFahrenheit = s;
	}

	public Boolean getElectricalHeat() {
		return isElectricalHeat;
	}

	public void setElectricalHeat(boolean s) {
		isElectricalHeat = s;
	}

	/**
	 * Returns the name of the running process with the given pid, or null when the system returns
	 * no process list or none matches.
	 */
	private String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public interface BindListener {
		public void bindSucceed();
	}

	/**
	 * Called only from onServiceConnected, so a listener set after the connection is made gets no
	 * call.
	 */
	BindListener bindListener;

	public void setBindListener(BindListener bindListener) {
		this.bindListener = bindListener;
	}

	public static boolean isbindService() {
		return iBindOk;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ISmart.Stub.asInterface(service);
			// Set before the listener runs, so bindSucceed already sees isbindService() as true
			// and mService as usable.
			iBindOk = true;
			if (bindListener != null) {
				bindListener.bindSucceed();
			}
			try {
				// A remote failure leaves list_devices at its previous value, null if never
				// loaded; the broadcast below is still sent.
				list_devices = mService.getDevicesList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			intent.putExtra("ready", true);
			intent.setAction("AC_BROADCAST_SERVICE_CONNECTED");
			sendBroadcast(intent);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared on disconnect so the screen-off receiver's null check skips sending.
			mService = null;
			iBindOk = false;
		}

	};

	public static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Only screen-off is handled. The sleep key goes out only with a current device,
				// smart sleep on, not already asleep and the service bound.
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					if (ACActivity.currentDevice != null && smartSleepOpen
							&& !isSleep && mService != null) {
						// Time.hour is local time 0..23; for example hours 23 and 5 pass the night
						// check, hour 6 does not.
						Time t = new Time();
						t.setToNow();
						// Smart sleep is only triggered at night (22:00 - 06:00)
						if (t.hour >= 22 || t.hour < 6) {
							ObbetiaAirConditioner sac = new ObbetiaAirConditioner();
							try {
								mService.sendData(ACActivity.currentDevice, sac.setKey(117));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

					}
				}
			}
		}
	};
}
