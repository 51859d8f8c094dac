package com.obbetia.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Collects device fields and picks the DeviceInf implementation in build(); it is Parcelable so a
 * builder can be passed in a Parcel.
 */
public final class DeviceBuilder implements Parcelable {

    String mUID;
    String mType;
    String mName;
    String mModel;
    boolean mEnable;
    TransmitInfoInf mTransmitInfo;

    private DeviceBuilder(){

    }

    /**
     * Protocol is a bit set; bit 0x4 forces a Sky transmit device in build().
     */
    int mProtocol = 0;
    String mIP;
    int mPort = 0;

    /**
     * Starts empty: IP null, port and protocol 0.
     */
    public static DeviceBuilder newBuilder(){
        return new DeviceBuilder();
    }

    /**
     * Copies every field except mTransmitInfo.
     */
    private DeviceBuilder(DeviceBuilder builder){
        mPort = builder.mPort;
        mUID = builder.mUID;
        mType = builder.mType;
        mName = builder.mName;
        mModel = builder.mModel;
        mEnable = builder.mEnable;
        mProtocol = builder.mProtocol;
        mIP = builder.mIP;
    }

    public DeviceBuilder uid(String val){
        mUID = val;
        return this;
    }
    public DeviceBuilder type(String val){
        mType = val;
        return this;
    }
    /**
     * 设置 Name 并且返回一个 builder
     *
     * @param val Name
     * @return builder
     */
    public DeviceBuilder name(String val){
        mName = val;
        return this;
    }
    /**
     * 设置 Model 并且返回一个 builder
     *
     * @param val Model
     * @return builder
     */
    public DeviceBuilder model(String val){
        mModel = val;
        return this;
    }
    public DeviceBuilder enable(boolean val){
        mEnable = val;
        return this;
    }
    /**
     * 设置 Protocol 并且返回一个 builder
     *
     * @param val Protocol
     * @return builder
     */
    public DeviceBuilder protocol(int val){
        mProtocol = val;
        return this;
    }
    /**
     * 设置 IP 并且返回一个 builder
     *
     * @param val IP
     * @return builder
     */
    public DeviceBuilder ip(String val){
        mIP = val;
        return this;
    }
    /**
     * 设置 port 并且返回一个 builder
     *
     * @param val Port
     * @return builder
     */
    public DeviceBuilder port(int val){
        mPort = val;
        return this;
    }


    /**
     * 设置 辅助传输信息类 并且返回一个 builder
     * @param transmitInfo 辅助传输数据类
     * @return builder
     */
    public DeviceBuilder transmitInfo(TransmitInfoInf transmitInfo){
        mTransmitInfo = transmitInfo;
        return this;
    }

    /**
     * 以当前builder 设置创建出新设备
     * @return 返回构好的设备
     */
    public DeviceInf build(){

        // The base is always created first; the wrappers below take it over and register
        // themselves on it.
        DeviceBase deviceBase = new DeviceBase(this);
        DeviceInf deviceInf = deviceBase;

        //如果有主机地址（有ip地址）或协议含 0x4 位，直接创建动态Sky设备
        if ((mIP != null && mPort!= 0)
                || (mProtocol & 4) == 4){
            // An IP counts only with a nonzero port. Any supplied mTransmitInfo is ignored here; a
            // new TransmitInfoSky is built from this builder's IP, port and protocol. Example:
            // protocol 5 has bit 0x4 set, so it takes this branch even with no IP.
            deviceInf =  new DeviceTransmitSky(deviceBase, new TransmitInfoSky(this));
        } else if(mTransmitInfo!= null) {
            // Supplied info that already exposes IP, port and protocol gets the Sky wrapper, so
            // those getters stay available.
            if (TransmitInfoSkyInf.class.isAssignableFrom(mTransmitInfo.getClass())){
                deviceInf =  new DeviceTransmitSky(deviceBase,(TransmitInfoSkyInf)mTransmitInfo);
            }else {//创建传输Device
                deviceInf = new DeviceTransmit(deviceBase, mTransmitInfo);
            }
        }
        // Without IP and port, bit 0x4 or transmit info, the bare DeviceBase is returned.
        return deviceInf;
    }

    /**
     * 从已有设备复制属性创建 builder
     * @param copy 复制的设备
     */
    public DeviceBuilder(DeviceInf copy) {
        mUID = copy.getDeviceUID();
        mType = copy.getDeviceType();
        mName = copy.getDeviceName();
        mModel = copy.getDeviceModel();
        mEnable = copy.isEnable();
        // Only Sky devices carry protocol, IP and port; for other devices they stay 0 and null,
        // and transmit info is not copied.
        if (DeviceTransmitSky.class.isAssignableFrom(copy.getClass())){
            DeviceTransmitSky deviceTransmitSky = (DeviceTransmitSky)copy;
            mProtocol = deviceTransmitSky.getProtocol();
            mIP = deviceTransmitSky.getIP();
            mPort = deviceTransmitSky.getPort();
        }
    }

    /**
     * The read order must match writeToParcel field for field; mTransmitInfo and mEnable are not
     * written, so they stay null and false after unparceling.
     */
    protected DeviceBuilder(Parcel in) {
        mUID = in.readString();
        mType = in.readString();
        mName = in.readString();
        mModel = in.readString();
        mProtocol = in.readInt();
        mIP = in.readString();
        mPort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUID);
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mModel);
        dest.writeInt(mProtocol);
        dest.writeString(mIP);
        dest.writeInt(mPort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceBuilder> CREATOR = new Creator<DeviceBuilder>() {
        @Override
        public DeviceBuilder createFromParcel(Parcel in) {
            return new DeviceBuilder(in);
        }

        @Override
        public DeviceBuilder[] newArray(int size) {
            return new DeviceBuilder[size];
        }
    };
}
