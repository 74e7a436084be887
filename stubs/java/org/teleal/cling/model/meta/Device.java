/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a UPnP
 * device with its type, details and services. Only the members that the app calls.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public abstract class Device {

	private final String udn;
	private final DeviceType type;
	private final DeviceDetails details;
	private Service[] services = new Service[0];

	protected Device(String udn, DeviceType type, DeviceDetails details) {
		this.udn = udn;
		this.type = type;
		this.details = details;
	}

	/** The unique device name, "uuid:…". */
	public String getUdn() {
		return udn;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public Service[] getServices() {
		return services;
	}

	public void setServices(Service[] services) {
		this.services = services;
	}

	@Override
	public String toString() {
		return details.getFriendlyName() + " (" + type + ", " + udn + ")";
	}
}
