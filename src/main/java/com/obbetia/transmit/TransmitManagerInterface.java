package com.obbetia.transmit;

import com.obbetia.core.DeviceTransmit;

/**
 * Connections to devices; a listener added with a null device hears every device.
 */
public interface TransmitManagerInterface {

	public boolean addListener(DeviceTransmit device, TransmitManagerListener l);

	public boolean removeListener(DeviceTransmit device, TransmitManagerListener l);

	public boolean sendData(DeviceTransmit dev, byte[] msg);

	public boolean isConnected(String deviceUID);

	public Boolean isOnline(String deviceUID);

	public boolean isMqttDisable();

	public void setMqttDisable(boolean mqttDisable);
}
