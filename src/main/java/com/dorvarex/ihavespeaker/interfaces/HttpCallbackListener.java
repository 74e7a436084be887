/*
 * Callback receiving a finished HTTP response body, or an exception on error.
 */
package com.dorvarex.ihavespeaker.interfaces;

public interface HttpCallbackListener {

	public void onFinish(StringBuilder response);
	
	public void onError(Exception e);
}
