package com.obbetia.set;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client of the OTA server. It asks whether a release newer than a version exists for a
 * product id: 2 is this app, the device's firmware id names its Wi-Fi firmware.
 */
public class OTAServer {

	private static final String OTA_URL = "http://ota.example:12803/ota";
	private static final int TIMEOUT = 5000;

	/**
	 * Posts {"version", "id"}. Returns the reply, or null when the server does not answer.
	 */
	public static String OTAPost(int version, int id) {
		HttpURLConnection conn = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("version", version);
			jsonObj.put("id", id);
			conn = (HttpURLConnection) new URL(OTA_URL).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(jsonObj.toString().getBytes("UTF-8"));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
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
