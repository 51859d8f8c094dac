/*
 * Keeps one TransmitPack per device UID and opens TCP and/or MQTT clients for it, choosing them by
 * the device's protocol number. A pack is created on the first addListener or sendData for a
 * device, and is dropped when its last listener is removed. A null device registers a global
 * listener that hears every device. UpdatorManager notifications refresh a pack's device info,
 * then either pass the new IP to an existing TCP client or start one. Every client reports through
 * one shared callback object, which finds the pack by UID and fans each event out to the pack's
 * listeners and then to the global ones.
 */
package com.obbetia.transmit;

import android.content.Context;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.DiscoveryListProvider;
import com.obbetia.core.NewDeviceListener;
import com.obbetia.core.TransmitInfoChangeListener;
import com.obbetia.core.UpdatorManager;
import com.obbetia.mqtt.MQTTClientWrapper;
import com.obbetia.tcp.TCPSocketClient;
import com.obbetia.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TransmitManager implements TransmitManagerInterface {

	private Context context;
	
	/**
	 * Created by the first getInstance call; the Context given then is the one every client is
	 * built with.
	 */
	private static TransmitManager TMinstance;
	/**
	 * Device UID to its pack; a UID present here means connectDevice has already run for that
	 * device.
	 */
	private HashMap<String, TransmitPack> mPackMap = new HashMap<String, TransmitPack>();
	/**
	 * Listeners added with a null device; they receive data and online changes from every pack.
	 */
	private HashSet<TransmitManagerListener> listeners = new HashSet<TransmitManagerListener>();

	/**
	 * One instance is shared by all clients this manager creates; it finds the pack from the
	 * client's bound UID.
	 */
	private MyTransmitClientCallback transmitClientCallback;

	/**
	 * Both update listeners only act on devices that already have a pack; see updateTransmitInfo.
	 */
	private TransmitInfoChangeListener mTransmitInfoChangeListener = new TransmitInfoChangeListener() {

		@Override
		public void onTransmitInfoChange(DeviceTransmit device) {
			Logger.i("TransmitManager onTransmitInfoChange " + device);
			updateTransmitInfo(device);
		}
	};

	private NewDeviceListener mNewDeviceListener = new NewDeviceListener() {

		@Override
		public void onNewDevice(DeviceInf deviceInf) {
			Logger.i("TransmitManager onNewDevice " + deviceInf);
			updateTransmitInfo(deviceInf);
		}
	};

	/**
	 * Private so instances come only from getInstance; the two update listeners are registered
	 * once, here.
	 */
	private TransmitManager(Context context) {
		this.context = context;
		transmitClientCallback = new MyTransmitClientCallback();
		UpdatorManager.addTransmitInfoChangeListener(mTransmitInfoChangeListener);
		UpdatorManager.addNewDeviceListener(mNewDeviceListener);
	}

	/**
	 * Returns false when the device has no pack, is not a DeviceTransmitSky, or the pack's device
	 * rejects the new transmit data. Otherwise the first TCP client in the pack is given the new
	 * IP. With no TCP client and a non-empty IP, a new TCP client is added and started. MQTT
	 * clients are left untouched.
	 */
	private boolean updateTransmitInfo(DeviceInf deviceInf) {
		boolean ret = true;
		TransmitPack pack = mPackMap.get(deviceInf.getDeviceUID());
		if (pack == null) {
			ret = false;
		} else if (DeviceTransmitSky.class.isAssignableFrom(deviceInf.getClass())) {
			DeviceTransmitSky deviceTransmitSky = (DeviceTransmitSky) deviceInf;
			// The pack keeps its own device object; the notified instance only supplies transmit
			// data, and the IP and port used below are read from the notified instance.
			ret = pack.getDevice().updateTransmitInfo(deviceTransmitSky.getTransmitData());
			if (ret) {
				boolean isTCPClientExist = false;
				List<TransmitClientInf> listClient = pack.getTransmits();
				for (TransmitClientInf client : listClient) {
					if (TCPSocketClient.class.isAssignableFrom(client.getClass())) {
						TCPSocketClient tcp = (TCPSocketClient) client;
						isTCPClientExist = true;
						// 已有TCP連接時只更新本地IP，不重連
						Logger.i("TransmitManager 更新本地IP地址");
						tcp.updateIP(deviceTransmitSky.getIP());
						break;
					}
				}
				if (!isTCPClientExist) {
					// 沒有TCP連接則新建
					if (deviceTransmitSky.getIP() != null && !"".equals(deviceTransmitSky.getIP())) {
						//有IP
						Logger.i("TransmitManager 发现本地IP地址，新建TCP连接");
						TCPSocketClient transmitClient = new TCPSocketClient(context, deviceTransmitSky.getDeviceUID(),deviceTransmitSky.getIP(), deviceTransmitSky.getPort(), true, transmitClientCallback);
						pack.addTransmit(transmitClient);
						// 手动开启连接
						transmitClient.start();
					}
				}
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean addListener(DeviceTransmit device, TransmitManagerListener l) {
		boolean ret = false;
		if ((device == null) && (l != null)) { // 無對象的listener, 接收所有的消息
			ret = listeners.add(l);
		} else {
			TransmitPack pack = mPackMap.get(device.getDeviceUID());
			boolean isPackNew = false;
			if (pack == null) { // 沒有再創建
				pack = new TransmitPack(device);
				mPackMap.put(device.getDeviceUID(), pack);
				isPackNew = true;
			}

			if ((l != null) && !listeners.contains(l)) { // 非全廣播listener,加入到pack
				ret = pack.addListener(l);
			}

			if (isPackNew) {
				connectDevice(pack);
			}
		}

		return ret;
	}

	/**
	 * A null device takes the listener out of the global set; a device takes it out of that
	 * device's pack only. Removing a pack's last listener stops its clients and drops the pack, so
	 * a later addListener connects from scratch.
	 */
	@Override
	public boolean removeListener(DeviceTransmit device, TransmitManagerListener l) {
		boolean ret = false;
		if (device == null) { // 移除全局的監聽函數
			ret = listeners.remove(l);
		} else {
			TransmitPack pack = mPackMap.get(device.getDeviceUID());
			if (pack == null) {

			} else {
				ret = pack.removeListener(l);
				if (pack.isListenerEmpty()) {
					disconnectDevice(pack);
					mPackMap.remove(device.getDeviceUID());
				}
			}
		}
		return ret;
	}

	/**
	 * The Context from the first call is kept; Context arguments passed on later calls are
	 * ignored.
	 */
	public static TransmitManager getInstance(Context context) {
		if (TMinstance == null) {
			TMinstance = new TransmitManager(context);
		}

		return TMinstance;
	}
	
	/**
	 * When true, connectDevice creates no MQTT clients; packs that are already connected keep
	 * theirs.
	 */
	private boolean mqttDisable = false;
	@Override
	public boolean isMqttDisable() {
		return mqttDisable;
	}
	@Override
	public void setMqttDisable(boolean mqttDisable) {
		this.mqttDisable = mqttDisable;
	}

	/**
	 * Only DeviceTransmitSky devices connect, and a pack that already has clients is left as is.
	 * Protocol 1 gives TCP only, 4 gives MQTT only and 5 gives both. TCP needs a non-empty IP,
	 * which is looked up in the discovery list when missing. Example: protocol 5 with no IP, not
	 * in the discovery list, and MQTT enabled yields only an MQTT client. The result is true even
	 * when no client is created.
	 */
	private boolean connectDevice(TransmitPack pack) {

		DeviceTransmit device = pack.getDevice();

		boolean isSuccess = true;

		if (!DeviceTransmitSky.class.isAssignableFrom(device.getClass())) {
			Logger.e(device.getClass().getSimpleName() + " " + device.getDeviceUID() + " not support connect");
			isSuccess = false;
		} else {
			DeviceTransmitSky tdevice = (DeviceTransmitSky) device;

			if (!pack.isTransmitEmpty()) { // 當前已經包含
				Logger.i("设备连接-->设备已经存在" + pack.transmitSize() + "个绑定-->设备UID = " + tdevice.getDeviceUID());
			} else { // 緊創建
				Logger.i("开始绑定客户端-->设备UID = " + tdevice.getDeviceUID() + "  protocol = " + tdevice.getProtocol());

				if ((tdevice.getProtocol() == 1) || (tdevice.getProtocol() == 5)) {
					Logger.i("支持TCP协议");
					boolean isTCP_OK = false;
					if (tdevice.getIP() != null && !"".equals(tdevice.getIP())) {
						isTCP_OK = true;
					}
					else {
						// 沒有IP時從發現列表中查找同一設備並更新連接信息
						DiscoveryListProvider discoveryListProvider = UpdatorManager.getDiscoveryListProvider();
						if (discoveryListProvider != null) {
							List<DeviceInf> deviceList = discoveryListProvider.getDiscoveryList();
							for (DeviceInf deviceInf : deviceList) {
								if (deviceInf.getDeviceUID().equals(tdevice.getDeviceUID())) {
									//find device!
									if (DeviceTransmit.class.isAssignableFrom(deviceInf.getClass())) {
										// The class is assignable
										DeviceTransmit deviceTransmit = (DeviceTransmit) deviceInf;
										// This updates the pack's own device, so the IP check
										// below sees the discovered address.
										tdevice.updateTransmitInfo(deviceTransmit.getTransmitData());
										Logger.i("connectDevice 本地IP地址更新成功");
									}
									// Stops at the first UID match even when that entry is not a
									// DeviceTransmit.
									break;
								}
							}
						}
						
						if (tdevice.getIP() != null && !"".equals(tdevice.getIP())) {
							isTCP_OK = true;
						}
					}
					
					if (isTCP_OK) {
						TransmitClientInf transmitClient = new TCPSocketClient(context, tdevice.getDeviceUID(), tdevice.getIP(), tdevice.getPort(), true, transmitClientCallback);
						pack.addTransmit(transmitClient);
						// 手動開啓
						transmitClient.start();
					}
				}

				if (!mqttDisable) {
					if ((tdevice.getProtocol() == 4) || (tdevice.getProtocol() == 5)) {
						Logger.i("支持MQTT协议");
						
						TransmitClientInf transmitClient = new MQTTClientWrapper(context, tdevice.getDeviceUID(), transmitClientCallback);
						pack.addTransmit(transmitClient);
						// 手動開啓
						transmitClient.start();
					}
				}

			}
		}

		return isSuccess;

	}

	/**
	 * Stops each client and empties the pack's list in place; the caller must remove the pack from
	 * mPackMap itself. Always returns true.
	 */
	private boolean disconnectDevice(TransmitPack pack) {

		ArrayList<TransmitClientInf> listClient = pack.getTransmits();
		for (TransmitClientInf transmitClientInterface : listClient) {
			transmitClientInterface.stop();
		}
		listClient.clear();

		return true;
	}

	@Override
	public boolean sendData(DeviceTransmit dev, byte[] msg) {
		TransmitPack pack = mPackMap.get(dev.getDeviceUID());
		if (pack == null) { // 沒有找到socket对象,
			Logger.e("pack == null");
			pack = new TransmitPack(dev);
			mPackMap.put(dev.getDeviceUID(), pack);
			connectDevice(pack);
		}

		boolean isSend = false;
		List<TransmitClientInf> listClient = pack.getTransmits();
		if (!listClient.isEmpty()) {
			for (TransmitClientInf transmitClientInterface : listClient) {
				if (transmitClientInterface.isConnected() != null && transmitClientInterface.isConnected()) {
					transmitClientInterface.sendData(msg);
					Logger.i("sendData use " + transmitClientInterface.getClass().getSimpleName());
					isSend = true;
					break;
				} else {
					Logger.i("sendData not connected " + transmitClientInterface.getClass().getSimpleName());
				}
			}
		} else {
			Logger.i("sendData listClient empty ");
		}

		return isSend;
	}

	// 是否可以直连设备
	@Override
	public boolean isConnected(String deviceUID) {

		boolean ret = false;

		TransmitPack pack = mPackMap.get(deviceUID);
		if (pack != null) { // 找到socket对象
			ret = !pack.isTransmitEmpty();
		}

		return ret;
	}

	/**
	 * Events are routed by the UID the client was bound to; events for a UID with no pack are
	 * logged and dropped.
	 */
	class MyTransmitClientCallback implements TransmitClientCallback {
		@Override
		public void onReceiveMsg(TransmitClientInf client, byte[] ret) {
			String uid = client.getBinderDeviceUID();
			TransmitPack pack = mPackMap.get(uid);
			if (pack == null) { // 沒有找到socket对象,
				Logger.e("pack == null");
			} else { // 找到socket對象
				// The pack's own listeners are notified before the global ones.
				pack.onReceiveData(pack.getDevice(), ret);
				// 查找監聽器
				for (TransmitManagerListener listener : listeners) {
					listener.onReceiveData(pack.getDevice(), ret);
				}
			}
		}

		@Override
		public void onConnectedSucessed(TransmitClientInf client, boolean ret) {
			String uid = client.getBinderDeviceUID();

			TransmitPack pack = mPackMap.get(uid);
			if (pack == null) {
				Logger.e("pack == null");
			} else {
				Boolean last = pack.getOnline();
				Boolean online = isOnline(uid);
				Logger.i("onConnectedSucessed " + uid + " " + client.getClass().getSimpleName() + " connect status " + ret);
				if (online == null) {
					Logger.i("onConnectedSucessed newStatus == null,not all status has return");
				} else if (online != last) {
					pack.setOnline(online);
					pack.onDeviceOnlineChange(pack.getDevice(), online);
					// 查找監聽器
					for (TransmitManagerListener listener : listeners) {
						listener.onDeviceOnlineChange(pack.getDevice(), online);
					}
				}
			}

		}

		@Override
		public void onSendDataFailed() {
			Logger.i("onSendDataFailed");

		}

		/**
		 * Send successes and heartbeat checks are ignored by this manager.
		 */
		@Override
		public void onSendDataSuccessed() {
		}

		@Override
		public void onBeatHeartChecked(TransmitClientInf client) {
		}
	}

	@Override
	public Boolean isOnline(String deviceUID) {
		Boolean status = false;

		TransmitPack pack = mPackMap.get(deviceUID);
		if (pack != null) {
			List<TransmitClientInf> listClient = pack.getTransmits();
			boolean find = false;
			for (Iterator<TransmitClientInf> iter = listClient.iterator(); iter.hasNext();) {
				TransmitClientInf transmitClientInterface = iter.next();
				Boolean temp = transmitClientInterface.isConnected();
				if (temp == null) {
					find = true;
				} else if (temp == true) {
					status = true;
					break;
				}
			}
			// 沒有已連接的客戶端且有狀態未返回時為未知
			if (status == false && find == true) {
				status = null;
			}
		}

		return status;
	}

}
