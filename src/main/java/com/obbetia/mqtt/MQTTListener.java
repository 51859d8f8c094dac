/*
 * Per-device callbacks that MQTTTarget fires on online and offline changes, on received status
 * payloads and on failed publishes.
 */
package com.obbetia.mqtt;

/**
 * MQTT 回调.直接通知设备状态事件.
 */

public interface MQTTListener {

    public void onConnected(MQTTTarget mqttTarget);

    public void onDisconnected(MQTTTarget mqttTarget, ErrorType errorType);

    public void onReceive(MQTTTarget mqttTarget, byte[] load);

    public void onTransitFail(MQTTTarget mqttTarget, Object data);
}
