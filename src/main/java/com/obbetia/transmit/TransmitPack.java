/*
 * Holds one device's listeners, its transmit clients and its last known online state, and forwards
 * data and online changes to each of that device's listeners. TransmitManager changes the client
 * list directly through getTransmits, which returns the live list rather than a copy.
 */
package com.obbetia.transmit;

import com.obbetia.core.DeviceTransmit;

import java.util.ArrayList;
import java.util.HashSet;

public class TransmitPack implements TransmitManagerListener {

	private DeviceTransmit mDevice; 
	/**
	 * A set, so a listener added twice is stored once and addListener returns false the second
	 * time.
	 */
	private HashSet<TransmitManagerListener> mListeners = new HashSet<TransmitManagerListener>();
	private ArrayList<TransmitClientInf> mTransmits = new ArrayList<TransmitClientInf>();
	/**
	 * Null until setOnline is first called, meaning no state has been reported yet.
	 */
	private Boolean isOnline;
	
	public TransmitPack(DeviceTransmit device) {
		mDevice = device;
	}
	
	public Boolean getOnline() {
		return isOnline;
	}

	public DeviceTransmit getDevice() {
		return mDevice;
	}
	
	public void setOnline(boolean status) {
		isOnline = status;
	}
	
	public boolean isListenerEmpty() {
		return mListeners.isEmpty();
	}
	
	public boolean addListener(TransmitManagerListener l) {
		return mListeners.add(l);
	}
	
	/**
	 * Takes Object, so any reference may be passed; one that is not a member just returns false.
	 */
	public boolean removeListener(Object listener) {
		return mListeners.remove(listener);
	}
	
	public ArrayList<TransmitClientInf> getTransmits() {
		return mTransmits;
	}
	
	public int transmitSize() {
		return mTransmits.size();
	}
	
	public boolean addTransmit(TransmitClientInf transmitClientInf) {
		return mTransmits.add(transmitClientInf);
	}
	
	public boolean removeTransmit(TransmitClientInf transmit) {
		return mTransmits.remove(transmit);
	}
	
	public boolean isTransmitEmpty() {
		return mTransmits.isEmpty();
	}

	@Override
	public void onReceiveData(DeviceTransmit device, byte[] data) {
		for (TransmitManagerListener l : mListeners) {
			l.onReceiveData(device, data);
		}
	}

	@Override
	public void onDeviceOnlineChange(DeviceTransmit device, boolean isOnline) {
		for (TransmitManagerListener l : mListeners) {
			l.onDeviceOnlineChange(device, isOnline);
		}
	}
	
}
