/*
 * Combines persistence, catalog and listener registration into one device-manager contract.
 */
package com.obbetia.device;

import com.obbetia.core.ListenerManagerInf;

public interface DeviceManagerInterface extends PersistenceInf, DeviceCatalogInf, ListenerManagerInf<DeviceManagerListener> {

}
