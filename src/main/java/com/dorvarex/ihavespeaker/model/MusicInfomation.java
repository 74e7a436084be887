package com.dorvarex.ihavespeaker.model;

/**
 * One row of DBTool's my_music table. musicType is the kind of music, songType where it comes
 * from (network or local), musicHistory whether it has been shared.
 */
public class MusicInfomation {

	private String musicPath;
	private String musicName;
	private String musicSinger;
	private int musicTime;
	private String musicAlbumUrl;
	private long musicSize;
	private int musicType;
	private int songType;
	private boolean musicHistory;

	public String getMusicPath() {
		return musicPath;
	}

	public String getMusicName() {
		return musicName;
	}

	public String getMusicSinger() {
		return musicSinger;
	}

	public int getMusicTime() {
		return musicTime;
	}

	public String getMusicAlbumUrl() {
		return musicAlbumUrl;
	}

	public long getMusicSize() {
		return musicSize;
	}

	public int getMusicType() {
		return musicType;
	}

	public int getSongType() {
		return songType;
	}

	public boolean getMusicHistory() {
		return musicHistory;
	}
}
