/*
 * Read-only view of a device's identity and enabled flag, with compare deciding whether two
 * devices match.
 */
package com.obbetia.core;

public interface DeviceInf {

    public String getDeviceUID();

    public String getDeviceType();

    public String getDeviceName();

    public String getDeviceModel();

    /**
     * 判断设备是否启用
     * @return 是否启用
     */
    public boolean isEnable();

    public boolean compare(Object obj);

}
