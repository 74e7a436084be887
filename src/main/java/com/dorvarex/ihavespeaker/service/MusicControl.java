/*
 * Drives local audio playback through a shared LibVLC instance over an in-memory track list,
 * holding play mode, play state and the current index as shared state. The play, pause, prev,
 * next, replay and prepare methods turn a list entry into a media location, start it and then call
 * sendBroadCast. sendBroadCast publishes the state and, as a side effect, refreshes the current
 * track, its id and the next track that the getters return. End-of-track handling picks the next
 * entry by play mode, and it exists both in onCompletion and in the nested LibVLC event handler,
 * which reads the controller's fields directly.
 */
package com.dorvarex.ihavespeaker.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.VLCInstance;
import org.videolan.vlc.util.WeakHandler;

/**
 * 
 * @Description 播放控制类
 * 
 */
public class MusicControl implements MediaPlayer.OnCompletionListener {

	/**
	 * Used as the log tag by the nested event handler.
	 */
	private String TAG = MusicControl.class.getSimpleName();
	private Random mRandom;
	private Context mContext;
	private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private MusicInfo mCurMusic;
	/**
	 * Set only inside sendBroadCast as the entry after the current one, wrapping to the first.
	 */
	private MusicInfo mNextMusic;

	/** 播放模式：0列表循环，1单曲循环，2随机播放，默认0 */
	private int mPlayMode = 0;

	/** 播放状态：-1无文件，2播放中，3暂停，默认-1 */
	private int mPlayState = -1;

	/** 当前播放音乐的序号,默认-1 */
	private int mCurPlayIndex = -1;

	/** 当前播放音乐的ID，默认-1 */
	private int mCurMusicId = -1;
	private LibVLC mLibVLC;
	private EventHandler mEventHandler;
	/**
	 * Holds the controller weakly, so a message that arrives after the controller is gone is
	 * dropped instead of keeping the controller alive.
	 */
	private final Handler mVlcEventHandler = new MusicControlEventHandler(this);

	/**
	 * Registers the handler with the EventHandler singleton, so LibVLC playback events reach this
	 * controller from the moment it is built.
	 */
	public MusicControl(Context context) {
		this.mContext = context;
		mRandom = new Random();
		mRandom.setSeed(System.currentTimeMillis());
		mLibVLC = VLCInstance.get();
		mEventHandler = EventHandler.getInstance();
		mEventHandler.addHandler(mVlcEventHandler);
	}

	/**
	 * 播放音乐
	 * 
	 * @param index
	 *            播放音乐的序号
	 */
	public boolean play(int index) {
		/*
		 * 改变当前播放第index首音乐， 判断index对应音乐是否为播放音乐，没有改变播放状态
		 */
		String path = mMusicList.get(index).data.trim();
		// mCurMusic is only assigned by sendBroadCast, so this toggle compares against the track
		// from the last broadcast. A repeat request for the track that is already playing pauses
		// it instead of restarting it.
		if (mLibVLC.isPlaying() && mCurMusic.data.trim().equals(path)) {
			mCurPlayIndex = index;
			pause();
		} else {
			mCurPlayIndex = index;
			if (!path.startsWith("http://") && !path.startsWith("mms://")
					&& !path.startsWith("file://")) {
				path = "file://" + path;
			}
			System.out.println("------------path=" + path);
			mLibVLC.playMRL(path);

			mPlayState = 2;
			// The state is set to playing before the broadcast so that listeners and the track
			// fields see the new index.
			sendBroadCast();
		}

		return true;
	}
	
	/**
	 * 播放音乐
	 * 
	 * @param id
	 *            播放音乐的ID
	 */
	public boolean playById(int id) {
		/*
		 * 改变当前播放第index首音乐， 判断index对应音乐是否为播放音乐，没有改变播放状态
		 */
		int index=MusicUtils.seekPosInListById(mMusicList, id);
		// The list position is found by the track's _id rather than by its index. The rest of the
		// method follows the same toggle-or-start path as play.
		String path = mMusicList.get(index).data.trim();
		System.out.println("---------id="+id+" position="+index+" path="+path);
		if (mLibVLC.isPlaying() && mCurMusic.data.trim().equals(path)) {
			mCurPlayIndex = index;
			pause();
		} else {
			mCurPlayIndex = index;
			if (!path.startsWith("http://") && !path.startsWith("mms://")
					&& !path.startsWith("file://")) {
				path = "file://" + path;
			}
			System.out.println("------------path=" + path);
			mLibVLC.playMRL(path);

			mPlayState = 2;
			sendBroadCast();
		}

		return true;
	}

