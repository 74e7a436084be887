/*
 * Update callback with success, failure and progress-text methods, each taking an int and a
 * string.
 */
package com.dorvarex.ihavespeaker.interfaces;

public interface ISoftUpdateCallback {
	public void success(int resId, String errinfo);

	public void fail(int resId, String errinfo);
	
	public void sendwifiprogresstext(int resId, String errinfo);
}
