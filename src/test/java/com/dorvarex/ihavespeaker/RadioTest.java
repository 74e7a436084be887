/*
 * Drives the radio screens as a user would, building each screen from the intent that the previous
 * one started, since no activity manager runs here. One test loads the stations at the app's
 * start, plays a city station on the phone's player, then, with a speaker found, plays stations on
 * the speaker and adds a station of one's own. The other records a played station, favours it from
 * the history and drops it from the favourites. Helpers read list rows through the adapters and
 * poll with short sleeps until playback or the speaker reaches the state that is asserted.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.db.DatabaseHelper;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.HostSetting;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.videolan.vlc.util.VLCInstance;

import standin.Speaker;

/** The radio screens, from the list that the player's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	@Test
	public void aCitysStationPlaysOnThePhoneAndTheSpeakerAndAnOwnStationIsAdded() throws Exception {
		// a phone with a storage card, on Wi-Fi with the speaker; the app's start puts radios.db there
		// and reads it
		Speaker speaker = Speaker.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Cleared so that the wait below sees this start's load, not a map left by an earlier
		// test.
		MusicApp.mRadioMap = null;
		RuntimeEnvironment.getApplication().onCreate();
		// Polls at most 100 times 50 ms, about five seconds; the map is filled after onCreate
		// returns.
		for (int i = 0; i < 100 && MusicApp.mRadioMap == null; i++) {
			Thread.sleep(50);
		}
		DianTaiListActivity radio = Robolectric.buildActivity(DianTaiListActivity.class).setup().get();
		ListView menu = (ListView) radio.findViewById(R.id.list_diantai);

		// Position 0 is the national stations, 1 the cities and 2 the own stations, as the screens
		// opened below show.
		menu.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("中国之声", "经济之声", "音乐之声"), names(list(next(radio), R.id.diantai_list_country)));

		menu.performItemClick(null, 1, 1);
		Activity cities = next(radio);
		ListView cityList = list(cities, R.id.diantai_list_city);
		assertEquals(new HashSet<String>(Arrays.asList("北京", "上海", "广东")), new HashSet<String>(names(cityList)));
		click(cityList, "北京");
		Activity beijing = next(cities);
		assertEquals("北京", ((TextView) beijing.findViewById(R.id.diantai_country_tv)).getText().toString());
		String url = "http://live.radio.cn/bj2.m3u8";
		// Gives the address that the player is handed a 60-second source that prepares at once, so
		// that it plays without the network.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HostSetting.url(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		idle();
		click(list(beijing, R.id.diantai_list_country), "北京音乐广播");
		// State 2 is the one that the media key tests read as playing, and 3 is paused.
		for (int i = 0; i < 100 && MusicApp.mServiceManager.getPlayState() != 2; i++) {
			idle();
		}
		// The current music keeps the station's plain address, not the form from HostSetting.url.
		assertEquals(url, MusicApp.mServiceManager.getCurMusic().data);
		assertEquals(MusicPlay.class.getName(), shadowOf(beijing).getNextStartedActivity().getComponent().getClassName());

		// With a Wi-Fi device set, a tapped station goes to the speaker instead of the phone's
		// player.
		MusicApp.wifiDeviceInfo = MusicAppWifiTest.findSpeaker();
		try {
			// The city list is still live, so tapping it again starts a new station screen, which
			// next then builds.
			click(cityList, "北京");
			assertEquals("http://live.radio.cn/bj1.m3u8", tap(speaker, list(next(cities), R.id.diantai_list_country), "北京新闻广播"));

			menu.performItemClick(null, 2, 2);
			Activity diy = next(radio);
			diy.findViewById(R.id.diantai_diy_imgadd).performClick();
			Dialog add = ShadowDialog.getLatestDialog();
			((EditText) add.findViewById(R.id.diantai_diy_edit_name)).setText("My FM");
			add.findViewById(R.id.diantai_diy_btn_ok).performClick();
			// A name without an address is refused with a toast, and the dialog stays open for the
			// address.
			assertEquals(diy.getString(R.string.diantai_diy_error2), ShadowToast.getTextOfLatestToast());
			assertTrue(add.isShowing());
			((EditText) add.findViewById(R.id.diantai_diy_edit_address)).setText("mms://live.radio.cn/myfm");
			add.findViewById(R.id.diantai_diy_btn_ok).performClick();
			assertEquals("My FM", MusicUtils.mDIYRadioInfoDao.getRadioInfoByType(2, -6).get(0).radioname);
			assertEquals("mms://live.radio.cn/myfm", tap(speaker, list(diy, R.id.diantai_list_diy), "My FM"));
		} finally {
			// the next run of the app: nothing playing
			MusicApp.wifiDeviceInfo = null;
			VLCInstance.get().stop();
		}
	}

	@Test
	public void aPlayedStationIsFavouredFromTheHistoryAndDroppedFromTheFavourites() throws Exception {
		MusicUtils.mPlayRadioInfoDao.getRadioInfo();
		MusicUtils.mPlayRadioInfoDao.clearData();
		// Removes favourites left by earlier runs, so that favourites.get(0) below is this
		// station.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).delete("favorite_radio_info", null, null);
		MusicUtils.mFavoriteRadioInfoDao.getRadioInfo();
		// as the player records a station once it plays
		MusicInfo played = new MusicInfo();
		played.type = 2;
		played.musicName = "北京音乐广播";
		played.data = "http://live.radio.cn/bj2.m3u8";
		MusicUtils.mPlayRadioInfoDao.saveMusicInfo(played);

		MyMusicActivity mine = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
		mine.findViewById(R.id.mymusic_radiohistory).performClick();
		ListView history = list(next(mine), R.id.diantai_history_list);
		assertEquals(Arrays.asList("1.北京音乐广播"), names(history));
		// Position 1 is the first station, as names skips one header row.
		row(history, 1).findViewById(R.id.add_favorite_op).performClick();
		List<RadioInfo> favourites = MusicUtils.mFavoriteRadioInfoDao.getRadioInfoByType(2);
		assertEquals(played.data, favourites.get(0).radiourl);

		mine.findViewById(R.id.mymusic_radiofavorite).performClick();
		Activity favourite = next(mine);
		ListView list = list(favourite, R.id.diantai_favorite_list);
		assertEquals(Arrays.asList("1.北京音乐广播"), names(list));
		row(list, 1).findViewById(R.id.add_favorite_op).performClick();
		// Only the header is left in the adapter, so no station row remains.
		assertEquals(0, list.getAdapter().getCount() - 1);
		assertTrue(MusicUtils.mFavoriteRadioInfoDao.getRadioInfoByType(2).isEmpty());

		// the history cleared from the settings leaves the screen's placeholder
		MusicUtils.mPlayRadioInfoDao.clearData();
		mine.findViewById(R.id.mymusic_radiohistory).performClick();
		assertEquals(View.VISIBLE, next(mine).findViewById(R.id.diantai_history_middle).getVisibility());
	}

	/**
	 * Runs the main looper, then sleeps so that work off the main thread can post its next step.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	/** The screen that the given one started last, created. */
	private static Activity next(Activity from) throws Exception {
		// Null when the screen started nothing, which then fails on the next line.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup creates, starts and resumes the screen, as the phone would show it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The texts of a list's rows (after its header, if any). */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Header and footer rows are skipped, so index 0 of the result is the first station.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(textId(list))).getText().toString());
		}
		return names;
	}

	private static int textId(ListView list) {
		// The history and favourites rows show the name in another view than the station lists.
		return list.getId() == R.id.diantai_history_list || list.getId() == R.id.diantai_favorite_list ? R.id.music_name
				: R.id.diantai_list_item_tv;
	}

	private static View row(ListView list, int position) {
		// Builds a new row from the adapter rather than reading a view on screen; the position
		// counts header rows.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, String name) {
		// Adds the header count back, as names indexes the stations only.
		int position = names(list).indexOf(name) + list.getHeaderViewsCount();
		list.performItemClick(row(list, position), position, position);
	}

	/** Taps a station; the address of the track that the speaker then plays. */
	private static String tap(Speaker speaker, ListView list, String name) throws InterruptedException {
		// Reset first, so that the wait sees the play caused by this tap, not an earlier one.
		speaker.transportState = "STOPPED";
		click(list, name);
		for (int i = 0; i < 100 && !speaker.transportState.equals("PLAYING"); i++) {
			idle();
		}
		assertEquals("PLAYING", speaker.transportState);
		// The speaker's index counts from one, so the track played is the entry before it.
		return speaker.current.urls.get(speaker.current.index - 1);
	}
}
