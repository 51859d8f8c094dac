/*
 * Defines the binder callback interface through which device events and data reach a listener,
 * possibly in another process. Stub is the receiving side: onTransact matches each transaction
 * code, checks the interface token, and reads the arguments in the exact order Proxy wrote them
 * before calling the abstract method. Proxy is the sending side: each method fills a pooled Parcel
 * and sends it with FLAG_ONEWAY and no reply, so callers do not wait and get no result or remote
 * exception back. Both sides must agree on DESCRIPTOR, the transaction codes and each argument
 * layout.
 */
package com.obbetia.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface ISmartCallback extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.obbetia.aidl.ISmartCallback {
		/**
		 * Every Proxy call writes this as the interface token, and enforceInterface checks it on
		 * receipt; if the two sides use different strings, every call is rejected.
		 */
		private static final java.lang.String DESCRIPTOR = "com.obbetia.aidl.ISmartCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.obbetia.aidl.ISmartCallback
		 * interface, generating a proxy if needed.
		 */
		public static com.obbetia.aidl.ISmartCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process queryLocalInterface returns the Stub itself, so calls become
			// plain Java calls with no parceling; Device objects then keep their isAdded and
			// statusOnline flags, which a cross-process call drops.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.obbetia.aidl.ISmartCallback))) {
				return ((com.obbetia.aidl.ISmartCallback) iin);
			}
			return new com.obbetia.aidl.ISmartCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Any code not matched below goes to Binder's own handling, which returns false for
			// codes it does not know.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the standard descriptor query; this is the only case that writes a
				// reply.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_connectedResult: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Any non-zero int reads as true, matching the 1 or 0 that Proxy writes.
				_arg0 = (0 != data.readInt());
				this.connectedResult(_arg0);
				return true;
			}
			case TRANSACTION_deviceListChanged: {
				data.enforceInterface(DESCRIPTOR);
				java.util.List<Device> _arg0;
				// Reads the count, then each element behind its own null marker, rebuilding
				// elements with Device.CREATOR; a count of -1 gives a null list.
				_arg0 = data.createTypedArrayList(com.obbetia.aidl.Device.CREATOR);
				this.deviceListChanged(_arg0);
				return true;
			}
			case TRANSACTION_deviceOnlineStatusChanged: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0 != data.readInt());
				this.deviceOnlineStatusChanged(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_deviceNameChanged: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.deviceNameChanged(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onConfigFinished: {
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.Device _arg0;
				// Proxy writes 1 before a present device and 0 for null, so this marker decides
				// whether any Device bytes follow.
				if ((0 != data.readInt())) {
					_arg0 = com.obbetia.aidl.Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onConfigFinished(_arg0);
				return true;
			}
			case TRANSACTION_onConfigError: {
				data.enforceInterface(DESCRIPTOR);
				this.onConfigError();
				return true;
			}
			case TRANSACTION_discoverDevice: {
				data.enforceInterface(DESCRIPTOR);
				java.util.List<Device> _arg0;
				_arg0 = data.createTypedArrayList(com.obbetia.aidl.Device.CREATOR);
				this.discoverDevice(_arg0);
				return true;
			}
			case TRANSACTION_receiveData: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				byte[] _arg1;
				// Returns null when the sender passed null, and an empty array when it passed an
				// empty one.
				_arg1 = data.createByteArray();
				this.receiveData(_arg0, _arg1);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.obbetia.aidl.ISmartCallback {
			/**
			 * Remote binder that every call is sent through; asBinder hands out this object, not
			 * the proxy.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void connectedResult(boolean success) throws android.os.RemoteException {
				// Parcels come from a pool and go back in finally, so a failed transact still
				// returns its Parcel.
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((success) ? (1) : (0)));
					// One-way: the reply Parcel is null and transact returns without waiting for
					// the callback to run, so a slow or failing callback does not block the
					// sender.
					mRemote.transact(Stub.TRANSACTION_connectedResult, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void deviceListChanged(java.util.List<Device> list) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null list is written as count -1 and arrives as null; each Device is
					// written with Device.writeToParcel behind a presence marker.
					_data.writeTypedList(list);
					mRemote.transact(Stub.TRANSACTION_deviceListChanged, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void deviceOnlineStatusChanged(String deviceUID, boolean status) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					_data.writeInt(((status) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_deviceOnlineStatusChanged, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}

			}

			@Override
			public void deviceNameChanged(String deviceUID, String deviceName) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					_data.writeString(deviceName);
					mRemote.transact(Stub.TRANSACTION_deviceNameChanged, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}

			}

			@Override
			public void onConfigFinished(com.obbetia.aidl.Device device) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onConfigFinished, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onConfigError() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onConfigError, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void discoverDevice(java.util.List<Device> listSearched) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedList(listSearched);
					mRemote.transact(Stub.TRANSACTION_discoverDevice, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}

			}

			@Override
			public void receiveData(String deviceUID, byte[] dps) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					// -1 stands for null so the receiver can tell it apart from an empty array,
					// which sends 0; the bytes follow the length.
					_data.writeByteArray(dps);
					mRemote.transact(Stub.TRANSACTION_receiveData, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}

		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION and tie each Proxy method to its
		 * onTransact case; changing a number or the order breaks calls between peers that
		 * disagree.
		 */
		static final int TRANSACTION_connectedResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_deviceListChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_deviceOnlineStatusChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_deviceNameChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onConfigFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onConfigError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_discoverDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_receiveData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
	}

	/**
	 * status travels as 1 or 0, and deviceUID goes through writeString, so a null UID arrives as
	 * null.
	 */
	public void deviceOnlineStatusChanged(String deviceUID, boolean status) throws RemoteException;

	public void deviceNameChanged(String deviceUID, String deviceName) throws RemoteException;

	/**
	 * device may be null; the marker int carries that across processes.
	 */
	public void onConfigFinished(Device device) throws RemoteException;

	public void onConfigError() throws RemoteException;

	public void deviceListChanged(java.util.List<Device> list) throws RemoteException;

	public void connectedResult(boolean success) throws RemoteException;

	public void discoverDevice(java.util.List<com.obbetia.aidl.Device> listSearched)
			throws android.os.RemoteException;

	public void receiveData(java.lang.String deviceUID, byte[] dps) throws RemoteException;
}
