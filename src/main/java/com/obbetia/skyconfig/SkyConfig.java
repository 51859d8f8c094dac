/*
 * Runs a Wi-Fi provisioning session. startConfig registers a listener on SkyDiscover and has
 * SkyConfigAndroidImp start sending the SSID and password; stopConfig undoes both. Each device
 * that discovery reports is passed once to the ConfigCallback. A Wi-Fi connection failure reported
 * by SkyConfigAndroidImp becomes onConfigFailed.
 */
package com.obbetia.skyconfig;

import android.content.Context;

import com.obbetia.config.ConfigCallback;
import com.obbetia.config.ConfigInterface;
import com.obbetia.core.DeviceInf;
import com.obbetia.discover.sky.ConfigDeviceListener;
import com.obbetia.discover.sky.SkyDiscover;
import com.obbetia.utils.Logger;

import java.util.HashSet;
import java.util.List;

public class SkyConfig implements ConfigInterface {

	private boolean isRunning = false;
	/**
	 * Devices already reported in the current session. It is cleared at each start, so duplicates
	 * are judged per session.
	 */
	private HashSet<DeviceInf> configDevices = new HashSet<>();
	private ConfigDeviceListener mConfigDeviceListener = new MyConfigDeviceListener();
	private ConfigCallback callback;
	SkyDiscover mSkyDiscover;
	/**
	 * Each instance has its own, with this instance's Context and callback.
	 */
	private SkyConfigAndroidImp skyConfig;

	public SkyConfig(Context context,ConfigCallback callback) {
		this.callback=callback;
		mSkyDiscover = SkyDiscover.getInstance(context);
		skyConfig = new SkyConfigAndroidImp(context,
				new SkyConfigWIFIListener() {

					@Override
					public void onSsidListUpdate(List<String> wifiNames) {
						Logger.i("onSsidListUpdate: ");
					}

					@Override
					public void onConnectWifiSuccessStartConfig() {
						Logger.i("onConnectWifiSuccessStartConfig");
					}

					@Override
					public void onConnectWifiFailureStopConfig() {
						SkyConfig.this.callback.onConfigFailed();
						Logger.i("onConnectWifiFailureStopConfig");
					}
				});
	}

	@Override
	public void startConfig(String SSID, String wifiPassword, int clientIP) {
		if (!isRunning) {
			configDevices.clear();
			isRunning = true;
			try {
				mSkyDiscover.registerConfigDeviceListener(mConfigDeviceListener);
				skyConfig.startConfig(SSID, wifiPassword);
				Logger.i("skyConfig.startConfig");
			} catch (Exception e) {
				e.printStackTrace();
				stopConfig();
				callback.onConfigFailed();
			}
		}
	}

	@Override
	public void stopConfig() {
		if (isRunning) {
			isRunning = false;
			skyConfig.stopConfig();
			mSkyDiscover.unregisterConfigDeviceListener(mConfigDeviceListener);
		}
	}

	@Override
	public boolean isConfiging() {
		return isRunning;
	}

	private class MyConfigDeviceListener implements ConfigDeviceListener {
		@Override
		public void onConfigedDevice(DeviceInf device) {
			/* 同一设备只回调一次 */
			if (configDevices.add(device)) {
				callback.onConfigFinished(device);
			}
			// Runs for every report, duplicates included. It stops the sender but leaves isRunning
			// and the listener registration for stopConfig.
			skyConfig.stopConfig();
		}
	}
}
