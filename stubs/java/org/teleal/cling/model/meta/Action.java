/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: an action
 * of a service with the names of its in and out arguments, as the service description lists them.
 * Only the members that the app calls.
 */
package org.teleal.cling.model.meta;

import java.util.List;

public class Action {

	private final String name;
	private final Service service;
	private final List<String> inputArguments;
	private final List<String> outputArguments;

	public Action(String name, Service service, List<String> inputArguments, List<String> outputArguments) {
		this.name = name;
		this.service = service;
		this.inputArguments = inputArguments;
		this.outputArguments = outputArguments;
	}

	public String getName() {
		return name;
	}

	public Service getService() {
		return service;
	}

	public List<String> getInputArguments() {
		return inputArguments;
	}

	public List<String> getOutputArguments() {
		return outputArguments;
	}
}
