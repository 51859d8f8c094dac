/*
 * Holds a device's IP, port and protocol, copied from a DeviceBuilder when DeviceBuilder.build
 * creates a DeviceTransmitSky. updateTransmitInfo uses compare to detect a difference, then copies
 * all three values from any TransmitInfoSkyInf. compare itself accepts only TransmitInfoSky
 * instances.
 */
package com.obbetia.core;

import com.obbetia.utils.Utils;

public class TransmitInfoSky implements TransmitInfoSkyInf {
    @Override
    public String getIP() {
        return mIP;
    }

    @Override
    public int getPort() {
        return mPort;
    }

    @Override
    public int getProtocol() {
        return mProtocol;
    }

    String mIP;
    int mPort;
    int mProtocol;

    /**
     * The values are copied once here, so later changes to the builder do not reach this object.
     */
    public TransmitInfoSky(DeviceBuilder deviceBuilder){
        mIP = deviceBuilder.mIP;
        mPort = deviceBuilder.mPort;
        mProtocol = deviceBuilder.mProtocol;
    }

    /**
     * 更新数据（例如IP地址改变）
     * @param info 将要更新的信息
     * @return 有更新则返回true
     */
    @Override
    public boolean updateTransmitInfo(TransmitInfoInf info) {
        //有变化则更新
        if (!compare(info)) {
            //判断是不是同类型
            if (TransmitInfoSkyInf.class.isAssignableFrom(info.getClass())) {
                // compare treats any other TransmitInfoSkyInf implementation as different, so such
                // an info is always copied and reported as a change.
                TransmitInfoSkyInf dataSky = (TransmitInfoSkyInf) info;

                this.mIP = dataSky.getIP();
                this.mPort = dataSky.getPort();
                this.mProtocol = dataSky.getProtocol();
                return true;
            }
        }
        // Also returned when the values already match or when info is not a TransmitInfoSkyInf; a
        // null info never gets here, because info.getClass() throws first.
        return false;
    }

    @Override
    public boolean compare(Object info) {
        if (info != null && TransmitInfoSky.class.isAssignableFrom(info.getClass())) {
            TransmitInfoSky data = (TransmitInfoSky) info;

            // All three values must match; for example, port 8080 against port 8081 gives false
            // even when IP and protocol agree.
            return Utils.equals(mIP, data.getIP())
                    && mProtocol == data.mProtocol
                    && mPort == data.getPort();
        }
        return false;
    }

    /**
     * A fixed tag that appears only in the toString output.
     */
    private String infoType = "sky";

    @Override
    public String toString() {
        return "TransmitInfoSky{" +
                "mIP='" + mIP + '\'' +
                ", mPort=" + mPort +
                ", mProtocol=" + mProtocol +
                ", infoType='" + infoType + '\'' +
                '}';
    }
}
