package com.obbetia.acremote;

import com.obbetia.aidl.Device;

/**
 * A device looked up by UID, with its position in the device list.
 */
public class CurrentDeviceData {

    private Device device;
    private int position;
    private String deviceUID;

    public CurrentDeviceData(Device device, int position, String deviceUID) {
        this.device = device;
        this.position = position;
        this.deviceUID = deviceUID;
    }

    public Device getDevice() {
        return device;
    }

    public int getPosition() {
        return position;
    }

    public String getDeviceUID() {
        return deviceUID;
    }
}
