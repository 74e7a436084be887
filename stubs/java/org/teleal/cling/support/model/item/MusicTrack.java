/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: the music
 * track of a DIDL-Lite item. Only the members that the app calls.
 */
package org.teleal.cling.support.model.item;

public class MusicTrack {

	private String title;
	private String creator;
	private String album;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}
}
