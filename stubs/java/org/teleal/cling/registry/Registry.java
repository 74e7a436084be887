/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: the remote
 * devices that the control point has found, each kept until its max-age runs out without a new
 * search answer, and the listeners told of them. Only the members that the app calls.
 */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.RemoteDevice;

public class Registry {

	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
	private final Map<String, RemoteDevice> devices = new LinkedHashMap<String, RemoteDevice>();

	/** The listener is told of the devices added from now on. */
	public void addListener(RegistryListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	public synchronized Collection<RemoteDevice> getRemoteDevices() {
		return new ArrayList<RemoteDevice>(devices.values());
	}

	/** Adds (or replaces) the device with its UDN and tells the listeners. */
	public void addDevice(RemoteDevice device) {
		synchronized (this) {
			devices.put(device.getUdn(), device);
		}
		for (RegistryListener listener : listeners) {
			listener.remoteDeviceAdded(this, device);
		}
	}

	/**
	 * Marks the device with this UDN as seen now, for maxAgeSeconds more; false when it is not
	 * registered.
	 */
	public boolean update(String udn, int maxAgeSeconds) {
		RemoteDevice device;
		synchronized (this) {
			device = devices.get(udn);
			if (device == null) {
				return false;
			}
			device.seen(maxAgeSeconds);
		}
		for (RegistryListener listener : listeners) {
			listener.remoteDeviceUpdated(this, device);
		}
		return true;
	}

	/** Removes the device and tells the listeners; false when it was not registered. */
	public boolean removeDevice(RemoteDevice device) {
		synchronized (this) {
			if (device == null || devices.get(device.getUdn()) != device) {
				return false;
			}
			devices.remove(device.getUdn());
		}
		for (RegistryListener listener : listeners) {
			listener.remoteDeviceRemoved(this, device);
		}
		return true;
	}

	/** Removes every device whose max-age has run out since it was last seen. */
	public void removeExpired() {
		long now = System.currentTimeMillis();
		for (RemoteDevice device : getRemoteDevices()) {
			if (device.isExpired(now)) {
				removeDevice(device);
			}
		}
	}

	public void shutdown() {
		listeners.clear();
		synchronized (this) {
			devices.clear();
		}
	}
}
