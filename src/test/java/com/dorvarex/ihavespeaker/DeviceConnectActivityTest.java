/*
 * Robolectric tests that drive the device search, connect, player and device screens against a
 * SpeakerBluetooth installed before each test, whose Speaker also answers as the Wi-Fi speaker.
 * Each test starts paired and in Bluetooth mode, and each one ends with the MyBluetoothManager
 * singleton disconnected and the search polling told to stop. The app works on its own threads and
 * through posts to the main looper, so every step waits with run(), or with a loop of run(100)
 * calls, until a view, flag or toast shows the result.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.Speaker;
import standin.SpeakerBluetooth;

/**
 * On Bluetooth: the paired speaker picked on the device search, connected, played to from the
 * player, switched with the Wi-Fi speaker and back; a new speaker paired; the speaker going off.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {
	/**
	 * The one application object Robolectric gives; preferences, broadcasts and the audio service
	 * all go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private SpeakerBluetooth bluetooth;
	private Speaker speaker;

	@Before
	public void pairTheSpeaker() throws Exception {
		// Installed fresh for every test, so each starts with the speaker paired; tests that need
		// it unknown call unpair() first.
		bluetooth = SpeakerBluetooth.install(app);
		speaker = bluetooth.speaker;
		// A static flag that outlives a test, so it is set here; the switching tests wait for it
		// to turn false.
		MusicApp.useBluetooth = true;
	}

	@After
	public void disconnect() {
		// The manager is a singleton that outlives each test, so the connection is dropped before
		// the next test looks at getConnectedDevice().
		MyBluetoothManager.getInstance().disconnect();
		// the device search's polling ends, as when its screen closes
		MusicApp.bSearchDeviceExit = true;
	}

	/** Lets the app's threads and its main looper run for about ms milliseconds. */
	private static void run(long ms) throws InterruptedException {
		// Works in 100 ms steps, so ms is rounded up: run(250) takes steps at t = 0, 100 and 200,
		// about 300 ms in all, and run(0) does nothing.
		for (long t = 0; t < ms; t += 100) {
			// The real sleep gives background threads wall-clock time, and idleFor moves the
			// looper's clock by the same 100 ms so the posts due in that time run.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume; the intent is often the one
		// the previous screen started, so its extras carry over.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A touch on the player, from one point to another. */
	private static void drag(MusicPlay player, float x1, float y1, float x2, float y2) throws InterruptedException {
		View area = player.findViewById(R.id.root_layout);
		// All three events share one down time so they read as a single gesture, at 0, 50 and 100
		// ms after it; meta state 0 means no keys held.
		long down = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		// Half a second lets the player react to the gesture, for example by sending to the
		// speaker, before the caller checks.
		run(500);
	}

	@Test
	public void thePickedSpeakerPlaysThePhonesSongsAndIsSwitchedWithTheWifiSpeaker() throws Exception {
		// two songs playing on the phone; the guides seen before
		List<MusicInfo> songs = new ArrayList<MusicInfo>();
		for (String name : new String[] {"One", "Two"}) {
			MusicInfo song = new MusicInfo();
			song.musicName = name;
			song.data = "/sdcard/Music/" + name + ".mp3";
			// Each path gets a 180000 ms (three-minute) length and no preparation delay, so the
			// shadow player can prepare it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.data), new ShadowMediaPlayer.MediaInfo(180000, 0));
			songs.add(song);
		}
		// Lets the app's threads run for 100 ms before the service manager gets the list.
		run(100);
		MusicApp.mServiceManager.refreshMusicList(songs);
		MusicApp.mServiceManager.play(0);
		// Mode 0 is Context.MODE_PRIVATE; the version is MusicApp.versionCode, so the stored
		// version matches the running one.
		app.getSharedPreferences("ihavespeaker", 0).edit().putInt("firstflag", 1).putInt("ihaveVersion", MusicApp.versionCode)
				.putInt("firstmusicflag", 1).commit();

		DeviceSearchActivity search = open(DeviceSearchActivity.class, new Intent(app, DeviceSearchActivity.class));
		// The click opens a dialog, so the latest dialog holds the paired-device list.
		search.findViewById(R.id.opconnect).performClick();
		ListView paired = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bluetoothListView);
		assertEquals(SpeakerBluetooth.NAME, ((DeviceInfo) paired.getItemAtPosition(0)).devicename);
		// The tap starts DeviceConnectActivity, and getNextStartedActivity() hands over that
		// intent.
		shadowOf(paired).performItemClick(0);
		DeviceConnectActivity connect = open(DeviceConnectActivity.class, shadowOf(search).getNextStartedActivity());
		// Up to 100 rounds of 100 ms, about 10 s; the loop ends as soon as the scroll view shows,
		// which the test takes to mean the connection is done.
		for (int i = 0; i < 100 && connect.findViewById(R.id.scrollView).getVisibility() != View.VISIBLE; i++) {
			run(100);
		}
		// If the wait timed out, this is the check that fails.
		assertEquals(SpeakerBluetooth.ADDRESS, MyBluetoothManager.getInstance().getConnectedDevice().getAddress());
		connect.findViewById(R.id.connect_cancel).performClick();

		// the player: a swipe to the next song, a drag up for the volume; the speaker gets both
		MusicPlay player = open(MusicPlay.class, shadowOf(connect).getNextStartedActivity());
		speaker.received.clear();
		// A horizontal drag from x 20 to 300 at y 300 is the swipe to the next song; the next call
		// drags upward from y 400 to 200 for the volume.
		drag(player, 20, 300, 300, 300);
		drag(player, 160, 400, 160, 200);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume as a whole percent of the maximum, with integer division: 10 of 15 gives 1000 /
		// 15 = 66. It is read after the drags, so it is the raised level.
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		run(300);
		// Each message carries a channel prefix ("a2dp:" for the song, "avrcp:" for the volume),
		// and on failure the assertion shows the whole received list.
		assertTrue(speaker.received.toString(), speaker.received.contains("a2dp:/sdcard/Music/Two.mp3"));
		assertTrue(speaker.received.toString(), speaker.received.contains("avrcp:volume " + volume));
		assertEquals(volume, speaker.volume);

		DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		// device_item_info holds the device in use; the other devices fill devicezuijyllistView.
		assertEquals(SpeakerBluetooth.NAME, ((TextView) devices.findViewById(R.id.device_item_info)).getText().toString());
		ListView others = (ListView) devices.findViewById(R.id.devicezuijyllistView);
		// Waits up to about 10 s for the Wi-Fi speaker to be found and listed.
		for (int i = 0; i < 100 && others.getCount() == 0; i++) {
			run(100);
		}
		assertEquals(speaker.name, ((DeviceInfo) others.getItemAtPosition(0)).devicename);
		shadowOf(others).performItemClick(0);
		// Waits until the switch to Wi-Fi clears the Bluetooth flag.
		for (int i = 0; i < 100 && MusicApp.useBluetooth; i++) {
			run(100);
		}
		assertEquals(speaker.uuid, MusicApp.wifiDeviceInfo.device.getDetails().getUuid());

		// and back to the Bluetooth speaker, which the device screen lists now
		devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		others = (ListView) devices.findViewById(R.id.devicezuijyllistView);
		assertEquals(SpeakerBluetooth.NAME, ((DeviceInfo) others.getItemAtPosition(0)).devicename);
		shadowOf(others).performItemClick(0);
		connect = open(DeviceConnectActivity.class, shadowOf(devices).getNextStartedActivity());
		// The connect screen finishes itself once it is done and has started the detail screen.
		for (int i = 0; i < 100 && !connect.isFinishing(); i++) {
			run(100);
		}
		assertTrue(MusicApp.useBluetooth);
		DeviceDetailActivity detail = open(DeviceDetailActivity.class, shadowOf(connect).getNextStartedActivity());
		TextView name = (TextView) detail.findViewById(R.id.devicename);
		// Polls up to about 10 s until the detail screen shows speaker.name.
		for (int i = 0; i < 100 && !name.getText().toString().equals(speaker.name); i++) {
			run(100);
		}
		assertEquals(speaker.name, name.getText().toString());
		// received was last cleared before the drags, so this message may have arrived at any
		// point after them.
		assertTrue(speaker.received.toString(), speaker.received.contains("bt:0107"));
	}

	@Test
	public void aNewSpeakerFoundBySearchIsPairedWithItsPinAndKept() throws Exception {
		// With the speaker unknown, only the add-device path can find it and pair it.
		bluetooth.unpair();
		DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		devices.findViewById(R.id.adddevice).performClick();
		DeviceConnectActivity connect = open(DeviceConnectActivity.class, shadowOf(devices).getNextStartedActivity());
		// Search and pairing may take up to 200 rounds, about 20 s.
		connect.findViewById(R.id.notice_yes).performClick();
		for (int i = 0; i < 200 && connect.findViewById(R.id.scrollView).getVisibility() != View.VISIBLE; i++) {
			run(100);
		}
		// The toast is the pairing_information string with the name appended directly, with no
		// separator.
		assertEquals(app.getString(R.string.pairing_information) + SpeakerBluetooth.NAME, ShadowToast.getTextOfLatestToast());
		assertEquals(SpeakerBluetooth.ADDRESS, MyBluetoothManager.getInstance().getConnectedDevice().getAddress());
		// The paired speaker is stored: the first entry has its address and devicetype 1.
		List<DeviceInfo> known = MusicUtils.mDeviceInfoDao.getDeviceInfo();
		assertEquals(SpeakerBluetooth.ADDRESS, known.get(0).address);
		assertEquals(1, known.get(0).devicetype);
	}

	// with no Bluetooth speaker paired, a device-gone notice emptied the device list behind the
	// Wi-Fi speaker still shown, and a tap on that speaker crashed the app
	@Test
	public void aDeviceGoneNoticeWithNothingPairedKeepsTheWifiSpeakerToPick() throws Exception {
		bluetooth.unpair();
		MusicAppWifiTest.findSpeaker();
		DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		ListView others = (ListView) devices.findViewById(R.id.devicezuijyllistView);
		for (int i = 0; i < 100 && others.getCount() == 0; i++) {
			run(100);
		}
		assertEquals(speaker.name, ((DeviceInfo) others.getItemAtPosition(0)).devicename);
		// The device-gone notice is a broadcast with action "android.intent.action.devicedata",
		// cmd 20 and an empty msg; run(100) lets the receiver handle it.
		app.sendBroadcast(new Intent("android.intent.action.devicedata").putExtra("cmd", 20).putExtra("msg", ""));
		run(100);
		// The Wi-Fi row must still be there and must work after the notice.
		shadowOf(others).performItemClick(0);
		for (int i = 0; i < 100 && MusicApp.useBluetooth; i++) {
			run(100);
		}
		assertEquals(speaker.uuid, MusicApp.wifiDeviceInfo.device.getDetails().getUuid());
	}

	@Test
	public void aSpeakerSwitchedOffLeavesTheDeviceScreenAndFailsToConnect() throws Exception {
		// Makes the speaker's address the current Bluetooth device, so the device screen shows it
		// in deviceyllistView.
		MyBluetoothManager.getInstance().setBluetoothDevice(SpeakerBluetooth.ADDRESS);
		DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		View current = devices.findViewById(R.id.deviceyllistView);
		assertEquals(View.VISIBLE, current.getVisibility());

		// Switched off, the speaker leaves the current slot within 200 ms and moves into the list
		// of other devices.
		bluetooth.setOn(false);
		run(200);
		assertEquals(View.GONE, current.getVisibility());
		ListView others = (ListView) devices.findViewById(R.id.devicezuijyllistView);
		assertEquals(SpeakerBluetooth.NAME, ((DeviceInfo) others.getItemAtPosition(0)).devicename);

		shadowOf(others).performItemClick(0);
		DeviceConnectActivity connect = open(DeviceConnectActivity.class, shadowOf(devices).getNextStartedActivity());
		// Gives the failing connection attempt up to 250 rounds, about 25 s, to give up and finish
		// the screen.
		for (int i = 0; i < 250 && !connect.isFinishing(); i++) {
			run(100);
		}
		assertTrue(connect.isFinishing());
		assertEquals(app.getString(R.string.bluetooth_connect_fail), ShadowToast.getTextOfLatestToast());
	}
}
