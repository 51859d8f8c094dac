/*
 * Converts transmit info to and from JSON text using one Gson instance created on first use. Null
 * input gives null in both directions, and text is always read back as TransmitInfoSky.
 */
package com.obbetia.persistence.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obbetia.core.TransmitInfoInf;
import com.obbetia.core.TransmitInfoSky;

public class TransmitInfoSerialize {
	static Gson mGson = null;

	private static void init() {
		try {
			mGson = new GsonBuilder().create();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static String serialize(TransmitInfoInf transmitData) {
		String result = null;
		if (transmitData == null) {
			return null;
		}
		if (mGson == null) {
			init();
		}
		try {
			result = mGson.toJson(transmitData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static TransmitInfoInf unserialize(String transmitData) {
		TransmitInfoInf result = null;
		// Only spaces are removed before the emptiness test, so "   " returns null while text
		// containing other whitespace goes to Gson.
		if (transmitData == null || transmitData.replaceAll(" ", "").equals("")) {
			return null;
		}
		if (mGson == null) {
			init();
		}
		
		try {
			// A parse failure is printed and null is returned.
			result  = mGson.fromJson(transmitData, TransmitInfoSky.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return  result;
	}
	
	public static void main(String[] args) {
	}
}
