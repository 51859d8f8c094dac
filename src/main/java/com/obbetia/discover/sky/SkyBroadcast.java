/*
 * Sends each queued buffer as a UDP broadcast to port 1993 from a socket bound to any free local
 * port with broadcasting on. Replies arrive on that same socket.
 */
package com.obbetia.discover.sky;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Broadcast search on the discovery port; devices answer to this socket's own port.
 */
public class SkyBroadcast extends SocketBase {

	static String destAddressStr = "255.255.255.255"; // 广播地址
	static int destPort = 1993;
	private InetAddress destAddress = null;

	@Override
	public DatagramSocket creatSocket() throws Exception {
		// 任意本地端口，回复发回这个端口
		DatagramSocket socket = new DatagramSocket();
		socket.setBroadcast(true);
		return socket;
	}

	@Override
	protected void addPack(final byte[] buf) throws UnknownHostException {
		// Resolved on the first send and reused afterwards.
		if (destAddress == null) {
			destAddress = InetAddress.getByName(destAddressStr);
		}
		addQueue(new SendPack(this, new DatagramPacket(buf, buf.length, destAddress, destPort)));
	}
}
