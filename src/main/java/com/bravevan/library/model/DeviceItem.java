package com.bravevan.library.model;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * A found device as the app addresses it: by the IP address of its description.
 */
public class DeviceItem {

	private String ip;

	public String getIP() {
		return ip;
	}

	/**
	 * Null for a device that was not found on the network (no description URL).
	 */
	public static DeviceItem convert2DeviceItem(Device device) {
		if (!(device instanceof RemoteDevice) || ((RemoteDevice) device).getDescriptorURL() == null) {
			return null;
		}
		DeviceItem item = new DeviceItem();
		item.ip = ((RemoteDevice) device).getDescriptorURL().getHost();
		return item;
	}
}
