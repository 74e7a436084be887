/*
 * Runs a bound service whose binder passes every IMediaService call unchanged to one MusicControl
 * and returns its result as is. The MusicControl is made in onCreate and exit() is called on it in
 * onDestroy. Play state, mode and list rules therefore live wholly in MusicControl.
 */
package com.dorvarex.ihavespeaker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvarex.ihavespeaker.aidl.IMediaService;
import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.util.List;

/**
 * The local playback service: holds the MusicControl that plays the phone's list and hands each
 * IMediaService call on to it.
 */
public class MediaService extends Service {

	/**
	 * Set in onCreate, which the system runs before onBind, so binder calls made while the service
	 * is alive find it already built.
	 */
	private MusicControl mMc;

	@Override
	public void onCreate() {
		super.onCreate();
		mMc = new MusicControl(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// exit() runs before super.onDestroy, while the service is still in its destroy step.
		mMc.exit();
		super.onDestroy();
	}

	/**
	 * Calls from other processes arrive on binder pool threads and in-process calls on the
	 * caller's thread, so MusicControl can be entered from more than one thread.
	 */
	private final IBinder mBinder = new IMediaService.Stub() {

		@Override
		public boolean play(int index) throws RemoteException {
			return mMc.play(index);
		}

		@Override
		public boolean pause() throws RemoteException {
			return mMc.pause();
		}

		@Override
		public boolean rePlay() throws RemoteException {
			// The AIDL name rePlay maps to MusicControl.replay.
			return mMc.replay();
		}

		@Override
		public boolean next() throws RemoteException {
			return mMc.next();
		}

		@Override
		public boolean prev() throws RemoteException {
			return mMc.prev();
		}

		@Override
		public void stop() throws RemoteException {
			mMc.stop();
		}

		@Override
		public int position() throws RemoteException {
			return mMc.position();
		}

		@Override
		public MusicInfo getCurMusic() throws RemoteException {
			return mMc.getCurMusic();
		}

		@Override
		public MusicInfo getNextMusic() throws RemoteException {
			return mMc.getNextMusic();
		}

		@Override
		public int getPlayState() throws RemoteException {
			return mMc.getPlayState();
		}

		@Override
		public int getPlayMode() throws RemoteException {
			return mMc.getPlayMode();
		}

		@Override
		public void setPlayMode(int mode) throws RemoteException {
			mMc.setPlayMode(mode);
		}

		@Override
		public List<MusicInfo> getMusicList() throws RemoteException {
			return mMc.getMusicList();
		}

		@Override
		public void refreshMusicList(List<MusicInfo> musicList) throws RemoteException {
			mMc.refreshMusicList(musicList);
		}
	};
}
