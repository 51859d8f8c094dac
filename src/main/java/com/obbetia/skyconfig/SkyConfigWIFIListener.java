/*
 * Callbacks for Wi-Fi provisioning; SkyConfigAndroidImp calls the two start-result methods from
 * startConfig.
 */
package com.obbetia.skyconfig;

import java.util.List;

public interface SkyConfigWIFIListener {
	public void onSsidListUpdate(List<String> wifiNames);

	public void onConnectWifiSuccessStartConfig();

	public void onConnectWifiFailureStopConfig();
}
