// Stand-in for ShareSDK (cn.sharesdk, served by no registry): set-up, services and the share record.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * Nothing leaves the machine: each share is kept in SHARES, in order, for a test to read.
 */
public class ShareSDK {
	public static final List<Platform.ShareParams> SHARES = new ArrayList<Platform.ShareParams>();

	private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static synchronized void registerService(Class<?> service) {
		if (services.containsKey(service)) {
			return;
		}
		try {
			services.put(service, service.newInstance());
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create service " + service.getName(), e);
		}
	}

	/** Null until the service has been registered. */
	public static synchronized <T> T getService(Class<T> service) {
		return service.cast(services.get(service));
	}

	public static Platform getPlatform(Context context, final String name) {
		return new Platform(context == null ? appContext : context) {
			@Override
			public String getName() {
				return name;
			}
		};
	}
}
