/*
 * Drives the app's Wi-Fi path against the Speaker that Speaker.start() runs: findSpeaker idles the
 * main looper until that speaker appears in MusicApp.wifiDeviceInfolist. The test then connects
 * the MCU port, queues two songs, reads the device play list back, and sets and reads the volume.
 * All of this goes through static state in MusicApp, so the test sets wifiDeviceInfo, useBluetooth
 * and mDeviceMusicIndex first and clears wifiDeviceInfo at the end.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.GetDevicePlayListThread;
import com.dorvarex.ihavespeaker.service.WiFiConnectManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Speaker;

/** The app's start on Wi-Fi: it finds the stand-in speaker, connects its MCU port and drives it. */
@RunWith(RobolectricTestRunner.class)
public class MusicAppWifiTest {

	/**
	 * Starts the stand-in speaker, then idles the main looper (where the UPnP service connects and
	 * searches) until the speaker is listed.
	 */
	public static DeviceInfo findSpeaker() throws Exception {
		String name = Speaker.start().name;
		// At most 100 rounds with 100 ms sleeps give the search about ten seconds before the
		// AssertionError below.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (DeviceInfo info : MusicApp.wifiDeviceInfolist) {
				// Matches on devicename alone and returns the first listed entry with the
				// speaker's name.
				if (info.devicename.equals(name)) {
					return info;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("speaker not found");
	}

	@Test
	public void startFindsSpeakerConnectsQueuesAndSetsVolume() throws Exception {
		Speaker speaker = Speaker.start();
		DeviceInfo found = findSpeaker();
		assertEquals("127.0.0.1", found.ip);

		// Capacity one because a single result is expected; a second add would throw
		// IllegalStateException.
		final BlockingQueue<Integer> connected = new ArrayBlockingQueue<Integer>(1);
		new WiFiConnectManager(found.ip, new IWiFiMCUCallback() {
			public void success(int resId, Map<String, String> response) {
				connected.add(resId);
			}

			public void fail(int resId, String errinfo) {
				connected.add(resId);
			}
		}).connect();
		// Both success and fail add their resId, so this checks which resId came back; poll
		// returns null after ten seconds, which fails the comparison.
		assertEquals(Integer.valueOf(-200), connected.poll(10, TimeUnit.SECONDS));

		MusicApp.wifiDeviceInfo = found;
		MusicApp.useBluetooth = false; // an earlier test's Bluetooth speaker would take the songs
		List<MusicInfo> songs = new ArrayList<MusicInfo>();
		for (String name : new String[] {"Rain & Sun", "Blue <Night>"}) {
			MusicInfo song = new MusicInfo();
			song.musicName = name;
			song.artist = "Band";
			song.data = "/sdcard/" + name + ".mp3";
			songs.add(song);
		}
		// Reset to -1 so the wait below ends only once the queue step has set it to 1.
		MusicApp.mDeviceMusicIndex = -1;
		// Calling run() instead of start() executes the body on the test thread.
		new WiFiMusicThread(songs, 2, 1).run();
		for (int i = 0; i < 100 && MusicApp.mDeviceMusicIndex != 1; i++) {
			Thread.sleep(100);
		}
		assertEquals("MyMusicQueue", speaker.current.name);
		assertEquals(2, speaker.current.index);
		// Cleared so the size check counts only what GetDevicePlayListThread reads back.
		MusicApp.devicePlaylist.clear();
		new GetDevicePlayListThread().run();
		assertEquals(2, MusicApp.devicePlaylist.size());
		// The name with angle brackets survives the round trip to the speaker.
		assertEquals("Blue <Night>", MusicApp.devicePlaylist.get(1).musicName);

		final BlockingQueue<Object> volume = new ArrayBlockingQueue<Object>(2);
		IWiimuActionCallback callback = new IWiimuActionCallback() {
			public void success(Map dataMap) {
				// The setVolume reply has no CurrentVolume key, so it is recorded as "set"; the
				// getVolume reply carries the level as the string "37".
				volume.add(dataMap.containsKey("CurrentVolume") ? dataMap.get("CurrentVolume") : "set");
			}

			public void failure(Exception e) {
				volume.add(e);
			}
		};
		WiimuUpnpActionCaller.getRenderingControlHelper().setVolume(37, found.device, callback);
		assertEquals("set", volume.poll(10, TimeUnit.SECONDS));
		WiimuUpnpActionCaller.getRenderingControlHelper().getVolume(found.device, callback);
		assertEquals("37", volume.poll(10, TimeUnit.SECONDS));
		MusicApp.wifiDeviceInfo = null;
	}
}
