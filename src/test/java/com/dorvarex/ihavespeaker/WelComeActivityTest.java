/*
 * Drives the app end to end: launch, splash, device search, picking the Wi-Fi speaker, then the
 * player, its volume key and songs sent from My music. A second test covers the first-start guide
 * and leaving the search screen. waitFor polls by running the app in short rounds and searching a
 * view tree for a text. The tests share static MusicApp fields, so the @After resets the picked
 * speaker and the Bluetooth flag to keep one test from leaking into the next.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.MusicLibrary;
import standin.Speaker;

/**
 * From the launcher: splash, device search, the Wi-Fi speaker picked, the player on it
 * showing the speaker's song.
 */
@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

	@After
	public void forgetTheSpeaker() {
		// These MusicApp fields are static and outlive a test within the process.
		MusicApp.wifiDeviceInfo = null;
		MusicApp.useBluetooth = true;
	}

	/** Runs the app until the view with this text shows on the screen (or on its dialog). */
	static View waitFor(View root, String text) throws Exception {
		View view = null;
		// It makes at most 100 rounds. Each round lets the app run through StartApp.run(100, null)
		// and then searches the tree again, stopping as soon as the text is found.
		for (int i = 0; i < 100 && view == null; i++) {
			StartApp.run(100, null);
			view = StartApp.find(root, text);
		}
		// The text is the failure message, so a failed wait names what never appeared.
		assertNotNull(text, view);
		return view;
	}

	@Test
	public void launcherListsTheSpeakersAndThePickedWifiSpeakerTakesThePlayersVolumeAndShowsItsSong() throws Exception {
		Speaker speaker = Speaker.start();
		MusicApp.bSearchDeviceExit = true; // as a search screen closed before in this process left it
		assertTrue(StartApp.launch() instanceof WelComeActivity);
		Activity search = StartApp.run(15000, DeviceSearchActivity.class);
		assertTrue(search instanceof DeviceSearchActivity);

		search.findViewById(R.id.opconnect).performClick();
		// The connect button opens a dialog that lists the Bluetooth speaker. The test waits for
		// it and dismisses it before the Wi-Fi speaker can be tapped on the search screen.
		waitFor(ShadowDialog.getLatestDialog().getWindow().getDecorView(), StartApp.BT_SPEAKER);
		ShadowDialog.getLatestDialog().dismiss();

		View wifiSpeaker = waitFor(search.getWindow().getDecorView(), speaker.name);
		// -1 marks the volume as not yet read, so the wait below cannot pass on a value left over
		// from earlier.
		MusicApp.deviceVolume = -1;
		wifiSpeaker.performClick();
		Activity player = StartApp.run(10000, MusicPlay.class);
		assertTrue(player instanceof MusicPlay);
		assertEquals(speaker.name, MusicApp.wifiDeviceInfo.devicename);

		// The player reads the speaker's volume; the volume key sets it one step up.
		int steps = ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int before = speaker.volume;
		for (int i = 0; i < 100 && MusicApp.deviceVolume != before * steps / 100; i++) {
			StartApp.run(100, null);
		}
		// Continuing the example, one step up makes 8, which goes back to the speaker as 8*100/15
		// = 53. The assertion below recomputes exactly this rounding.
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		for (int i = 0; i < 100 && speaker.volume == before; i++) {
			StartApp.run(100, null);
		}
		assertEquals((before * steps / 100 + 1) * 100 / steps, speaker.volume);

		// A phone song on the speaker from My music, then Back twice: the speaker's events bring it
		// to the player and to Play history.
		MusicLibrary.install(player.getApplication());
		StartApp.tap(waitFor(player.getWindow().getDecorView(), "Menu"));
		StartApp.tap(waitFor(player.getWindow().getDecorView(), "My music"));
		StartApp.tap(waitFor(StartApp.run(5000, MyMusicActivity.class).getWindow().getDecorView(), "Local music"));
		StartApp.tap(waitFor(StartApp.run(5000, LocalMusicActivity.class).getWindow().getDecorView(), "2.Calm Sea"));
		// Waits until the speaker's received log holds a play-queue request, which shows the
		// tapped song was sent to it.
		for (int i = 0; i < 100 && speaker.received.lastIndexOf("upnp:PlayQueueWithIndex") < 0; i++) {
			StartApp.run(100, null);
		}
		// The run between the two Back presses lets the first screen finish before the second
		// press.
		StartApp.back();
		StartApp.run(500, null);
		StartApp.back();
		assertTrue(StartApp.run(2000, null) instanceof MusicPlay);
		waitFor(player.getWindow().getDecorView(), "Calm Sea");
		waitFor(player.getWindow().getDecorView(), "Anna Rise");
		StartApp.tap(waitFor(player.getWindow().getDecorView(), "Menu"));
		StartApp.tap(waitFor(player.getWindow().getDecorView(), "My music"));
		StartApp.tap(waitFor(StartApp.run(5000, MyMusicActivity.class).getWindow().getDecorView(), "Play history"));
		waitFor(StartApp.run(5000, PlayHistoryActivity.class).getWindow().getDecorView(), "1.Calm Sea");
	}

	@Test
	public void firstStartShowsTheGuideOnceAndBackOnTheSearchExits() {
		DeviceSearchActivity first = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
		// On the first start the search screen finishes at once and starts the guide instead.
		assertTrue(first.isFinishing());
		Intent guide = shadowOf(first).getNextStartedActivity();
		assertEquals(Description.class.getName(), guide.getComponent().getClassName());
		Description description = Robolectric.buildActivity(Description.class, guide).setup().get();
		description.findViewById(R.id.ihavebegin).performClick();
		assertEquals(DeviceConnectActivity.class.getName(), shadowOf(description).getNextStartedActivity().getComponent().getClassName());

		// A second build no longer finishes, so the first start left a record that the guide was
		// shown.
		ActivityController<DeviceSearchActivity> search = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
		assertFalse(search.get().isFinishing());
		search.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(search.get().isFinishing());
		search.pause().stop().destroy();
		// After Back and destroy the static exit flag is set, which is the state the first test
		// sets by hand.
		assertTrue(MusicApp.bSearchDeviceExit);
	}
}
