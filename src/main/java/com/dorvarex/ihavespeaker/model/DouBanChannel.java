package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Douban FM channel. type is the channel group (1 personal, 2 language and year, 3 style,
 * 4 mood, 5 public; 0 for none). A new channel has an empty id, which the random channel reads
 * as "no channel drawn yet". Parcelled as one Bundle, each field under its own private key.
 */
public class DouBanChannel implements Parcelable {

	private static final String KEY_NAME = "name";
	private static final String KEY_NAME_EN = "name_en";
	private static final String KEY_CHANNEL_ID = "channel_id";
	private static final String KEY_TYPE = "type";

	private String name = "";
	private String name_en = "";
	private String channel_id = "";
	private int type = 0;

	public DouBanChannel() {
	}

	public DouBanChannel(String name, String channel_id, int type) {
		this.name = name;
		this.channel_id = channel_id;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_NAME, name);
		bundle.putString(KEY_NAME_EN, name_en);
		bundle.putString(KEY_CHANNEL_ID, channel_id);
		bundle.putInt(KEY_TYPE, type);
		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<DouBanChannel> CREATOR = new Parcelable.Creator<DouBanChannel>() {

		@Override
		public DouBanChannel createFromParcel(Parcel source) {
			DouBanChannel channel = new DouBanChannel();
			Bundle bundle = source.readBundle();
			channel.setName(bundle.getString(KEY_NAME));
			channel.setName_en(bundle.getString(KEY_NAME_EN));
			channel.setChannel_id(bundle.getString(KEY_CHANNEL_ID));
			channel.setType(bundle.getInt(KEY_TYPE));
			return channel;
		}

		@Override
		public DouBanChannel[] newArray(int size) {
			return new DouBanChannel[size];
		}
	};
}
