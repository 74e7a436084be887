package com.dorvarex.ihavespeaker.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.util.List;

/**
 * The playback service's interface, in the form that the aidl tool generates for an
 * IMediaService.aidl (there is no aidl compiler in this build). The service runs in the app's
 * own process, so asInterface hands back the service's own Stub and no Proxy is needed.
 */
public interface IMediaService extends IInterface {

	public static abstract class Stub extends Binder implements IMediaService {
		private static final String DESCRIPTOR = "com.dorvarex.ihavespeaker.aidl.IMediaService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The IMediaService of the binder that onServiceConnected delivers, or null.
		 */
		public static IMediaService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMediaService) {
				return (IMediaService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public boolean play(int index) throws RemoteException;

	public boolean pause() throws RemoteException;

	public boolean rePlay() throws RemoteException;

	public boolean next() throws RemoteException;

	public boolean prev() throws RemoteException;

	public void stop() throws RemoteException;

	public int position() throws RemoteException;

	public MusicInfo getCurMusic() throws RemoteException;

	public MusicInfo getNextMusic() throws RemoteException;

	public int getPlayState() throws RemoteException;

	public int getPlayMode() throws RemoteException;

	public void setPlayMode(int mode) throws RemoteException;

	public List<MusicInfo> getMusicList() throws RemoteException;

	public void refreshMusicList(List<MusicInfo> musicList) throws RemoteException;
}
