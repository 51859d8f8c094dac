package com.obbetia.discover.sky;

import com.obbetia.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One UDP socket with a send queue and a receive loop. Subclasses create the socket and turn
 * bytes into a SendPack for their destination; every datagram received goes to the callback.
 */
public abstract class SocketBase {

	private DatagramSocket mSocket;
	private DataReceiveCallback mCallback;
	private final LinkedBlockingQueue<SendPack> mQueue = new LinkedBlockingQueue<SendPack>();
	private Thread mSendThread;
	private volatile boolean isRunning = false;

	public abstract DatagramSocket creatSocket() throws Exception;

	/**
	 * Builds the packet for buf and puts it in the queue with addQueue.
	 */
	protected abstract void addPack(byte[] buf) throws Exception;

	public void setCallback(DataReceiveCallback callback) {
		mCallback = callback;
	}

	protected void addQueue(SendPack pack) {
		mQueue.offer(pack);
	}

	/**
	 * Queues buf; it is sent by the send thread once started.
	 */
	public void sendData(byte[] buf) throws Exception {
		addPack(buf);
	}

	void send(DatagramPacket packet) throws IOException {
		mSocket.send(packet);
	}

	public synchronized void start() {
		if (isRunning) {
			return;
		}
		try {
			mSocket = creatSocket();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(getClass().getSimpleName() + " creatSocket fail:" + e.getMessage());
			return;
		}
		isRunning = true;
		final DatagramSocket socket = mSocket;

		mSendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunning) {
					try {
						mQueue.take().send();
					} catch (InterruptedException e) {
						break;
					} catch (IOException e) {
						Logger.e(SocketBase.this.getClass().getSimpleName() + " send fail:" + e.getMessage());
					}
				}
			}
		});

		Thread receiveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				while (isRunning) {
					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(dp);
					} catch (IOException e) {
						// close() in stop ends the blocked receive
						break;
					}
					DataReceiveCallback callback = mCallback;
					if (callback != null) {
						try {
							callback.discoverDevice(dp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		mSendThread.start();
		receiveThread.start();
	}

	public synchronized void stop() {
		if (!isRunning) {
			return;
		}
		isRunning = false;
		mSendThread.interrupt();
		mSocket.close();
		mQueue.clear();
		mSendThread = null;
	}
}
