/*
 * Plain holder for the fields read from one discovery reply. Every field starts as null or 0 and
 * changes only through its setter, with no checks.
 */
package com.obbetia.discover.sky;

/**
 * What one discovery reply says about a device.
 */
public class Target {
	private String targetUID;
	private String targetType;
	private String targetModel;
	private String targetName;
	private String targetIP;
	private int targetPort;
	private int targetProtocol;
	/**
	 * Stays 0 unless set, so a reply that never sets it reads as not just configured.
	 */
	private int first;

	public String getTargetUID() {
		return targetUID;
	}

	public void setTargetUID(String targetUID) {
		this.targetUID = targetUID;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getTargetModel() {
		return targetModel;
	}

	public void setTargetModel(String targetModel) {
		this.targetModel = targetModel;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetIP() {
		return targetIP;
	}

	public void setTargetIP(String targetIP) {
		this.targetIP = targetIP;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}

	public int getTargetProtocol() {
		return targetProtocol;
	}

	public void setTargetProtocol(int targetProtocol) {
		this.targetProtocol = targetProtocol;
	}

	/**
	 * 1 when the device announces itself right after being configured.
	 */
	public int getFirst() {
		return first;
	}

	/**
	 * Any value is stored; only 1 carries the meaning given on getFirst.
	 */
	public void setFirst(int first) {
		this.first = first;
	}
}
