package com.obbetia.discover;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.ListenerManagerInf;

import java.util.List;

/**
 * Searches the LAN through every loaded module and keeps the merged list.
 */
public interface DiscoverManagerInterface extends ListenerManagerInf<DiscoverManagerListener> {

	public void search();

	public List<DeviceInf> getSearchDeviceList();
}
