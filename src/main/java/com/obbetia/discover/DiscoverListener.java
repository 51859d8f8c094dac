package com.obbetia.discover;

import com.obbetia.core.DeviceInf;

/**
 * Called by a discovery module for each device it finds or sees changed.
 */
public interface DiscoverListener {
	public void onDiscovered(DeviceInf device);
}
