package com.obbetia.discover.sky;

import android.content.Context;

import com.obbetia.utils.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class SkyMulticast extends SocketBase {

	static String destAddressStr = "239.253.0.1"; // 组播地址
	static int destPort = 1993;
	static int localPort = 1990;
	private InetAddress destAddress = null;
	private final Context mContext;
	private boolean mIsWifiLock = false;

	public SkyMulticast(Context context) {
		mContext = context;
	}

	@Override
	public DatagramSocket creatSocket() throws Exception {
		if (destAddress == null) {
			destAddress = InetAddress.getByName(destAddressStr);
		}
		
		// 创建多点广播的socket，并绑定本地端口
		MulticastSocket multiSocket = new MulticastSocket(localPort);
		multiSocket.joinGroup(destAddress);

		if (!mIsWifiLock) {
			mIsWifiLock = true;
			Utils.multicastLock(mContext);
		}
		return multiSocket;
	}

	@Override
	protected void addPack(final byte[] buf) throws UnknownHostException {
		// Whichever of creatSocket or addPack runs first resolves the group address.
		if (destAddress == null) {
			destAddress = InetAddress.getByName(destAddressStr);
		}
		
		// 多播发送,发往目标主机的目标端口
		addQueue(new SendPack(this, new DatagramPacket(buf, buf.length, destAddress, destPort)));
	}

	@Override
	public void stop() {
		if (mIsWifiLock) {
			mIsWifiLock = false;
			Utils.multicastRelease(mContext);
		}
		super.stop();
	}
}
