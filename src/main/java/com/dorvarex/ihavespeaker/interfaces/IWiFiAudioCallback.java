/*
 * Reports success with an int id and a string map, or failure with error text.
 */
package com.dorvarex.ihavespeaker.interfaces;

import java.util.Map;

public interface IWiFiAudioCallback {
	public void success(int resId, Map<String, String> response);

	public void fail(int resId, String errinfo);
	
}
