/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a service
 * of a device, with its control and event URLs and its actions. Only the members that the app
 * calls.
 */
package org.teleal.cling.model.meta;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.types.ServiceType;

public class Service<D extends Device, S extends Service> {

	private final D device;
	private final ServiceType serviceType;
	private final String serviceId;
	private final URL controlURL;
	private final URL eventSubscriptionURL;
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();

	public Service(D device, ServiceType serviceType, String serviceId, URL controlURL, URL eventSubscriptionURL) {
		this.device = device;
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		this.controlURL = controlURL;
		this.eventSubscriptionURL = eventSubscriptionURL;
	}

	public D getDevice() {
		return device;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public URL getControlURL() {
		return controlURL;
	}

	public URL getEventSubscriptionURL() {
		return eventSubscriptionURL;
	}

	/** The action of this name, or null when the service has none. */
	public Action getAction(String name) {
		return actions.get(name);
	}

	public void addAction(Action action) {
		actions.put(action.getName(), action);
	}
}
