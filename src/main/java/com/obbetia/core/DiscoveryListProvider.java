/*
 * Supplies the current list of discovered devices as DeviceInf objects.
 */
package com.obbetia.core;

import java.util.List;

public interface DiscoveryListProvider {
    List<DeviceInf> getDiscoveryList();
}
