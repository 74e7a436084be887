package org.teleal.cling.support.playqueue.callback.tasks.model;

/**
 * A file of the speaker's media list.
 */
public class FileItemEntry extends ListEntry {

	public int fileId;
	public String album;
	public String title;
	public String artist;
	public String path;
}
