package com.obbetia.core;

/**
 * Gives access to the transmit info a device holds.
 */
public interface TransmitInfoGetter {
    public TransmitInfoInf getTransmitData();
}
