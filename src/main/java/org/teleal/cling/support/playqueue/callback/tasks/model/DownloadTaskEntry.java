package org.teleal.cling.support.playqueue.callback.tasks.model;

/**
 * A download task of the speaker's task list.
 */
public class DownloadTaskEntry extends ListEntry {

	public String taskId;
	public String url;
	public String fileName;
	public int force;
	public int status;
	public int code;
	public int length;
	public int contextLength;
	public String album;
	public String title;
	public String artist;
	public int duration;
}
