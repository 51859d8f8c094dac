/*
 * Opens device.db at schema version 1. On the first open the framework calls onCreate, which runs
 * the table definition held by DeviceDBDao. The upgrade hook does nothing.
 */
package com.obbetia.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the device database; the deviceList table is created on first open.
 */
public class DeviceDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "device.db";
	/**
	 * Raising this makes the framework call onUpgrade, which here leaves the existing table as it
	 * is.
	 */
	private static final int DB_VERSION = 1;

	public DeviceDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DeviceDBDao.TABLE_CREATE_DEVICE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
