package com.obbetia.transmit;

import com.obbetia.core.DeviceTransmit;

/**
 * Data and online state of a connected device.
 */
public interface TransmitManagerListener {
	public void onReceiveData(DeviceTransmit device, byte[] data);

	public void onDeviceOnlineChange(DeviceTransmit device, boolean isOnline);
}
