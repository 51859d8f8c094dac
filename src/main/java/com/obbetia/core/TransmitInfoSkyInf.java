/*
 * Package-private transmit info that also exposes IP, port and protocol.
 */
package com.obbetia.core;

interface TransmitInfoSkyInf extends TransmitInfoInf {
    public String getIP();

    public int getPort();

    public int getProtocol();
}
