/*
 * Callbacks a transmit client raises for received bytes, connection results, heartbeat checks and
 * send outcomes.
 */
package com.obbetia.transmit;

public interface TransmitClientCallback {
	void onReceiveMsg(TransmitClientInf client, byte[] ret);
    void onConnectedSucessed(TransmitClientInf client, boolean ret);
	void onBeatHeartChecked(TransmitClientInf client);
	void onSendDataSuccessed();
	void onSendDataFailed();
}
