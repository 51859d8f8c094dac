package com.obbetia.config;

/**
 * A way of handing the Wi-Fi credentials to a device.
 */
public interface ConfigInterface {
	public void startConfig(String SSID, String wifiPassword, int clientIP);

	public void stopConfig();

	public boolean isConfiging();
}
