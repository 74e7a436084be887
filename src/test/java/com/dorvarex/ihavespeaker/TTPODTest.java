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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Speaker;
import standin.TtpodWeb;
import standin.WebServer;

/** J8: TTPOD's charts, song lists and singers, played on the Wi-Fi speaker and the phone. */
@RunWith(RobolectricTestRunner.class)
public class TTPODTest {
	private static final String SONGS = "http://api.dongting.com/file/song/";
	private Speaker speaker;

	/** The phone on Wi-Fi, with the stand-in speaker found and chosen. */
	@Before
	public void wifiSpeaker() throws Exception {
		TtpodWeb.start();
		speaker = Speaker.start();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MusicApp.wifiDeviceInfo = null;
		for (int i = 0; i < 100 && MusicApp.wifiDeviceInfo == null; i++) {
			idle(100);
			for (DeviceInfo info : MusicApp.wifiDeviceInfolist) {
				if (info.devicename.equals(speaker.name)) {
					MusicApp.wifiDeviceInfo = info;
				}
			}
		}
	}

	@Test
	public void browseChartsListsAndSingersPlayPageAndKeepASong() throws Exception {
		TTPODIndexActivity index = Robolectric.buildActivity(TTPODIndexActivity.class, new Intent()).setup().get();
		ListView charts = (ListView) open(index, R.id.ttpod_top_more).findViewById(R.id.ttpodtoplistView);
		waitForRows(charts, 4);
		assertEquals("1.晴天的风", text(charts, 0, R.id.ttpod_top_song1));

		ListView chart = (ListView) open(charts, 0).findViewById(R.id.ttpodTopDetaillistview);
		waitForRows(chart, 5);
		shadowOf(chart).performItemClick(2);
		for (int i = 0; i < 100 && (speaker.current == null || speaker.current.index != 2); i++) {
			idle(100);
		}
		assertEquals(SONGS + "105-2.wav", speaker.current.urls.get(1));

		DeviceInfo wifi = MusicApp.wifiDeviceInfo;
		MusicApp.wifiDeviceInfo = null;
		shadowOf(chart).performItemClick(1);
		idle(200);
		assertEquals("晴天的风", MusicApp.mServiceManager.getCurMusic().musicName);
		assertEquals(2, MusicApp.mServiceManager.getPlayState());
		MusicApp.wifiDeviceInfo = wifi;

		ListView songList = (ListView) open(index, R.id.ttpod_ts_gridview, 0).findViewById(R.id.ttpodClassDetaillistview);
		waitForRows(songList, 19);
		loadMore(songList);
		waitForRows(songList, 22);

		ListView singers = (ListView) open(index, R.id.ttpod_singer_gridview, 1).findViewById(R.id.ttpodsingerdetaillistView);
		waitForRows(singers, 2);
		ListView songs = (ListView) open(singers, 0).findViewById(R.id.ttpodSingerSonglistview);
		waitForRows(songs, 3);
		MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo();
		MyMusicFolderInfo folder = new MyMusicFolderInfo();
		folder.setMusicFolderName("Evening");
		MusicUtils.mMusicFolderInfoDao.saveMusicFolderInfo(folder);
		row(songs, 1).findViewById(R.id.add_music_folder_op).performClick();
		Dialog select = ShadowDialog.getLatestDialog();
		shadowOf((ListView) select.findViewById(R.id.musicfolderselect_list)).performItemClick(0);
		MusicInfo kept = MusicUtils.mMusicFolderItemInfoDao.getMusicInfoByFolderId(folder.getMusicFolderId()).get(0);
		assertEquals("小雨", kept.musicName);
		assertEquals(SONGS + "110-2.wav", kept.data);
	}

	/** The screen that a tap on the view opens (the item at position, for a list or grid). */
	static Activity open(Activity from, int id, int... position) {
		View view = from.findViewById(id);
		if (position.length == 0) {
			view.performClick();
		} else {
			idle(100);
			shadowOf((AbsListView) view).performItemClick(position[0]);
		}
		return next(from);
	}

	/** The screen that a tap on the list's row opens. */
	static Activity open(ListView list, int row) {
		shadowOf(list).performItemClick(row + list.getHeaderViewsCount());
		return next((Activity) list.getContext());
	}

	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void waitForRows(ListView list, int rows) {
		for (int i = 0; i < 100 && rows(list) != rows; i++) {
			idle(100);
		}
		assertEquals(rows, rows(list));
	}

	/** The list's row view (laid out). */
	static View row(ListView list, int row) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	/** A tap on the list's "load more" footer. */
	static void loadMore(ListView list) {
		View footer = row(list, rows(list));
		((ViewGroup) footer).getChildAt(0).performClick();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
