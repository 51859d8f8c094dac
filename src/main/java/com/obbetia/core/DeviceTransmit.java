/*
 * Wraps a DeviceBase together with a TransmitInfoInf. The identity getters, isEnable and
 * updateName forward to the base, while the transmit info is returned by getTransmitData and
 * changed through updateTransmitInfo. The package-private constructor registers this wrapper on
 * the base through setDeviceInf. compare matches only other DeviceTransmit instances, including
 * subclasses, and needs both their bases and their transmit infos to match.
 */
package com.obbetia.core;

public class DeviceTransmit implements DeviceInf, TransmitInfoGetter, NameUpdator, TransmitInfoInf {


    protected DeviceBase mDeviceBase;
    protected TransmitInfoInf mTransmitInfoInf;

    /**
     * Leaves mDeviceBase and mTransmitInfoInf null, so any forwarding call on such an instance
     * throws NullPointerException.
     */
    protected DeviceTransmit(){
        mDeviceBase = null;
    }

    DeviceTransmit(DeviceBase deviceBase, TransmitInfoInf transmitInfoInf){
        mDeviceBase = deviceBase;
        mDeviceBase.setDeviceInf(this);
        mTransmitInfoInf = transmitInfoInf;
    }

    @Override
    public String getDeviceUID() {
        return mDeviceBase.getDeviceUID();
    }

    @Override
    public String getDeviceType() {
        return mDeviceBase.getDeviceType();
    }

    @Override
    public String getDeviceName() {
        return mDeviceBase.getDeviceName();
    }

    @Override
    public String getDeviceModel() {
        return mDeviceBase.getDeviceModel();
    }

    @Override
    public boolean isEnable() {
        return mDeviceBase.isEnable();
    }

    @Override
    public TransmitInfoInf getTransmitData() {
        return mTransmitInfoInf;
    }

    @Override
    public boolean updateName(String name) {
        return mDeviceBase.updateName(name);
    }

    @Override
    public boolean updateTransmitInfo(TransmitInfoInf info) {
        // The held info decides whether anything changed and returns that result; a null
        // mTransmitInfoInf throws here.
        return mTransmitInfoInf.updateTransmitInfo(info);
    }

    /**
     * 比较两个设备
     * @param obj obj
     * @return 是否相同
     */
    @Override
    public boolean compare(Object obj) {
        if (obj==null){
            return false;
        }
        if (DeviceTransmit.class.isAssignableFrom(obj.getClass())){

            DeviceTransmit device = (DeviceTransmit) obj;

            // The argument's parts are compared against this one's, so the result depends on
            // DeviceBase.compare and on the info's own compare; a DeviceTransmitSky argument
            // passes the class check.
            return device.mDeviceBase.compare(this.mDeviceBase) &&
                    device.mTransmitInfoInf.compare(this.mTransmitInfoInf);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "DeviceTransmit{" +
                "mDeviceBase=" + mDeviceBase +
                ", mTransmitInfoInf=" + mTransmitInfoInf +
                '}';
    }
}
