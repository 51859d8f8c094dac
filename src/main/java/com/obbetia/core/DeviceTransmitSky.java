/*
 * A DeviceTransmit whose transmit info is a TransmitInfoSkyInf, exposing that info's IP, port and
 * protocol directly.
 */
package com.obbetia.core;

public class DeviceTransmitSky extends DeviceTransmit implements TransmitInfoSkyInf {

    DeviceTransmitSky(DeviceBase deviceBase, TransmitInfoSkyInf transmitDataInf) {
        super(deviceBase,transmitDataInf);
    }

    private DeviceTransmitSky() {
    }

    @Override
    public String getIP() {
        // The cast holds because the constructor accepts only a TransmitInfoSkyInf.
        return ((TransmitInfoSkyInf)mTransmitInfoInf).getIP();
    }

    @Override
    public int getPort() {
        return ((TransmitInfoSkyInf)mTransmitInfoInf).getPort();
    }

    @Override
    public int getProtocol() {
        return ((TransmitInfoSkyInf)mTransmitInfoInf).getProtocol();
    }
}
