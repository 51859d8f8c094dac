/*
 * Starts and stops Wi-Fi provisioning. startConfig packs the SSID and password into one byte
 * array, hands it to the sender and reports start success or failure to the listener. stopConfig
 * only stops the sender.
 */
package com.obbetia.skyconfig;

import android.content.Context;

import com.obbetia.utils.Logger;

import java.nio.charset.Charset;

/**
 * Packs the Wi-Fi credentials and has a ConfigSenderAndroid send them until stopped. Layout:
 * SSID length, SSID bytes (UTF-8), password length, password bytes (UTF-8).
 */
public class SkyConfigAndroidImp {

	private ConfigSender mConfigSender;
	private SkyConfigWIFIListener mListener;

	public SkyConfigAndroidImp(Context context, SkyConfigWIFIListener listener) {
		mConfigSender = new ConfigSenderAndroid(context);
		mListener = listener;
	}

	public void startConfig(String ssid, String password) {
		byte[] data = pack(ssid, password);
		if (mConfigSender.configStart(data)) {
			mListener.onConnectWifiSuccessStartConfig();
		} else {
			Logger.e("SkyConfigAndroidImp configStart fail");
			mListener.onConnectWifiFailureStopConfig();
		}
	}

	public void stopConfig() {
		mConfigSender.configStop();
	}

	/**
	 * Each length takes one byte, so the size is 2 plus both encoded lengths. For example, SSID
	 * "ab" and password "123" give 7 bytes: 2, 'a', 'b', 3, '1', '2', '3'.
	 */
	private static byte[] pack(String ssid, String password) {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] ssidBytes = ssid.getBytes(utf8);
		byte[] pwdBytes = password.getBytes(utf8);
		byte[] data = new byte[2 + ssidBytes.length + pwdBytes.length];
		int i = 0;
		// The cast keeps only the low eight bits of the length.
		data[i++] = (byte) ssidBytes.length;
		System.arraycopy(ssidBytes, 0, data, i, ssidBytes.length);
		i += ssidBytes.length;
		data[i++] = (byte) pwdBytes.length;
		System.arraycopy(pwdBytes, 0, data, i, pwdBytes.length);
		return data;
	}
}
