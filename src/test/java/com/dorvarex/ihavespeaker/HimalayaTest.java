/*
 * Robolectric tests for the Himalaya screens: categories, then tags, then albums served in pages
 * of 20 with "load more", then an album's tracks. A track is played on the phone or queued on the
 * Wi-Fi speaker and added to a folder, and album pages and tracks are stored and reused instead of
 * asked for again. Before each test HimalayaWeb starts, the four himalaya tables are emptied, the
 * phone is put on Wi-Fi and every MediaPlayer shadow created is recorded. The helpers unwrap
 * XListView adapters, poll the main looper until a list reaches a row count, open the next started
 * screen and tap the "load more" footer.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.db.DatabaseHelper;
import com.dorvarex.ihavespeaker.model.Himalaya_Album_Info;
import com.dorvarex.ihavespeaker.model.Himalaya_Categorie_Info;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.HostSetting;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import standin.HimalayaWeb;
import standin.Speaker;
import standin.WebServer;

/** Himalaya's categories, tags, albums (in pages) and tracks from the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HimalayaTest {

	/**
	 * Every shadow player created during the test, in creation order; the last one is the newest.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void standIns() throws Exception {
		HimalayaWeb.start();
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		for (String table : new String[] { "himalaya_album_total_info", "himalaya_album_info",
				"himalaya_music_total_info", "himalaya_music_info" }) {
			// With the stored pages and tracks gone, each test's first load must ask the web,
			// which the request counts below depend on.
			db.delete(table, null, null);
		}
		// the phone is on Wi-Fi; its players are watched
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	@After
	public void phoneOnly() {
		// The first test chooses a Wi-Fi speaker through this static field; it is cleared so later
		// tests play on the phone.
		MusicApp.wifiDeviceInfo = null;
	}

	/** The rows of a list (without an XListView's header and footer). */
	static Adapter rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// XListView wraps its adapter in a HeaderViewListAdapter. Counts and getItem use the
		// wrapped rows, but click positions count the header, so row 1 ("Coffee Time") is clicked
		// at position 2.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Runs the main looper until the list holds n rows (the answers come on other threads). */
	static Adapter waitRows(AdapterView<?> list, int n) throws InterruptedException {
		// Up to 300 rounds of idle plus 20 ms, about 6 s, before the count is asserted.
		for (int i = 0; i < 300 && rows(list).getCount() != n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(n, rows(list).getCount());
		return rows(list);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent the previous screen started and checks its class before building that
		// screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps "load more" under an XListView. */
	static void loadMore(ListView list) {
		// The footer is the last view of the wrapping adapter; its first child takes the click.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
	}

	@Test
	public void pickCategoryTagAlbumPlayTrackAndAddItToAFolder() throws Exception {
		HimalayaFirstActivity first = Robolectric.buildActivity(HimalayaFirstActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) first.findViewById(R.id.himalaya_gridview);
		assertEquals("Music", ((Himalaya_Categorie_Info) waitRows(grid, 3).getItem(0)).getCategory_name());
		grid.performItemClick(null, 0, 0);

		HimalayaSecondActivity second = next(first, HimalayaSecondActivity.class);
		AdapterView<?> tags = (AdapterView<?>) second.findViewById(R.id.himalaya_gridview_2);
		assertEquals("Pop", ((Himalaya_Categorie_Info) waitRows(tags, 3).getItem(0)).getCategory_name());
		tags.performItemClick(null, 0, 0);

		// 22 albums under Music/Pop: page 1 holds 20, the most played first; "load more" brings page 2
		HimalayaAlbumActivity albums = next(second, HimalayaAlbumActivity.class);
		ListView albumList = (ListView) albums.findViewById(R.id.Albumlistview);
		// Page 1 holds 20 albums; "load more" brings page 2, 22 in all.
		assertEquals("Morning Songs", ((Himalaya_Album_Info) waitRows(albumList, 20).getItem(0)).getAlbum_title());
		loadMore(albumList);
		assertEquals("Last Dance", ((Himalaya_Album_Info) waitRows(albumList, 22).getItem(21)).getAlbum_title());
		// Position 1 is album row 0, "Morning Songs", because of the header.
		albumList.performItemClick(null, 1, 0);

		HimalayaAlbumDetailActivity detail = next(albums, HimalayaAlbumDetailActivity.class);
		ListView tracks = (ListView) detail.findViewById(R.id.album_xlistview);
		MusicInfo coffee = (MusicInfo) waitRows(tracks, 3).getItem(1);
		assertEquals("Coffee Time", coffee.musicName);

		// on the phone
		String url = HostSetting.url(coffee.data);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tracks.performItemClick(null, 2, 0);
		// Idling runs the posted play, after which the newest player must have started.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(coffee.data, MusicApp.mServiceManager.getCurMusic().data);

		// on the Wi-Fi speaker
		Speaker speaker = Speaker.start();
		MusicApp.wifiDeviceInfo = MusicAppWifiTest.findSpeaker();
		MusicInfo road = (MusicInfo) rows(tracks).getItem(2);
		// Position 3 is row 2, the track held in road.
		tracks.performItemClick(null, 3, 0);
		// Up to 100 rounds of 50 ms until the speaker's queue holds that track.
		for (int i = 0; i < 100 && (speaker.current == null || !speaker.current.urls.contains(road.data)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("MyMusicQueue", speaker.current.name);
		// The speaker's index counts from 1 while urls counts from 0: the third track has index 3
		// and sits at urls.get(2).
		assertEquals(3, speaker.current.index);
		assertEquals(road.data, speaker.current.urls.get(2));

		// into a folder made before
		MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo();
		MyMusicFolderInfo folder = new MyMusicFolderInfo();
		folder.setMusicFolderName("Mornings");
		MusicUtils.mMusicFolderInfoDao.saveMusicFolderInfo(folder);
		View row = rows(tracks).getView(1, null, tracks);
		// The add button on the "Coffee Time" row opens the folder dialog, and item 0 of that
		// dialog is taken as the new "Mornings" folder.
		row.findViewById(R.id.add_music_folder_op).performClick();
		Dialog select = ShadowDialog.getLatestDialog();
		ListView folders = (ListView) select.findViewById(R.id.musicfolderselect_list);
		folders.performItemClick(null, 0, 0);
		// The folder's id is read back after the save, and its items are looked up by that id and
		// the track data.
		assertEquals("Coffee Time", MusicUtils.mMusicFolderItemInfoDao
				.getMusicInfoByFolderIdData(folder.getMusicFolderId(), coffee.data).get(0).musicName);
	}

	/**
	 * Matches API_HOST + "/openapi-gateway-app" + call + "?", so asked("/v2/albums/list") counts
	 * each album-list request; the lock on the list is held while counting.
	 */
	private static int asked(String call) {
		int n = 0;
		synchronized (WebServer.requests) {
			for (String request : WebServer.requests) {
				n += request.contains(HimalayaWeb.API_HOST + "/openapi-gateway-app" + call + "?") ? 1 : 0;
			}
		}
		return n;
	}

	private static ListView open(Intent intent, int list) throws ClassNotFoundException {
		// The class comes from the intent's component, so one helper can open any screen from its
		// intent.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (ListView) Robolectric.buildActivity(type, intent).setup().get().findViewById(list);
	}

	@Test
	public void albumPagesAreStoredAndLoadMoreStopsAfterTheLastPage() throws Exception {
		Himalaya_Categorie_Info pop = new Himalaya_Categorie_Info();
		// An album screen for category 2, "Pop", opened directly without the first two screens.
		pop.setId(2);
		pop.setCategory_name("Pop");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HimalayaAlbumActivity.class)
				.putExtra("SelectHimalayaAlbumActivityCategorie", pop);
		// WebServer.requests is not cleared between tests, so counts are taken relative to this
		// starting value.
		int asked = asked("/v2/albums/list");
		ListView list = open(intent, R.id.Albumlistview);
		waitRows(list, 20);
		loadMore(list);
		waitRows(list, 22);
		// A third "load more" after the last page: after 200 ms and an idle, the list still holds
		// 22 rows and no third request was made.
		loadMore(list);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22, rows(list).getCount());
		assertEquals(asked + 2, asked("/v2/albums/list"));

		// opened again, both pages come from the store
		list = open(intent, R.id.Albumlistview);
		waitRows(list, 20);
		loadMore(list);
		assertEquals("Last Dance", ((Himalaya_Album_Info) waitRows(list, 22).getItem(21)).getAlbum_title());
		assertEquals(asked + 2, asked("/v2/albums/list"));
	}

	@Test
	public void reopenedAlbumShowsItsStoredTracksAndRefreshKeepsOneCopy() throws Exception {
		Himalaya_Album_Info album = new Himalaya_Album_Info();
		album.setAlbum_id(30101);
		album.setAlbum_title("The Locked Room");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HimalayaAlbumDetailActivity.class)
				.putExtra("SelectAlbum", album);
		int asked = asked("/albums/browse");
		// The first opening fetches and stores the tracks with one request; the second shows the
		// stored ones without asking.
		waitRows(open(intent, R.id.album_xlistview), 3);
		XListView tracks = (XListView) open(intent, R.id.album_xlistview);
		assertEquals("Chapter Three", ((MusicInfo) waitRows(tracks, 3).getItem(2)).musicName);
		assertEquals(asked + 1, asked("/albums/browse"));

		// A refresh asks the web again, yet album 30101 keeps 3 stored tracks, not 6, and the list
		// still shows 3 rows.
		tracks.startRefresh();
		for (int i = 0; i < 300 && tracks.isRefreshing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(asked + 2, asked("/albums/browse"));
		assertEquals(3, MusicUtils.mHimalayaMusicInfoDao.getDataCount(30101));
		assertEquals(3, rows(tracks).getCount());
	}
}
