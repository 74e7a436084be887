package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** A headset's media keys (MusicControlReceiver) and phone calls (PhoneStateReceiver) on the player. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {
	private MusicPlay player;

	/** The phone plays "One" of two songs; then the stop key, so that other tests' presses don't count. */
	@Before
	public void playerPlays() throws Exception {
		player = MusicPlayTest.startOnThePhone();
		key(KeyEvent.KEYCODE_MEDIA_STOP);
	}

	@After
	public void stopThePhonesPlayer() {
		MusicApp.mServiceManager.stop();
	}

	/** The system hands a press of a media key to the receivers of MEDIA_BUTTON. */
	private void key(int code) {
		player.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void phone(String state) {
		player.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String playing() {
		return MusicApp.mServiceManager.getPlayState() + " " + MusicApp.mServiceManager.getCurMusic().musicName;
	}

	@Test
	public void mediaKeysPausePlayAndSkip() {
		key(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertEquals("3 One", playing());
		key(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertEquals("2 One", playing());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("2 Two", playing());
	}

	/** A press that many milliseconds after the last, straight to the receiver (the player's animations move the clock). */
	private void press(int code, long after) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(after));
		new MusicControlReceiver().onReceive(player, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
	}

	@Test
	public void aKeyOfTheSameKindWithinASecondOfTheLastPressIsIgnored() {
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 0);
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 500);
		assertEquals("2 Two", playing());
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 500); // another kind counts at once
		assertEquals("2 One", playing());
		press(KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
		assertEquals("3 One", playing());
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 0);
		assertEquals("2 Two", playing());
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 900);
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 900); // 1.8 s after the last skip, but 0.9 s after the last press
		assertEquals("2 Two", playing());
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1000);
		assertEquals("2 One", playing());
	}

	@Test
	public void aCallPausesTheMusicAndHangingUpResumesIt() {
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals("3 One", playing());
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals("2 One", playing());
	}

	@Test
	public void aCallResumesOnlyMusicThatItPaused() {
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		key(KeyEvent.KEYCODE_MEDIA_PAUSE);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK); // a call made while the music is paused
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals("3 One", playing());
	}
}
