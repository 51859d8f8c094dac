package com.obbetia.discover.sky;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * A datagram waiting in a SocketBase's send queue, sent through that SocketBase's socket.
 */
public class SendPack {
	private SocketBase mSocketBase;
	private DatagramPacket mPacket;

	public SendPack(SocketBase socketBase, DatagramPacket packet) {
		mSocketBase = socketBase;
		mPacket = packet;
	}

	void send() throws IOException {
		mSocketBase.send(mPacket);
	}
}
