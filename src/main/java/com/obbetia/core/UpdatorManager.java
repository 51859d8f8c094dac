/*
 * Keeps three static listener lists and one provider slot that the whole process shares, with
 * registration and the provider accessors locked on the class. Each onX method copies its list
 * under that lock, then calls the listeners outside it on the caller's thread. A slow listener
 * therefore never blocks registration. A listener added while an event is being delivered is first
 * called on the next event.
 */
package com.obbetia.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Static hub between the SDK layers: name, transmit info and new device events go to every
 * listener added here, and the discovery list is reached through the one provider set here.
 */
public class UpdatorManager {
    private static final List<NameChangeListener> sNameChangeListeners = new ArrayList<NameChangeListener>();
    private static final List<TransmitInfoChangeListener> sTransmitInfoChangeListeners = new ArrayList<TransmitInfoChangeListener>();
    private static final List<NewDeviceListener> sNewDeviceListeners = new ArrayList<NewDeviceListener>();
    /**
     * Null until setDiscoveryListProvider runs, so getDiscoveryListProvider can return null early
     * on.
     */
    private static DiscoveryListProvider sDiscoveryListProvider;

    /**
     * The list keeps duplicates, so a listener added twice is called twice for each event.
     */
    public static synchronized void addNameChangeListener(NameChangeListener listener) {
        sNameChangeListeners.add(listener);
    }

    public static synchronized void addTransmitInfoChangeListener(TransmitInfoChangeListener listener) {
        sTransmitInfoChangeListeners.add(listener);
    }

    public static synchronized void addNewDeviceListener(NewDeviceListener listener) {
        sNewDeviceListeners.add(listener);
    }

    public static synchronized void setDiscoveryListProvider(DiscoveryListProvider provider) {
        sDiscoveryListProvider = provider;
    }

    public static synchronized DiscoveryListProvider getDiscoveryListProvider() {
        return sDiscoveryListProvider;
    }

    /**
     * Listeners are called on a copy, so one may add another while being called.
     */
    public static void onNameChange(DeviceInf device) {
        List<NameChangeListener> list;
        synchronized (UpdatorManager.class) {
            // The lock is held only for the copy, so the loop below may take long or re-enter
            // addXListener without deadlock.
            list = new ArrayList<NameChangeListener>(sNameChangeListeners);
        }
        for (NameChangeListener listener : list) {
            listener.onNameChange(device);
        }
    }

    public static void onTransmitInfoChange(DeviceTransmit device) {
        List<TransmitInfoChangeListener> list;
        synchronized (UpdatorManager.class) {
            list = new ArrayList<TransmitInfoChangeListener>(sTransmitInfoChangeListeners);
        }
        for (TransmitInfoChangeListener listener : list) {
            listener.onTransmitInfoChange(device);
        }
    }

    public static void onNewDevice(DeviceInf device) {
        List<NewDeviceListener> list;
        synchronized (UpdatorManager.class) {
            list = new ArrayList<NewDeviceListener>(sNewDeviceListeners);
        }
        // Listeners run in the order they were added; an exception from one skips those after it.
        for (NewDeviceListener listener : list) {
            listener.onNewDevice(device);
        }
    }
}
