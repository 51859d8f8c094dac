package com.obbetia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Small helpers shared by the SDK.
 */
public class Utils {

	// One lock for the process; it counts references, so each multicastLock needs one
	// multicastRelease.
	private static WifiManager.MulticastLock sMulticastLock;

	/**
	 * Null-safe equals: two nulls are equal.
	 */
	public static boolean equals(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * @return true when a network is connected
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Lets Wi-Fi pass multicast packets to this app until multicastRelease.
	 */
	public static synchronized void multicastLock(Context context) {
		if (sMulticastLock == null) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			sMulticastLock = wifiManager.createMulticastLock("obbetia_multicast");
		}
		sMulticastLock.acquire();
	}

	public static synchronized void multicastRelease(Context context) {
		if (sMulticastLock != null && sMulticastLock.isHeld()) {
			sMulticastLock.release();
		}
	}

	/**
	 * @return the Wi-Fi MAC address, or null when none is known (Android hides it behind
	 *         02:00:00:00:00:00 since 6.0)
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		String mac = (info == null) ? null : info.getMacAddress();
		if (mac == null || "02:00:00:00:00:00".equals(mac)) {
			return null;
		}
		return mac;
	}

	/**
	 * One byte as two hex digits, e.g. 0x0a gives "0A" (upperCase true) or "0a".
	 */
	public static String changByte16toString(byte b, boolean upperCase) {
		String s = String.format("%02x", b & 0xFF);
		return upperCase ? s.toUpperCase() : s;
	}
}
