/*
 * Callbacks DeviceManager fires after a device list change or rename succeeds.
 */
package com.obbetia.device;

import com.obbetia.core.DeviceInf;

import java.util.List;

public interface DeviceManagerListener {
	
	public void deviceListChanged(List<DeviceInf> deviceList);
	
	public void deviceNameChanged(DeviceInf device);
}
