/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a device
 * found on the network, with the URL of its description and how long it stays registered
 * unseen. Only the members that the app calls.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {

	private final URL descriptorURL;
	private volatile int maxAgeSeconds;
	private volatile long lastSeen;

	public RemoteDevice(String udn, DeviceType type, DeviceDetails details, URL descriptorURL, int maxAgeSeconds) {
		super(udn, type, details);
		this.descriptorURL = descriptorURL;
		seen(maxAgeSeconds);
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}

	public int getMaxAgeSeconds() {
		return maxAgeSeconds;
	}

	public void seen(int maxAgeSeconds) {
		this.maxAgeSeconds = maxAgeSeconds;
		this.lastSeen = System.currentTimeMillis();
	}

	public boolean isExpired(long now) {
		return now - lastSeen > maxAgeSeconds * 1000L;
	}
}