	public void stop() {
		mLibVLC.stop();
	}

	/**
	 * 暂停播放
	 */
	public boolean pause() {
		// Only a playing track (state 2) can be paused. Any other state returns false without a
		// broadcast.
		if (mPlayState != 2) {
			return false;
		}
		// Local playback is paused only when no network device is set in MusicApp.
		if(MusicApp.wifiDeviceInfo==null){
			if (mLibVLC.isPlaying()) {
				mLibVLC.pause();
			}
			mPlayState = 3;
			sendBroadCast();
		}

		return true;
	}

	/**
	 * 上一首
	 * 
	 * @return
	 */
	public boolean prev() {
		if (mPlayState == -1) {
			return false;
		} else {
			// Steps back one entry, and reviseIndex wraps it, so moving back from index 0 in a
			// list of 4 lands on 3.
			mCurPlayIndex--;
			mCurPlayIndex = reviseIndex(mCurPlayIndex);
			String path = mMusicList.get(mCurPlayIndex).data.trim();
			if (!path.startsWith("http://") && !path.startsWith("mms://")
					&& !path.startsWith("file://")) {
				path = "file://" + path;
			}
			System.out.println("------------path=" + path);
			mLibVLC.playMRL(path);
			mPlayState = 2;
			sendBroadCast();
		}
		return true;
	}

	/**
	 * 下一首
	 * 
	 * @return
	 */
	public boolean next() {
		if (mPlayState == -1) {
			return false;
		} else {
			// Steps forward one entry, so moving on from the last index of a 4-entry list wraps to
			// 0.
			mCurPlayIndex++;
			mCurPlayIndex = reviseIndex(mCurPlayIndex);
			String path = mMusicList.get(mCurPlayIndex).data.trim();
			if (!path.startsWith("http://") && !path.startsWith("mms://")
					&& !path.startsWith("file://")) {
				path = "file://" + path;
			}
			System.out.println("------------path=" + path);
			mLibVLC.playMRL(path);
			mPlayState = 2;
			sendBroadCast();
		}
		return true;
	}

	/**
	 * 重新播放
	 * 
	 * @return
	 */
	public boolean replay() {
		if (mPlayState != 0
				&& mPlayState != -1) {
			String path = mMusicList.get(mCurPlayIndex).data;
			System.out.println("------------path=" + path);
			if (!path.startsWith("mms://")) {
				mLibVLC.play();
			} else {
				mLibVLC.playMRL(path);
			}

			mPlayState = 2;
			sendBroadCast();
			return true;
		}
		return false;
	}

	/**
	 * 校正index(小于0取最后一首，超出最大范围取第一首)
	 * 
	 * @param index
	 * @return
	 */
	private int reviseIndex(int index) {
		// An index of -1 becomes size-1 and an index of size becomes 0. With an empty list, -1
		// stays -1 because neither branch then applies.
		if (index < 0)
			index = mMusicList.size() - 1;
		if (index >= mMusicList.size())
			index = 0;
		return index;
	}

	/**
	 * 获取音乐当前播放位置
	 * 
	 * @return
	 */
	public int position() {
		if (mPlayState != 2
				&& mPlayState != 3) {
			return 0;
		}
		return (int) mLibVLC.getAudioDelay();
	}

	/**
	 * 获取当前播放音乐的总时长
	 * 
	 * @return
	 */
	public int duration() {

		if (mPlayState == 0
				|| mPlayState == -1) {
			return 0;
		}
		return (int) mLibVLC.getLength();
	}

