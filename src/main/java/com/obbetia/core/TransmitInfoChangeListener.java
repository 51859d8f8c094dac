/*
 * Callback told that a device's transmit info has changed.
 */
package com.obbetia.core;

public interface TransmitInfoChangeListener {
    public void onTransmitInfoChange(DeviceTransmit deviceTransmit);
}
