/*
 * Device storage contract: each mutator returns a boolean success flag, which DeviceManager uses
 * to decide whether to notify its listeners.
 */
package com.obbetia.device;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;

import java.util.List;

public interface PersistenceInf {
	
	public boolean addDevice(DeviceInf device);
	
	public List<DeviceInf> getDeviceList();

	public boolean updateDevice(DeviceInf device);
	
	public boolean updateDeviceName(DeviceInf device);
	
	public boolean updateTransmitInfo(DeviceTransmit device);

	public boolean deleteDevice(DeviceInf device);
}