	/**
	 * 更新音乐播放位置
	 * 
	 * @param progress
	 *            更新音乐播放的百分比位置
	 */
	public boolean seekTo(int progress) {

		if (mPlayState != 0
				&& mPlayState != -1) {
			// progress is a percentage, clamped to 0..100 and scaled by the track's length,
			// e.g. 50 with 180000 gives 90000.
			progress = reviseSeekValue(progress);
			int time = (int) mLibVLC.getLength();
			int curTime = (int) ((progress / 100f) * time);
			mLibVLC.setTime(curTime);
			return true;
		}

		return false;

	}

	/**
	 * 校正seek参数，保持在0~100之间
	 * 
	 * @return 返回矫正后的参数值
	 */
	private int reviseSeekValue(int progress) {

		if (progress < 0)
			progress = 0;
		else if (progress > 100)
			progress = 100;

		return progress;
	}

	/**
	 * 更新播放音乐集合
	 * 
	 * @param musicList
	 */
	public void refreshMusicList(List<MusicInfo> musicList) {
		// The entries are copied into the controller's own list, so later changes to the caller's
		// list do not affect it. A non-empty refresh keeps the current index and state as they
		// are.
		mMusicList.clear();
		mMusicList.addAll(musicList);
		if (mMusicList.size() == 0) {
			mPlayState = -1;
			mCurPlayIndex = -1;
		}

	}

	/**
	 * 准备就绪
	 * 
	 * @param index
	 * @return
	 */
	public boolean myprepare(int index) {
		// The bounds check comes before the index is stored, so a rejected index leaves the
		// current index unchanged.
		if (index < mMusicList.size()) {
			String path = mMusicList.get(index).data.trim();
			mCurPlayIndex = index;
			if (!path.startsWith("http://") && !path.startsWith("mms://")
					&& !path.startsWith("file://")) {
				path = "file://" + path;
			}
			mLibVLC.playMRL(path);
			mPlayState = 2;
			sendBroadCast();
			return true;
		} else {
			return false;
		}
	}

