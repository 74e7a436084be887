/*
 * Reports a device connection outcome: plain success, or failure with error text.
 */
package com.dorvarex.ihavespeaker.interfaces;

public interface IDeviceConnectcallback {
	void success();
	void fail(String errinfo);
}
