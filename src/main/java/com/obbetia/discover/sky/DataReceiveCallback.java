package com.obbetia.discover.sky;

import java.net.DatagramPacket;

/**
 * Gets every datagram a SocketBase receives.
 */
public interface DataReceiveCallback {
	public void discoverDevice(DatagramPacket dp);
}
