// Stand-in for LibVLC for Android (org.videolan.libvlc; only a modern AAR with another API is
// served): playback handed on to android.media.MediaPlayer.
package org.videolan.libvlc;

import java.io.IOException;

import android.media.MediaPlayer;

import com.dorvarex.ihavespeaker.util.HostSetting;

/**
 * Plays one media location (MRL) at a time through a MediaPlayer and reports Playing, Paused,
 * Stopped, EndReached and EncounteredError through EventHandler. "file://" MRLs play the path
 * after the prefix; network MRLs go through HostSetting. Times are in milliseconds.
 */
public class LibVLC {
	private MediaPlayer player;
	private String mrl;
	private boolean prepared;
	private boolean playing;

	/** A new player: the listeners of the one before it are dropped. */
	public LibVLC() {
		EventHandler.getInstance().removeAll();
	}

	public void playMRL(String newMrl) {
		release();
		mrl = newMrl;
		playing = true;
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				if (p != player) {
					return;
				}
				prepared = true;
				if (playing) {
					p.start();
					event(EventHandler.MediaPlayerPlaying);
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				if (p == player) {
					playing = false;
					event(EventHandler.MediaPlayerEndReached);
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				if (p == player) {
					playing = false;
					event(EventHandler.MediaPlayerEncounteredError);
				}
				return true;
			}
		});
		try {
			mp.setDataSource(source(newMrl));
			mp.prepareAsync();
		} catch (IOException e) {
			failed(e);
		} catch (RuntimeException e) {
			failed(e);
		}
	}

	/** Resumes the paused media, or starts the last MRL again after stop. */
	public void play() {
		if (player == null) {
			if (mrl != null) {
				playMRL(mrl);
			}
			return;
		}
		playing = true;
		if (prepared) {
			player.start();
			event(EventHandler.MediaPlayerPlaying);
		}
	}

	public void pause() {
		if (player == null) {
			return;
		}
		playing = false;
		if (prepared && player.isPlaying()) {
			player.pause();
		}
		event(EventHandler.MediaPlayerPaused);
	}

	public void stop() {
		if (player == null) {
			return;
		}
		release();
		event(EventHandler.MediaPlayerStopped);
	}

	/** True from playMRL or play until pause, stop, the end or an error. */
	public boolean isPlaying() {
		return playing;
	}

	/** The playing position. */
	public long getTime() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	/** The length of the media. */
	public long getLength() {
		return prepared ? player.getDuration() : 0;
	}

	public void setTime(long time) {
		if (prepared) {
			player.seekTo((int) time);
		}
	}

	/** The audio delay against the picture; a MediaPlayer has none. */
	public long getAudioDelay() {
		return 0;
	}

	public void destroy() {
		release();
		mrl = null;
	}

	private void release() {
		playing = false;
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void failed(Exception e) {
		android.util.Log.w("LibVLC", "Cannot play " + mrl + ": " + e);
		release();
		event(EventHandler.MediaPlayerEncounteredError);
	}

	private static String source(String mrl) {
		String source = mrl.trim();
		if (source.startsWith("file://")) {
			source = source.substring("file://".length());
		}
		return source.indexOf("://") > 0 ? HostSetting.url(source) : source;
	}

	private static void event(int event) {
		EventHandler.getInstance().callback(event);
	}
}
