package com.dorvarex.ihavespeaker.model;

/**
 * One radio channel of a list: its channel id, which DianTaiThread asks the radio server about,
 * and its icon address, which becomes the station's picture.
 */
public class DianTaiChannel {

	private String channelId;
	private String icon;

	public String getChannelId() {
		return channelId;
	}

	public String getIcon() {
		return icon;
	}
}
