/*
 * Wraps a DeviceDBDao singleton behind PersistenceInf, forwarding each device operation unchanged
 * and returning its boolean or list result. Only addDevice is synchronized, so concurrent adds are
 * serialized on the Persistence instance.
 */
package com.obbetia.device;

import android.content.Context;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.persistence.db.DeviceDBDao;

import java.util.List;

public class Persistence implements PersistenceInf {
	
	PersistenceInf mPersistenceInf;
	
	private static Persistence sInstance;

	private Persistence(Context context) {
		// The DAO is the object every method here delegates to.
		mPersistenceInf = DeviceDBDao.getInstance(context);
	}
	
	/**
	 * create single instance
	 * @param context
	 * @return Persistence
	 */
	public static Persistence getInstance(Context context) {
		// Created lazily on the first call; a context passed on later calls is ignored once the
		// instance exists.
		if (sInstance == null) {
			sInstance = new Persistence(context);
		}
		return sInstance;
	}
	
	@Override
	public synchronized boolean addDevice(DeviceInf device) {
		boolean b = mPersistenceInf.addDevice(device);
		return b;
	}

	@Override
	public List<DeviceInf> getDeviceList() {
		return mPersistenceInf.getDeviceList();
	}

	@Override
	public boolean updateDevice(DeviceInf device) {
		boolean b = mPersistenceInf.updateDevice(device);
		return b;
	}
	
	@Override
	public boolean updateDeviceName(DeviceInf device) {
		boolean b = mPersistenceInf.updateDeviceName(device);
		return b;
	}

	@Override
	public boolean updateTransmitInfo(DeviceTransmit device) {
		boolean b = mPersistenceInf.updateTransmitInfo(device);
		return b;
	}

	@Override
	public boolean deleteDevice(DeviceInf device) {
		boolean b = mPersistenceInf.deleteDevice(device);
		return b;
	}

}
