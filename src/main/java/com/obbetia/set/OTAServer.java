package com.obbetia.set;

import com.obbetia.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * HTTP client of the OTA server. It asks whether a release newer than a version exists for a
 * product id: 2 is this app, the device's firmware id names its Wi-Fi firmware.
 */
public class OTAServer {

	private static final String OTA_URL = "http://ota.example:12803/ota";

	/**
	 * Posts {"version", "id"}. Returns the reply, or null when the server does not answer.
	 */
	public static String OTAPost(int version, int id) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("version", version);
			jsonObj.put("id", id);
			return Utility.httpRequest(OTA_URL, jsonObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The software reply; null when there is none or it is not one.
	 */
	public static OTAData getSoftwareDataData(String result) {
		OTAData.Release release = getRelease(result);
		if (release == null) {
			return null;
		}
		OTAData otaData = new OTAData();
		otaData.softwareData = release;
		return otaData;
	}

	/**
	 * The firmware reply; null when there is none or it is not one.
	 */
	public static OTAData getFirmwareData(String result) {
		OTAData.Release release = getRelease(result);
		if (release == null) {
			return null;
		}
		OTAData otaData = new OTAData();
		otaData.firmwareData = release;
		return otaData;
	}

	private static OTAData.Release getRelease(String result) {
		if (result == null) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(result);
			OTAData.Release release = new OTAData.Release();
			release.code = jsonObj.getInt("code");
			release.vc = jsonObj.optInt("vc");
			release.version = jsonObj.optString("version", null);
			release.url = jsonObj.optString("url", null);
			release.content = jsonObj.optString("content", "");
			release.checksum = jsonObj.optString("checksum", null);
			release.filesize = jsonObj.optInt("filesize");
			return release;
		} catch (JSONException e) {
			return null;
		}
	}
}
