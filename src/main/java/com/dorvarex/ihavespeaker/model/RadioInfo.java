/*
 * Holds a radio entry's ids, source type, name, URL, description, image and creation time in
 * public fields. It moves through Android parcels by packing every field into one Bundle keyed by
 * the KEY_ constants, and CREATOR reads the same keys back into a new object.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电台数据模型
 */
public class RadioInfo implements Parcelable {
	/**
	 * The -1 and "0" defaults apply only to objects built with new; createFromParcel overwrites
	 * them with the sender's values, so a null radiochannelid arrives as null, not "0".
	 */
	public int _id=-1;
	public int parentid=-1;
	public String radiochannelid="0";
	public int sourcetype=0;
	public String radioname;
	public String radiourl;
	public String radiodesc;
	public String radioimg;
	public long createdate=0;
	
	private static final String KEY_ID = "_id";
	private static final String KEY_PARENT_ID = "parentid";
	private static final String KEY_RADIO_CHANNELID="radiochannelid";
	private static final String KEY_SOURCE_TYPE="sourcetype";
	private static final String KEY_RADIO_NAME = "radioname";
	private static final String KEY_RADIO_URL = "radiourl";
	private static final String KEY_RADIO_DESC = "radiodesc";
	private static final String KEY_RADIO_IMG = "radioimg";
	private static final String KEY_CREATE="createdate";

	/**
	 * Not one of the Bundle keys written or read by this class.
	 */
	public static final String KEY_MUSIC="music";
	
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ID, _id);
		bundle.putInt(KEY_PARENT_ID, parentid);
		bundle.putString(KEY_RADIO_CHANNELID, radiochannelid);
		bundle.putInt(KEY_SOURCE_TYPE, sourcetype);
		bundle.putString(KEY_RADIO_NAME, radioname);
		bundle.putString(KEY_RADIO_URL, radiourl);
		bundle.putString(KEY_RADIO_DESC, radiodesc);
		bundle.putString(KEY_RADIO_IMG, radioimg);
		// createdate is a long, so it is stored with putLong and read with getLong; reading it
		// with getInt would not give the value back.
		bundle.putLong(KEY_CREATE, createdate);
		dest.writeBundle(bundle);
	}
	
	public static final Parcelable.Creator<RadioInfo> CREATOR=new Parcelable.Creator<RadioInfo>()
	{

		@Override
		public RadioInfo createFromParcel(Parcel source)
		{
			RadioInfo radio=new RadioInfo();
			Bundle bundle = new Bundle();
			// The one Bundle written by writeToParcel; each key below matches a put there.
			bundle=source.readBundle();
			radio._id=bundle.getInt(KEY_ID);
			radio.parentid=bundle.getInt(KEY_PARENT_ID);
			radio.radiochannelid=bundle.getString(KEY_RADIO_CHANNELID);
			radio.sourcetype=bundle.getInt(KEY_SOURCE_TYPE);
			radio.radioname=bundle.getString(KEY_RADIO_NAME);
			radio.radiourl=bundle.getString(KEY_RADIO_URL);
			radio.radiodesc=bundle.getString(KEY_RADIO_DESC);
			radio.radioimg=bundle.getString(KEY_RADIO_IMG);
			radio.createdate=bundle.getLong(KEY_CREATE);
			return radio;
		}

		@Override
		public RadioInfo[] newArray(int size)
		{
			return new RadioInfo[size];
		}
	};
	
}
