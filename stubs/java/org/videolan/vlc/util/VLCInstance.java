// Stand-in for VLC for Android's VLCInstance helper (org.videolan.vlc.util, served by no registry).
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;

import android.content.Context;

/** The one shared LibVLC. */
public class VLCInstance {
	private static LibVLC instance;

	public static synchronized LibVLC get() {
		if (instance == null) {
			instance = new LibVLC();
		}
		return instance;
	}

	/** Playback goes through android.media.MediaPlayer, which every CPU has. */
	public static boolean testCompatibleCPU(Context context) {
		return true;
	}
}
