// Stand-in for VLC for Android's VLCInstance helper (org.videolan.vlc.util, served by no registry).
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

/**
 * The one shared LibVLC of the process. A new application (Robolectric starts one for each test
 * in the same JVM) gets a new one, as a new process would.
 */
public class VLCInstance {
	private static LibVLC instance;
	private static Application owner;

	public static synchronized LibVLC get() {
		Application app = ActivityThread.currentApplication();
		if (instance == null || owner != app) {
			if (instance != null) {
				instance.destroy();
			}
			instance = new LibVLC();
			owner = app;
		}
		return instance;
	}

	/** Playback goes through android.media.MediaPlayer, which every CPU has. */
	public static boolean testCompatibleCPU(Context context) {
		return true;
	}
}
