/*
 * Notified with true or false as the broker connection is made or lost.
 */
package com.obbetia.mqtt;

/**
 * Mqtt服务器建立成功或失败时回调
 */
public interface MQTTServerListener {
	public void onServerConnChange(boolean isConn);
}
