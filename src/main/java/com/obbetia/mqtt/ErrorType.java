/*
 * Covers network failure, failed server connect, user action, never-online device.
 */
package com.obbetia.mqtt;

/**
 * 断开原因.
 */
public enum ErrorType {
    NetworkError, ConnectToServerFail, ByUser, DeviceNeverOnline
}
