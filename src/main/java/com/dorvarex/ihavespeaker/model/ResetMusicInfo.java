package com.dorvarex.ihavespeaker.model;

/**
 * One key preset of the speaker (Key1 to Key9 of its alarm XML): its number, name, source and
 * picture address.
 */
public class ResetMusicInfo {

	private int index;
	private String name;
	private String source;
	private String picUrl;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
