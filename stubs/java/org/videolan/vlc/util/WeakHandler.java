// Stand-in for VLC for Android's WeakHandler helper (org.videolan.vlc.util, served by no registry).
package org.videolan.vlc.util;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Looper;

/** A main-thread Handler that holds its owner weakly; getOwner is null once the owner is gone. */
public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> owner;

	public WeakHandler(T owner) {
		super(Looper.getMainLooper());
		this.owner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return owner.get();
	}
}
