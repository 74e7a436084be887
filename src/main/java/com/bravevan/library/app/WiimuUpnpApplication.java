package com.bravevan.library.app;

import android.app.Application;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * The application that WiimuUpnpTemplate runs in: it holds the UPnP service once it is bound, for
 * the action callers, and says how long a speaker stays listed after it stops answering searches.
 */
public class WiimuUpnpApplication extends Application {

	/** The bound UPnP service, or null before WiimuUpnpTemplate's binding connects. */
	public static AndroidUpnpService upnpservice;

	/** Seconds a found device stays registered without answering a search again. */
	public int getRegisterItemMaintainMaxAgeSeconds() {
		return 30;
	}
}
