/*
 * Wraps a DeviceInf built by DeviceBuilder so device data can cross process boundaries as a
 * Parcelable, and passes every DeviceInf getter and compare through to the wrapped object.
 * Parceling writes only the wrapped device through a DeviceBuilder, and CREATOR rebuilds a Device
 * from that. The local isAdded and statusOnline flags are therefore not carried: a received Device
 * always has isAdded false and statusOnline null.
 */
package com.obbetia.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;

public class Device implements Parcelable, com.obbetia.core.DeviceInf {
	public static final Parcelable.Creator<Device> CREATOR = new Creator<Device>() {

		@Override
		public Device createFromParcel(Parcel source) {
			DeviceBuilder builder = DeviceBuilder.CREATOR.createFromParcel(source);
			return new Device(builder);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};
	private DeviceInf mDeviceInf;
	@SuppressWarnings("unused")
	@Deprecated
	private boolean isFirst = false;
	private boolean isAdded = false;
	/**
	 * Boxed so null can mean the status was never set; isStatusOnline maps null to false, while
	 * getStatusOnline exposes the null.
	 */
	private Boolean statusOnline;
	/**
	 * DeviceBuilder over mDeviceInf, created lazily and shared by describeContents and
	 * writeToParcel so both describe the same object.
	 */
	private Parcelable mParcelable;

	Device() {
	}

	public Device(com.obbetia.core.DeviceBuilder builder) {
		mDeviceInf = builder.build();
		statusOnline = null;
	}

	public Device(String deviceUID, String deviceType, String deviceName, String deviceModel) {
		mDeviceInf = com.obbetia.core.DeviceBuilder.newBuilder().uid(deviceUID).type(deviceType).name(deviceName)
				.model(deviceModel).build();
		statusOnline = null;
	}

	@Override
	public String getDeviceUID() {
		return mDeviceInf.getDeviceUID();
	}

	@Override
	public String getDeviceType() {
		return mDeviceInf.getDeviceType();
	}

	@Override
	public String getDeviceName() {
		return mDeviceInf.getDeviceName();
	}

	@Override
	public String getDeviceModel() {
		return mDeviceInf.getDeviceModel();
	}

	@Override
	public boolean isEnable() {
		return mDeviceInf.isEnable();
	}

	public DeviceInf getDeviceBase() {
		return mDeviceInf;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public void setIsAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	@Override
	public boolean compare(Object existDevice) {
		return mDeviceInf.compare(existDevice);
	}

	public boolean isStatusOnline() {
		return statusOnline == null ? false : statusOnline.booleanValue();
	}

	public Boolean getStatusOnline() {
		return statusOnline;
	}

	public void setStatusOnline(boolean statusOnline) {
		this.statusOnline = statusOnline;
	}

	@Override
	public int describeContents() {
		if (mParcelable == null) {
			mParcelable = new DeviceBuilder(mDeviceInf);
		}
		return mParcelable.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel layout is exactly what DeviceBuilder writes, which is why CREATOR can read it
		// back with DeviceBuilder.CREATOR.
		if (mParcelable == null) {
			mParcelable = new DeviceBuilder(mDeviceInf);
		}
		mParcelable.writeToParcel(dest, flags);
	}
}
