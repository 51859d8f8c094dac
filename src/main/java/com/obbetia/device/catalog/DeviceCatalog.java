package com.obbetia.device.catalog;

import android.content.Context;

import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.device.DeviceCatalogInf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device types come from TARGET_TYPE and the names of a type from the TARGET_NAME entries whose
 * high ID byte is that type's ID. Entries that reduce to the same name are listed once.
 */
public class DeviceCatalog implements DeviceCatalogInf {

	private static DeviceCatalog instance;
	// type name -> introduction (html) load path
	private HashMap<String, String> mIntroduces = new HashMap<String, String>();

	private DeviceCatalog(Context context) {
	}

	public static synchronized DeviceCatalog getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceCatalog(context);
		}
		return instance;
	}

	@Override
	public List<String> getAllDeviceType() {
		List<String> types = new ArrayList<String>();
		for (TARGET_TYPE type : TARGET_TYPE.values()) {
			if (!types.contains(type.getName())) {
				types.add(type.getName());
			}
		}
		return types;
	}

	/**
	 * An unknown type gives an empty list.
	 */
	@Override
	public List<String> getAllDeviceNameWithType(String type) {
		List<String> names = new ArrayList<String>();
		TARGET_TYPE targetType = findType(type);
		if (targetType != null) {
			for (TARGET_NAME name : TARGET_NAME.values()) {
				if (((name.getId() >> 8) & 0xFF) == targetType.getId() && !names.contains(name.getName())) {
					names.add(name.getName());
				}
			}
		}
		return names;
	}

	/**
	 * Sets the introduction page of a type.
	 * @return 0 when stored, -1 for an unknown type
	 */
	@Override
	public int addDeviceIntroduce(String type, String path) {
		TARGET_TYPE targetType = findType(type);
		if (targetType == null) {
			return -1;
		}
		mIntroduces.put(targetType.getName(), path);
		return 0;
	}

	private TARGET_TYPE findType(String type) {
		for (TARGET_TYPE targetType : TARGET_TYPE.values()) {
			if (targetType.equals(type)) {
				return targetType;
			}
		}
		return null;
	}
}
