/*
 * Robolectric tests of the app's TTPOD screens: charts, song lists, singers, playback on the Wi-Fi
 * speaker or on the phone, adding a song to a folder, and song search. The @Before method starts
 * TtpodWeb and the Speaker, reports a connected Wi-Fi network and sets MusicApp's static fields;
 * those statics carry over between tests, so each test resets them. Tests move from screen to
 * screen with open and next, which build whichever activity the last tap started. Data arrives on
 * background threads, so the waiting helpers pair real sleeps with runs of the main looper. The
 * @After method stops the phone's player and deletes this test's folder.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.SearchMusicThread;
import com.dorvarex.ihavespeaker.util.AdvancedAutoCompleteTextView;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.TTPODNoticeDialog;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Speaker;
import standin.TtpodWeb;
import standin.WebServer;

/** TTPOD's charts, song lists and singers from the player, played on the Wi-Fi speaker and the phone; the song search. */
@RunWith(RobolectricTestRunner.class)
public class TTPODTest {
	/**
	 * Prefix of the song file URLs; assertions append a file name to it and compare with the URL
	 * the app used.
	 */
	private static final String SONGS = "http://api.dongting.com/file/song/";
	private static final String FOLDER = "Evening";
	/**
	 * Tests poll its current field to see what the app told the speaker to play.
	 */
	private Speaker speaker;

	/** The phone on Wi-Fi, in Wi-Fi mode with the stand-in speaker found and chosen, no search made yet. */
	@Before
	public void wifiSpeaker() throws Exception {
		TtpodWeb.start();
		speaker = Speaker.start();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network, so the app takes its network paths rather than offline ones.
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MusicApp.useBluetooth = false;
		// The search result list is static and outlives a test; the search steps below assert it
		// is empty after a search that finds nothing.
		MusicApp.getListView().clear();
		MusicApp.wifiDeviceInfo = MusicAppWifiTest.findSpeaker();
	}

	/** Nothing playing on the phone and no folder of this test left (the database outlives a test). */
	@After
	public void stopThePhonesPlayer() {
		// The browse test starts playback on the phone once it clears wifiDeviceInfo; stopping
		// here keeps that playback out of later tests.
		MusicApp.mServiceManager.stop();
		// Only the first folder with this name is deleted; a test saves at most one.
		for (MyMusicFolderInfo folder : MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo()) {
			if (folder.getMusicFolderName().equals(FOLDER)) {
				MusicUtils.mMusicFolderInfoDao.deleteById(folder.getMusicFolderId());
				break;
			}
		}
	}

	@Test
	public void browseChartsListsAndSingersPlayPageAndKeepASong() throws Exception {
		// setup() runs create, start and resume, so the views exist and are attached.
		MusicPlay player = Robolectric.buildActivity(MusicPlay.class).setup().get();
		// the left menu's fifth entry: TTPOD
		Activity index = open(player, R.id.list_left_menu, 4);
		// open(Activity, int) clicks the "more" view, then builds the activity the click started.
		ListView charts = (ListView) open(index, R.id.ttpod_top_more).findViewById(R.id.ttpodtoplistView);
		waitForRows(charts, 4);
		assertEquals("1.晴天的风", text(charts, 0, R.id.ttpod_top_song1));

		ListView chart = (ListView) open(charts, 0).findViewById(R.id.ttpodTopDetaillistview);
		waitForRows(chart, 5);
		// Raw position 2; the loop below waits up to 100 rounds of at least 100 ms for the speaker
		// to report that index.
		shadowOf(chart).performItemClick(2);
		for (int i = 0; i < 100 && (speaker.current == null || speaker.current.index != 2); i++) {
			idle(100);
		}
		// Index 1 is the item's second URL.
		assertEquals(SONGS + "105-2.wav", speaker.current.urls.get(1));

		// with the speaker gone, the phone plays the song
		DeviceInfo wifi = MusicApp.wifiDeviceInfo;
		// With no Wi-Fi device set, the tap plays on the phone; the value is put back afterwards
		// so later steps use the speaker again.
		MusicApp.wifiDeviceInfo = null;
		shadowOf(chart).performItemClick(1);
		idle(200);
		assertEquals("晴天的风", MusicApp.mServiceManager.getCurMusic().musicName);
		assertEquals(2, MusicApp.mServiceManager.getPlayState());
		MusicApp.wifiDeviceInfo = wifi;

		Activity featured = open(index, R.id.ttpod_ts);
		ListView songList = (ListView) open(featured, R.id.ttpod_class_gridview, 0).findViewById(R.id.ttpodClassDetaillistview);
		// First page: 19 rows; after one "load more" tap, 22.
		waitForRows(songList, 19);
		loadMore(songList);
		waitForRows(songList, 22);

		Activity kinds = open(index, R.id.ttpod_singer_more);
		ListView singers = (ListView) open(kinds, R.id.ttpod_singer_gridview, 1).findViewById(R.id.ttpodsingerdetaillistView);
		waitForRows(singers, 2);
		ListView songs = (ListView) open(singers, 0).findViewById(R.id.ttpodSingerSonglistview);
		waitForRows(songs, 3);
		MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo();
		MyMusicFolderInfo folder = new MyMusicFolderInfo();
		folder.setMusicFolderName(FOLDER);
		MusicUtils.mMusicFolderInfoDao.saveMusicFolderInfo(folder);
		// row() lays the list out first; without that the child view would not exist. The tap
		// opens the folder picker dialog.
		row(songs, 1).findViewById(R.id.add_music_folder_op).performClick();
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.musicfolderselect_list);
		for (int i = 0; i < folders.getCount(); i++) {
			// Compared by identity, so this matches only if the dialog's list holds the same
			// object saved above.
			if (folders.getItemAtPosition(i) == folder) {
				shadowOf(folders).performItemClick(i);
			}
		}
		MusicInfo kept = MusicUtils.mMusicFolderItemInfoDao.getMusicInfoByFolderId(folder.getMusicFolderId()).get(0);
		assertEquals("小雨", kept.musicName);
		assertEquals(SONGS + "110-2.wav", kept.data);

