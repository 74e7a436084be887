/*
 * Drives the app's player through MusicApp.mServiceManager over three short songs. Before each
 * test the list a, b, c is handed to the player. A song ends when the main looper's clock is moved
 * on by its length, so stepping, each play mode's choice at a song's end, and seeking can be
 * checked against what plays. The last test builds a MusicControl of its own to read the duration
 * and seek.
 */
package com.dorvarex.ihavespeaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.vlc.util.VLCInstance;

/** The phone's player (MediaService, through MusicApp.mServiceManager): stepping and play modes. */
@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {

	/**
	 * Length of each song in milliseconds; moving the clock by this much ends a song.
	 */
	private static final int LENGTH = 1000;
	private ServiceManager player;

	@Before
	public void threeSongs() {
		player = MusicApp.mServiceManager;
		shadowOf(Looper.getMainLooper()).idle();
		List<MusicInfo> songs = new ArrayList<MusicInfo>();
		for (String name : new String[] { "a", "b", "c" }) {
			MusicInfo music = new MusicInfo();
			music.musicName = name;
			music.data = "/music/" + name + ".wav";
			// Registers each path with a duration of LENGTH and no preparation delay, so the
			// player can prepare and finish it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.data), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
			songs.add(music);
		}
		player.refreshMusicList(songs);
	}

	private String playing() {
		return player.getCurMusic().musicName;
	}

	/** Plays the current song to its end. */
	private void toTheEnd() {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
	}

	@Test
	public void nextAndPrevStepThroughTheListAndWrapInEveryMode() {
		// Nothing has been played yet, so neither step succeeds.
		assertFalse(player.next());
		assertFalse(player.prev());
		for (int mode = 0; mode < 3; mode++) {
			player.setPlayMode(mode);
			// Index 2 is "c". In each of the three modes next wraps to the first song, and prev
			// from there wraps back to the last.
			player.play(2);
			assertTrue(player.next());
			assertEquals("a", playing());
			assertTrue(player.prev());
			assertEquals("c", playing());
			assertTrue(player.prev());
			assertEquals("b", playing());
		}
		// A mode out of range is not taken, so mode 2, set last in the loop, stays.
		player.setPlayMode(7);
		assertEquals(2, player.getPlayMode());
	}

	@Test
	public void theEndOfASongFollowsThePlayMode() {
		// In the starting mode the end of "c" moves on to "a".
		player.play(2);
		toTheEnd();
		assertEquals("a", playing());

		// Mode 1 replays the song that ended, and the play state afterwards is 2.
		player.setPlayMode(1);
		toTheEnd();
		assertEquals("a", playing());
		assertEquals(2, player.getPlayState());

		player.setPlayMode(2);
		List<String> heard = new ArrayList<String>();
		// Over thirty ends in mode 2, every song must come up at least once.
		for (int i = 0; i < 30; i++) {
			toTheEnd();
			if (!heard.contains(playing())) {
				heard.add(playing());
			}
			// a random pick went to the player as a bare path, which is no media location
			assertEquals("file:///music/" + playing() + ".wav", ReflectionHelpers.getField(VLCInstance.get(), "mrl"));
		}
		assertEquals(3, heard.size());
	}

	// the time played was taken for the song's length: a seek to half way went nowhere
	@Test
	public void theLengthIsTheSongsAndASeekGoesToItsShareOfIt() {
		MusicControl control = new MusicControl(RuntimeEnvironment.getApplication());
		List<MusicInfo> songs = new ArrayList<MusicInfo>();
		songs.add(player.getMusicList().get(0));
		control.refreshMusicList(songs);
		control.play(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LENGTH, control.duration());
		// seekTo takes a share of the length in percent: 50 of 1000 ms gives 500.
		assertTrue(control.seekTo(50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LENGTH / 2, VLCInstance.get().getTime());
	}
}
