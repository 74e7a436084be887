/*
 * Tests the radio DAOs on the shared database: station lists keyed by parent and channel, station
 * favourites through the shared DAO in MusicUtils, play history, and Himalaya tracks and page
 * totals. @Before waits for the app's start-up loading, then empties those tables so each test
 * starts with none of their rows. station and played build the inputs, and played uses the fields
 * a playing station carries as a MusicInfo.
 */
package com.dorvarex.ihavespeaker.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.model.Himalaya_Album_Total_Info;
import com.dorvarex.ihavespeaker.model.Himalaya_Music_Info;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Radio stations, their favourites and history, and the Himalaya pages. */
@RunWith(RobolectricTestRunner.class)
public class RadioDaoTest {

	private Context context;

	@Before
	public void emptyTables() throws InterruptedException {
		context = RuntimeEnvironment.getApplication();
		// the app's own loading at start is done before the tables are emptied
		for (int i = 0; i < 500 && !MusicApp.getLoadMusicRadioHistory(); i++) {
			Thread.sleep(10);
		}
		SQLiteDatabase db = DatabaseHelper.getInstance(context);
		for (String table : new String[] { "radio_info", "favorite_radio_info", "play_radio_info",
				"himalaya_music_info", "himalaya_album_total_info" }) {
			db.delete(table, null, null);
		}
	}

	private static RadioInfo station(int parent, String channel, String name) {
		RadioInfo radio = new RadioInfo();
		// Every station gets sourcetype 3, which is the type the queries below filter on.
		radio.sourcetype = 3;
		radio.parentid = parent;
		radio.radiochannelid = channel;
		radio.radioname = name;
		return radio;
	}

	private static MusicInfo played(String url) {
		MusicInfo music = new MusicInfo();
		music.type = 2;
		music.data = url;
		music.musicName = "Station";
		music.musicNameKey = "ch9";
		music.albumId = 9;
		return music;
	}

	@Test
	public void savingAStationListAgainUpdatesInsteadOfDuplicating() {
		RadioInfoDao dao = new RadioInfoDao(context);
		dao.saveRadioInfo(Arrays.asList(station(12, "ch1", "One"), station(12, "ch2", "Two"), station(13, "ch1", "Other")));
		// Stations match on parent and channel. The pair (12, ch1) is updated in place, so the
		// count stays 3, while ch1 under parent 13 is a separate station.
		dao.saveRadioInfo(Arrays.asList(station(12, "ch1", "One renamed")));
		assertEquals(3, dao.getDataCount(3));
		List<RadioInfo> parent12 = dao.getRadioInfoByType(3, 12);
		assertEquals(2, parent12.size());
		assertEquals("One renamed", parent12.get(0).radioname);
		// The parent can also be given as a String.
		assertEquals("Other", dao.getRadioInfoByType(3, "13").get(0).radioname);
		// No station has type 4, so hasData reports false for it.
		assertFalse(dao.hasData(4));
	}

	@Test
	public void stationFavouriteTogglesRightAfterStart() {
		// as the player's favourite button does for a station (type 2)
		String url = "http://127.0.0.1:18080/radio/9.m3u8";
		// The shared DAO's save puts the station in the same favourites map as songs, keyed by
		// address with the name as the value.
		assertTrue(MusicUtils.mFavoriteRadioInfoDao.saveMusicInfo(played(url)));
		assertEquals("Station", MusicUtils.mFavoriteHashmap.get(url));
		// A fresh DAO finds the row among type 2, with the address kept as radiourl.
		assertEquals(url, new FavoriteRadioInfoDao(context).getRadioInfoByType(2).get(0).radiourl);

		MusicUtils.mFavoriteRadioInfoDao.deleteByData(url);
		assertFalse(MusicUtils.mFavoriteHashmap.containsKey(url));
		assertFalse(new FavoriteRadioInfoDao(context).hasData(2));
	}

	@Test
	public void playedStationIsFoundAgainByItsAddress() {
		PlayRadioInfoDao dao = new PlayRadioInfoDao(context);
		dao.getRadioInfo();
		dao.saveMusicInfo(played("http://127.0.0.1:18080/radio/9.m3u8"));
		// The row takes musicNameKey as its channel id and albumId as its parent id, which gives
		// ch9 and 9.
		RadioInfo stored = new PlayRadioInfoDao(context).getRadioInfo().get(0);
		assertEquals("ch9", stored.radiochannelid);
		assertEquals(9, stored.parentid);

		dao.deleteByData("http://127.0.0.1:18080/radio/9.m3u8");
		assertEquals(0, dao.getDataCount());
		assertTrue(dao.getRadioInfo().isEmpty());
	}

	@Test
	public void himalayaTracksAndTotalsAreKeptPerAlbumAndPage() {
		HimalayaMusicInfoDao tracks = new HimalayaMusicInfoDao(context);
		// Tracks are kept per album and page: album 100 has pages 1 and 2, and album 101 has page
		// 1.
		tracks.saveHimalayaMusicInfo(Arrays.asList(track(100, 1, "a"), track(100, 2, "b"), track(101, 1, "c")));
		List<Himalaya_Music_Info> page2 = tracks.getHimalayaMusicInfo(100, 2);
		assertEquals(1, page2.size());
		assertEquals("b", page2.get(0).getTrack_title());
		assertEquals(2, tracks.getHimalayaMusicInfo(100).size());
		// delete removes every page of album 100 and leaves album 101.
		assertTrue(tracks.delete(100));
		assertFalse(tracks.hasData(100));
		assertTrue(tracks.hasData(101));

		HimalayaAlbumTotalInfoDao totals = new HimalayaAlbumTotalInfoDao(context);
		Himalaya_Album_Total_Info info = new Himalaya_Album_Total_Info();
		info.setCategory_id(2);
		info.setTag_name("rock");
		info.setTotal_page(3);
		// An update finds no row yet and reports false, so a total has to be saved before it can
		// be updated.
		assertFalse(totals.updataHimalayaAlbumInfo(info));
		assertTrue(totals.saveHimalayaAlbumInfo(info));
		info.setTotal_page(5);
		assertTrue(totals.updataHimalayaAlbumInfo(info));
		assertEquals(5, totals.getHimalayaAlbumInfo(2, "rock").getTotal_page());
		// A total is looked up by category and tag, and an unknown tag gives null.
		assertNull(totals.getHimalayaAlbumInfo(2, "pop"));
	}

	private static Himalaya_Music_Info track(int album, int page, String title) {
		Himalaya_Music_Info music = new Himalaya_Music_Info();
		music.setAlbum_id(album);
		music.setCurrent_page(page);
		music.setTrack_title(title);
		return music;
	}
}
