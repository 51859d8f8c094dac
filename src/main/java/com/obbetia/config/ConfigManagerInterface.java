/*
 * Declares starting and stopping a device configuration, with listener registration from
 * ListenerManagerInf.
 */
package com.obbetia.config;

import com.obbetia.core.ListenerManagerInf;

public interface ConfigManagerInterface extends ListenerManagerInf<ConfigManagerListener> {
	//进行配置
	public void startConfig(String ssid, String password, String type, String model);

	//停止配置
	public void stopConfig();

}
