/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a device's
 * name and UUID from its description. Only the members that the app calls.
 */
package org.teleal.cling.model.meta;

public class DeviceDetails {

	private final String friendlyName;
	private final String uuid;

	public DeviceDetails(String friendlyName, String uuid) {
		this.friendlyName = friendlyName;
		this.uuid = uuid;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	/** The UUID of the device's UDN, without "uuid:". */
	public String getUuid() {
		return uuid;
	}
}
