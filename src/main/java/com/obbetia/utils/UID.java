/*
 * Provides a device identifier: the value from Utils.getMacAddress when non-null, otherwise a
 * random UUID kept in the "PREF_UNIQUE_ID" preferences so it stays the same across launches. The
 * result is cached in uid for the process.
 */
package com.obbetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UID {

	// 这个方法用于获取，生成设备的唯一ID
	private static synchronized String id(Context context) {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				// commit writes synchronously, so the new ID is stored before it is returned.
				editor.commit();
			}
		}
		return uniqueID;
	}

	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static String uniqueID = null;

	public static String getUID(Context context) {
		if (uid == null) {
			// 获得MAC地址
			uid = Utils.getMacAddress(context);
			if (uid == null) {
				uid = id(context);
			}
		}
		return uid;
	}

	private static String uid;

}
