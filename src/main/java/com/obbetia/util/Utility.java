package com.obbetia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.obbetia.acremote.CurrentDeviceData;
import com.obbetia.aidl.Device;
import com.obbetia.set.OTAData;
import com.obbetia.set.PostFirmwareAsyncTask;
import com.obbetia.set.PostSoftwareAsyncTask;
import com.obbetia.set.UpdateFeedBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class Utility {

	/* shortest time between two accepted shakes, in ms */
	private static final int SHAKE_INTERVAL = 2000;
	private static long lastClickTime = 0;
	private static final int HTTP_TIMEOUT = 5000;

	/**
	 * True when the phone's language is Chinese.
	 */
	public static boolean isLunarSetting() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * True when a network connection is up.
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && rs.getBoolean(id);
	}

	/**
	 * True when at least SHAKE_INTERVAL ms passed since the last true answer, so one shake
	 * (many sensor events) is acted on once.
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime >= SHAKE_INTERVAL) {
			lastClickTime = time;
			return true;
		}
		return false;
	}

	/**
	 * The device with this UID and its position in the list. When the UID is not in the list the
	 * device is null and the position -1.
	 */
	public static CurrentDeviceData findDevice(List<Device> list, String deviceUID) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDeviceUID().equals(deviceUID)) {
				return new CurrentDeviceData(list.get(i), i, deviceUID);
			}
		}
		return new CurrentDeviceData(null, -1, deviceUID);
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
	}

	/**
	 * The SSID of the connected Wi-Fi without quotes, or null when none is connected.
	 */
	public static String getConnectWifiSsid(Context context) {
		WifiInfo info = getWifiManager(context).getConnectionInfo();
		if (info.getSSID().equals("<unknown ssid>")) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * Security of the connected Wi-Fi, from the scan results: 0 open, 1 WEP, 2 WPA/WPA2/WPA3
	 * personal, 3 enterprise, -1 when the network is not among the scan results.
	 */
	public static int getConnectWifiSecurity(Context context) {
		String ssid = getConnectWifiSsid(context);
		List<ScanResult> results = getWifiManager(context).getScanResults();
		if (ssid == null) {
			return -1;
		}
		for (ScanResult sr : results) {
			if (ssid.equals(sr.SSID)) {
				String cap = sr.capabilities;
				if (cap.contains("WEP")) {
					return 1;
				} else if (cap.contains("PSK") || cap.contains("SAE")) {
					return 2;
				} else if (cap.contains("EAP")) {
					return 3;
				}
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Asks the OTA server whether a newer app exists. A found update is kept in
	 * MyApplication.softwareData. The feedback runs on the main thread.
	 */
	public static void SoftwareUpdate(Context context, final UpdateFeedBack feedBack) {
		if (!isOpenNetwork(context)) {
			feedBack.timeOut("network not connected");
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		PostSoftwareAsyncTask task = new PostSoftwareAsyncTask();
		task.setSoftwareListener(new PostSoftwareAsyncTask.SoftwareListener() {

			@Override
			public void connectOutTime() {
				handler.post(new Runnable() {
					public void run() {
						feedBack.timeOut("time out");
					}
				});
			}

			@Override
			public void NoNewVersion() {
				handler.post(new Runnable() {
					public void run() {
						feedBack.noNeedUpdate("no new version");
					}
				});
			}

			@Override
			public void softwareUpgrade(final OTAData otaData) {
				handler.post(new Runnable() {
					public void run() {
						MyApplication.softwareData = otaData;
						feedBack.needUpdate(otaData);
					}
				});
			}
		});
		task.execute(getVersionCode(context));
	}

	/**
	 * Asks the OTA server whether newer firmware exists for MyApplication.firware_version and
	 * firmwareID. A found update is kept in MyApplication.firmwareData. PostFirmwareAsyncTask
	 * reports on the main thread.
	 */
	public static void FirmwareUpdate(Context context, final UpdateFeedBack feedBack) {
		if (!isOpenNetwork(context)) {
			feedBack.timeOut("network not connected");
			return;
		}
		PostFirmwareAsyncTask task = new PostFirmwareAsyncTask();
		task.setFirmwareListener(new PostFirmwareAsyncTask.FirmwareListener() {

			@Override
			public void connectOutTime() {
				feedBack.timeOut("time out");
			}

			@Override
			public void firmwareUpgrade(OTAData data) {
				MyApplication.last_fireware_info_receive_time = System.currentTimeMillis();
				MyApplication.firmwareData = data;
				MyApplication.fireware_updated_flag = false;
				feedBack.needUpdate(data);
			}

			@Override
			public void NoNewVersion() {
				MyApplication.last_fireware_info_receive_time = System.currentTimeMillis();
				feedBack.noNeedUpdate("no new version");
			}
		});
		task.execute(MyApplication.firware_version, MyApplication.firmwareID);
	}

	/* GET url, or POST body to url when body is not null; returns the reply body */
	public static String httpRequest(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// an HTTP error status throws here
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