		// the player's search box: no song holds all the words, then one does and plays
		player.findViewById(R.id.search_top).performClick();
		// Words are separated by spaces; a song must hold every word to be found.
		search(player, "晴天 无此歌");
		// Polls until the search thread reports it has finished.
		for (int i = 0; i < 100 && SearchMusicThread.isRunning; i++) {
			idle(100);
		}
		assertTrue(MusicApp.getListView().isEmpty());
		assertEquals(View.VISIBLE, player.findViewById(R.id.searchnodatamsg).getVisibility());
		search(player, "晴天 林远");
		ListView found = (ListView) player.findViewById(R.id.search_music_listview);
		waitForRows(found, 1);
		shadowOf(found).performItemClick(0);
		// Polls until the speaker's first URL becomes the found song's file.
		for (int i = 0; i < 100 && !speaker.current.urls.get(0).equals(SONGS + "101-1.wav"); i++) {
			idle(100);
		}
		assertEquals(SONGS + "101-1.wav", speaker.current.urls.get(0));
	}

	@Test
	public void withoutAWifiSpeakerTheMenuTellsToConnectOne() {
		MusicApp.wifiDeviceInfo = null;
		MusicPlay player = Robolectric.buildActivity(MusicPlay.class).setup().get();
		// Menu position 4 is TTPOD; with no Wi-Fi speaker it starts no activity and shows a notice
		// dialog.
		shadowOf((ListView) player.findViewById(R.id.list_left_menu)).performItemClick(4);
		assertNull(shadowOf(player).getNextStartedActivity());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof TTPODNoticeDialog && notice.isShowing());
		notice.findViewById(R.id.ttpod_notice_ok).performClick();
		assertFalse(notice.isShowing());
	}

	/** Words typed in the player's search box, ended with Enter. */
	private static void search(MusicPlay player, String words) {
		// The custom view wraps a text view; the text and key must go to that inner view.
		TextView box = ((AdvancedAutoCompleteTextView) player.findViewById(R.id.newmusicplaysearch)).getAutoCompleteTextView();
		box.setText(words);
		// Only the Enter key's down event is sent; the search starts from that alone.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle(100);
	}

	@Test
	public void songListPagesByTwentyPlayTheBestFileAndStartAgainAfterARefresh() throws Exception {
		// The list ID reappears in the page request checked below: id=11&page=2&size=20.
		Intent intent = new Intent().putExtra("songListID", "11").putExtra("songListName", "经典老歌");
		Activity screen = Robolectric.buildActivity(TTPODClassDetailActivity.class, intent).setup().get();
		XListView list = (XListView) screen.findViewById(R.id.ttpodClassDetaillistview);
		waitForRows(list, 19);
		assertEquals(SONGS + "101-2.wav", song(list, 0).data);
		assertEquals(SONGS + "102-1.wav", song(list, 1).data);
		assertEquals("安静的夜", song(list, 10).musicName);
		assertEquals("白露为霜", song(list, 11).musicName);
		loadMore(list);
		waitForRows(list, 22);
		assertTrue(WebServer.requests.contains("GET http://api.dongting.com/tag/songs?id=11&page=2&size=20"));
		// A refresh reloads the first page, so the list is back to 19 rows rather than 22 more.
		list.startRefresh();
		waitForRows(list, 19);
		// Cleared so the next check proves page 2 is asked for again, not page 3.
		WebServer.requests.clear();
		loadMore(list);
		waitForRows(list, 22);
		assertTrue(WebServer.requests.contains("GET http://api.dongting.com/tag/songs?id=11&page=2&size=20"));
	}

	@Test
	public void singerPagesShorterThanFourAndSongsOfTheNextSingerChosen() throws Exception {
		Intent intent = new Intent().putExtra("singerTypeID", "3").putExtra("singerTypeName", "乐队组合");
		Activity screen = Robolectric.buildActivity(TTPODSingerDetailActivity.class, intent).setup().get();
		ListView singers = (ListView) screen.findViewById(R.id.ttpodsingerdetaillistView);
		waitForRows(singers, 1);
		// shadowOf(...).performItemClick takes raw positions, headers included, unlike song() and
		// open(ListView, int), which add the header count.
		shadowOf(singers).performItemClick(1);
		ActivityController<? extends Activity> songs = next(screen);
		ListView list = (ListView) songs.get().findViewById(R.id.ttpodSingerSonglistview);
		waitForRows(list, 3);
		assertEquals("夜航", song(list, 0).musicName);
		// A new intent goes to the already open songs screen, which reloads: 3 rows become 4 for
		// singer 206.
		songs.newIntent(new Intent().putExtra("singerName", "白露").putExtra("singerId", "206"));
		waitForRows(list, 4);
		assertEquals("白露为霜", song(list, 0).musicName);
	}

	@Test
	public void chartSongsShowTheirSingersPictureElseTheirOwnCover() throws Exception {
		Intent intent = new Intent().putExtra("songListID", "1").putExtra("songListName", "新歌榜");
		Activity screen = Robolectric.buildActivity(TTPODTopDetailActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.ttpodTopDetaillistview);
		waitForRows(list, 5);
		assertEquals("http://api.dongting.com/file/pic/singer/201.png", song(list, 0).albumUrl);
		assertEquals("白露为霜", song(list, 3).musicName);
		assertEquals("http://api.dongting.com/file/pic/song/113.png", song(list, 3).albumUrl);
	}

	@Test
	public void searchFindsSongsHoldingAllWordsAndLeavesOutSongsWithoutFiles() throws Exception {
		List<MusicInfo> moon = search("月光");
		assertEquals(Arrays.asList("月光", "小雨", "安静的夜"), names(moon));
		assertEquals(SONGS + "109-1.wav", moon.get(0).data);
		assertEquals(Arrays.asList("晴天的风"), names(search("晴天 林远")));
	}

	/** The songs that SearchMusicThread finds for the words, once it reports them. */
	private static List<MusicInfo> search(String words) {
		// Collects the what of each message the thread posts to the main looper.
		final List<Integer> reports = new ArrayList<Integer>();
		SearchMusicThread search = new SearchMusicThread(1, words);
		search.setBackHandler(0, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reports.add(msg.what);
			}
		});
		search.start();
		for (int i = 0; i < 100 && reports.isEmpty(); i++) {
			idle(100);
		}
		// Exactly one report, with what 9, before the list is read.
		assertEquals(Arrays.asList(9), reports);
		return search.getSearchMusicList();
	}

	private static List<String> names(List<MusicInfo> songs) {
		List<String> names = new ArrayList<String>();
		for (MusicInfo song : songs) {
			names.add(song.musicName);
		}
		return names;
	}

	private static MusicInfo song(ListView list, int row) {
		// Row 0 is the first data row; getItemAtPosition counts headers, so their count is added.
		return (MusicInfo) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	/** The screen that a tap on the view opens (the item at position, for a list or grid). */
	static Activity open(Activity from, int id, int... position) {
		View view = from.findViewById(id);
		if (position.length == 0) {
			view.performClick();
		} else {
			// getCount includes headers; it waits until the raw position exists before clicking.
			for (int i = 0; i < 100 && ((AbsListView) view).getCount() <= position[0]; i++) {
				idle(100);
			}
			shadowOf((AbsListView) view).performItemClick(position[0]);
		}
		return next(from).get();
	}

	/** The screen that a tap on the list's row opens. */
	static Activity open(ListView list, int row) {
		// Adds the header count so row 0 is the first data row.
		shadowOf(list).performItemClick(row + list.getHeaderViewsCount());
		return next((Activity) list.getContext()).get();
	}

	/** The screen that the activity started last, created and shown. */
	static ActivityController<? extends Activity> next(Activity from) {
		// Takes the started intent off the queue; if nothing was started it is null and
		// getComponent throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Builds the named class with the same intent so its extras reach the new screen, then
			// runs its lifecycle.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup();
		} catch (ClassNotFoundException e) {
			// Rethrown as AssertionError so the test fails instead of declaring a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	static int rows(ListView list) {
		// Data rows only: a count of 21 with one header and one footer gives 19.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void waitForRows(ListView list, int rows) {
		// Up to 100 waits of at least 100 ms each; the final check requires the exact count, so
		// too many rows fails as well.
		for (int i = 0; i < 100 && rows(list) != rows; i++) {
			idle(100);
		}
		assertEquals(rows, rows(list));
	}

	/** The list's row view (laid out). */
	static View row(ListView list, int row) {
		// Without a window nothing lays the list out; an exact 720 by 4000 pass makes it create
		// child views, and the height lets many rows fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		// Child index is the raw position minus the first visible one; getChildAt returns null for
		// a row not laid out.
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	/** A tap on the list's "load more" footer. */
	static void loadMore(ListView list) {
		// One past the last data row is the footer: with 19 rows and one header, row() asks for
		// child 20. Its first child takes the tap.
		View footer = row(list, rows(list));
		((ViewGroup) footer).getChildAt(0).performClick();
	}

	static void idle(long ms) {
		// The first idle runs queued main-thread work, the sleep lets background threads finish,
		// and the second idle delivers what they posted.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
