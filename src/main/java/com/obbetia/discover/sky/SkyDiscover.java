/*
 * Finds devices on the local network by sending a two-byte search request over a multicast socket
 * and a broadcast socket, then parsing the replies. Both sockets deliver incoming datagrams to one
 * shared callback. The callback runs handleMessage to decode the attribute list into a Target,
 * then toDevice to turn it into a DeviceInf, then merges the result into mSearchedList by UID.
 * Discover listeners hear about new or changed devices, and config listeners hear about devices
 * whose First attribute is 1. The sockets are opened by a search request or the first registration
 * of either listener kind, and closed once both listener sets are empty.
 */
package com.obbetia.discover.sky;

import android.content.Context;

import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.SKY_PROT_ATTR;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.discover.DiscoverInf;
import com.obbetia.discover.DiscoverListener;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SkyDiscover implements DiscoverInf {

	private SkyMulticast mSkyMulticast;
	private SkyBroadcast mBroadcast;

	private Context context;
	/**
	 * Devices found so far, at most one per UID; guarded by its own monitor, which the receive
	 * callback, discoverRequire and addListener all lock.
	 */
	private List<DeviceInf> mSearchedList = new ArrayList<DeviceInf>();

	/**
	 * Its monitor also serializes the opening and closing of the two sockets in startDiscover and
	 * stopDiscover.
	 */
	private HashSet<DiscoverListener> listeners = new HashSet<DiscoverListener>();
	private HashSet<ConfigDeviceListener> mConfigDeviceListeners = new HashSet<ConfigDeviceListener>();

	private static SkyDiscover sInstance = null;

	private MyDataReceiveCallback mDataReceiveCallback = new MyDataReceiveCallback();

	/**
	 * Time of the previous discoverRequire call in milliseconds; a gap of more than 15000 ms from
	 * it empties mSearchedList.
	 */
	private long lastSearchTime = 0;

	private SkyDiscover(Context context) {
		this.context = context;
	}

	/**
	 * 把底层设备转化为设备信息
	 */
	private DeviceInf toDevice(Target aTarget) {

		// Returns null for a null target or one without a UID, so replies that lack the MAC
		// attribute are dropped by the callback. A missing name falls back to the model name
		// before the device is built.
		DeviceInf device = null;
		if (aTarget != null) {
			if (aTarget.getTargetName()==null) {
				aTarget.setTargetName(aTarget.getTargetModel());
			}
			if (aTarget.getTargetUID() != null) {
				device = DeviceBuilder.newBuilder()
						.uid(aTarget.getTargetUID())
						.type(aTarget.getTargetType())
						.name(aTarget.getTargetName())
						.protocol(aTarget.getTargetProtocol())
						.model(aTarget.getTargetModel())
						.ip(aTarget.getTargetIP())
						.port(aTarget.getTargetPort())
						.build();
				
				// A First value of 1 is reported to every config listener. The set is copied under
				// this object's lock, so the callbacks run without holding it and the set can
				// change during the loop.
				if (aTarget.getFirst() == 1) {
					Logger.i("skydiscovery 配置设备完成，设备UID = " + aTarget.getTargetUID() + "; IP = " + aTarget.getTargetIP() + "; First = " + aTarget.getFirst());
					List<ConfigDeviceListener> configListeners;
					synchronized (this) {
						configListeners = new ArrayList<ConfigDeviceListener>(mConfigDeviceListeners);
					}
					for (ConfigDeviceListener lis : configListeners) {
						lis.onConfigedDevice(device);
					}
				}
			}
		}
		return device;
	}

	/**
	 * Decodes one reply: byte 0 must be 0xBE and byte 1 must be 2, and the rest is a run of
	 * attributes, each a type byte, a length byte and a value. Returns null when either header
	 * byte differs, when a length is negative or longer than what remains, or when a value read
	 * runs past the end. The port is set to 1998 whatever port the sender used.
	 */
	protected Target handleMessage(DatagramPacket aPacket) {
		Target target = new Target();
		// substring(1) drops the first character, the '/' that InetAddress.toString puts before
		// the address when it holds no host name.
		String ip = aPacket.getAddress().toString().trim().substring(1);
		target.setTargetIP(ip);
		target.setTargetPort(1998);
		byte msg[] = aPacket.getData();
		// Wrapping only getLength() bytes keeps parsing inside the received data rather than the
		// whole receive buffer.
		ByteBuffer buffer = ByteBuffer.wrap(msg, 0, aPacket.getLength());

		int temp = buffer.get();
		if ((temp & 0xFF) != (0xBE & 0xFF)) {
			Logger.e("包头不是0xBE,丢弃-->");
			target = null; // 不是SKY协议的广播
		} else {
			temp = buffer.get();
			if ((temp & 0xFF) != (2 & 0xFF)) {
				Logger.e("发来的其他功能的广播，丢弃-->");
				target = null; // 不是搜索功能的广播
			} else {
				try {
				while (buffer.hasRemaining()) {
					byte Type = buffer.get();
					// The length is a signed byte, so values from 128 to 255 read as negative and
					// are rejected by the next check.
					byte len = buffer.get();

					if (len < 0 || len > buffer.remaining()) {
						Logger.e("数据长度错误,丢弃-->");
						target = null;
						break;
					}

					// MAC: each of the len bytes is turned into text by Utils.changByte16toString
					// and appended in order, and the joined string becomes the UID.
					if (Type == SKY_PROT_ATTR.MAC.getId()) {
						String info = new String();
						byte[] uid = new byte[len];
						for (int i = 0; i < len; i++) {
							uid[i] = buffer.get();
							info = info + Utils.changByte16toString(uid[i], true);
						}
						target.setTargetUID(info);
					} else if (Type == SKY_PROT_ATTR.TYPE.getId()) {
						// TYPE and MODEL read a two-byte big-endian id (the ByteBuffer default)
						// whatever len says, and map it to a name through the lookup tables.
						short id = buffer.getShort();
						String TargetTypeName = TARGET_TYPE.ID2Name(id);
						target.setTargetType(TargetTypeName);
					} else if (Type == SKY_PROT_ATTR.MODEL.getId()) {
						short modelId = buffer.getShort();
						String modelName = TARGET_NAME.ID2Name(modelId);
						target.setTargetModel(modelName);
					} else if (Type == SKY_PROT_ATTR.PROTOCOL.getId()) {
						// PROTOCOL and FIRST read one byte each, again without using len.
						byte procotol = buffer.get();
						target.setTargetProtocol(procotol);
					} else if (Type == SKY_PROT_ATTR.NAME.getId()) {
						// NAME is decoded as UTF-8 from exactly len bytes; UTF-8 is always
						// supported, so the catch branch does not run in practice.
						byte[] nameArr = new byte[len];
						for (int i = 0; i < len; ++i) {
							nameArr[i] = buffer.get();
						}
						String name;
						try {
							name = new String(nameArr, "utf-8");
							target.setTargetName(name);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (Type == SKY_PROT_ATTR.FIRST.getId()) {
						byte msgFirst = buffer.get();
						target.setFirst(msgFirst);
					} else {
						((Buffer) buffer).position(buffer.position() + len);
						// Unknown types have just been skipped by moving past their len value
						// bytes, so later attributes still parse. The cast to Buffer selects the
						// position(int) method that exists on runtimes older than the Java 9
						// ByteBuffer override.
						Logger.e("处理未找到命令-->" + String.format("0x%02x", Type));
					}
				}
				} catch (BufferUnderflowException e) {
					// A value read that ran past the end discards the whole packet.
					Logger.e("数据长度错误,丢弃-->");
					target = null;
				}
			}
		}
		return target;
	}

	/**
	 * Creates the single instance lazily; only the first caller's context is kept, and later
	 * contexts are ignored.
	 */
	public static synchronized SkyDiscover getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new SkyDiscover(context);
		}
		return sInstance;
	}

	/**
	 * 开始发现设备，主要是开启服务
	 */
	private void startDiscover() {
		// Each socket is created and started only when absent, so repeated calls reuse the running
		// sockets, and a call after stopDiscover opens new ones.
		synchronized(listeners){
			if (mSkyMulticast == null) {
				mSkyMulticast = new SkyMulticast(context);
				mSkyMulticast.setCallback(mDataReceiveCallback);
				mSkyMulticast.start();
			}
			
			if (mBroadcast == null) {
				mBroadcast = new SkyBroadcast();
				mBroadcast.setCallback(mDataReceiveCallback);
				mBroadcast.start();
			}
		}
		
	}

	/**
	 * 停止搜索，主要是关闭服务
	 */
	private void stopDiscover() {
		// Stops and clears both sockets so that the next startDiscover creates fresh ones.
		synchronized(listeners){
			if(mSkyMulticast != null) {
				mSkyMulticast.stop();
				mSkyMulticast = null;
			}
			
			
			if(mBroadcast !=null) {
				mBroadcast.stop();
				mBroadcast = null;
			}
		}
		
	}

	//发送搜索命令
	private void search() throws Exception {
		// A request is 0xBE followed by 1; the replies that handleMessage accepts start with 0xBE
		// followed by 2.
		byte buf[] = { (byte) 0xbe, 1 };
		sendDataRepeat(buf);
	}

	/**
	 * Each request goes out five times on each socket, ten datagrams in all. Both sockets must be
	 * open, which startDiscover ensures before search is called.
	 */
	private void sendDataRepeat(byte[] buf) throws Exception {
		// 重复几次
		for (int i = 0; i < 5; ++i) {
			mSkyMulticast.sendData(buf);
			mBroadcast.sendData(buf);
		}
	}

	@Override
	public void discoverRequire() {
		// Example: calls at 0 ms and 10000 ms keep the list, but a further call at 26000 ms comes
		// 16000 ms after the previous one and clears it. The gap is measured from the previous
		// call, not from the previous clear.
		long now = System.currentTimeMillis();
		// 如果时间超过15000，而说明上次搜索已经结束
		if ((now - lastSearchTime) > 15000) {
			synchronized (mSearchedList) {
				mSearchedList.clear();
			}
		}

		lastSearchTime = now;

		startDiscover(); // 服务必须先开启,才能发送指令

		try {
			search();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	synchronized public void addListener(DiscoverListener lis) {
		// Registers the listener, then replays every device already in mSearchedList to this
		// listener only. The copy lets delivery run without holding the list lock.
		startDiscover();

		synchronized(listeners){
			listeners.add(lis);
		}
		
		List<DeviceInf> templist;
		synchronized(mSearchedList){
			templist = new ArrayList<DeviceInf>(mSearchedList);
		}
		for(DeviceInf device:templist){
			lis.onDiscovered(device);
		}
	}

	@Override
	synchronized public void removeListener(DiscoverListener lis) {
		// Discovery stops only when both this set and the config listener set are empty;
		// stopDiscover runs after the listeners lock has been released.
		boolean isNeedStop = false;
		synchronized(listeners){
			listeners.remove(lis);
			if(mConfigDeviceListeners.size() == 0 && listeners.size() == 0){
				isNeedStop = true;
			}
		}
		if(isNeedStop){
			stopDiscover();
		}
	}

	/**
	 * 获取所有已经搜到的设备
	 */
	public List<DeviceInf> getDiscoveredList() {
		// Returns the live list, not a copy, so callers see later additions and replacements made
		// by the receive callback.
		synchronized(mSearchedList){
			return mSearchedList;
		}
	}

	synchronized public void registerConfigDeviceListener(
			ConfigDeviceListener configDeviceListener) {
		// Registering a config listener opens the sockets as well.
		startDiscover();
		mConfigDeviceListeners.add(configDeviceListener);
	}

	synchronized public void unregisterConfigDeviceListener(
			ConfigDeviceListener configDeviceListener) {
		mConfigDeviceListeners.remove(configDeviceListener);
		// Mirrors removeListener: the sockets close once neither listener set has members.
		if(mConfigDeviceListeners.size() == 0 && listeners.size() == 0){
			stopDiscover();
		}
	}

	/**
	 * Runs for each datagram that either socket delivers: decode, convert, merge by UID, then
	 * notify.
	 */
	class MyDataReceiveCallback implements DataReceiveCallback {

		@Override
		public void discoverDevice(DatagramPacket dp) {
			
			// 构建discover设备
			Target target = handleMessage(dp);
			DeviceInf device = toDevice(target);
			if (device == null) {
				return;
			}

			// 更新设备列表信息
			DeviceInf existDevice = null;
			boolean isNeedUpdate = false;
			synchronized (mSearchedList) {
				
				// 查找设备列表中有没有相同uid的设备
				for (DeviceInf di : mSearchedList) {
					// UIDs are compared with equals, so a device is identified by its UID alone,
					// even if its IP has changed.
					if (device.getDeviceUID().equals(di.getDeviceUID())) {
						existDevice = di;
						break;
					}
				}

				if (existDevice != null) {
					// 如果设备已经存在，但信息和原来的不同，更新这个设备
					if (!existDevice.compare(device)) {
						isNeedUpdate = true; // 真正需要更新的
						
						// 用新设备替换旧设备，并且通知更新
						mSearchedList.remove(existDevice);
						mSearchedList.add(device);
						Logger.i("skydiscovery 设备已经存在,但状态有变，设备UID = " + target.getTargetUID() + "; IP = " + target.getTargetIP() + "; First = " + target.getFirst());
					}
				} else {
					isNeedUpdate = true;
					Logger.i("skydiscovery 创建新设备完成，设备UID = " + target.getTargetUID() + "; IP = " + target.getTargetIP() + "; First = " + target.getFirst());
					// 如果没有相同的，那么添加这个设备到设备列表中，并且通知更新
					mSearchedList.add(device);
				}
			}

			// Notification happens outside the mSearchedList lock but inside the listeners lock,
			// and it iterates over a copy of the set.
			if (isNeedUpdate) {
				// 遍历listener并通知更新
				synchronized (listeners) {
					for (DiscoverListener lis : new ArrayList<DiscoverListener>(listeners)) {
						lis.onDiscovered(device);
					}
				}
			}
		}
	}

}
