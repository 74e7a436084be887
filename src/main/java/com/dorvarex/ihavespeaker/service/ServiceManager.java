/*
 * connectService binds MediaService, and the ServiceConnection stores the IMediaService proxy and
 * tells the optional listener. Each playback method passes its call to that proxy. The proxy is
 * the only shared state: it is set on connect and cleared on disconnect. So calls made before
 * connecting, or after the service process dies, return the defaults, and so does a call that
 * throws RemoteException, which is only printed. The listener hears only of connections that
 * complete after setOnServiceConnectComplete, because it is called only from inside
 * onServiceConnected.
 */
package com.dorvarex.ihavespeaker.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvarex.ihavespeaker.aidl.IMediaService;
import com.dorvarex.ihavespeaker.interfaces.IOnServiceConnectComplete;
import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds MediaService and hands the screens' playback calls on to it. Until the service is
 * connected each call does nothing and answers as MusicControl does with no list: play state
 * -1, mode 0, position 0, no music and an empty list.
 */
public class ServiceManager {

	private Context mContext;
	private IMediaService mService;
	private IOnServiceConnectComplete mIOnServiceConnectComplete;

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IMediaService.Stub.asInterface(service);
			// asInterface gives null for a null binder, and the listener is told only when a proxy
			// was obtained.
			if (mService != null && mIOnServiceConnectComplete != null) {
				mIOnServiceConnectComplete.onServiceConnectComplete(mService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Runs when the service's process goes away. The binding stays, so the system may
			// connect again later and run onServiceConnected once more.
			mService = null;
		}
	};

	public ServiceManager(Context context) {
		this.mContext = context;
	}

	public void setOnServiceConnectComplete(IOnServiceConnectComplete callback) {
		this.mIOnServiceConnectComplete = callback;
	}

	public void connectService() {
		Intent intent = new Intent(mContext, MediaService.class);
		// BIND_AUTO_CREATE starts MediaService if needed. The proxy arrives later through mConn,
		// so calls made right after this still see mService null and return defaults.
		mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	public boolean play(int index) {
		if (mService != null) {
			try {
				return mService.play(index);
			} catch (RemoteException e) {
				// The failure is only logged, and control falls through to return false, the same
				// answer as when not connected.
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean pause() {
		if (mService != null) {
			try {
				return mService.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean rePlay() {
		if (mService != null) {
			try {
				return mService.rePlay();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean next() {
		if (mService != null) {
			try {
				return mService.next();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean prev() {
		if (mService != null) {
			try {
				return mService.prev();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void stop() {
		if (mService != null) {
			try {
				mService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public int position() {
		if (mService != null) {
			try {
				return mService.position();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public MusicInfo getCurMusic() {
		if (mService != null) {
			try {
				return mService.getCurMusic();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public MusicInfo getNextMusic() {
		if (mService != null) {
			try {
				return mService.getNextMusic();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public int getPlayState() {
		if (mService != null) {
			try {
				return mService.getPlayState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public int getPlayMode() {
		if (mService != null) {
			try {
				return mService.getPlayMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public void setPlayMode(int mode) {
		if (mService != null) {
			try {
				mService.setPlayMode(mode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public List<MusicInfo> getMusicList() {
		if (mService != null) {
			try {
				return mService.getMusicList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// A new list on each call, so a caller may change it without touching anything held here.
		return new ArrayList<MusicInfo>();
	}

	public void refreshMusicList(List<MusicInfo> musicList) {
		if (mService != null) {
			try {
				mService.refreshMusicList(musicList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
