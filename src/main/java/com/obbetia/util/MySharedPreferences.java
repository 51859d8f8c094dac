package com.obbetia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to one SharedPreferences store. getSharedPreferences chooses the store that the
 * later get and save calls use, until it is called again with another name.
 */
public class MySharedPreferences {

	private static SharedPreferences sp;

	public static SharedPreferences getSharedPreferences(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp;
	}

	public static boolean getBooleanValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static String getStringValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static int getIntValue(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static void saveStringValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static void saveBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
