package org.teleal.cling.support.playqueue.callback.tasks.model;

/**
 * A download task as the speaker reports it (see DownloadTaskParser).
 */
public class DownloadTask {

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
