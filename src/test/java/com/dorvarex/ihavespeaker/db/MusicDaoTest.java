/*
 * Tests the DAOs for favourites, play history, music folders and their songs, and alarms against
 * the app's shared database. @Before waits for the app's start-up loading and then empties the
 * song tables and the static favourites map, so each test starts empty. Several DAOs mirror their
 * rows in memory, in the favourites map or in the list a getter returns. The tests therefore check
 * the table, the mirror and a read through a fresh DAO, which stands for a restart.
 */
package com.dorvarex.ihavespeaker.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.model.AlarmInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The songs' own lists: favourites, play history and music folders; and the alarms kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class MusicDaoTest {

	private Context context;
	/**
	 * This is the same static map as MusicUtils.mFavoriteHashmap. It is keyed by file path, with
	 * the song name as the value.
	 */
	private Map<String, String> favourites = MusicUtils.mFavoriteHashmap;

	@Before
	public void emptyTables() throws InterruptedException {
		context = RuntimeEnvironment.getApplication();
		// the app's own loading at start is done before the tables are emptied
		for (int i = 0; i < 500 && !MusicApp.getLoadMusicRadioHistory(); i++) {
			Thread.sleep(10);
		}
		SQLiteDatabase db = DatabaseHelper.getInstance(context);
		for (String table : new String[] { "favorite_info", "playlist_info", "mymusicfolder_info", "mymusicfolderitem_info" }) {
			db.delete(table, null, null);
		}
		// The map is cleared so that it matches the emptied favourites table.
		favourites.clear();
	}

	private static MusicInfo song(int id, String data) {
		MusicInfo music = new MusicInfo();
		music._id = id;
		music.musicName = "song" + id;
		music.data = data;
		return music;
	}

	private static List<String> data(List<MusicInfo> list) {
		List<String> result = new ArrayList<String>();
		for (MusicInfo music : list) {
			result.add(music.data);
		}
		return result;
	}

	@Test
	public void favouritesKeepOneRowPerSongAndMirrorTheMap() {
		FavoriteDao dao = new FavoriteDao(context);
		dao.saveMusicInfo(song(1, "/music/a.mp3"));
		// The same _id with a new path replaces the row and drops the old path from the map, so
		// there are two rows rather than three.
		dao.saveMusicInfo(song(1, "/music/a2.mp3"));
		dao.saveMusicInfo(song(2, "/music/b.mp3"));
		assertEquals(2, dao.getDataCount());
		assertEquals(Arrays.asList("/music/a2.mp3", "/music/b.mp3"), data(dao.getMusicInfo()));
		assertFalse(favourites.containsKey("/music/a.mp3"));

		dao.deleteByData("/music/b.mp3");
		assertFalse(favourites.containsKey("/music/b.mp3"));

		// after a restart the rows are read back and fill the map again
		favourites.clear();
		FavoriteDao restarted = new FavoriteDao(context);
		assertEquals(Arrays.asList("/music/a2.mp3"), data(restarted.getMusicInfo()));
		// The map is filled again by reading the rows, with song1 under its path.
		assertEquals("song1", favourites.get("/music/a2.mp3"));
		restarted.deleteById(1);
		assertEquals(0, restarted.getDataCount());
		assertTrue(favourites.isEmpty());
	}

	@Test
	public void historyIsNewestFirstWithOneEntryPerSong() throws InterruptedException {
		PlayListDao dao = new PlayListDao(context);
		dao.saveMusicInfo(song(1, "/a"));
		// The sleeps separate the saves in time, so newest-first order is well defined.
		Thread.sleep(5);
		dao.saveMusicInfo(song(2, "/b"));
		Thread.sleep(5);
		dao.saveMusicInfo(song(1, "/a"));
		Thread.sleep(5);
		// Playing /b again moves it before /a, even though /a was saved last. Song 1, saved twice,
		// still has one entry.
		dao.setPlayInfo("/b");
		assertEquals(Arrays.asList("/b", "/a"), data(dao.getMusicInfo()));
		assertEquals(Arrays.asList("/b", "/a"), data(new PlayListDao(context).getMusicInfo()));

		// Here the argument is a list position: 0 removes /b, the first entry.
		dao.deleteByData(0);
		assertEquals(Arrays.asList("/a"), data(new PlayListDao(context).getMusicInfo()));
		assertTrue(dao.clearData());
		assertEquals(0, dao.getDataCount());
		assertTrue(dao.getMusicInfo().isEmpty());
	}

	@Test
	public void foldersKeepTheirSongsInOrderAndTakeThemAlongWhenDeleted() {
		MusicFolderInfoDao folders = new MusicFolderInfoDao(context);
		// The list is read before any save, as a screen does before adding folders.
		folders.getMyMusicFolderInfo();
		MyMusicFolderInfo second = new MyMusicFolderInfo();
		second.setMusicFolderName("Second");
		second.setSortIndex(2);
		folders.saveMusicFolderInfo(second);
		MyMusicFolderInfo first = new MyMusicFolderInfo();
		first.setMusicFolderName("First");
		first.setSortIndex(1);
		folders.saveMusicFolderInfo(first);
		// Saving writes the new id back into the passed object, so each folder gets its own id.
		assertNotEquals(first.getMusicFolderId(), second.getMusicFolderId());
		// First is on top because it was saved last, not because of its sortIndex.
		assertEquals(first, folders.getMyMusicFolderInfo().get(0));

		MusicFolderItemInfoDao items = MusicUtils.mMusicFolderItemInfoDao;
		items.saveMusicInfo(song(5, "/y"), second.getMusicFolderId());
		items.saveMusicInfo(song(6, "/x"), second.getMusicFolderId());
		// The same song in another folder is a separate row.
		items.saveMusicInfo(song(5, "/y"), first.getMusicFolderId());
		assertEquals(Arrays.asList("/y", "/x"), data(items.getMusicInfoByFolderId(second.getMusicFolderId())));
		assertEquals(1, items.getMusicInfoByFolderIdData(first.getMusicFolderId(), "/y").size());
		assertTrue(items.getMusicInfoByFolderIdData(first.getMusicFolderId(), "/x").isEmpty());

		// Read back from the table, the folders are ordered by sortIndex: First has 1 and Second
		// has 2.
		List<MyMusicFolderInfo> loaded = new MusicFolderInfoDao(context).getMyMusicFolderInfo();
		assertEquals("First", loaded.get(0).getMusicFolderName());
		assertEquals("Second", loaded.get(1).getMusicFolderName());

		// Deleting the folder also removes its songs, while First keeps its one song.
		folders.deleteById(second.getMusicFolderId());
		assertEquals(1, folders.getDataCount());
		assertTrue(items.getMusicInfoByFolderId(second.getMusicFolderId()).isEmpty());
		assertEquals(1, items.getMusicInfoByFolderId(first.getMusicFolderId()).size());
	}

	private static MyMusicFolderInfo folder(MusicFolderInfoDao folders, String name, int sortIndex) {
		MyMusicFolderInfo folder = new MyMusicFolderInfo();
		folder.setMusicFolderName(name);
		folder.setSortIndex(sortIndex);
		folders.saveMusicFolderInfo(folder);
		return folder;
	}

	private static List<String> names(List<MyMusicFolderInfo> list) {
		List<String> result = new ArrayList<String>();
		for (MyMusicFolderInfo folder : list) {
			result.add(folder.getMusicFolderName());
		}
		return result;
	}

	@Test
	public void aNewFolderShowsFirstAndAfterARestartFoldersKeepTheirPlaceWhenWrittenAgain() {
		MusicFolderInfoDao folders = new MusicFolderInfoDao(context);
		folders.getMyMusicFolderInfo();
		folder(folders, "A", 2);
		folder(folders, "B", 0);
		folder(folders, "C", 1);
		// In memory each new folder goes on top, so saving A, B and C gives C, B, A.
		assertEquals(Arrays.asList("C", "B", "A"), names(folders.getMyMusicFolderInfo()));

		// as the edit screen saves: each folder read back is written again
		MusicFolderInfoDao restarted = new MusicFolderInfoDao(context);
		List<MyMusicFolderInfo> list = restarted.getMyMusicFolderInfo();
		// From the table the order follows sortIndex: B is 0, C is 1 and A is 2.
		assertEquals(Arrays.asList("B", "C", "A"), names(list));
		list.get(2).setMusicFolderName("A2");
		for (MyMusicFolderInfo folder : list) {
			// Writing each folder back, one of them renamed, keeps every sortIndex, so the order
			// stays B, C, A2.
			restarted.update(folder);
		}
		assertEquals(Arrays.asList("B", "C", "A2"), names(new MusicFolderInfoDao(context).getMyMusicFolderInfo()));
	}

	@Test
	public void aDeletedFolderLeavesTheListTheScreensShowAndAnUnknownOneDeletesNothing() {
		MusicFolderInfoDao folders = new MusicFolderInfoDao(context);
		List<MyMusicFolderInfo> shown = folders.getMyMusicFolderInfo();
		MyMusicFolderInfo a = folder(folders, "A", 0);
		MyMusicFolderInfo b = folder(folders, "B", 1);
		MusicFolderItemInfoDao items = MusicUtils.mMusicFolderItemInfoDao;
		items.saveMusicInfo(song(1, "/a"), a.getMusicFolderId());

		// An id one past the last folder made matches nothing, so nothing is removed.
		folders.deleteById(b.getMusicFolderId() + 1);
		// shown is the list the DAO returned earlier, and deletes update that same list.
		assertEquals(Arrays.asList("B", "A"), names(shown));
		assertEquals(2, folders.getDataCount());
		folders.deleteById(b.getMusicFolderId());
		// Deleting the same id twice leaves things as they were after the first delete.
		folders.deleteById(b.getMusicFolderId());
		assertEquals(Arrays.asList("A"), names(shown));
		assertEquals(Arrays.asList("A"), names(new MusicFolderInfoDao(context).getMyMusicFolderInfo()));
		// A's song is untouched by deleting B.
		assertEquals(1, items.getMusicInfoByFolderId(a.getMusicFolderId()).size());
	}

	// the delete took the alarm's id for a list index and left the table as it was
	@Test
	public void anAlarmDeletedByItsIdLeavesTheTableAndTheList() {
		SQLiteDatabase db = DatabaseHelper.getInstance(context);
		// The alarm table is not emptied in @Before, so it is emptied here.
		db.delete("alarmlist_info", null, null);
		AlarmInfoDao alarms = new AlarmInfoDao(context);
		for (int time : new int[] { 450, 1260 }) {
			AlarmInfo alarm = new AlarmInfo();
			alarm.setAlarmTime(time);
			alarm.setAlarmCycleTime(new boolean[7]);
			alarms.saveAlarmInfo(alarm);
		}
		List<AlarmInfo> listed = alarms.getAlarmInfo();
		// listed is the DAO's own list, so the delete must shrink it as well as the table.
		alarms.deleteAralm(listed.get(0).getId());
		assertEquals(1, alarms.getDataCount());
		assertEquals(1, listed.size());
		assertEquals(1260, listed.get(0).getAlarmTime());
		assertEquals(1260, new AlarmInfoDao(context).getAlarmInfo().get(0).getAlarmTime());
	}
}
