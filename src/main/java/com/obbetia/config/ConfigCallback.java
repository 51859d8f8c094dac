package com.obbetia.config;

import com.obbetia.core.DeviceInf;

/**
 * Result of one configuration method.
 */
public interface ConfigCallback {
	public void onConfigFinished(DeviceInf device);

	public void onConfigFailed();
}
