/*
 * Defines the remote's device-service calls and the two sides that carry them over a binder: Proxy
 * turns each call into a Parcel, and Stub's onTransact turns that Parcel back into a call on the
 * implementation. Every Proxy method writes the interface token, then its arguments in declared
 * order, calls transact with its TRANSACTION_ code, and reads the exception status before any
 * result. onTransact checks the token, reads the arguments in that same order, invokes the method,
 * and writes the exception status and then the result. The two sides share only the descriptor,
 * the transaction codes and this write/read order, so changing any of them on one side alone
 * breaks every call.
 */
package com.obbetia.aidl;

/**
 * Interface of SmartService's binder, in the form the aidl tool generates. The service runs in the
 * app's process, so asInterface hands back the service's own Stub and calls are plain method
 * calls; the Proxy parcels them for a binder of another process.
 */
public interface ISmart extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.obbetia.aidl.ISmart {
		/**
		 * Serves as both the token written at the head of every request and the key under which
		 * the stub registers itself, so queryLocalInterface and enforceInterface both depend on
		 * this exact string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.obbetia.aidl.ISmart";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering under DESCRIPTOR is what makes queryLocalInterface on this binder return
			// the stub, which lets asInterface skip the Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.obbetia.aidl.ISmart interface, generating a proxy if
		 * needed.
		 */
		public static com.obbetia.aidl.ISmart asInterface(android.os.IBinder obj) {
			// A null binder yields a null interface rather than an exception, so callers must
			// check the result.
			if ((obj == null)) {
				return null;
			}
			// A binder of this process yields the stub itself.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.obbetia.aidl.ISmart))) {
				return ((com.obbetia.aidl.ISmart) iin);
			}
			// Any other binder is wrapped, and from then on each method call becomes a transact
			// round trip.
			return new com.obbetia.aidl.ISmart.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			// The stub is its own binder, so passing it anywhere hands over this object directly.
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Each case mirrors one Proxy method. Codes not listed here fall through to the Binder
			// default at the end.
			switch (code) {
			// Answers the interface query with the descriptor without enforcing a token, so any
			// caller can ask which interface this binder speaks.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				// Reads and checks the token the Proxy wrote first; on a mismatch it throws before
				// any argument is read.
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.ISmartCallback _arg0;
				// The callback arrives as a raw binder and is wrapped again; a null binder becomes
				// a null callback and is passed on as such.
				_arg0 = com.obbetia.aidl.ISmartCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				// The exception status must precede any result, because the Proxy's readException
				// consumes it before reading return values.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.ISmartCallback _arg0;
				_arg0 = com.obbetia.aidl.ISmartCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAllDeviceType: {
				data.enforceInterface(DESCRIPTOR);
				java.util.List<java.lang.String> _result = this.getAllDeviceType();
				reply.writeNoException();
				// A null list from the implementation is written as null and comes back as null
				// from createStringArrayList.
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_getAllDeviceNameWithType: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.util.List<java.lang.String> _result = this.getAllDeviceNameWithType(_arg0);
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_addDevice: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				boolean _result = this.addDevice(_arg0, _arg1, _arg2);
				reply.writeNoException();
				// The boolean travels as an int; the Proxy treats any non-zero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_addDeviceToList: {
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.Device _arg0;
				// A Device argument is preceded by a presence flag: 0 means null and nothing
				// follows, otherwise the Device's own fields follow and CREATOR reads them back.
				if ((0 != data.readInt())) {
					_arg0 = com.obbetia.aidl.Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				boolean _result = this.addDeviceToList(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_deleteDevice: {
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = com.obbetia.aidl.Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				boolean _result = this.deleteDevice(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getDevicesList: {
				data.enforceInterface(DESCRIPTOR);
				java.util.List<com.obbetia.aidl.Device> _result = this.getDevicesList();
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_getDeviceWithDeviceUID: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				com.obbetia.aidl.Device _result = this.getDeviceWithDeviceUID(_arg0);
				reply.writeNoException();
				// The same presence flag is used for the returned Device, so a lookup that finds
				// nothing replies with just the status and a 0.
				if ((_result != null)) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
					// written as a return value.
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_addDeviceIntroduce: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				int _result = this.addDeviceIntroduce(_arg0, _arg1);
				reply.writeNoException();
				// The int result is written as is, with no flag or conversion.
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_startConfig: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				java.lang.String _arg3;
				_arg3 = data.readString();
				// The four strings are read positionally as ssid, password, type and name, so the
				// Proxy must write them in exactly that order.
				this.startConfig(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopConfig: {
				data.enforceInterface(DESCRIPTOR);
				this.stopConfig();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isDeviceOnline: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _result = this.isDeviceOnline(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getSearchDeviceList: {
				data.enforceInterface(DESCRIPTOR);
				java.util.List<com.obbetia.aidl.Device> _result = this.getSearchDeviceList();
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_search: {
				data.enforceInterface(DESCRIPTOR);
				this.search();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_connectDevice: {
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = com.obbetia.aidl.Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.connectDevice(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_connectAllDevice: {
				data.enforceInterface(DESCRIPTOR);
				this.connectAllDevice();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disConnectDevice: {
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = com.obbetia.aidl.Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.disConnectDevice(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendData: {
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = com.obbetia.aidl.Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				byte[] _arg1;
				// The byte array is read after the Device because the Proxy writes it after the
				// Device; createByteArray reads the length prefix and then the bytes, and a null
				// array comes back as null.
				_arg1 = data.createByteArray();
				this.sendData(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getLightTag: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _result = this.getLightTag(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getLightColorControlData: {
				data.enforceInterface(DESCRIPTOR);
				com.obbetia.aidl.Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = com.obbetia.aidl.Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				byte _arg1;
				// The four color bytes are read in the order r, g, b, w, matching the Proxy's
				// writes.
				_arg1 = data.readByte();
				byte _arg2;
				_arg2 = data.readByte();
				byte _arg3;
				_arg3 = data.readByte();
				byte _arg4;
				_arg4 = data.readByte();
				byte[] _result = this.getLightColorControlData(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_sendLightData: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.sendLightData(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setMqttDisable: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// The flag arrives as an int, and any non-zero value becomes true.
				_arg0 = (0 != data.readInt());
				this.setMqttDisable(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isMqttDisable: {
				data.enforceInterface(DESCRIPTOR);
				// No value is written back here, so the reply carries only the exception status.
				this.isMqttDisable();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_updateDeviceName: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				boolean _result = this.updateDeviceName(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			// Unlisted codes get Binder's default handling, which returns false for codes it does
			// not know.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Each method obtains two parcels, fills the request, transacts, reads the reply, and
		 * recycles both parcels in finally so they are returned even when transact or
		 * readException throws.
		 */
		private static class Proxy implements com.obbetia.aidl.ISmart {
			/**
			 * The binder of the other side; every call goes through its transact.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				// Returns the wrapped binder, so passing a Proxy on hands over the original remote
				// binder rather than the wrapper.
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerCallback(com.obbetia.aidl.ISmartCallback callback) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					// The token must be the first thing written, because the Stub's
					// enforceInterface reads it before the arguments.
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the callback's binder crosses over; a null callback is sent as a null
					// binder.
					_data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
					// Flags 0 make this a synchronous call: transact returns only after the other
					// side's onTransact has filled the reply.
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					// Rethrows an exception written by the other side instead of the no-exception
					// marker, and must run before any result is read.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(com.obbetia.aidl.ISmartCallback callback) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public java.util.List<java.lang.String> getAllDeviceType() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.util.List<java.lang.String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAllDeviceType, _data, _reply, 0);
					_reply.readException();
					// A new list is built from the reply; it is null if the other side wrote a
					// null list.
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public java.util.List<java.lang.String> getAllDeviceNameWithType(java.lang.String type) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.util.List<java.lang.String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The type string is the only argument, written right after the token.
					_data.writeString(type);
					mRemote.transact(Stub.TRANSACTION_getAllDeviceNameWithType, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean addDevice(java.lang.String deviceUID, java.lang.String type, java.lang.String name) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					_data.writeString(type);
					_data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_addDevice, _data, _reply, 0);
					_reply.readException();
					// The reply int is turned back into a boolean, where 0 is false and anything
					// else is true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean addDeviceToList(com.obbetia.aidl.Device device) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the presence flag that the Stub checks before calling CREATOR; a null
					// device sends only the token and a 0.
					if ((device != null)) {
						_data.writeInt(1);
						// Flags 0 mark this as an ordinary argument write.
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_addDeviceToList, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean deleteDevice(com.obbetia.aidl.Device device) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_deleteDevice, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public java.util.List<com.obbetia.aidl.Device> getDevicesList() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.util.List<com.obbetia.aidl.Device> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDevicesList, _data, _reply, 0);
					_reply.readException();
					// Each element is rebuilt by Device.CREATOR, so the caller gets new Device
					// objects, not the service's own.
					_result = _reply.createTypedArrayList(com.obbetia.aidl.Device.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public com.obbetia.aidl.Device getDeviceWithDeviceUID(java.lang.String deviceUID) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.obbetia.aidl.Device _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					mRemote.transact(Stub.TRANSACTION_getDeviceWithDeviceUID, _data, _reply, 0);
					_reply.readException();
					// A 0 flag means the service had no device for this UID, and null is returned.
					if ((0 != _reply.readInt())) {
						_result = com.obbetia.aidl.Device.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int addDeviceIntroduce(java.lang.String type, java.lang.String name) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					_data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_addDeviceIntroduce, _data, _reply, 0);
					_reply.readException();
					// The int is returned as written by the Stub.
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void startConfig(java.lang.String ssid, java.lang.String password, java.lang.String deviceType, java.lang.String deviceName) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The strings go out in the order ssid, password, deviceType, deviceName,
					// which is the order onTransact reads them back.
					_data.writeString(ssid);
					_data.writeString(password);
					_data.writeString(deviceType);
					_data.writeString(deviceName);
					mRemote.transact(Stub.TRANSACTION_startConfig, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopConfig() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the token is sent; the reply holds just the exception status.
					mRemote.transact(Stub.TRANSACTION_stopConfig, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isDeviceOnline(java.lang.String uid) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(uid);
					mRemote.transact(Stub.TRANSACTION_isDeviceOnline, _data, _reply, 0);
					_reply.readException();
					// A non-zero reply int means online.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public java.util.List<com.obbetia.aidl.Device> getSearchDeviceList() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.util.List<com.obbetia.aidl.Device> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSearchDeviceList, _data, _reply, 0);
					_reply.readException();
					// Built the same way as getDevicesList, with each entry recreated through
					// CREATOR.
					_result = _reply.createTypedArrayList(com.obbetia.aidl.Device.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void search() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Takes no arguments and returns nothing; any results have to be fetched with
					// other calls such as getSearchDeviceList.
					mRemote.transact(Stub.TRANSACTION_search, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void connectDevice(com.obbetia.aidl.Device device) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Sends the Device with the same presence flag used by the other Device calls.
					mRemote.transact(Stub.TRANSACTION_connectDevice, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void connectAllDevice() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the token is sent, so the service acts on devices it already holds.
					mRemote.transact(Stub.TRANSACTION_connectAllDevice, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void disConnectDevice(com.obbetia.aidl.Device device) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Follows the same flag-then-fields layout as connectDevice.
					mRemote.transact(Stub.TRANSACTION_disConnectDevice, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void sendData(com.obbetia.aidl.Device device, byte[] data) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// The payload follows the Device, written with a length prefix; a null array
					// is sent as null.
					_data.writeByteArray(data);
					mRemote.transact(Stub.TRANSACTION_sendData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public java.lang.String getLightTag(java.lang.String name) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_getLightTag, _data, _reply, 0);
					_reply.readException();
					// Returns the string as written by the service; it may be null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public byte[] getLightColorControlData(com.obbetia.aidl.Device device, byte r, byte g, byte b, byte w) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				byte[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// The color bytes are written after the Device in r, g, b, w order, and the
					// reply brings back a new byte array.
					_data.writeByte(r);
					_data.writeByte(g);
					_data.writeByte(b);
					_data.writeByte(w);
					mRemote.transact(Stub.TRANSACTION_getLightColorControlData, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void sendLightData(java.lang.String tag) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(tag);
					// The tag string is the only argument.
					mRemote.transact(Stub.TRANSACTION_sendLightData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setMqttDisable(boolean disable) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The boolean is sent as 1 or 0.
					_data.writeInt(((disable) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_setMqttDisable, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void isMqttDisable() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sends only the token; no value is read from the reply.
					mRemote.transact(Stub.TRANSACTION_isMqttDisable, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean updateDeviceName(java.lang.String deviceUID, java.lang.String name) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					_data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_updateDeviceName, _data, _reply, 0);
					_reply.readException();
					// A non-zero reply int reports that the update succeeded.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Each code is FIRST_CALL_TRANSACTION plus the method's index, and both Proxy and
		 * onTransact use these constants. For example, updateDeviceName is FIRST_CALL_TRANSACTION
		 * + 24, so both sides must agree on every offset.
		 */
		static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getAllDeviceType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getAllDeviceNameWithType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_addDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_addDeviceToList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_deleteDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getDevicesList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getDeviceWithDeviceUID = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_addDeviceIntroduce = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_startConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_stopConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_isDeviceOnline = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_getSearchDeviceList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_search = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_connectDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_connectAllDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_disConnectDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_sendData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_getLightTag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_getLightColorControlData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_sendLightData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_setMqttDisable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_isMqttDisable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
		/**
		 * This is the highest code defined here; any larger code goes to the default handling.
		 */
		static final int TRANSACTION_updateDeviceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
	}

	/**
	 * Every method declares RemoteException because Proxy calls can fail in transport; calls on
	 * the local stub run the implementation directly.
	 */
	public void registerCallback(com.obbetia.aidl.ISmartCallback callback) throws android.os.RemoteException;

	public void unregisterCallback(com.obbetia.aidl.ISmartCallback callback) throws android.os.RemoteException;

	public java.util.List<java.lang.String> getAllDeviceType() throws android.os.RemoteException;

	public java.util.List<java.lang.String> getAllDeviceNameWithType(java.lang.String type) throws android.os.RemoteException;

	/**
	 * Takes UID, type and name in this order, which is also the order the Proxy writes them.
	 */
	public boolean addDevice(java.lang.String deviceUID, java.lang.String type, java.lang.String name) throws android.os.RemoteException;

	public boolean addDeviceToList(com.obbetia.aidl.Device device) throws android.os.RemoteException;

	public boolean deleteDevice(com.obbetia.aidl.Device device) throws android.os.RemoteException;

	public java.util.List<com.obbetia.aidl.Device> getDevicesList() throws android.os.RemoteException;

	/**
	 * May return null when no device matches the given UID.
	 */
	public com.obbetia.aidl.Device getDeviceWithDeviceUID(java.lang.String deviceUID) throws android.os.RemoteException;

	public int addDeviceIntroduce(java.lang.String type, java.lang.String name) throws android.os.RemoteException;

	public void startConfig(java.lang.String ssid, java.lang.String password, java.lang.String deviceType, java.lang.String deviceName) throws android.os.RemoteException;

	public void stopConfig() throws android.os.RemoteException;

	public boolean isDeviceOnline(java.lang.String uid) throws android.os.RemoteException;

	public java.util.List<com.obbetia.aidl.Device> getSearchDeviceList() throws android.os.RemoteException;

	public void search() throws android.os.RemoteException;

	public void connectDevice(com.obbetia.aidl.Device device) throws android.os.RemoteException;

	public void connectAllDevice() throws android.os.RemoteException;

	public void disConnectDevice(com.obbetia.aidl.Device device) throws android.os.RemoteException;

	/**
	 * Takes the target device and the raw bytes to send.
	 */
	public void sendData(com.obbetia.aidl.Device device, byte[] data) throws android.os.RemoteException;

	public java.lang.String getLightTag(java.lang.String name) throws android.os.RemoteException;

	/**
	 * Takes the device and four color bytes, and returns the control bytes built from them.
	 */
	public byte[] getLightColorControlData(com.obbetia.aidl.Device device, byte r, byte g, byte b, byte w) throws android.os.RemoteException;

	public void sendLightData(java.lang.String tag) throws android.os.RemoteException;

	public void setMqttDisable(boolean disable) throws android.os.RemoteException;

	/**
	 * Returns nothing despite its name, so callers cannot read the state through it.
	 */
	public void isMqttDisable() throws android.os.RemoteException;

	/**
	 * Returns whether the rename succeeded for the given UID.
	 */
	public boolean updateDeviceName(java.lang.String deviceUID, java.lang.String name) throws android.os.RemoteException;
}
