/*
 * Carries one device record (id, address, name, type, state and two long timestamps) plus the live
 * Cling RemoteDevice and its IP. Only the record fields travel through a parcel: writeToParcel and
 * CREATOR exchange them as one Bundle keyed by the KEY_ constants, so both must list the same
 * seven keys.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.teleal.cling.model.meta.RemoteDevice;

public class DeviceInfo implements Parcelable {

	public static final String KEY_ID = "_id";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_DEVICE_NAME = "devicename";
	public static final String KEY_DEVICE_TYPE = "type";
	public static final String KEY_DEVICE_STATE = "state";
	public static final String KEY_CREATE_DATE = "createdate";
	public static final String KEY_STATE_DATE = "statedate";

	/**
	 * Starts at -1; a parceled copy gets whatever id the sender held.
	 */
	public int _id = -1;
	public int devicestate;
	public String address;
	public String devicename;
	public int devicetype;
	public long createdate;
	public long statedate;

	/**
	 * Not written to the parcel, so a copy built by CREATOR has device and ip set to null.
	 */
	public RemoteDevice device;
	public String ip;

	public static Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
		@Override
		public DeviceInfo createFromParcel(Parcel source) {
			// Mirrors writeToParcel key for key; a missing string key yields null and a missing
			// number yields 0.
			DeviceInfo info = new DeviceInfo();
			Bundle bundle = source.readBundle();
			info._id = bundle.getInt(KEY_ID);
			info.devicestate = bundle.getInt(KEY_DEVICE_STATE);
			info.address = bundle.getString(KEY_ADDRESS);
			info.devicename = bundle.getString(KEY_DEVICE_NAME);
			info.devicetype = bundle.getInt(KEY_DEVICE_TYPE);
			info.createdate = bundle.getLong(KEY_CREATE_DATE);
			info.statedate = bundle.getLong(KEY_STATE_DATE);
			return info;
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// flags is not consulted; the Bundle holds seven entries, one per KEY_ constant.
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ID, _id);
		bundle.putInt(KEY_DEVICE_STATE, devicestate);
		bundle.putString(KEY_ADDRESS, address);
		bundle.putString(KEY_DEVICE_NAME, devicename);
		bundle.putInt(KEY_DEVICE_TYPE, devicetype);
		bundle.putLong(KEY_CREATE_DATE, createdate);
		bundle.putLong(KEY_STATE_DATE, statedate);
		out.writeBundle(bundle);

	}

}
