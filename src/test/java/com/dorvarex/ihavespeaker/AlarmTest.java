/*
 * Tests the speaker's alarm and key-preset screens against Speaker, reading what the app wrote
 * straight from speaker.alarms and speaker.keyMapping. The app reaches the speaker over Bluetooth
 * through SpeakerBluetooth or over Wi-Fi through the command port of MyBluetoothManager's Wi-Fi
 * manager, and commandPortAt connects that port before a screen sends anything. speaker.alarms
 * holds one 13-byte record per alarm number, with record n starting at (n − 1) × 13. Most steps
 * run on the app's threads, so waitFor polls a condition while running the main looper. The @After
 * method restores the default time zone, the key mapping and the flags of all ten records, because
 * the tests change them.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alarm.wheel.widget.WheelView;

import android.app.Activity;
import android.app.Application;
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

import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.view.SwitchButton;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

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
import org.robolectric.shadows.ShadowToast;

import standin.DoubanWeb;
import standin.Speaker;
import standin.SpeakerBluetooth;

/** The speaker's alarms and key presets, from its page in the app. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();
	private Speaker speaker;
	/**
	 * The key mapping at the start of the test, written back after it so a preset added by one
	 * test does not reach the next.
	 */
	private String keys;

	@Before
	public void startTheSpeaker() throws Exception {
		speaker = Speaker.start();
		keys = speaker.keyMapping;
	}

	/** The speaker as it was: no alarm, no key preset. */
	@After
	public void disconnect() {
		MyBluetoothManager.getInstance().disconnect();
		MusicApp.bSearchDeviceExit = true;
		TimeZone.setDefault(zone);
		speaker.keyMapping = keys;
		for (int n = 1; n <= 10; n++) {
			// Byte 11 of each record is the flag that the comment further down calls "not
			// deleted"; for n = 3 the record starts at 26 and the flag is at 37. Zeroing it for
			// all ten leaves no live alarm.
			speaker.alarms[(n - 1) * 13 + 11] = 0;
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Lets the app's threads and its main looper run until the condition holds. */
	private static void waitFor(Condition condition) throws Exception {
		// Up to 300 rounds, each sleeping 50 ms and moving the main looper's clock on by 50 ms, so
		// about 30 seconds in all; the assertion after the loop checks once more and fails with a
		// timeout.
		for (int i = 0; i < 300 && !condition.holds(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.holds());
	}

	/** The Wi-Fi speaker in use, its command port connected. */
	private static void wifiSpeaker() throws Exception {
		MusicApp.useBluetooth = false;
		// MusicAppWifiTest.findSpeaker supplies the speaker's DeviceInfo; its ip is then used for
		// the command port.
		MusicApp.wifiDeviceInfo = MusicAppWifiTest.findSpeaker();
		commandPortAt(MusicApp.wifiDeviceInfo.ip);
	}

	/** The speaker's command port connected under the given address. */
	private static void commandPortAt(String address) throws Exception {
		MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(address);
		// Connecting happens on the manager's own threads, so the wait below polls getConnectState
		// until it turns true.
		MyBluetoothManager.getInstance().getWifiMCUManager().connect(null);
		waitFor(new Condition() {
			public boolean holds() {
				return MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState();
			}
		});
	}

	private static void waitForDialogGone() throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				// The screens show a dialog while they load; this waits until the latest one has
				// been dismissed before the test reads the wheels or lists.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static <T extends Activity> T next(Class<T> screen, Activity from) {
		// Opens the screen that from started last, with that intent's extras.
		return open(screen, shadowOf(from).getNextStartedActivity());
	}

	/** The Douban channel Folk picked in the list that the source screen opens, and its music confirmed. */
	private static Intent folkFromDouban(Activity sources) throws Exception {
		sources.findViewById(R.id.alarm_music_douban).performClick();
		DouBanChannelActivity douban = next(DouBanChannelActivity.class, sources);
		final ListView channels = (ListView) douban.findViewById(R.id.douban_channel_list);
		waitFor(new Condition() {
			public boolean holds() {
				// Waits for all 23 channels so that the click at position 11, the channel the test
				// calls Folk, hits a filled list.
				return channels.getAdapter().getCount() == 23;
			}
		});
		channels.performItemClick(null, 11, 0);
		waitFor(new Condition() {
			public boolean holds() {
				// After the pick, a dialog with an OK button confirms the channel's music; the
				// click waits until it is showing.
				return ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The intent that the channel screen sends back is returned, to be delivered with
		// newIntent to the screen that asked for music.
		return shadowOf(douban).getNextStartedActivity();
	}

	private static String row(ListView list, int id) {
		// Builds the first row from the adapter without a recycled view and reads one of its text
		// views.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	private String key(int n) {
		// Looks up "Key" + n in the speaker's current key mapping; returns null when the key has
		// no music.
		MusicInfo music = AlarmMusicContext.getMusicList("Key" + n, speaker.keyMapping);
		return music == null ? null : music.musicName;
	}

	@Test
	public void alarmsAddedEditedSwitchedOffAndDeletedAndAKeyPresetAreOnTheSpeaker() throws Exception {
		// At GMT+08:00, the 07:30 set below is written as 23:30 UTC, and the later 06:45 as 22:45.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		SpeakerBluetooth.install(app);
		DoubanWeb.start();
		// Reports an active connected Wi-Fi network to the app before the Douban channels are
		// loaded later in the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		MusicApp.useBluetooth = true;
		MyBluetoothManager.getInstance().setBluetoothDevice(SpeakerBluetooth.ADDRESS);
		waitFor(new Condition() {
			public boolean holds() {
				return MyBluetoothManager.getInstance().getConnectedDevice() != null;
			}
		});
		// on Bluetooth the speaker's page offers no alarms
		DeviceDetailActivity detail = open(DeviceDetailActivity.class, new Intent(app, DeviceDetailActivity.class));
		// deviceck is the row that opens the alarm screen; the Wi-Fi page below shows it.
		assertEquals(View.GONE, detail.findViewById(R.id.deviceck).getVisibility());

		// the Wi-Fi speaker picked on the device screen: its page offers them
		final DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		final ListView others = (ListView) devices.findViewById(R.id.devicezuijyllistView);
		waitFor(new Condition() {
			public boolean holds() {
				return others.getCount() > 0;
			}
		});
		assertEquals(speaker.name, ((DeviceInfo) others.getItemAtPosition(0)).devicename);
		shadowOf(others).performItemClick(0);
		waitFor(new Condition() {
			public boolean holds() {
				// Picking the Wi-Fi speaker turns off useBluetooth before its detail screen
				// starts; both are awaited.
				return !MusicApp.useBluetooth && shadowOf(devices).peekNextStartedActivity() != null;
			}
		});
		detail = next(DeviceDetailActivity.class, devices);
		detail.findViewById(R.id.deviceck).performClick();
		final ActivityController<AlarmSettingActivity> alarmsScreen = Robolectric.buildActivity(AlarmSettingActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		final AlarmSettingActivity alarms = alarmsScreen.get();
		final ListView list = (ListView) alarms.findViewById(R.id.alarmlistView);
		waitFor(new Condition() {
			public boolean holds() {
				return alarms.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE;
			}
		});
		// No alarm is live yet, because the @After method of the previous test cleared every flag.
		assertEquals(0, list.getCount());

		// added: 07:30 on Monday and Friday with the second ring
		alarms.findViewById(R.id.button_alarm_add).performClick();
		ActivityController<AlarmAddActivity> addScreen = Robolectric.buildActivity(AlarmAddActivity.class,
				shadowOf(alarms).getNextStartedActivity()).setup();
		final AlarmAddActivity add = addScreen.get();
		waitForDialogGone();
		((WheelView) add.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) add.findViewById(R.id.mins)).setCurrentItem(30);
		add.findViewById(R.id.button_monday).performClick();
		add.findViewById(R.id.button_friday).performClick();
		add.findViewById(R.id.alarm_music_layout).performClick();
		AlarmBellActivity bells = next(AlarmBellActivity.class, add);
		bells.findViewById(R.id.ring2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The bell screen's result comes back as a new intent on the open add screen, which then
		// shows the chosen ring.
		addScreen.newIntent(shadowOf(bells).getNextStartedActivity());
		assertEquals("Ring 2", ((TextView) add.findViewById(R.id.button_setbells)).getText().toString());
		add.findViewById(R.id.finishalarmset).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				// The add screen finishes before the speaker has the record, so the wait also
				// checks the hour byte, 23 being 07:30 at GMT+08:00 in UTC.
				return add.isFinishing() && speaker.alarms[2] == 23; // and the speaker has read the record
			}
		});
		// on the speaker: alarm 1 on, 23:30 in UTC, days 0x11, repeating, ring 1, not deleted, 5 minutes
		assertEquals("[1, 1, 23, 30, 17, 1, 0, 10, 10, 0, 1, 1, 5]", Arrays.toString(Arrays.copyOf(speaker.alarms, 13)));
		assertEquals("1", key(11));
		ActivityController<AlarmSettingActivity> listedScreen = Robolectric.buildActivity(AlarmSettingActivity.class,
				shadowOf(add).getNextStartedActivity()).setup();
		final AlarmSettingActivity listed = listedScreen.get();
		final ListView list2 = (ListView) listed.findViewById(R.id.alarmlistView);
		waitFor(new Condition() {
			public boolean holds() {
				return list2.getCount() == 1;
			}
		});
		assertEquals("07:30", row(list2, R.id.alarm_time));
		assertEquals("Mon Fri ", row(list2, R.id.alarm_cycle_time));

		// edited: 06:45 with no day left (once), music of a Douban channel
		shadowOf(list2).performItemClick(0);
		ActivityController<AlarmAddActivity> editScreen = Robolectric.buildActivity(AlarmAddActivity.class,
				shadowOf(listed).getNextStartedActivity()).setup();
		final AlarmAddActivity edit = editScreen.get();
		waitForDialogGone();
		assertEquals("Ring 2", ((TextView) edit.findViewById(R.id.button_setbells)).getText().toString());
		((WheelView) edit.findViewById(R.id.hour)).setCurrentItem(6);
		((WheelView) edit.findViewById(R.id.mins)).setCurrentItem(45);
		// Clicking Monday and Friday again turns both off, so the alarm rings once; the record
		// below shows days 0 and repeat 0.
		edit.findViewById(R.id.button_monday).performClick();
		edit.findViewById(R.id.button_friday).performClick();
		edit.findViewById(R.id.alarm_music_layout).performClick();
		bells = next(AlarmBellActivity.class, edit);
		bells.findViewById(R.id.alarm_othermusic).performClick();
		editScreen.newIntent(folkFromDouban(next(AlarmOtherMusicActivity.class, bells)));
		String music = ((TextView) edit.findViewById(R.id.button_setbells)).getText().toString();
		assertTrue(music, music.startsWith("豆瓣-Folk-"));
		edit.findViewById(R.id.finishalarmset).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return edit.isFinishing() && speaker.alarms[2] == 22; // and the speaker has read the record
			}
		});
		// Same number 1, now at 22:45 UTC, which is 06:45 at GMT+08:00; byte 10 has changed from 1
		// to 10 with the Douban music.
		assertEquals("[1, 1, 22, 45, 0, 0, 0, 10, 10, 0, 10, 1, 5]", Arrays.toString(Arrays.copyOf(speaker.alarms, 13)));
		assertEquals(music, key(11));
		// The speaker keeps a backup of the channel's music under its name, and the first URL is
		// checked.
		assertEquals("http://douban.fm/audio/d801.wav", speaker.backups.get(music).urls.get(0));
		// back on the list: switched off, then deleted
		listedScreen.newIntent(shadowOf(edit).getNextStartedActivity());
		waitFor(new Condition() {
			public boolean holds() {
				return list2.getAdapter().getCount() == 1 && row(list2, R.id.alarm_time).equals("06:45");
			}
		});
		// An alarm that rings once shows no day names.
		assertEquals("", row(list2, R.id.alarm_cycle_time));
		View item = list2.getAdapter().getView(0, null, list2);
		View onOff = item.findViewById(R.id.alarm_switch);
		long t = SystemClock.uptimeMillis();
		onOff.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A press and release 100 ms apart on the switch turns the alarm off; byte 1 of record 1
		// then becomes 0 while its live flag at byte 11 stays 1.
		onOff.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(new Condition() {
			public boolean holds() {
				return speaker.alarms[1] == 0;
			}
		});
		assertEquals(1, speaker.alarms[11]);
		item.findViewById(R.id.alarm_op).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alarmdetaildelete).performClick();
		// The row leaves the list at once, while the speaker's flag only turns 0 once the delete
		// has been sent.
		assertEquals(0, list2.getAdapter().getCount());
		waitFor(new Condition() {
			public boolean holds() {
				return speaker.alarms[11] == 0;
			}
		});

		// a key preset: the first key gets the music of a Douban channel
		detail.findViewById(R.id.reset_musiclist_layout).performClick();
		ActivityController<ResetMusicListActivity> presetScreen = Robolectric.buildActivity(ResetMusicListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		ResetMusicListActivity presets = presetScreen.get();
		waitForDialogGone();
		final ListView keys = (ListView) presets.findViewById(R.id.listView);
		// The @Before method saved the key mapping and presets are only added later in the test,
		// so the list starts empty.
		assertEquals(0, keys.getCount());
		presets.findViewById(R.id.add).performClick();
		presetScreen.newIntent(folkFromDouban(next(ResetMusicSelectActivity.class, presets)));
		waitForDialogGone();
		assertEquals(1, keys.getCount());
		assertEquals("豆瓣-Folk", row(keys, R.id.reset_name));
		music = key(1);
		assertTrue(music, music.startsWith("豆瓣-Folk-"));
		assertEquals("http://douban.fm/audio/d801.wav", speaker.backups.get(music).urls.get(0));
	}

	@Test
	public void theListShowsTheSpeakersLiveAlarmsInTheLocalZoneAndAnAlarmTakesTheFirstFreeNumberOfFive() throws Exception {
		// At GMT−05:00, 02:05 UTC is listed as 21:05 and 23:59 UTC as 18:59, both on the day
		// before.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		wifiSpeaker();
		// 1: on at 02:05 UTC on Monday and Sunday; 2: deleted; 3: off at 23:59 UTC, once
		byte[][] records = {{1, 1, 2, 5, 0x41, 1, 0, 10, 20, 0, 0, 1, 5}, {2, 1, 8, 0, 0x7F, 1, 0, 10, 20, 0, 0, 0, 5},
				{3, 0, 23, 59, 0, 0, 0, 10, 20, 0, 10, 1, 30}};
		for (byte[] record : records) {
			// Each record is copied to its own slot by its number; for number 3 the copy starts at
			// (3 − 1) × 13 = 26.
			System.arraycopy(record, 0, speaker.alarms, (record[0] - 1) * 13, 13);
		}
		ActivityController<AlarmSettingActivity> screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
		final AlarmSettingActivity alarms = screen.get();
		final ListView list = (ListView) alarms.findViewById(R.id.alarmlistView);
		waitFor(new Condition() {
			public boolean holds() {
				// Record 2 has a live flag of 0, so only records 1 and 3 are listed.
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("21:05", row(list, R.id.alarm_time));
		assertEquals("Mon Sun ", row(list, R.id.alarm_cycle_time));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("18:59", ((TextView) second.findViewById(R.id.alarm_time)).getText().toString());
		assertEquals("", ((TextView) second.findViewById(R.id.alarm_cycle_time)).getText().toString());
		// Record 3 has 0 in byte 1, so its switch is shown off.
		assertEquals(false, ((SwitchButton) second.findViewById(R.id.alarm_switch)).isChecked());
		alarms.findViewById(R.id.button_alarm_add).performClick();
		// Number 2 is free because record 2 is not live, so the new alarm takes it instead of 4.
		assertEquals(2, shadowOf(alarms).getNextStartedActivity().getIntExtra("AlarmId", 0));

		// with five alarms no more is added
		for (int n = 2; n <= 5; n++) {
			// Marks records 2 to 5 live, which with record 1 makes five live alarms.
			speaker.alarms[(n - 1) * 13 + 11] = 1;
		}
		screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
		final ListView full = (ListView) screen.get().findViewById(R.id.alarmlistView);
		waitFor(new Condition() {
			public boolean holds() {
				return full.getAdapter().getCount() == 5;
			}
		});
		screen.get().findViewById(R.id.button_alarm_add).performClick();
		assertEquals(app.getString(R.string.alarm_hasfive), ShadowToast.getTextOfLatestToast());
		// With five alarms the add button only shows a toast and starts no screen.
		assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
	}

	// in a zone half an hour off the hour, an alarm was listed and opened for editing half an hour early
	@Test
	public void anAlarmIsListedAndEditedAtItsLocalTimeInAHalfHourZone() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		wifiSpeaker();
		// on at 02:05 UTC on Monday and Sunday
		System.arraycopy(new byte[] {1, 1, 2, 5, 0x41, 1, 0, 10, 20, 0, 0, 1, 5}, 0, speaker.alarms, 0, 13);
		AlarmSettingActivity alarms = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		final ListView list = (ListView) alarms.findViewById(R.id.alarmlistView);
		waitFor(new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// 02:05 UTC plus five and a half hours is 07:35; the edit wheels below have to show the
		// same hour and minute.
		assertEquals("07:35", row(list, R.id.alarm_time));
		shadowOf(list).performItemClick(0);
		AlarmAddActivity edit = next(AlarmAddActivity.class, alarms);
		waitForDialogGone();
		assertEquals(7, ((WheelView) edit.findViewById(R.id.hour)).getCurrentItem());
		assertEquals(35, ((WheelView) edit.findViewById(R.id.mins)).getCurrentItem());
	}

	// the alarms that the Wi-Fi speaker could not give were shown as loading for ever, and no failure was told
	@Test
	public void alarmsThatCannotBeReadAreReportedAndTheScreenCloses() throws Exception {
		wifiSpeaker();
		// the speaker now at an address where its command port does not answer
		MusicApp.wifiDeviceInfo = new DeviceInfo();
		// The command port does not answer at this address, so reading the alarms fails and the
		// screen must report it and close.
		MusicApp.wifiDeviceInfo.ip = "127.0.0.2";
		final AlarmSettingActivity alarms = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				return alarms.isFinishing();
			}
		});
		// Read straight after the wait without clearing, so it shows the last toast of this test.
		assertEquals(app.getString(R.string.alarm_info_getfail), ShadowToast.getTextOfLatestToast());
	}

	// the command port still connected under the speaker's former address: the screens reconnected and sent nothing
	@Test
	public void afterTheSpeakersAddressChangedItsAlarmsAreListedSavedAndDeleted() throws Exception {
		// In GMT, local and UTC times are the same, so the hour 9 set below is also 9 in the
		// record.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		wifiSpeaker();
		System.arraycopy(new byte[] {1, 1, 2, 5, 0x41, 1, 0, 10, 20, 0, 0, 1, 5}, 0, speaker.alarms, 0, 13);
		// Reconnects the command port under another name for the same speaker, before each screen
		// action in this test.
		commandPortAt("localhost");
		final AlarmSettingActivity alarms = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		final ListView list = (ListView) alarms.findViewById(R.id.alarmlistView);
		waitFor(new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals(View.VISIBLE, alarms.findViewById(R.id.data_layout).getVisibility());

		commandPortAt("localhost");
		alarms.findViewById(R.id.button_alarm_add).performClick();
		final AlarmAddActivity add = next(AlarmAddActivity.class, alarms);
		waitForDialogGone();
		((WheelView) add.findViewById(R.id.hour)).setCurrentItem(9);
		add.findViewById(R.id.finishalarmset).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				// Record 1 is live, so the new alarm takes number 2, whose hour byte is at 13 + 2.
				return add.isFinishing() && speaker.alarms[13 + 2] == 9;
			}
		});

		commandPortAt("localhost");
		list.getAdapter().getView(0, null, list).findViewById(R.id.alarm_op).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alarmdetaildelete).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				// Row 0 is alarm 1, so deleting it clears byte 11 of the first record and empties
				// the list.
				return speaker.alarms[11] == 0 && list.getAdapter().getCount() == 0;
			}
		});
	}
}
