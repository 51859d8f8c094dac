package com.obbetia.mqtt;

import org.eclipse.paho.client.mqttv3.MqttClient;

/**
 * 让 MQTTTarget 取得 MQTTClient 的 MqttClient.
 */
interface MqttClientGetter {
    MqttClient getClient();
}
