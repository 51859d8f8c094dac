/*
 * Stores a device's identity (UID, type, name, model) and its enabled flag, copied from a
 * DeviceBuilder, and is the plain device that DeviceBuilder.build returns when no transmit info
 * applies. DeviceTransmit wraps one of these, forwards its getters and name updates to it, and
 * registers itself through setDeviceInf. There are two kinds of sameness: equals matches on UID
 * alone, while compare needs all four identity strings to match.
 */
package com.obbetia.core;

import com.obbetia.utils.Utils;

public class DeviceBase implements DeviceInf, NameUpdator {
    private String mDeviceUID;

    public String getDeviceUID() {
        return mDeviceUID;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    private String mDeviceType;
    private String mDeviceName;
    private String mDeviceModel;
    private boolean mIsEnable;
    private Boolean mIsOnline;
    private boolean mIsAdded = false;

    /**
     * Starts as this object; the DeviceTransmit constructor replaces it with the wrapping device.
     */
    private DeviceInf mDeviceInf = this;
    private DeviceBase() {
    }

    DeviceBase(DeviceBuilder builder){
        mDeviceUID = builder.mUID;
        mDeviceType = builder.mType;
        mDeviceName = builder.mName;
        mDeviceModel = builder.mModel;
        mIsEnable = builder.mEnable;
    }

    /**
     * 设置成自己实现接口
     * @param deviceInf 自己提供
     */
    void setDeviceInf(DeviceInf deviceInf){
        mDeviceInf = deviceInf;
    }

    @Override
    public boolean isEnable() {
        return mIsEnable;
    }

    /**
     * 比较两个设备是否相同
     * @param obj obj
     * @return 是否相同
     */
    public boolean compare(Object obj){
        if (obj==null){
            return false;
        }
        if (DeviceInf.class.isAssignableFrom(obj.getClass())) {
            DeviceInf existDevice = (DeviceInf) obj;
            // All four fields must match, so two devices with the same UID but different names
            // differ here even though equals calls them equal.
            return Utils.equals(mDeviceName,existDevice.getDeviceName())
                    && Utils.equals(mDeviceType,existDevice.getDeviceType())
                    && Utils.equals(mDeviceModel,existDevice.getDeviceModel())
                    && Utils.equals(mDeviceUID,existDevice.getDeviceUID());
        }else {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        // A null argument or a device without a UID gives false, even when o is this same object.
        if (o!= null && mDeviceUID!= null){
            if (o instanceof DeviceInf){
                DeviceInf d = (DeviceInf)o;
                return mDeviceUID.equals(d.getDeviceUID());
            }else {
                return super.equals(o);
            }
        }

        return false;
    }

    @Override
    public boolean updateName(String name) {
        // Returns false without writing anything when the name is unchanged; a null name throws
        // NullPointerException from name.equals.
        if (name.equals(mDeviceName)){
            return false;
        }
        mDeviceName = name;
        return true;
    }

    @Override
    public String toString() {
        return "DeviceBase{" +
                "mDeviceUID='" + mDeviceUID + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceModel='" + mDeviceModel + '\'' +
                ", mIsEnable=" + mIsEnable +
                ", mIsOnline=" + mIsOnline +
                ", mIsAdded=" + mIsAdded +
                '}';
    }
}