	private boolean prepare(int index) {
		// Unlike myprepare, this stores the index before the bounds check, so a rejected index is
		// still kept as the current index.
		mCurPlayIndex = index;
		if (index < mMusicList.size()) {
			String path = mMusicList.get(mCurPlayIndex).data.trim();
			if (!path.startsWith("http://") && !path.startsWith("mms://")
					&& !path.startsWith("file://")) {
				path = "file://" + path;
			}
			mLibVLC.playMRL(path);
			mPlayState = 2;
			sendBroadCast();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Listeners always get the state, the index and the list size. The track bundle is added only
	 * when the state is not -1 and the index lies within 0..size-1.
	 */
	public void sendBroadCast() {
		Intent intent = new Intent("com.dorvarex.music.broadcast");
		intent.putExtra("PLAY_STATE_NAME", mPlayState);
		intent.putExtra("PLAY_MUSIC_INDEX", mCurPlayIndex);
		intent.putExtra("music_num", mMusicList.size());
		if (!(mPlayState == -1 || mMusicList.size() <= 0
				|| mCurPlayIndex >= mMusicList.size() || mCurPlayIndex <= -1)) {
			Bundle bundle = new Bundle();
			mCurMusic = mMusicList.get(mCurPlayIndex);
			mCurMusicId = mCurMusic._id;
			mNextMusic = mMusicList.get(reviseIndex(mCurPlayIndex + 1));
			bundle.putParcelable("music", mCurMusic);
			intent.putExtra("music", bundle);
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * 获取当前播放音乐的ID
	 * 
	 * @return
	 */
	public int getCurMusicId() {
		return mCurMusicId;
	}

	/**
	 * 获取当前播放的音乐
	 * 
	 * @return
	 */
	public MusicInfo getCurMusic() {
		return mCurMusic;
	}

	/**
	 * 获取下一首播放的音乐
	 * 
	 * @return
	 */
	public MusicInfo getNextMusic() {
		return mNextMusic;
	}

	/**
	 * 获取当前播放状态
	 * 
	 * @return
	 */
	public int getPlayState() {
		return mPlayState;
	}

	/**
	 * 获取当前模式
	 * 
	 * @return
	 */
	public int getPlayMode() {
		return mPlayMode;
	}

	/**
	 * 设置播放模式
	 * 
	 * @param playMode
	 */
	public void setPlayMode(int playMode) {
		// Values other than 0, 1 and 2 are ignored, and the current mode is kept.
		switch (playMode) {
		case 0:
		case 1:
		case 2:
			mPlayMode = playMode;
			break;
		}

	}

	/**
	 * 获取音乐列表
	 * 
	 * @return
	 */
	public List<MusicInfo> getMusicList() {
		return mMusicList;
	}

	/**
	 * 播放完毕监听
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		switch (mPlayMode) {
		case 0: // 列表循环
			next();
			break;

		case 1: // 单曲循环
			// Calls play with the same index, so the toggle in play applies: the track restarts
			// only if the player is no longer playing it.
			play(mCurPlayIndex);
			break;

		case 2: // 随机播放
			int index = getRandomIndex();
			if (index != -1)
				mCurPlayIndex = index;
			else
				mCurPlayIndex = 0;

			String path = mMusicList.get(mCurPlayIndex).data.trim();
			if (!path.startsWith("http://") && !path.startsWith("mms://")
					&& !path.startsWith("file://")) {
				path = "file://" + path;
			}
			mLibVLC.playMRL(path);
			mPlayState = 2;
			sendBroadCast();
			break;
		}

	}

	/**
	 * 获取一个随机播放的序号
	 * 
	 * @return
	 */
	private int getRandomIndex() {

		int size = mMusicList.size();
		// The remainder of nextInt lies in (-size, size), so abs maps it into 0..size-1. For
		// example, -7 with a size of 5 gives -2, then 2. An empty list yields -1.
		return size == 0 ? -1 : Math.abs(mRandom.nextInt() % size);
	}

	/**
	 * 退出程序，释放所有资源
	 */
	public void exit() {
		// The player is stopped before it is destroyed. Clearing the list and index makes later
		// broadcasts send no track bundle.
		mLibVLC.stop();
		mLibVLC.destroy();
		mCurPlayIndex = -1;
		mMusicList.clear();
	}
	
	private static class MusicControlEventHandler extends
			WeakHandler<MusicControl> {
		public MusicControlEventHandler(MusicControl owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			MusicControl musicControl = getOwner();
			if (musicControl == null)
				return;

			// The LibVLC event code is read from the message bundle under "event". Codes not
			// listed in any case are logged as hex.
			switch (msg.getData().getInt("event")) {
			case 0:
			case 266:
			case 267:
			case 268:
			case 276:
				break;
			case 3:
				Log.i(musicControl.TAG, "MediaParsedChanged");
				break;
			case 260:
				Log.i(musicControl.TAG, "MediaPlayerPlaying");
				break;
			case 261:
				Log.i(musicControl.TAG, "MediaPlayerPaused");
				break;
			case 262:
				Log.i(musicControl.TAG, "MediaPlayerStopped");
				break;
			// The event logged as end reached advances playback according to the current play
			// mode, mirroring onCompletion.
			case 265:
				Log.i(musicControl.TAG, "MediaPlayerEndReached");
				switch (musicControl.mPlayMode) {
				case 0: // 列表循环
					musicControl.next();
					break;

				case 1: // 单曲循环
					musicControl.play(musicControl.mCurPlayIndex);
					break;

				case 2: // 随机播放
					int index = musicControl.getRandomIndex();
					if (index != -1)
						musicControl.mCurPlayIndex = index;
					else
						musicControl.mCurPlayIndex = 0;

					String path = musicControl.mMusicList
							.get(musicControl.mCurPlayIndex).data.trim();
					if (!path.startsWith("http://") && !path.startsWith("mms://")
							&& !path.startsWith("file://")) {
						path = "file://" + path;
					}
					musicControl.mLibVLC.playMRL(path);
					musicControl.mPlayState = 2;
					musicControl.sendBroadCast();
					break;
				}

				break;
			default:
				Log.e(musicControl.TAG,
						String.format("Event not handled (0x%x)", msg
								.getData().getInt("event")));
				break;
			}
		}
	};

}
