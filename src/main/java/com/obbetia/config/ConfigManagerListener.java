/*
 * Two callbacks: a finished configuration with its device, or an error.
 */
package com.obbetia.config;

import com.obbetia.core.DeviceInf;

public interface ConfigManagerListener {
	public void onConfigFinished(DeviceInf deviceInf);

	public void onConfigError();
}
