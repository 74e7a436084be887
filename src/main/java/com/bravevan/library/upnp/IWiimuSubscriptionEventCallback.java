package com.bravevan.library.upnp;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * What happens to a GENA subscription: established, each event, missed events, its end or its
 * failure.
 */
public interface IWiimuSubscriptionEventCallback {

	void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

	void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

	void eventReceived(GENASubscription subscription);

	void established(GENASubscription subscription);

	void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);
}
