/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a device
 * type such as urn:schemas-upnp-org:device:MediaRenderer:1. Only the members that the app calls.
 */
package org.teleal.cling.model.types;

public class DeviceType {

	private final String namespace;
	private final String type;
	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	/** Reads "urn:NAMESPACE:device:TYPE:VERSION". */
	public static DeviceType valueOf(String s) {
		String[] parts = s == null ? new String[0] : s.trim().split(":");
		if (parts.length != 5 || !"urn".equals(parts[0]) || !"device".equals(parts[2])) {
			throw new IllegalArgumentException("Can't parse device type string: " + s);
		}
		return new DeviceType(parts[1], parts[3], Integer.parseInt(parts[4]));
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":device:" + type + ":" + version;
	}
}
