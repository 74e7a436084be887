/*
 * Checks that opening the Test activity gives a media player a playlist address and starts it. A
 * media-info provider fetches each source over HTTP and reports a 60-second media only when the
 * body begins as an M3U playlist. A create listener keeps the shadow of the player the activity
 * makes, so the assertions can read its source and state once the main looper has been idled.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.dorvarex.ihavespeaker.util.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.WebServer;

/** The Test screen plays its live stream through LibVLC, from the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {
	/**
	 * Set by the create listener. It stays null if the activity makes no MediaPlayer, and the
	 * assertions then fail with a NullPointerException.
	 */
	private ShadowMediaPlayer player;

	@After
	public void stopTheStream() {
		org.videolan.vlc.util.VLCInstance.get().stop();
	}

	@Test
	public void theScreenStartsItsStream() throws Exception {
		// Started before the activity so that the provider's HTTP fetch reaches a server.
		WebServer.start();
		// the player plays what the address serves
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// The shadow's DataSource keeps the address in a private field named dataSource,
				// which is read here by reflection.
				String body = Tools.HttpGet((String) ReflectionHelpers.getField(source, "dataSource"));
				return body != null && body.startsWith("#EXTM3U") ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null;
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player = shadow;
			}
		});
		Robolectric.buildActivity(com.dorvarex.ihavespeaker.Test.class).setup();
		// Idling runs the posted work that sets the source and starts playback before the state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource("http://127.0.0.1:18080/203.0.113.30/live/zgzs/playlist.m3u8"),
				player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}
}
