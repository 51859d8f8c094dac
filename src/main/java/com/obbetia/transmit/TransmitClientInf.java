package com.obbetia.transmit;

/**
 * One connection to a device (TCP or MQTT).
 */
public interface TransmitClientInf {
	public void start();

	public void stop();

	/**
	 * @return null while the state is not known yet
	 */
	public Boolean isConnected();

	public void sendData(Object data);

	public String getBinderDeviceUID();
}
