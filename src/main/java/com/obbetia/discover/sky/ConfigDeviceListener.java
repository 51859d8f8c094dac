package com.obbetia.discover.sky;

import com.obbetia.core.DeviceInf;

/**
 * Told of a device that announces itself as just configured (FIRST == 1).
 */
public interface ConfigDeviceListener {
	public void onConfigedDevice(DeviceInf device);
}
