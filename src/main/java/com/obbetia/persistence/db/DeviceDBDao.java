/*
 * Keeps an in-memory list of devices and mirrors it in a SQLite table whose rows are found by a
 * device UID column, behind one shared instance. The constructor loads every row into the list,
 * skipping rows that match an already cached device by equality or UID, and rebuilds the table
 * from the list when any were skipped. The public add, update, rename, transmit-update and delete
 * methods first look the device up in the cached list, then change the row with the matching UID.
 * The list is guarded by locking on the helper object, and transmit data is stored as JSON text
 * through TransmitInfoSerialize.
 */
package com.obbetia.persistence.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.NameUpdator;
import com.obbetia.core.TransmitInfoInf;
import com.obbetia.device.PersistenceInf;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDBDao implements PersistenceInf{
	private DeviceDBHelper helper;
	public static final String DEVICE_DB_TABLE_DEVICE = "deviceList";
	public static final String DEVICE_DB_DEVICE_UID = "_devUID";
	public static final String DEVICE_DB_DEVICE_TYPE = "_devType";
	public static final String DEVICE_DB_DEVICE_MODEL = "_devModel";
	public static final String DEVICE_DB_DEVICE_NAME = "_devName";
	public static final String DEVICE_DB_STATUS_ENABLE = "_statusEnable";
	public static final String DEVICE_DB_TRANSMIT_INFO = "_transmitInfo";
	
	/**
	 * The UID column is not declared unique, so one row per UID is kept only by insertToDevice
	 * deleting before inserting and by the rebuild in readDevieList.
	 */
	static final String TABLE_CREATE_DEVICE = "CREATE TABLE IF NOT EXISTS " + DEVICE_DB_TABLE_DEVICE + "("
			+ "_devId INTEGER primary key autoincrement, " + DEVICE_DB_DEVICE_UID + " TEXT, "
			+ DEVICE_DB_DEVICE_TYPE + " TEXT, " + DEVICE_DB_DEVICE_MODEL + " TEXT, " + DEVICE_DB_DEVICE_NAME + " TEXT, "
			+ DEVICE_DB_STATUS_ENABLE + " INTEGER, " + DEVICE_DB_TRANSMIT_INFO + " TEXT)";
	
	private static DeviceDBDao instance = null;  
	 /**
	  * Cached copy of the table; every access to it locks on helper, not on this list.
	  */
	 private ArrayList<DeviceInf> mDeviceList = new ArrayList<DeviceInf>();
	private DeviceDBDao(Context context) {
		helper = new DeviceDBHelper(context);
		readDevieList();
	}
	
	 /**
	  * Synchronized so concurrent first calls create one instance; once it exists, the context
	  * argument is ignored.
	  */
	 public synchronized static DeviceDBDao getInstance(Context context){ 
	    if(instance==null){  
	      instance=new DeviceDBDao(context);
	    }  
	    return instance;
	  }
	 
	 /**
	  * Deletes any rows already holding this UID before inserting, so the table ends with one row
	  * for it. Returns true only when insert gives a positive row id, and false if the database
	  * can't be opened or the query or insert throws. If serialization fails, the transmit column
	  * is stored as null.
	  */
	 private boolean insertToDevice(String devUID, String devType, String devModel, String devName, int statusEnable, TransmitInfoInf transmitData) {
	    	SQLiteDatabase db;
			try {
				db = helper.getWritableDatabase();
			} catch (Exception e1) {
				e1.printStackTrace();
				Logger.e(e1.getMessage());
				return false;
			}

			String transmitInfo = null;
			try {
				transmitInfo = TransmitInfoSerialize.serialize(transmitData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.i("insertToDevice transmitInfo " + transmitInfo);

			ContentValues cv = new ContentValues();
			cv.put(DEVICE_DB_DEVICE_UID, devUID);
			cv.put(DEVICE_DB_DEVICE_TYPE, devType);
			cv.put(DEVICE_DB_DEVICE_MODEL, devModel);
			cv.put(DEVICE_DB_DEVICE_NAME, devName);
			cv.put(DEVICE_DB_STATUS_ENABLE, statusEnable);
			cv.put(DEVICE_DB_TRANSMIT_INFO, transmitInfo);
			long resultId = -1;
			try {
				// This query is used only to count the rows that already have the UID.
				Cursor cur = db.query(DEVICE_DB_TABLE_DEVICE, new String[] { DEVICE_DB_DEVICE_UID }, DEVICE_DB_DEVICE_UID + "=?",
						new String[] { devUID }, null, null, null);
				if (cur.getCount() > 0) {
					db.delete(DEVICE_DB_TABLE_DEVICE, DEVICE_DB_DEVICE_UID + "=? ", new String[] { devUID });
				}
				cur.close();
				resultId = db.insert(DEVICE_DB_TABLE_DEVICE, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}

			return resultId > 0;
	    }
	 
	@Override
	public boolean addDevice(DeviceInf device) {
		boolean result = false;
		if (device != null && device.getDeviceUID() != null) {
			DeviceInf existDevice = getContainDevice(device);
			if (existDevice != null) {
				Logger.e("device already add, " + device.getDeviceName() + " " + device.getDeviceUID());
			} else {
				synchronized (helper) {
					mDeviceList.add(device);
				}
				
				TransmitInfoInf tansmitInfo = null;
				// Only devices implementing DeviceTransmit carry transmit data; for others the
				// transmit column is written as null.
				if (DeviceTransmit.class.isAssignableFrom(device.getClass())) {
					DeviceTransmit t = (DeviceTransmit) device;
					tansmitInfo = t.getTransmitData();
				}
				result = insertToDevice(device.getDeviceUID(), device.getDeviceType(), device.getDeviceModel(), device.getDeviceName(), device.isEnable()?1:0, tansmitInfo);
			}
		}

		return result;
	}
	
	/**
	 * Called from the constructor; creating the table if it does not exist lets the first query
	 * succeed on a fresh database. Any exception ends the load and returns false, keeping whatever
	 * devices were cached so far.
	 */
	private boolean readDevieList() {
		boolean result = true;

		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
			db.execSQL(TABLE_CREATE_DEVICE);

			String[] columns = new String[] { DEVICE_DB_DEVICE_UID, DEVICE_DB_DEVICE_TYPE, DEVICE_DB_DEVICE_MODEL,
					DEVICE_DB_DEVICE_NAME, DEVICE_DB_STATUS_ENABLE, DEVICE_DB_TRANSMIT_INFO };
			Cursor cursor = db.query(DEVICE_DB_TABLE_DEVICE, columns, null, null, null, null, null);
			DeviceInf device = null;
			boolean isFindDev = false;
			while (cursor.moveToNext()) {
				// Indexes follow the order of the columns array above.
				String devUID = cursor.getString(0);
				String devType = cursor.getString(1);
				String devModel = cursor.getString(2);
				String devName = cursor.getString(3);
				int statusEnable = cursor.getInt(4);
				String transinfo = cursor.getString(5);
				Logger.i("[DeviceDB] getDeviceList " + devName + " " + devUID);
				Logger.i("[DeviceDB] transinfo " + transinfo);
				TransmitInfoInf transmitInfo = null;
				try {
					// Blank or unparsable transmit text yields null, and the device is still built
					// and cached.
					transmitInfo = TransmitInfoSerialize.unserialize(transinfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Enabled only when the stored value is exactly 1.
				device = DeviceBuilder.newBuilder().uid(devUID).type(devType).name(devName).model(devModel).enable(statusEnable == 1).transmitInfo(transmitInfo).build();
				// Example: two rows with UID "A" leave the first one cached, while the second sets
				// isFindDev and is not added.
				DeviceInf existDevice = getContainDevice(device);
				if (existDevice != null) {
					isFindDev = true;
				} else {
					synchronized (helper) {
						mDeviceList.add(device);
					}
				}
			}
			
			// duplicates found: rebuild the table from the de-duplicated list
			if (isFindDev) {
				Logger.e("readDevieList find dup device recreate !!!");
				String deleteTable = "DROP TABLE " + DEVICE_DB_TABLE_DEVICE;
				// Dropping the table discards the old _devId values; the rows below are reinserted
				// in list order with new ids.
				db.execSQL(deleteTable);
				db.execSQL(TABLE_CREATE_DEVICE);

				for (DeviceInf item : mDeviceList) {
					ContentValues cv = new ContentValues();
					cv.put(DEVICE_DB_DEVICE_UID, item.getDeviceUID());
					cv.put(DEVICE_DB_DEVICE_TYPE, item.getDeviceType());
					cv.put(DEVICE_DB_DEVICE_MODEL, item.getDeviceModel());
					cv.put(DEVICE_DB_DEVICE_NAME, item.getDeviceName());
					cv.put(DEVICE_DB_STATUS_ENABLE, item.isEnable()?1:0);
					TransmitInfoInf tansmitInfo = null;
					if (DeviceTransmit.class.isAssignableFrom(item.getClass())) {
						DeviceTransmit t = (DeviceTransmit) item;
						tansmitInfo = t.getTransmitData();
					}
					cv.put(DEVICE_DB_TRANSMIT_INFO, TransmitInfoSerialize.serialize(tansmitInfo));
					db.insert(DEVICE_DB_TABLE_DEVICE, null, cv);
				}
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	
	@Override
	public List<DeviceInf> getDeviceList() {
		synchronized (helper) {
			return mDeviceList;
		}
	}
	
	/**
	 * Rewrites every column except the UID on rows with this UID; true when at least one row
	 * changed, false if the database can't be opened.
	 */
	private boolean updateDevice(String devUID, String devType, String devModel, String devName, int statusEnable, TransmitInfoInf transmitInfoInf) {
    	SQLiteDatabase db;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}

		Logger.i("[DeviceDB] updateDevice " + devUID + " " + devName);
		
		ContentValues cv = new ContentValues();
		cv.put(DEVICE_DB_DEVICE_TYPE, devType);
		cv.put(DEVICE_DB_DEVICE_MODEL, devModel);
		cv.put(DEVICE_DB_DEVICE_NAME, devName);
		cv.put(DEVICE_DB_STATUS_ENABLE, statusEnable);
		cv.put(DEVICE_DB_TRANSMIT_INFO, TransmitInfoSerialize.serialize(transmitInfoInf));
		int resultId = db.update(DEVICE_DB_TABLE_DEVICE, cv, DEVICE_DB_DEVICE_UID + "=?", new String[] { devUID });

		return resultId > 0;
    }
	
	 /**
	  * Linear scan returning the first cached object that equals the argument or has the same UID;
	  * the cached instance is returned, not the argument.
	  */
	 private DeviceInf getContainDevice(DeviceInf device) {
			if (device != null) {
				synchronized (helper) {
					for (DeviceInf item : mDeviceList) {
						if (item.equals(device) || item.getDeviceUID().equals(device.getDeviceUID())) {
							return item;
						}
					}
				}
			}
			return null;
		}
	 
	 @Override
	 public boolean updateDevice(DeviceInf device) {
			boolean result = false;
			DeviceInf existDevice = getContainDevice(device);
			if (existDevice != null) {
				// Nothing is written when compare reports the two as the same and the enable flags
				// match. Otherwise the argument's fields and transmit data are stored, and a copy
				// of the argument replaces the cached entry.
				if (!existDevice.compare(device) || existDevice.isEnable() != device.isEnable()) {
					TransmitInfoInf tansmitInfo = null;
					if (DeviceTransmit.class.isAssignableFrom(device.getClass())) {
						DeviceTransmit t = (DeviceTransmit) device;
						tansmitInfo = t.getTransmitData();
					}
					// The row is chosen by the cached device's UID, so a device matched only
					// through equals still updates the cached device's row.
					result = updateDevice(existDevice.getDeviceUID(), device.getDeviceType(), device.getDeviceModel(), device.getDeviceName(), device.isEnable()?1:0, tansmitInfo);
					if (result) {
						synchronized (helper) {
							// indexOf finds the cached object's slot so the rebuilt copy keeps its
							// position in the list.
							mDeviceList.set(mDeviceList.indexOf(existDevice), new DeviceBuilder(device).transmitInfo(tansmitInfo).build());
						}
					}
				}
			}

			return result;
		}
	 
	@Override
	public boolean updateDeviceName(DeviceInf device) {
		boolean result = false;

		DeviceInf existDevice = getContainDevice(device);
		if (existDevice != null && device != existDevice) {
			if(!Utils.equals(existDevice.getDeviceName(), device.getDeviceName())){
				// Throws ClassCastException if the cached device does not implement NameUpdator.
				NameUpdator nu = (NameUpdator) existDevice;
				nu.updateName(device.getDeviceName());

				SQLiteDatabase db;
				try {
					db = helper.getWritableDatabase();
				} catch (Exception e1) {
					e1.printStackTrace();
					return result;
				}
				
				ContentValues cv = new ContentValues();
				Logger.i("[DeviceDB] updateDeviceName " + device.getDeviceName());
				cv.put(DEVICE_DB_DEVICE_NAME, device.getDeviceName());
				int resultId = db.update(DEVICE_DB_TABLE_DEVICE, cv, DEVICE_DB_DEVICE_UID + "=?", new String[] { device.getDeviceUID() });
				result = resultId > 0;
			}
		}
		return result;
	}
	
	@Override
	public boolean updateTransmitInfo(DeviceTransmit device) {
		boolean result = false;
		
		DeviceInf existDevice = getContainDevice(device);
		if (existDevice != null && DeviceTransmit.class.isAssignableFrom(existDevice.getClass())) {
			DeviceTransmit existDeviceTransmit = (DeviceTransmit) existDevice;
			
			SQLiteDatabase db;
			try {
				db = helper.getWritableDatabase();
			} catch (Exception e1) {
				e1.printStackTrace();
				return result;
			}

			String transmitInfo = null;
			try {
				transmitInfo = TransmitInfoSerialize.serialize(device.getTransmitData());
			} catch (Exception e) {
				e.printStackTrace();
			}

			ContentValues cv = new ContentValues();
			cv.put(DEVICE_DB_TRANSMIT_INFO, transmitInfo);
			int resultId = db.update(DEVICE_DB_TABLE_DEVICE, cv, DEVICE_DB_DEVICE_UID + "=?", new String[] { existDeviceTransmit.getDeviceUID() });
			result = resultId > 0;
		}
		return result;
	}
	
	@Override
	public boolean deleteDevice(DeviceInf device) {
		boolean result = false;
		DeviceInf existDevice = getContainDevice(device);
		if (device != null && existDevice != null) {
			SQLiteDatabase db;
			try {
				db = helper.getWritableDatabase();
				synchronized (helper) {
					mDeviceList.remove(existDevice);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return result;
			}

			int resultId = db.delete(DEVICE_DB_TABLE_DEVICE, DEVICE_DB_DEVICE_UID + "=? ", new String[] { existDevice.getDeviceUID() });
			result = resultId > 0;
		}
		return result;

	}
}
