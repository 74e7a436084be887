/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a service
 * type such as urn:schemas-upnp-org:service:AVTransport:1. Only the members that the app calls.
 */
package org.teleal.cling.model.types;

public class ServiceType {

	private final String namespace;
	private final String type;
	private final int version;

	public ServiceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	/** Reads "urn:NAMESPACE:service:TYPE:VERSION". */
	public static ServiceType valueOf(String s) {
		String[] parts = s == null ? new String[0] : s.trim().split(":");
		if (parts.length != 5 || !"urn".equals(parts[0]) || !"service".equals(parts[2])) {
			throw new IllegalArgumentException("Can't parse service type string: " + s);
		}
		return new ServiceType(parts[1], parts[3], Integer.parseInt(parts[4]));
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":service:" + type + ":" + version;
	}
}
