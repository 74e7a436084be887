package com.dorvarex.ihavespeaker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One TTPOD entry (rank, class, singer or channel) as the TTPOD screens show it. songList holds
 * the first song names of a rank and is empty until setSongList is called.
 */
public class TTPODInfo {

	private int id;
	private String name;
	private String imgUrl;
	private String desc;
	private List<String> songList = new ArrayList<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<String> getSongList() {
		return songList;
	}

	public void setSongList(List<String> songList) {
		this.songList = songList;
	}
}
