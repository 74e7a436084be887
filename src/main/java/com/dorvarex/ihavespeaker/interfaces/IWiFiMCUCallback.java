/*
 * Success gives an int id and a string-to-string map; failure gives the id and error text.
 */
package com.dorvarex.ihavespeaker.interfaces;

import java.util.Map;

public interface IWiFiMCUCallback {
	public void success(int resId, Map<String, String> response);

	public void fail(int resId, String errinfo);
	
}
