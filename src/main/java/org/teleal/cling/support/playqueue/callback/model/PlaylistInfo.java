package org.teleal.cling.support.playqueue.callback.model;

/**
 * The ListInfo of a play list: its name, source, search URL, quality and paging.
 */
public class PlaylistInfo {

	public String listName = "";
	public String sourceName = "";
	public String searchUrl = "";
	public int quality;
	public int lastPlayIndex;
	public int trackNumber;
	public int currentPage;
	public int totalPages;
}
