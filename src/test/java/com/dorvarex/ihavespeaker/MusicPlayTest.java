/*
 * Runs the player screen with no speaker chosen, songs One and Two queued on the phone's own
 * player, and checks cover gestures, play-mode cycling, voice search and sharing. startOnThePhone
 * clears wifiDeviceInfo, registers durations for the songs and starts the first. It then writes
 * the first-run preferences before building DeviceSearchActivity and follows its no-device button
 * into MusicPlay. After each test the phone's player is stopped so the shared service manager
 * carries no playback into the next test.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.SearchMusicThread;
import com.dorvarex.ihavespeaker.util.HostSetting;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.videolan.vlc.util.VLCInstance;

import standin.HimalayaWeb;

/**
 * Without a speaker: the player's cover gestures and play list work on the phone's own player;
 * From the player: the voice search and the share.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
	private MusicPlay player;
	private View cover;

	/** Two songs on the phone, the first playing; "don't use a speaker" chosen on the device search. */
	@Before
	public void playerWithoutSpeaker() throws Exception {
		player = startOnThePhone();
		cover = player.findViewById(R.id.musicplayerimg);
	}

	static MusicPlay startOnThePhone() throws Exception {
		// With no Wi-Fi device set, playback stays on the phone.
		MusicApp.wifiDeviceInfo = null;
		shadowOf(Looper.getMainLooper()).idle();
		List<MusicInfo> songs = new ArrayList<MusicInfo>();
		for (String name : new String[] {"One", "Two"}) {
			MusicInfo song = new MusicInfo();
			song.musicName = name;
			song.artist = "Band";
			song.data = "/sdcard/Music/" + name + ".mp3";
			song.albumId = 0;
			// A 180-second duration per path, so the shadow player can prepare songs that have no
			// file.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.data), new ShadowMediaPlayer.MediaInfo(180000, 0));
			songs.add(song);
		}
		MusicApp.mServiceManager.refreshMusicList(songs);
		// Queues the list and plays index 0, so One is current when the screen opens.
		MusicApp.mServiceManager.play(0);

		// firstflag, ihaveVersion equal to the current versionCode, and firstmusicflag are stored
		// before the search screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("ihavespeaker", 0).edit().putInt("firstflag", 1)
				.putInt("ihaveVersion", MusicApp.versionCode).putInt("firstmusicflag", 1).commit();
		DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
		search.findViewById(R.id.nodeviceuse).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		// The player is built from the intent the no-device button started.
		MusicPlay player = Robolectric.buildActivity(MusicPlay.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	@After
	public void stopThePhonesPlayer() {
		MusicApp.mServiceManager.stop();
	}

	/** A touch on the cover's area, from one point to another (the same point: a tap). */
	private void drag(float x1, float y1, float x2, float y2) {
		View area = player.findViewById(R.id.root_layout);
		long down = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// When the two points are equal the MOVE is skipped, so the gesture reads as a tap;
		// otherwise one MOVE at 50 ms goes straight to the end point.
		if (x1 != x2 || y1 != y2) {
			area.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
		}
		area.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		// One second of looper time lets the gesture's delayed handlers run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	private void tapCover() {
		int[] at = new int[2];
		cover.getLocationOnScreen(at);
		// Half the width is used for both offsets, which aims at the centre of a square cover.
		float r = cover.getWidth() / 2;
		drag(at[0] + r, at[1] + r, at[0] + r, at[1] + r);
	}

	@Test
	public void coverTapPausesAndPlaysSwipeRightGoesOnDragSetsVolume() {
		assertEquals(2, MusicApp.mServiceManager.getPlayState());
		tapCover();
		// The tap pauses playback and shows the pause image; a second tap restores state 2.
		assertEquals(3, MusicApp.mServiceManager.getPlayState());
		assertEquals(View.VISIBLE, player.findViewById(R.id.pauseimg).getVisibility());
		tapCover();
		assertEquals(2, MusicApp.mServiceManager.getPlayState());

		// A rightward swipe from x 20 to 300 at the same height moves to the next song.
		drag(20, 300, 300, 300);
		assertEquals("Two", MusicApp.mServiceManager.getCurMusic().musicName);
		assertEquals("Two", ((TextView) player.findViewById(R.id.musicsongname)).getText().toString());

		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		// An upward drag of 200 px starting from volume 2 should add half the maximum, capped at
		// the maximum; for example, max 15 gives min(15, 2 + 7) = 9.
		drag(160, 400, 160, 200);
		assertEquals(Math.min(max, 2 + max / 2), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void playListModeCyclesFromListRepeatToSingleToShuffle() {
		// A leftward swipe opens the play-list dialog.
		drag(300, 300, 20, 300);
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		View mode = list.findViewById(R.id.playlistplaymodel);
		// The mode is read before each of four clicks, so the fourth read shows where three clicks
		// lead.
		int[] modes = new int[4];
		for (int i = 0; i < modes.length; i++) {
			modes[i] = MusicApp.mServiceManager.getPlayMode();
			mode.performClick();
		}
		// Three modes in a cycle: the third click comes back to 0.
		assertEquals("[0, 1, 2, 0]", java.util.Arrays.toString(modes));
	}

	/** Runs the main looper a while, as the menu slides and the answers come on other threads. */
	static void settle() throws InterruptedException {
		// Ten rounds of 50 ms looper time with 20 ms real sleeps, so other threads can post
		// results between rounds.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	@Test
	public void spokenSongIsSearchedOnThePickedPlatformAndPlayed() throws Exception {
		HimalayaWeb.start();
		player.findViewById(R.id.leftmenuimg).performClick();
		settle();
		// Chooses the platform in the side menu, found by its label.
		StartApp.tap(StartApp.find(player.findViewById(R.id.list_left_menu), "Himalaya"));
		player.findViewById(R.id.leftmenuimg).performClick(); // back from Himalaya, the menu closed
		settle();

		player.findViewById(R.id.speechinfo).performLongClick();
		AlertDialog speak = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) speak.findViewById(android.R.id.custom)).getChildAt(0)).setText("coffee");
		// The positive button submits the typed text in place of speech.
		speak.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView found = (ListView) player.findViewById(R.id.search_music_listview);
		// Up to 20 settle rounds, until results are listed and SearchMusicThread has stopped, so
		// every platform's results are in before the scan.
		for (int i = 0; i < 20 && (found.getCount() == 0 || SearchMusicThread.isRunning); i++) {
			settle();
		}
		assertEquals(View.VISIBLE, player.findViewById(R.id.search_layout).getVisibility());
		int row = 0;
		// With no match the scan stops on the last row, so the assertion below fails on a name
		// rather than an index.
		while (row < found.getCount() - 1 && !"Coffee Time".equals(((MusicInfo) found.getItemAtPosition(row)).musicName)) {
			row++; // the other platforms' finds come too
		}
		MusicInfo coffee = (MusicInfo) found.getItemAtPosition(row);
		assertEquals("Coffee Time", coffee.musicName);

		// Registers a duration for the source that HostSetting.url builds from the result's data.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HostSetting.url(coffee.data)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A null view is passed, since the click goes by position.
		found.performItemClick(null, row, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Coffee Time", MusicApp.mServiceManager.getCurMusic().musicName);
		// Beyond the service's current song, the VLC instance must be playing.
		assertTrue(VLCInstance.get().isPlaying());
	}

	@Test
	public void sharingThePlayingSongRecordsItsTitleAndTheAppLink() {
		// SHARES collects share requests; clearing it makes index 0 this test's share.
		ShareSDK.SHARES.clear();
		player.findViewById(R.id.musicinfoshare).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.shareimg2).performClick();
		// Choosing a platform also closes the share dialog.
		assertFalse(share.isShowing());
		Platform.ShareParams shared = ShareSDK.SHARES.get(0);
		assertEquals("SinaWeibo", shared.getPlatform());
		assertEquals("One", shared.getTitle());
		assertEquals("http://203.0.113.10:7001/ihavemgr/assets/app.html", shared.getTitleUrl());
		// The text is a fixed phrase followed by the same title URL.
		assertEquals("Listening with iHave Speaker: " + shared.getTitleUrl(), shared.getText());
	}
}
