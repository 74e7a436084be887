package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.db.DatabaseHelper;
import com.dorvarex.ihavespeaker.dslv.DragSortListView;
import com.dorvarex.ihavespeaker.httpserver.WebService;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.PlayListDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.MusicLibrary;
import standin.SpeakerBluetooth;
import standin.Speaker;

/** The phone's music from the player's menu: My music, a song played on the phone and on each speaker. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

	private ServiceController<WebService> web;

	/** Runs the main looper with the clock for a while. */
	private static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String row(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.music_name)).getText().toString();
	}

	/** The library's songs added to the phone, once the app's start loading is done. */
	private static Application songsOnThePhone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 500 && !MusicApp.getLoadMusicRadioHistory(); i++) {
			Thread.sleep(10);
		}
		MusicLibrary.install(app);
		return app;
	}

	@Test
	public void theLibrarysSongsPlayOnThePhoneTheWifiAndTheBluetoothSpeakerAndShowInPlayHistory() throws Exception {
		// the phone: its songs and its Wi-Fi address
		Application app = songsOnThePhone();
		// no earlier play history (the history screen scrolls to the playing song when it is long)
		MusicUtils.mPlayListDao.clearData();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));

		MusicPlay player = Robolectric.buildActivity(MusicPlay.class).setup().get();
		// the services it starts: the phone's song server is WebService
		Intent started = shadowOf(app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(WebService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		web = Robolectric.buildService(WebService.class, started).create();
		ListView menu = (ListView) player.findViewById(R.id.list_left_menu);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		MyMusicActivity myMusic = open(player, MyMusicActivity.class);
		myMusic.findViewById(R.id.mymusic_local).performClick();
		LocalMusicActivity local = open(myMusic, LocalMusicActivity.class);
		ListView songs = (ListView) local.findViewById(R.id.localmusiclistView);
		assertEquals("1.Blue River", row(songs, 1));
		assertEquals("2.Calm Sea", row(songs, 2));
		assertEquals("3.Morning Light", row(songs, 3));

		songs.performItemClick(songs.getChildAt(2), 2, 2);
		run(200);
		assertEquals(2, MusicApp.mServiceManager.getPlayState());
		assertEquals("Calm Sea", MusicApp.mServiceManager.getCurMusic().musicName);
		myMusic.findViewById(R.id.mymusic_playhistory).performClick();
		PlayHistoryActivity history = open(myMusic, PlayHistoryActivity.class);
		assertEquals("1.Calm Sea", row((ListView) history.findViewById(R.id.playhistorylistView), 1));

		// the Wi-Fi speaker, as the device search chooses it
		MusicApp.wifiDeviceInfo = MusicAppWifiTest.findSpeaker();
		Speaker speaker = Speaker.get();
		int before = speaker.received.size();
		songs.performItemClick(songs.getChildAt(3), 3, 3);
		for (int i = 0; i < 100 && speaker.received.lastIndexOf("upnp:PlayQueueWithIndex") < before; i++) {
			run(20);
		}
		assertEquals("MyMusicQueue", speaker.current.name);
		String url = speaker.current.urls.get(speaker.current.index - 1);
		assertTrue(url, url.startsWith("http://127.0.0.1:7766/") && url.contains("/Music/Anna%20Rise/Morning%20Light"));
		for (int i = 0; i < 100 && !speaker.received.contains("fetch:200 " + url); i++) {
			Thread.sleep(20);
		}
		assertTrue(speaker.received.toString(), speaker.received.contains("fetch:200 " + url));
		InputStream in = new URL(url).openStream();
		byte[] head = new byte[4];
		in.read(head);
		in.close();
		assertEquals("RIFF", new String(head, "US-ASCII"));
		// no other file of the phone, such as the app's own database
		String database = DatabaseHelper.getInstance(app).getPath();
		assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:7766" + database).openConnection()).getResponseCode());
		// the play list is the speaker's queue: a song moved in it moves there (not in the phone's list)
		MusicApp.useBluetooth = false;
		PlayListDialog playList = new PlayListDialog(local, R.style.playListStyle);
		playList.show();
		String first = speaker.current.urls.get(0);
		ReflectionHelpers.<DragSortListView.DropListener>getField(playList, "onDrop").drop(0, 2);
		for (int i = 0; i < 100 && !first.equals(speaker.current.urls.get(2)); i++) {
			run(20);
		}
		assertEquals(first, speaker.current.urls.get(2));
		playList.dismiss();

		// the Bluetooth speaker, connected as the device search connects it: the phone plays, on A2DP
		SpeakerBluetooth.install(app);
		MusicApp.useBluetooth = true;
		MyBluetoothManager.getInstance().setBluetoothDevice(SpeakerBluetooth.ADDRESS);
		before = speaker.received.size();
		songs.performItemClick(songs.getChildAt(1), 1, 1);
		assertEquals("Blue River", MusicApp.mServiceManager.getCurMusic().musicName);
		String a2dp = "a2dp:" + MusicApp.mServiceManager.getCurMusic().data;
		for (int i = 0; i < 100 && speaker.received.lastIndexOf(a2dp) < before; i++) {
			run(20);
		}
		assertTrue(speaker.received.lastIndexOf(a2dp) >= before);
	}

	// opened while the phone's songs were still loading, the screen never heard that they were loaded
	@Test
	public void allMusicOpenedWhileTheSongsLoadListsThemOnceLoaded() throws Exception {
		Application app = songsOnThePhone();
		// the start's loading, again, from before its first step
		Field loaded = MusicApp.class.getDeclaredField("loadLocalMusic");
		loaded.setAccessible(true);
		loaded.set(null, false);
		AllMusicActivity all = Robolectric.buildActivity(AllMusicActivity.class).setup().get();
		ListView songs = (ListView) all.findViewById(R.id.allmusiclistView);
		assertEquals(View.VISIBLE, all.findViewById(R.id.allmusicmsg).getVisibility());
		Method load = MusicApp.class.getDeclaredMethod("loadMusicData");
		load.setAccessible(true);
		load.invoke(app);
		run(200);
		assertEquals(View.GONE, all.findViewById(R.id.allmusicmsg).getVisibility());
		assertTrue(songs.getAdapter().getCount() >= 3);
	}

	// a song tapped while another was paused only resumed the paused one, though the list marked the tapped one
	@Test
	public void aSongTappedWhileAnotherIsPausedIsTheOneThatPlays() throws Exception {
		Method load = MusicApp.class.getDeclaredMethod("loadMusicData");
		load.setAccessible(true);
		load.invoke(songsOnThePhone());
		AllMusicActivity all = Robolectric.buildActivity(AllMusicActivity.class).setup().get();
		ListView songs = (ListView) all.findViewById(R.id.allmusiclistView);
		songs.performItemClick(songs.getChildAt(1), 1, 1);
		run(200);
		MusicApp.mServiceManager.pause();
		songs.performItemClick(songs.getChildAt(2), 2, 2);
		run(200);
		assertEquals(2, MusicApp.mServiceManager.getPlayState());
		assertEquals("Calm Sea", MusicApp.mServiceManager.getCurMusic().musicName);
	}

	@After
	public void nothingLeftPlayingOrServing() {
		MusicApp.mServiceManager.stop();
		MyBluetoothManager.getInstance().disconnect();
		MusicApp.wifiDeviceInfo = null;
		if (web != null) {
			web.destroy();
		}
	}
}
