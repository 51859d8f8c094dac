/*
 * Callback told which device's name has changed.
 */
package com.obbetia.core;

public interface NameChangeListener {
    public void onNameChange(DeviceInf device);
}
