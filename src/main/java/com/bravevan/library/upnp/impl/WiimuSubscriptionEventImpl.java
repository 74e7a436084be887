/*
 * Subscribes to GENA events of one service on a media renderer and relays each subscription
 * callback to a listener the caller supplies. Each public method finds its service with
 * WiimuServiceScanner (AV transport, play queue or rendering control) and passes it to
 * subscriptionEvent. subscriptionEvent wraps the service in a Cling SubscriptionCallback and hands
 * that to WiimuUpnpActionCaller.execute. A renderer that lacks the service gets a
 * WiimuUpnpArgumentException instead of a subscription.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.upnp.IWiimuSubscriptionEvent;
import com.bravevan.library.upnp.IWiimuSubscriptionEventCallback;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public class WiimuSubscriptionEventImpl implements IWiimuSubscriptionEvent{

	@Override
	public void subscriptEventAVTransport(Device mediaRender,final IWiimuSubscriptionEventCallback eventCallback) throws Exception {
		Service service = WiimuServiceScanner.findAVTranportService(mediaRender);
		subscriptionEvent( service,eventCallback);
	}


	@Override
	public void subscriptEventPlayQueue(Device mediaRender,final IWiimuSubscriptionEventCallback eventCallback) throws Exception {
		Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
		subscriptionEvent( service,eventCallback);
	}


	@Override
	public void subscriptEventRenderingControl(Device mediaRender,final IWiimuSubscriptionEventCallback eventCallback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		subscriptionEvent( service,eventCallback);
	}

	private void subscriptionEvent(Service<Device,Service> service,final IWiimuSubscriptionEventCallback eventCallback) {
		// The service is checked before the callback is built because SubscriptionCallback needs a
		// service to subscribe to. The exception is thrown from a method with no throws clause, so
		// it is unchecked and reaches the caller of the public method directly.
		if (service==null) {
			throw new WiimuUpnpArgumentException("this service subscription  is not supported ");
		}
		WiimuUpnpActionCaller.execute(new SubscriptionCallback(service) { // 回调操作
					@Override
					protected void failed(GENASubscription subscription,
							UpnpResponse responseStatus, Exception exception,
							String defaultMsg) {
						// Each override passes its arguments on unchanged. With a null
						// eventCallback the subscription still runs, but every event is dropped.
						if (eventCallback!=null)
							eventCallback.failed( subscription,
									 responseStatus,  exception,
									 defaultMsg) ;
						subscription.getCurrentValues();
					}

					@Override
					protected void eventsMissed(GENASubscription subscription,	int numberOfMissedEvents) {
						if (eventCallback!=null)
						eventCallback.eventsMissed(subscription,numberOfMissedEvents) ;
					}

					@Override
					protected void eventReceived(GENASubscription subscription) {
						if (eventCallback!=null)
							eventCallback.eventReceived(subscription) ;
					}

					@Override
					protected void established(GENASubscription subscription) {
						if (eventCallback!=null)
							eventCallback.established(subscription) ;
					}

					@Override
					protected void ended(GENASubscription subscription, CancelReason reason,
							UpnpResponse responseStatus) {
						if (eventCallback!=null)
							eventCallback.ended(subscription,reason,responseStatus) ;
					}
				});
	}



}
