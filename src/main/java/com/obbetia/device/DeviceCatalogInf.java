package com.obbetia.device;

import java.util.List;

/**
 * Known device types, the names of each type, and their introduction pages.
 */
public interface DeviceCatalogInf {

	public List<String> getAllDeviceType();

	public List<String> getAllDeviceNameWithType(String type);

	public int addDeviceIntroduce(String type, String path);
}
