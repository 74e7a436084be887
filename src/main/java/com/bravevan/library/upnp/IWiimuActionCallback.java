package com.bravevan.library.upnp;

import java.util.Map;

/**
 * The result of one speaker action, on a UPnP thread: its output arguments by name, or why it
 * failed.
 */
public interface IWiimuActionCallback {

	@SuppressWarnings("rawtypes")
	void success(Map dataMap);

	void failure(Exception e);
}
