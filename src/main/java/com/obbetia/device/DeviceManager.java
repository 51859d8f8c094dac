package com.obbetia.device;

import android.content.Context;

import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.NameChangeListener;
import com.obbetia.core.NewDeviceListener;
import com.obbetia.core.TransmitInfoChangeListener;
import com.obbetia.core.UpdatorManager;
import com.obbetia.device.catalog.DeviceCatalog;
import com.obbetia.utils.Logger;

import java.util.HashSet;
import java.util.List;

/**
 * Device model facade
 * all operations of device (add, delete, update)
 * will be called in this class
 * 数据层
 */
public class DeviceManager implements DeviceManagerInterface {

	private PersistenceInf mPersistence;
	private DeviceCatalogInf mDeviceCatalog;
	private static DeviceManager instance;
	Context context;
	private HashSet<DeviceManagerListener> listeners;

	/**
	 * Runs once per process because only getInstance calls it. The three UpdatorManager callbacks
	 * route name, transmit and new-device events into this facade, so UI listeners hear about
	 * them.
	 */
	private DeviceManager(Context context) {
		listeners = new HashSet<DeviceManagerListener>();
		this.context = context;
		mPersistence = Persistence.getInstance(context);
		mDeviceCatalog = DeviceCatalog.getInstance(context);
		UpdatorManager.addNameChangeListener(new NameChangeListener() {
			@Override
			public void onNameChange(DeviceInf device) {
				Logger.i("DeviceManager NameChangeListener");
				updateDeviceName(device);
			}
		});
		UpdatorManager.addTransmitInfoChangeListener(new TransmitInfoChangeListener() {
			
			@Override
			public void onTransmitInfoChange(DeviceTransmit device) {
				Logger.i("DeviceManager onTransmitInfoChange");
				updateTransmitInfo(device);
			}
		});
		
		UpdatorManager.addNewDeviceListener(new NewDeviceListener() {
			
			@Override
			public void onNewDevice(DeviceInf deviceInf) {
				updateDevice(deviceInf);
			}
		});
		
	}
	
	/**
	 * create only one DeviceManager instance
	 * @param context
	 * @return return the DeviceManager instance
	 */
	public static DeviceManager getInstance(Context context) {
		// Only the first caller's context is kept; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new DeviceManager(context);
		}
		return instance;
	}
	
	@Override
	public boolean addListener(DeviceManagerListener listener) {
		// A HashSet ignores a second add of the same listener, so it is never called twice per
		// event. The current list is pushed only on a first add, and only when it is not empty.
		boolean ret = listeners.add(listener);
		if (ret && listener != null) {
			if (mPersistence.getDeviceList().size() > 0) {
				listener.deviceListChanged(mPersistence.getDeviceList());
			}
		}

		return ret;
	}
	
	/**
	 * remove listener from UI layer
	 * @param listener the listener will be removed
	 * @return if remove succeed, return true
	 */
	public boolean removeListener(DeviceManagerListener listener) {
		return listeners.remove(listener);
	}
	
	/**
	 * extract device type list
	 * @return the list of device type
	 */
	public List<String> getAllDeviceType() {
		return mDeviceCatalog.getAllDeviceType();
	}
	
	/**
	 * extract all device type list with name list
	 * @param type the type whose Name list should be returnd
	 * @return the list of device type
	 */
	public List<String> getAllDeviceNameWithType(String type){
		return mDeviceCatalog.getAllDeviceNameWithType(type);
	}
	
	/**
	 * add device introduction
	 * @param type the type will be reintroduced
	 * @param path change the introduction raw(html) load path 
	 * @return the result of the catalog
	 */
	public int addDeviceIntroduce(String type, String path) {
		return mDeviceCatalog.addDeviceIntroduce(type, path);
	}

	@Override
	public List<DeviceInf> getDeviceList() {
		return mPersistence.getDeviceList();
	}

	@Override
	public boolean updateDevice(DeviceInf device) {
		// Listeners get the list read back from persistence after the change, and are not notified
		// when the update returns false.
		boolean ret = mPersistence.updateDevice(device);
		if (ret) {
			for (DeviceManagerListener listener : listeners) {
				listener.deviceListChanged(mPersistence.getDeviceList());
			}
		}

		return ret;
		
	}
	
	@Override
	public boolean updateDeviceName(DeviceInf device) {
		boolean updateFlag = mPersistence.updateDeviceName(device);
		Logger.i("updateDeviceName updateFlag:" + updateFlag);
		// Each listener gets the name change first and then the full refreshed list.
		if (updateFlag) {
			for (DeviceManagerListener listener : listeners) {
				listener.deviceNameChanged(device);
				listener.deviceListChanged(getDeviceList());
			}
		}
		
		return updateFlag;
		
	}

	/**
	 * update transmit information
	 * @param device
	 * @return if succeed return true
	 */
	@Override
	public boolean updateTransmitInfo(DeviceTransmit device) {
		// Transmit info changes are stored without notifying any listener.
		boolean b = mPersistence.updateTransmitInfo(device);
		return b;
	}


	/**
	 * This overload stores the built device but notifies no listener, unlike addDevice(DeviceInf).
	 */
	public boolean addDevice(String deviceUID, String type, String name, String model) {
	
		DeviceInf device = DeviceBuilder.newBuilder().uid(deviceUID)
				.type(type).name(name).model(model).build();
		
		boolean ret = mPersistence.addDevice(device);
		return ret;
	
	}
	
	@Override
	public boolean addDevice(DeviceInf device) {
		boolean ret = mPersistence.addDevice(device);
		//After add, from DB read current device list
		if (ret) {
			for (DeviceManagerListener listener : listeners) {
				listener.deviceListChanged(mPersistence.getDeviceList());
			}
		}
		return ret;
	}

	/**
	 * @param device the device will be deleted
	 * @return if succeed return true
	 */
	@Override
	public boolean deleteDevice(DeviceInf device) {
		// Listeners are told only after a successful delete, and get the list as it stands
		// afterwards.
		boolean ret = mPersistence.deleteDevice(device);
		if (ret) {
			for (DeviceManagerListener listener : listeners) {
				listener.deviceListChanged(mPersistence.getDeviceList());
			}
		}
		return ret;
	}
}
