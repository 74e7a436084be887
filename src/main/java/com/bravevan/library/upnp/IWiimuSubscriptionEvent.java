package com.bravevan.library.upnp;

import org.teleal.cling.model.meta.Device;

/**
 * Subscribes to the GENA events of one of a renderer's services.
 */
public interface IWiimuSubscriptionEvent {

	void subscriptEventAVTransport(Device mediaRender, IWiimuSubscriptionEventCallback eventCallback) throws Exception;

	void subscriptEventPlayQueue(Device mediaRender, IWiimuSubscriptionEventCallback eventCallback) throws Exception;

	void subscriptEventRenderingControl(Device mediaRender, IWiimuSubscriptionEventCallback eventCallback) throws Exception;
}
