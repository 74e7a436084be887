/*
 * Robolectric tests for the Douban FM channel screens: the category list, the "More" screen for a
 * category, a channel played on the phone or queued on the Wi-Fi speaker, and the play-list dialog
 * that reorders the speaker's queue and sets its loop mode. setUp starts DoubanWeb and a Speaker,
 * puts the phone on Wi-Fi, gives every media source one minute of audio and keeps the newest
 * shadow player. It then waits for MusicApp's radio history to load, empties radio_info and resets
 * MusicApp's static playback state. The tests wait with waitFor, which idles the main looper
 * between short sleeps, and check traffic by counting WebServer.requests.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.db.DatabaseHelper;
import com.dorvarex.ihavespeaker.model.DouBanChannel;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.DouBanPlayListDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.videolan.vlc.util.VLCInstance;

import standin.DoubanWeb;
import standin.Speaker;
import standin.WebServer;

/** Douban FM channels by category, a channel's playlist on the phone and on the Wi-Fi speaker. */
@RunWith(RobolectricTestRunner.class)
public class DouBanChannelActivityTest {

	/**
	 * The newest player the app created: the create listener overwrites it each time, so it always
	 * refers to the latest one.
	 */
	private ShadowMediaPlayer player;
	private Speaker speaker;

	@Before
	public void setUp() throws Exception {
		DoubanWeb.start();
		// the speaker answers the app's first search for speakers
		speaker = Speaker.start();
		// Cleared so checks on received see only what this test sends.
		speaker.received.clear();
		Context app = RuntimeEnvironment.getApplication();
		// the phone is on Wi-Fi (no notice about mobile data); the songs' audio is short
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// Every data source, whatever its URL, gets 60000 ms of audio and no preparation delay, so
		// any song can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(android.media.MediaPlayer mp, ShadowMediaPlayer shadow) {
				player = shadow;
			}
		});
		// Waits up to 500 × 10 ms, about 5 s, for the history load to report done, so the delete
		// below runs after it.
		for (int i = 0; i < 500 && !MusicApp.getLoadMusicRadioHistory(); i++) {
			Thread.sleep(10);
		}
		// A null where clause deletes every row of radio_info.
		DatabaseHelper.getInstance(app).delete("radio_info", null, null);
		// a new run of the app: nothing playing yet
		VLCInstance.get().stop();
		// MusicApp's static fields outlive a test in the same process, so the play list, the
		// chosen speaker and the speaker list are reset and Bluetooth is made the output again.
		MusicApp.curPlayListName = "";
		MusicApp.wifiDeviceInfo = null;
		MusicApp.wifiDeviceInfolist.clear();
		MusicApp.useBluetooth = true;
		// Request counts in each test start from zero.
		WebServer.requests.clear();
	}

	/** Idles the main looper (where Volley answers) until the condition holds. */
	private static void waitFor(Condition condition) throws Exception {
		// Up to 200 rounds of idle plus 25 ms, about 5 s; if the condition never holds, the
		// assertTrue after the loop fails.
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.holds());
	}

	/**
	 * holds() may throw, so a check can call code that declares checked exceptions.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Counts requests whose text contains part: requests("channel=1") counts every playlist
	 * request for channel 1.
	 */
	private static int requests(String part) {
		int n = 0;
		for (String request : new ArrayList<String>(WebServer.requests)) {
			if (request.contains(part)) {
				n++;
			}
		}
		return n;
	}

	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Rows 0 and 3 are category titles built from the item_1 layout, and the others are
		// channels from item_2: row 0 reads "Personal" and row 3 "Language and Era".
		TextView name = (TextView) row.findViewById(position == 0 || position == 3 ? R.id.douban_list_item_1_tv1 : R.id.douban_list_item_2_tv1);
		return name.getText().toString();
	}

	/** The screen opened from the player's menu, idled until it shows the channels from the stand-in. */
	private static ListView channelList() throws Exception {
		DouBanChannelActivity channels = Robolectric.buildActivity(DouBanChannelActivity.class).setup().get();
		final ListView list = (ListView) channels.findViewById(R.id.douban_channel_list);
		waitFor(new Condition() {
			public boolean holds() {
				// 23 rows in all, category titles and channels together, as DoubanWeb serves them.
				return list.getAdapter().getCount() == 23;
			}
		});
		return list;
	}

	@Test
	public void channelsByCategoryMoreAndAChannelPlaysOnPhoneAndSpeaker() throws Exception {
		ListView list = channelList();
		assertEquals("Personal", rowText(list, 0));
		assertEquals("Personal Radio", rowText(list, 1));
		assertEquals("Language and Era", rowText(list, 3));
		assertEquals("Korean", rowText(list, 8));
		assertEquals("Coffee", rowText(list, 16));
		assertEquals("Classical", rowText(list, 22));

		// "More" of language and era: all eight channels
		View title = list.getAdapter().getView(3, null, list);
		// tv2 on the row-3 title is the "More" link; it starts DouBanChannelMore for that
		// category.
		title.findViewById(R.id.douban_list_item_1_tv2).performClick();
		Intent more = shadowOf((DouBanChannelActivity) list.getContext()).getNextStartedActivity();
		DouBanChannelMore moreScreen = Robolectric.buildActivity(DouBanChannelMore.class, more).setup().get();
		final ListView moreList = (ListView) moreScreen.findViewById(R.id.douban_channel_list);
		assertEquals(8, moreList.getAdapter().getCount());
		assertEquals("Language and Era", ((TextView) moreScreen.findViewById(R.id.douban_channel_tv)).getText().toString());
		assertEquals("90s", ((DouBanChannel) moreList.getItemAtPosition(7)).getName());

		// the phone plays Chinese (four songs, asked for until more than ten are collected)
		moreList.performItemClick(null, 0, 0);
		waitFor(new Condition() {
			public boolean holds() {
				// Waits until the service manager reports play state 2.
				return MusicApp.mServiceManager.getPlayState() == 2;
			}
		});
		// Four requests for channel 1 filled the phone's list with 12 songs, but only 4 radio
		// entries of type 3 are stored under channel "1".
		assertEquals(4, requests("channel=1"));
		assertEquals(12, MusicApp.mServiceManager.getMusicList().size());
		assertEquals("Morning Light", MusicApp.mServiceManager.getCurMusic().musicName);
		assertEquals(4, MusicUtils.mRadioInfoDao.getRadioInfoByType(3, "1").size());
		assertEquals("http://127.0.0.1:18080/douban.fm/audio/a101.wav", ReflectionHelpers.getField(player.getDataSource(), "dataSource"));

		// with the Wi-Fi speaker in use, Western (three songs) is queued on it and plays there
		waitFor(new Condition() {
			public boolean holds() {
				return !MusicApp.wifiDeviceInfolist.isEmpty();
			}
		});
		// The first speaker found becomes the output, and with the Bluetooth flag off the next
		// channel goes to the speaker.
		MusicApp.wifiDeviceInfo = MusicApp.wifiDeviceInfolist.get(0);
		MusicApp.useBluetooth = false;
		moreList.performItemClick(null, 1, 0);
		waitFor(new Condition() {
			public boolean holds() {
				// The speaker's queue must be named MyMusicQueue and hold all 12 URLs.
				return speaker.current != null && speaker.current.name.equals("MyMusicQueue") && speaker.current.urls.size() == 12;
			}
		});
		assertEquals("PLAYING", speaker.transportState);
		assertEquals("http://douban.fm/audio/b201.wav", speaker.current.urls.get(0));

		// the play-list dialog shows the speaker's queue, reorders it and sets the speaker's loop mode
		final DouBanPlayListDialog dialog = new DouBanPlayListDialog(moreScreen, R.style.playListStyle);
		dialog.show();
		final ListView rows = (ListView) dialog.findViewById(R.id.playlistView);
		waitFor(new Condition() {
			public boolean holds() {
				// Besides the BrowseQueue request and 12 rows, more than two child views must be
				// laid out, because the drag uses children 0 and 2.
				return speaker.received.contains("upnp:BrowseQueue") && rows.getAdapter().getCount() == 12 && rows.getChildCount() > 2;
			}
		});
		assertEquals("1. Blue Evening", ((TextView) rows.getChildAt(0).findViewById(R.id.music_name)).getText().toString());
		// The first two URLs are captured before the drag so the new order can be checked.
		final String first = speaker.current.urls.get(0), second = speaker.current.urls.get(1);
		// Dragging row 0 onto row 2 moves the first song to the third place: a queue A, B, C
		// becomes B, C, A, so the old second song is now first.
		drag(rows, 0, 2);
		// the new order is the speaker's queue (the phone's list was reordered instead)
		waitFor(new Condition() {
			public boolean holds() {
				return speaker.current.urls.get(2).equals(first) && speaker.current.urls.get(0).equals(second);
			}
		});
		assertEquals("1. Highway Morning", ((TextView) rows.getChildAt(0).findViewById(R.id.music_name)).getText().toString());
		// The play-mode button makes the app send SetQueueLoopMode, and the speaker ends with loop
		// mode 1.
		dialog.findViewById(R.id.playlistplaymodel).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return speaker.received.contains("upnp:SetQueueLoopMode") && speaker.loopMode == 1;
			}
		});
		dialog.dismiss();
	}

	@Test
	public void aChannelThatAnswersNoSongsIsAskedMCountMaxTimesThenGivenUp() throws Exception {
		ListView list = channelList();
		// Position 1 is "Personal Radio", whose requests carry channel=0 and which answers with no
		// songs.
		list.performItemClick(null, 1, 0);
		waitFor(new Condition() {
			public boolean holds() {
				return "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Asked exactly five times before the failure toast, with nothing stored for the channel
		// and play state -1.
		assertEquals(5, requests("channel=0"));
		assertTrue(MusicUtils.mRadioInfoDao.getRadioInfoByType(3, "0").isEmpty());
		assertEquals(-1, MusicApp.mServiceManager.getPlayState());
	}

	@Test
	public void songsSavedForAChannelPlayWithoutAskingTheWeb() throws Exception {
		List<RadioInfo> saved = new ArrayList<RadioInfo>();
		for (String name : new String[] {"Saved Song", "Another Saved Song"}) {
			RadioInfo song = new RadioInfo();
			// Songs stored with sourcetype 3 and parentid 8, which the Folk channel at row 11
			// finds without any playlist request.
			song.sourcetype = 3;
			song.parentid = 8;
			song.radiochannelid = name;
			song.radioname = name;
			// URLs differ by name length: "Saved Song" gives 10.wav and "Another Saved Song" gives
			// 18.wav.
			song.radiourl = "http://douban.fm/audio/" + name.length() + ".wav";
			saved.add(song);
		}
		MusicUtils.mRadioInfoDao.saveRadioInfo(saved);
		ListView list = channelList();
		assertEquals("Folk", ((DouBanChannel) list.getItemAtPosition(11)).getName());
		list.performItemClick(null, 11, 0);
		waitFor(new Condition() {
			public boolean holds() {
				return MusicApp.mServiceManager.getPlayState() == 2;
			}
		});
		assertEquals(0, requests("playlist"));
		List<MusicInfo> playing = MusicApp.mServiceManager.getMusicList();
		assertEquals(2, playing.size());
		// The saved songs play in the order they were saved.
		assertEquals("Saved Song", playing.get(0).musicName);
	}

	/** A long press on one row and a drag to another, as a finger does. */
	private static void drag(ListView rows, int from, int to) {
		// getChildAt counts only the rows laid out on screen, so from and to must both be visible.
		View a = rows.getChildAt(from), b = rows.getChildAt(to);
		// Touches at the horizontal centre and the vertical middle of each row.
		float x = a.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, (a.getTop() + a.getBottom()) / 2f, 0));
		// Idles past the long-press timeout, with 100 ms to spare, so the press counts as long
		// before the finger moves.
		shadowOf(Looper.getMainLooper()).idleFor(android.view.ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		float y = (b.getTop() + b.getBottom()) / 2f;
		// The move and the release come 700 and 800 ms after the down, on row b's middle.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
	}
}
