package com.bravevan.library.upnp.impl;

/**
 * A speaker call that cannot be made as asked: no device, a service the device lacks, or an
 * argument out of range. Thrown before anything is sent.
 */
public class WiimuUpnpArgumentException extends IllegalArgumentException {

	public WiimuUpnpArgumentException(String message) {
		super(message);
	}
}
