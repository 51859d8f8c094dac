/*
 * Discovery listener that adds a list-changed callback, which DiscoverManager calls with its own
 * live device list.
 */
package com.obbetia.discover;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.NewDeviceListener;

import java.util.ArrayList;

public interface DiscoverManagerListener extends NewDeviceListener {

	public void onDeviceListChange(ArrayList<DeviceInf> listSearched);

}
