/*
 * Checks that a channel task of type 4 whose songs are already stored fills the app-wide alarm
 * with them and names the bell after the channel. The song is saved first under the channel's id.
 * A handler on the main looper collects each message's msgType, and the looper is drained after
 * the task returns so those messages arrive before the asserts.
 */
package com.dorvarex.ihavespeaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.adapter.DoubanChannelAdapter;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Douban channel's songs taken for an alarm's music. */
@RunWith(RobolectricTestRunner.class)
public class DoubanFMThreadTest {

	// a channel whose songs were cached gave the alarm no music
	@Test
	public void aChannelsCachedSongsBecomeTheAlarmsMusic() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		RadioInfo song = new RadioInfo();
		song.sourcetype = 3;
		song.parentid = 61;
		song.radiochannelid = "s61";
		song.radioname = "Cached";
		song.radiourl = "http://douban.fm/audio/c61.wav";
		// The stored song's parentid 61 matches the id "61" of the channel set below, which ties
		// the two together.
		MusicUtils.mRadioInfoDao.saveRadioInfo(Arrays.asList(song));
		RadioInfo channel = new RadioInfo();
		channel.radiochannelid = "61";
		channel.radioname = "Folk";

		final List<Integer> told = new ArrayList<Integer>();
		// No adapter is given, so the result is read from MusicApp.mAlarmBellInfo instead.
		DoubanFMThread task = new DoubanFMThread(screen, 4, (DoubanChannelAdapter) null);
		task.setChannel(channel);
		task.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.getData().getInt("msgType"));
			}
		});
		assertTrue(task.execute().get(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one message reaches the handler, with msgType 99.
		assertEquals(Arrays.asList(99), told);
		assertEquals("Cached", MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.get(0).musicName);
		assertTrue(MusicApp.mAlarmBellInfo.bellName, MusicApp.mAlarmBellInfo.bellName.startsWith("豆瓣-Folk-"));
	}
}
