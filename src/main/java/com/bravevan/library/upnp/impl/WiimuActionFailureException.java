/*
 * Checked exception for failed UPnP actions, with static factories that build its message: a plain
 * message, a "not implemented" message naming a function and its parameters, or a message prefixed
 * by a UPnP response.
 */
package com.bravevan.library.upnp.impl;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public class WiimuActionFailureException  extends Exception {
	public WiimuActionFailureException() {
		super();
	}
	public WiimuActionFailureException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public WiimuActionFailureException(String detailMessage) {
		super(detailMessage);
	}
	public WiimuActionFailureException(Throwable throwable) {
		super(throwable);
	}
	public static WiimuActionFailureException makeActionException(String msg) {
		return new WiimuActionFailureException(msg);
	}
	public static WiimuActionFailureException makeNoActionException(String funcName, String specialParamsDescription) {
		// For example, makeNoActionException("play", "uri=null") gives "play with uri=null,  is
		// not implemented".
		return makeActionException(funcName+" with "+specialParamsDescription+",  is not implemented");
	}
	private static String makeExcetionMsg(ActionInvocation invocation, UpnpResponse operation,String message) {
		// With no response the message only gets a fixed prefix; otherwise the result is the
		// response's toString, a semicolon, then the message.
		if (operation == null)
			return "Have occurred WiimuActionFailureException : " + message;
		// Access extra information
		String exceptionMessage = operation.toString();

		return exceptionMessage+";"+message;
	}
	public static WiimuActionFailureException makeActionException(ActionInvocation invocation,  UpnpResponse operation,String message) {
		return new WiimuActionFailureException(makeExcetionMsg(invocation,operation,message));
	}
}
