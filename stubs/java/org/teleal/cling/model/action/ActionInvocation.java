/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: one call of
 * an action, its input values (checked against the action's arguments) and the output values or
 * failure that the device answered. Only the members that the app calls.
 */
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

public class ActionInvocation {

	private final Action action;
	private final Map<String, String> inputs = new LinkedHashMap<String, String>();
	private final Map<String, String> outputs = new LinkedHashMap<String, String>();
	private String failure;

	public ActionInvocation(Action action) {
		if (action == null) {
			throw new IllegalArgumentException("The service has no such action");
		}
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	/** A null value is sent as an empty argument. */
	public void setInput(String argumentName, Object value) {
		if (!action.getInputArguments().contains(argumentName)) {
			throw new IllegalArgumentException("Action " + action.getName() + " has no input argument " + argumentName);
		}
		inputs.put(argumentName, value == null ? "" : value.toString());
	}

	/** The input values in the order of the action's arguments. */
	public Map<String, String> getInputMap() {
		Map<String, String> ordered = new LinkedHashMap<String, String>();
		for (String name : action.getInputArguments()) {
			ordered.put(name, inputs.containsKey(name) ? inputs.get(name) : "");
		}
		return ordered;
	}

	public void setOutput(String argumentName, String value) {
		outputs.put(argumentName, value);
	}

	public String getOutput(String argumentName) {
		return outputs.get(argumentName);
	}

	public Map<String, String> getOutputMap() {
		return new LinkedHashMap<String, String>(outputs);
	}

	public String getFailure() {
		return failure;
	}

	public void setFailure(String failure) {
		this.failure = failure;
	}
}
