package com.bravevan.library.model;

/**
 * One track of a play list: where it plays from, its source and its metadata.
 */
public class AlbumInfo {

	public String playUri = "";
	public String sourceType = "";
	public long song_id;
	public String title = "";
	public String artist = "";
	public String album = "";
	public String albumArtURI = "";

	/**
	 * Takes over the metadata fields that info has (not empty), e.g. those read from a track's
	 * Metadata element.
	 */
	public void parse(AlbumInfo info) {
		if (info == null) {
			return;
		}
		if (info.song_id != 0) {
			song_id = info.song_id;
		}
		title = pick(info.title, title);
		artist = pick(info.artist, artist);
		album = pick(info.album, album);
		albumArtURI = pick(info.albumArtURI, albumArtURI);
		playUri = pick(info.playUri, playUri);
	}

	private static String pick(String value, String old) {
		return value != null && value.length() > 0 ? value : old;
	}
}
