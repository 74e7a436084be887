/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: one action
 * call. run() posts the SOAP request with the invocation's inputs to the service's control URL
 * and reads the output arguments back, or the UPnP error, then calls success or failure. Only the
 * members that the app calls.
 */
package org.teleal.cling.controlpoint;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Posts the SOAP request itself over ControlPoint.Http and calls success or failure on whichever
 * thread runs it. In Cling, run() throws IllegalStateException for a remote service when no
 * control point is set; here run() never reads the control point, so a callback run directly still
 * sends its request.
 */
public abstract class ActionCallback implements Runnable {

	protected final ActionInvocation actionInvocation;
	protected ControlPoint controlPoint;

	protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		this.actionInvocation = actionInvocation;
		this.controlPoint = controlPoint;
	}

	protected ActionCallback(ActionInvocation actionInvocation) {
		this(actionInvocation, null);
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	public synchronized ControlPoint getControlPoint() {
		return controlPoint;
	}

	public synchronized void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	public void run() {
		String name = actionInvocation.getAction().getName();
		Service service = actionInvocation.getAction().getService();
		String serviceType = service.getServiceType().toString();
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
		body.append("<u:").append(name).append(" xmlns:u=\"").append(serviceType).append("\">");
		for (Map.Entry<String, String> input : actionInvocation.getInputMap().entrySet()) {
			body.append('<').append(input.getKey()).append('>').append(ControlPoint.escape(input.getValue()))
					.append("</").append(input.getKey()).append('>');
		}
		body.append("</u:").append(name).append("></s:Body></s:Envelope>");
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
		headers.put("SOAPACTION", "\"" + serviceType + "#" + name + "\"");
		UpnpResponse response = null;
		String failure = null;
		try {
			ControlPoint.Http answer = ControlPoint.Http.exchange("POST", service.getControlURL(), headers, body.toString());
			response = new UpnpResponse(answer.status, answer.message);
			Document document = answer.body.trim().length() == 0 ? null : ControlPoint.xml(answer.body);
			Element root = document == null ? null : document.getDocumentElement();
			Element result = ControlPoint.first(root, name + "Response");
			if (answer.status == 200 && result != null) {
				for (Map.Entry<String, String> output : ControlPoint.children(result).entrySet()) {
					actionInvocation.setOutput(output.getKey(), output.getValue());
				}
			} else {
				failure = ControlPoint.first(root, "errorCode") == null ? "Invalid answer to " + name
						: ControlPoint.text(root, "errorDescription") + " (" + ControlPoint.text(root, "errorCode") + ")";
			}
		} catch (Exception e) {
			failure = e.toString();
		}
		if (failure == null) {
			success(actionInvocation);
		} else {
			actionInvocation.setFailure(failure);
			failure(actionInvocation, response, "Error: " + failure);
		}
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
