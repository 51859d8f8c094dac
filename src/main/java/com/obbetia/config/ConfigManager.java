/*
 * Starts configuring a device with Wi-Fi credentials through one configurer at a time and passes
 * the outcome to registered listeners. startConfig picks a configurer from the device type and
 * model, and hands it the SSID, the password, this device's current Wi-Fi IP and the shared
 * callback. That callback clears or stops the configurer, then calls every listener with
 * onConfigFinished or onConfigError.
 */
package com.obbetia.config;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.skyconfig.SkyConfig;
import com.obbetia.utils.Logger;

import java.util.HashSet;

public class ConfigManager implements ConfigManagerInterface {
	/**
	 * Because this is a set, adding the same listener twice has no effect and add returns false.
	 * The callback loops iterate it, so adding or removing a listener from inside a callback
	 * throws ConcurrentModificationException.
	 */
	private HashSet<ConfigManagerListener> listeners;
	private ConfigCallback configCallback;
	private ConfigInterface configInterface;
	private static ConfigManager instance;
	private Context context;

	private ConfigManager(Context context) {
		super();
		listeners = new HashSet<>();
		configCallback = new MyConfigCallback();

		this.context = context;
	}

	/**
	 * The instance is created on the first call and never replaced, so the Context from that first
	 * call is the one kept; later arguments are ignored.
	 */
	public static ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	@Override
	public boolean removeListener(ConfigManagerListener listener) {
		return listeners.remove(listener);
	}

	@Override
	public boolean addListener(ConfigManagerListener listener) {
		return listeners.add(listener);
	}

	@Override
	public void startConfig(String ssid, String password, String type, String model) {
		// A configuration still running is not overwritten: this start fails, which stops it.
		if (configInterface != null && configInterface.isConfiging()) {
			configCallback.onConfigFailed();
			return;
		}
		// 根据类型来判断采用何种方式进行配置
		if (type.equals(TARGET_TYPE.LIGHT.getName())) {
			// This branch only logs and creates no configurer.
			if (model.equals(TARGET_NAME.LIGHT_XIAOMING.getName())) {
				Logger.i("使用EasyLink进行配置");
			} else {
				// 使用Skyconfig的方式进行配置
				configInterface = new SkyConfig(context, configCallback);
				Logger.i("使用Skyconfig进行配置");
			}
		} else {
			// 采用默认的Skyconfig配置
			configInterface = new SkyConfig(context, configCallback);
			Logger.i("使用SkyConfig进行配置");
		}

		if (configInterface != null) {
			WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			int clientIP = wifi_service.getConnectionInfo().getIpAddress();
			configInterface.startConfig(ssid, password, clientIP);
		}
	}

	@Override
	public void stopConfig() {
		if (configInterface != null) {
			configInterface.stopConfig();
			configInterface = null;
		}
	}

	class MyConfigCallback implements ConfigCallback {

		@Override
		public void onConfigFinished(DeviceInf device) {
			// Cleared before notifying so a listener that starts a new configuration from this
			// callback is not refused by the busy check in startConfig.
			configInterface = null;
			for (ConfigManagerListener listener : listeners) {
				listener.onConfigFinished(device);
			}
		}

		@Override
		public void onConfigFailed() {
			for (ConfigManagerListener listener : listeners) {
				listener.onConfigError();
			}
			stopConfig();
		}

	}

}
