/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: one GENA
 * subscription to a service's events and the evented values last received. Only the members that
 * the app calls.
 */
package org.teleal.cling.model.gena;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Service;

public class GENASubscription {

	private final Service service;
	private final int requestedDurationSeconds;
	private int actualDurationSeconds;
	private String subscriptionId;
	private long currentSequence = -1;
	private final Map<String, String> currentValues = new LinkedHashMap<String, String>();

	public GENASubscription(Service service, int requestedDurationSeconds) {
		this.service = service;
		this.requestedDurationSeconds = requestedDurationSeconds;
	}

	public Service getService() {
		return service;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public int getRequestedDurationSeconds() {
		return requestedDurationSeconds;
	}

	public int getActualDurationSeconds() {
		return actualDurationSeconds;
	}

	/** The SEQ of the last event received, -1 before the first. */
	public long getCurrentSequence() {
		return currentSequence;
	}

	/** Each evented state variable with the value that the latest event gave it. */
	public synchronized Map<String, String> getCurrentValues() {
		return new LinkedHashMap<String, String>(currentValues);
	}

	public void established(String subscriptionId, int actualDurationSeconds) {
		this.subscriptionId = subscriptionId;
		this.actualDurationSeconds = actualDurationSeconds;
	}

	public synchronized void receive(long sequence, Map<String, String> values) {
		currentSequence = sequence;
		currentValues.putAll(values);
	}
}
