/*
 * Holds the three strings a device QR code carries. Apis fills it when reading a code and reads it
 * when drawing one. No field is checked, so any of them may be null.
 */
package com.obbetia.set;

/**
 * The device a QR code stands for: name, UID and type.
 */
public class QRCodeData {
	private String deviceName;
	private String deviceUID;
	private String deviceType;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceUID() {
		return deviceUID;
	}

	public void setDeviceUID(String deviceUID) {
		this.deviceUID = deviceUID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
