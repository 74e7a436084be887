// Stand-in for LibVLC for Android (org.videolan.libvlc; only a modern AAR with another API is
// served): the player event hub.
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends each player event to every added Handler as a Message whose data Bundle holds the event
 * code under "event" (LibVLC's event numbers).
 */
public class EventHandler {
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerEncounteredError = 0x10a;

	private static EventHandler instance;

	private final List<Handler> handlers = new ArrayList<Handler>();

	private EventHandler() {
	}

	public static synchronized EventHandler getInstance() {
		if (instance == null) {
			instance = new EventHandler();
		}
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	synchronized void removeAll() {
		handlers.clear();
	}

	synchronized void callback(int event) {
		for (Handler handler : handlers) {
			Bundle data = new Bundle();
			data.putInt("event", event);
			Message msg = Message.obtain(handler);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
