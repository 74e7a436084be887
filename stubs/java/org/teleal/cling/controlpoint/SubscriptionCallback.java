/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a GENA
 * subscription to one service. run() sends SUBSCRIBE with a callback URL on the control point's
 * event server, renews it at half its duration, and hands each NOTIFY's property set on; end()
 * sends UNSUBSCRIBE. Only the members that the app calls.
 */
package org.teleal.cling.controlpoint;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sends SUBSCRIBE, renewals and UNSUBSCRIBE itself over ControlPoint.Http rather than through
 * Cling's protocol factory. It renews from a daemon Timer of its own at half the granted duration,
 * and at least every second, rather than from Cling's registry maintenance. Evented values reach
 * the subscription as plain strings keyed by variable name, not as typed state variable values.
 */
public abstract class SubscriptionCallback implements Runnable {

	protected final Service service;
	protected final int requestedDurationSeconds;
	private ControlPoint controlPoint;
	private GENASubscription subscription;
	private URL callbackURL;
	private Timer renewal;

	protected SubscriptionCallback(Service service) {
		this(service, 1800);
	}

	protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
		this.service = service;
		this.requestedDurationSeconds = requestedDurationSeconds;
	}

	public Service getService() {
		return service;
	}

	public synchronized ControlPoint getControlPoint() {
		return controlPoint;
	}

	public synchronized void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	public synchronized GENASubscription getSubscription() {
		return subscription;
	}

	public synchronized void run() {
		subscription = new GENASubscription(service, requestedDurationSeconds);
		UpnpResponse response = null;
		Exception exception = null;
		try {
			callbackURL = controlPoint.callbackURL(service.getEventSubscriptionURL(), this);
			Map<String, String> headers = new LinkedHashMap<String, String>();
			headers.put("CALLBACK", "<" + callbackURL + ">");
			headers.put("NT", "upnp:event");
			headers.put("TIMEOUT", "Second-" + requestedDurationSeconds);
			ControlPoint.Http answer = ControlPoint.Http.exchange("SUBSCRIBE", service.getEventSubscriptionURL(), headers, null);
			response = new UpnpResponse(answer.status, answer.message);
			if (answer.status == 200 && answer.headers.get("SID") != null) {
				subscription.established(answer.headers.get("SID"), seconds(answer.headers.get("TIMEOUT")));
			}
		} catch (Exception e) {
			exception = e;
		}
		if (subscription.getSubscriptionId() == null) {
			controlPoint.removeCallback(callbackURL);
			failed(subscription, response, exception, "Subscription failed: " + (exception != null ? exception : response));
			return;
		}
		scheduleRenewal();
		established(subscription);
	}

	/** Sends UNSUBSCRIBE; the subscription ends either way. */
	public synchronized void end() {
		if (subscription == null || subscription.getSubscriptionId() == null) {
			return;
		}
		if (renewal != null) {
			renewal.cancel();
		}
		controlPoint.removeCallback(callbackURL);
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("SID", subscription.getSubscriptionId());
		try {
			ControlPoint.Http answer = ControlPoint.Http.exchange("UNSUBSCRIBE", service.getEventSubscriptionURL(), headers, null);
			UpnpResponse response = new UpnpResponse(answer.status, answer.message);
			ended(subscription, response.isFailed() ? CancelReason.UNSUBSCRIBE_FAILED : null, response);
		} catch (Exception e) {
			ended(subscription, CancelReason.UNSUBSCRIBE_FAILED, null);
		}
		subscription.established(null, 0);
	}

	private void scheduleRenewal() {
		renewal = new Timer(true);
		long period = Math.max(1, subscription.getActualDurationSeconds() / 2) * 1000L;
		renewal.schedule(new TimerTask() {
			@Override
			public void run() {
				renew();
			}
		}, period, period);
	}

	private synchronized void renew() {
		if (subscription.getSubscriptionId() == null) {
			return;
		}
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("SID", subscription.getSubscriptionId());
		headers.put("TIMEOUT", "Second-" + requestedDurationSeconds);
		UpnpResponse response = null;
		try {
			ControlPoint.Http answer = ControlPoint.Http.exchange("SUBSCRIBE", service.getEventSubscriptionURL(), headers, null);
			response = new UpnpResponse(answer.status, answer.message);
			if (!response.isFailed()) {
				return;
			}
		} catch (Exception e) {
		}
		renewal.cancel();
		controlPoint.removeCallback(callbackURL);
		ended(subscription, CancelReason.RENEWAL_FAILED, response);
		subscription.established(null, 0);
	}

	/** One NOTIFY of this subscription; waits until SUBSCRIBE has been answered. */
	synchronized void notified(String sid, long sequence, String body) {
		if (subscription == null || !sid.equals(subscription.getSubscriptionId())) {
			return;
		}
		long expected = subscription.getCurrentSequence() + 1;
		if (sequence > expected) {
			eventsMissed(subscription, (int) (sequence - expected));
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		try {
			NodeList properties = ControlPoint.xml(body).getDocumentElement().getElementsByTagNameNS("*", "property");
			for (int i = 0; i < properties.getLength(); i++) {
				values.putAll(ControlPoint.children((Element) properties.item(i)));
			}
		} catch (Exception e) {
			return;
		}
		subscription.receive(sequence, values);
		eventReceived(subscription);
	}

	private static int seconds(String timeout) {
		try {
			return Integer.parseInt(timeout.substring(timeout.indexOf('-') + 1).trim());
		} catch (Exception e) {
			return 1800;
		}
	}

	protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

	protected abstract void established(GENASubscription subscription);

	protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	protected abstract void eventReceived(GENASubscription subscription);

	protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);
}
