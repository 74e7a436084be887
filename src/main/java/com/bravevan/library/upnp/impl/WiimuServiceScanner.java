/*
 * Looks up a renderer's AVTransport, PlayQueue or RenderingControl service; the three finders
 * share one search over the device's services.
 */
package com.bravevan.library.upnp.impl;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

/**
 * Finds a renderer's services by their type; null when the device has none of that type.
 */
public class WiimuServiceScanner {

	public static Service findAVTranportService(Device mediaRender) {
		return findService(mediaRender, "AVTransport");
	}

	public static Service findPlayQueueService(Device mediaRender) {
		return findService(mediaRender, "PlayQueue");
	}

	public static Service findRenderingControlService(Device mediaRender) {
		return findService(mediaRender, "RenderingControl");
	}

	private static Service findService(Device device, String type) {
		if (device == null) {
			return null;
		}
		for (Service service : device.getServices()) {
			// Compares only the bare type name, so any version matches and the first such service
			// in the device's list is returned.
			if (type.equals(service.getServiceType().getType())) {
				return service;
			}
		}
		return null;
	}
}
