/*
 * Callback that receives a newly found device.
 */
package com.obbetia.core;

public interface NewDeviceListener {
    public void onNewDevice(DeviceInf device);
}
