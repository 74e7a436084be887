/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: the
 * Android service that holds the registry and the control point while it is bound. Only the
 * members that the app calls.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

	/** How long a device stays registered without answering a search; 0 takes the device's own max-age. */
	private static int maxAgeSeconds = 0;

	private Registry registry;
	private ControlPoint controlPoint;
	private final Binder binder = new Binder();

	public static void setMaxAgeSecons(int seconds) {
		maxAgeSeconds = seconds;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registry = new Registry();
		controlPoint = new ControlPoint(registry, maxAgeSeconds);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		controlPoint.shutdown();
		registry.shutdown();
		super.onDestroy();
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {
		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}
	}
}
