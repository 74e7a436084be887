/*
 * Binds the application to the Cling AndroidUpnpService so that callers can use it for device
 * discovery. initUpnpSearch reads the registry item max age from WiimuUpnpApplication and starts
 * the bind. When the connection arrives, the callback stores the service, publishes it in
 * WiimuUpnpApplication.upnpservice, attaches the registry listener and sends a search. Until that
 * callback runs, upnpService is null, so the search methods do nothing and the getters return
 * null.
 */
package com.bravevan.library.upnp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.app.AppLogger;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class WiimuUpnpTemplate {
	private AndroidUpnpService upnpService;
	Application app;
	private RegistryListener registryListener;
	static final String UpnpLog = "UpnpLog";

	public WiimuUpnpTemplate(Application app) {
		this.app = app;
	}

	public WiimuUpnpTemplate(Application app, RegistryListener registerListener) {
		this.app = app;
		this.registryListener = registerListener;

	}

	public static class StrictModeUtil {
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The bound flag is set before the instanceof check, so a binder of another type still
			// counts as bound and stopUpnpSearch will unbind it.
			serviceIsBinded = true;
			AppLogger.log(UpnpLog, "<<initUpnpSearch onServiceConnected... isAndroidUpnpService="+ service.getClass().getSimpleName()+":"+ (service instanceof AndroidUpnpService));
			if (service instanceof AndroidUpnpService) {
				upnpService = (AndroidUpnpService) service;
				WiimuUpnpApplication.upnpservice = upnpService;
				// This adds whatever listener the field holds at connect time. A later
				// setRegistryListener call only replaces the field and does not register the new
				// listener.
				upnpService.getRegistry().addListener(registryListener);
				upnpService.getControlPoint().search();
				AppLogger.log(UpnpLog, "<<Service Creating  Ssuccess...");
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (upnpService != null) {
				if (registryListener != null)
					upnpService.getRegistry().removeListener(registryListener);
			}
			upnpService = null;
			serviceIsBinded = false;
			AppLogger.log(UpnpLog, "<<Service Disconnected Success...");
		}
	};
	private boolean serviceIsBinded = false;

	public synchronized boolean initUpnpSearch() {
		// The cast requires app to be a WiimuUpnpApplication; any other Application throws
		// ClassCastException here, before any bind is attempted.
		int maxAgeSeconds = ((WiimuUpnpApplication) app).getRegisterItemMaintainMaxAgeSeconds();
		AndroidUpnpServiceImpl.setMaxAgeSecons(maxAgeSeconds);
		return app.bindService(new Intent(app,AndroidUpnpServiceImpl.class),serviceConnection,Context.BIND_AUTO_CREATE);
	}

	public void executeUpnpSearch() {
		if (upnpService != null)
			upnpService.getControlPoint().search();
	}

	public void executeUpnpSearchOld() {
		if (upnpService != null)
			upnpService.getControlPoint().searchOld();
	}

	public ControlPoint getControlPoint() {
		return upnpService != null ? upnpService.getControlPoint() : null;
	}

	public Registry getRegistryListener() {
		return upnpService != null ? upnpService.getRegistry() : null;
	}

	public synchronized void stopUpnpSearch() {
		// This guard avoids unbinding a connection that was never bound or is already unbound,
		// which Android rejects with IllegalArgumentException.
		if (serviceIsBinded && serviceConnection != null) {
			app.unbindService(serviceConnection);
			serviceIsBinded = false;
		}
	}

	public AndroidUpnpService getUpnpService() {
		return upnpService;
	}

	public void setRegistryListener(RegistryListener registryListener) {
		this.registryListener = registryListener;
	}

}
