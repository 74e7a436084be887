/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: told of
 * the remote devices that the registry gains, refreshes and loses. Called on the control point's
 * threads. Only the members that the app calls.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

	void remoteDeviceAdded(Registry registry, RemoteDevice device);

	/** The device answered a search again; it stays registered for another max-age. */
	void remoteDeviceUpdated(Registry registry, RemoteDevice device);

	void remoteDeviceRemoved(Registry registry, RemoteDevice device);
}
