/*
 * Reports an int id with a JSONObject payload on both success and failure.
 */
package com.dorvarex.ihavespeaker.interfaces;

import org.json.JSONObject;

public interface IXimalayaActionCallback {

	public void success(int resId, JSONObject response);

	public void fail(int resId, JSONObject errinfo);
}
