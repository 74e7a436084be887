/*
 * Reports success with an int id and response text, or failure with error text.
 */
package com.dorvarex.ihavespeaker.interfaces;

public interface IFMActionCallback {
	public void success(int resId, StringBuilder response);

	public void fail(int resId, String errinfo);
	
}
