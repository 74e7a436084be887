package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.rangebar.RangeBar;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiConnectManager;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.SwitchButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.registry.Registry;

import standin.AccountWeb;
import standin.Speaker;
import standin.SpeakerBluetooth;
import standin.WebServer;

/**
 * The speaker's EQ, sound effect, auto-off and name set from the settings and read
 * back from the speaker, its battery and versions, the app's and the speaker's updates, the
 * clearing of the play history.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final Map<String, String> latest = new HashMap<String, String>(AccountWeb.latest);
	private Speaker speaker;
	private String name, ssid;
	private byte[] eq, effect, timeClose, version;

	@Before
	public void phoneOnWifi() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		AccountWeb.start();
		speaker = Speaker.start();
		speaker.received.clear();
		name = speaker.name;
		ssid = speaker.ssid;
		eq = speaker.eq;
		effect = speaker.effect;
		timeClose = speaker.timeClose;
		version = speaker.version.clone();
	}

	@After
	public void restore() {
		closeScreens();
		MyBluetoothManager.getInstance().getWifiMCUManager().disConnect();
		MyBluetoothManager.getInstance().disconnect();
		MusicApp.wifiDeviceInfo = null;
		AccountWeb.latest.putAll(latest);
		speaker.name = name;
		speaker.ssid = ssid;
		speaker.eq = eq;
		speaker.effect = effect;
		speaker.timeClose = timeClose;
		speaker.version = version;
	}

	/** The Wi-Fi speaker found and its command port connected, as the device screen does when it is picked. */
	private void wifiSpeaker() throws Exception {
		MusicApp.useBluetooth = false;
		MusicApp.wifiDeviceInfo = MusicAppWifiTest.findSpeaker();
		new WiFiConnectManager(MusicApp.wifiDeviceInfo.ip, null).connect();
		for (int i = 0; i < 50 && !MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState(); i++) {
			Thread.sleep(100);
		}
	}

	private void closeScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
	}

	/** Lets the app's threads and its main looper run for about ms milliseconds. */
	private static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** The screen that the tap on from opened. */
	private <T extends Activity> T next(Class<T> screen, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void showsText(Activity screen, int id, String expected) throws InterruptedException {
		for (int i = 0; i < 200 && !text(screen, id).equals(expected); i++) {
			run(50);
		}
		assertEquals(expected, text(screen, id));
	}

	private void received(String command) throws InterruptedException {
		for (int i = 0; i < 200 && !speaker.received.contains(command); i++) {
			run(50);
		}
		assertTrue(command + " in " + speaker.received, speaker.received.contains(command));
	}

	/** A finger put down and lifted at one point of the view. */
	private static void tap(View view, float x, float y) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x, y, 0));
		run(100);
	}

	/** A speaker on no Wi-Fi network answers the network's name with nothing: the phone stopped reading its answers. */
	@Test
	public void aSpeakerOnNoNetworkStillHasItsSettingsRead() throws Exception {
		speaker.ssid = "";
		MusicApp.useBluetooth = false;
		MusicApp.wifiDeviceInfo = MusicAppWifiTest.findSpeaker();
		DeviceSettingActivity settings = open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class));
		received("mcu:0109"); // sent once the answer to 010A is read
		settings.findViewById(R.id.deviceduogndy).performClick();
		showsText(next(EqSettingActivity.class, settings), R.id.eq_name, "Custom");
	}

	@Test
	public void soundNameAndAutoOffAreSetAndReadBackAndALaterFirmwareIsTaken() throws Exception {
		wifiSpeaker();
		DeviceSettingActivity settings = open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class));
		showsText(settings, R.id.devicedlvalue, "80%");
		showsText(settings, R.id.devicename, name);
		received("mcu:010E");

		// EQ: the next mode, Pure, then band 7 to its top: a custom EQ
		settings.findViewById(R.id.deviceduogndy).performClick();
		EqSettingActivity eqScreen = next(EqSettingActivity.class, settings);
		showsText(eqScreen, R.id.eq_name, "Custom");
		eqScreen.findViewById(R.id.eq_right).performClick();
		assertEquals("Pure", text(eqScreen, R.id.eq_name));
		received("mcu:0603020C040908060207");
		tap(eqScreen.findViewById(R.id.eqSeekBar7n), 10, 1);
		received("mcu:0603010C04090806020C");
		assertEquals("[1, 12, 4, 9, 8, 6, 2, 12]", Arrays.toString(speaker.eq));
		eqScreen.findViewById(R.id.eq_back).performClick();
		settings.findViewById(R.id.deviceduogndy).performClick();
		eqScreen = next(EqSettingActivity.class, settings);
		showsText(eqScreen, R.id.eq_name, "Custom");
		assertEquals(12, ((SeekBar) eqScreen.findViewById(R.id.eqSeekBar7)).getProgress());
		assertEquals(4, ((SeekBar) eqScreen.findViewById(R.id.eqSeekBar2)).getProgress());

		// the sound effect: Cinema, then bass on
		settings.findViewById(R.id.soundeffect_layout).performClick();
		SoundEffectActivity effects = next(SoundEffectActivity.class, settings);
		received("mcu:010C");
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			run(50); // the read ends before a tap, as the wait dialog covers the screen
		}
		effects.findViewById(R.id.sound_effect3).performClick();
		received("mcu:060903000000");
		effects.findViewById(R.id.lowmusicline).performClick();
		received("mcu:060903010000");
		settings.findViewById(R.id.soundeffect_layout).performClick();
		effects = next(SoundEffectActivity.class, settings);
		SwitchButton bass = (SwitchButton) effects.findViewById(R.id.switch_lowmusic);
		for (int i = 0; i < 100 && !bass.isChecked(); i++) {
			run(50);
		}
		assertTrue(bass.isChecked());

		// auto-off: the bar's middle tick, 30 minutes
		settings.findViewById(R.id.deviceclose).performClick();
		run(100);
		RangeBar bar = (RangeBar) settings.findViewById(R.id.rangebar1);
		tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		received("mcu:0606011E1E00");

		// the name: a new one, read back on the speaker's screen that opens; then an empty one,
		// which the speaker does not take
		settings.findViewById(R.id.deviceshareline).performClick();
		ChangeDeviceName rename = next(ChangeDeviceName.class, settings);
		assertEquals(name, text(rename, R.id.edittext_divicename));
		((EditText) rename.findViewById(R.id.edittext_divicename)).setText("Küche");
		rename.findViewById(R.id.finishchangedvc_textview).performClick();
		run(100);
		DeviceDetailActivity detail = next(DeviceDetailActivity.class, rename);
		showsText(detail, R.id.devicename, "Küche");
		RangeBar detailBar = (RangeBar) detail.findViewById(R.id.rangebar1);
		for (int i = 0; i < 100 && detailBar.getRightIndex() != 2; i++) {
			run(50);
		}
		assertEquals(2, detailBar.getRightIndex());
		assertTrue(text(detail, R.id.deviceclosevalue), text(detail, R.id.deviceclosevalue).matches("(30:00|29:5\\d)"));
		detail.findViewById(R.id.deviceshareline).performClick();
		rename = next(ChangeDeviceName.class, detail);
		rename.findViewById(R.id.delect_devicename).performClick();
		rename.findViewById(R.id.finishchangedvc_textview).performClick();
		received("mcu:0607");
		assertEquals("Küche", speaker.name);

		// the speaker's software from its page: its versions, a later Wi-Fi firmware offered, downloaded and taken
		AccountWeb.latest.put("ihave_wifi", "WiiMu.2016.03.01");
		detail.findViewById(R.id.deviceupdate).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		closeScreens();
		VersionHardware update = Robolectric.buildActivity(VersionHardware.class, intent).setup().get();
		showsText(update, R.id.hardware_version_date_num, "V2016.01.02");
		showsText(update, R.id.hasnew_hardware_version_date_num, "V2016.03.01");
		View offer = update.findViewById(R.id.button_download_last_hardwareversion);
		assertEquals(View.VISIBLE, offer.getVisibility());
		update.findViewById(R.id.imageview_about_ihave).performLongClick();
		assertEquals("1", text(update, R.id.now_mcu_hardware_version_num));
		assertEquals("2016.01.02", text(update, R.id.now_wifi_hardware_version_num));

		offer.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.hardversion_notice_ok).performClick();
		received("httpapi:upgradeWifi 28 bytes");
		// the speaker burns it, is asked how far it is and restarted, and leaves the speakers found;
		// the screen's wait for it to come back (a minute or more) is not run
		Registry found = MusicApp.instance.getWiimuUpnpTemplate().getUpnpService().getRegistry();
		for (int i = 0; i < 100 && !found.getRemoteDevices().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(speaker.received.toString(), speaker.received.contains("httpapi:reboot"));
		assertTrue(Speaker.httpApi("getStatusEx").contains("\"firmware\":\"2016.03.01\""));
	}

	@Test
	public void eqAndEffectScreensSendTheirFramesOverBluetooth() throws Exception {
		SpeakerBluetooth.install(app);
		MusicApp.useBluetooth = true;
		MyBluetoothManager.getInstance().setBluetoothDevice(SpeakerBluetooth.ADDRESS);

		// the presets step round: Custom back to Jazz, then on to the custom bands kept from the
		// speaker; a band's bar moved is Custom with the other bars as they show
		speaker.eq = new byte[] {1, 6, 6, 6, 7, 6, 6, 6};
		EqSettingActivity eqScreen = open(EqSettingActivity.class, new Intent(app, EqSettingActivity.class));
		showsText(eqScreen, R.id.eq_name, "Custom");
		eqScreen.findViewById(R.id.eq_left).performClick();
		assertEquals("Jazz", text(eqScreen, R.id.eq_name));
		received("bt:0603050C020908060409");
		eqScreen.findViewById(R.id.eq_right).performClick();
		received("bt:06030106060607060606");
		SeekBar band1 = (SeekBar) eqScreen.findViewById(R.id.eqSeekBar1n);
		tap(band1, 10, band1.getHeight() - 1);
		received("bt:06030100060607060606");
		assertEquals("-6 db", text(eqScreen, R.id.eq_value));

		// an effect keeps the bass and 3D switches; the default sound turns both off
		speaker.effect = new byte[] {0, 0, 1, 0};
		SoundEffectActivity effects = open(SoundEffectActivity.class, new Intent(app, SoundEffectActivity.class));
		SwitchButton threeD = (SwitchButton) effects.findViewById(R.id.switch_threedmusic);
		for (int i = 0; i < 100 && !threeD.isChecked(); i++) {
			run(50);
		}
		effects.findViewById(R.id.soundeffect2img).performClick();
		received("bt:060902000100");
		effects.findViewById(R.id.defaultmusicline).performClick();
		received("bt:060900000001");
		assertFalse(threeD.isChecked());
		assertEquals(0, MusicApp.getSoundEffect());
	}

	@Test
	public void updatesAreOfferedOnlyForLaterVersionsAndClearingEmptiesThePlayHistory() throws Exception {
		MusicInfo song = new MusicInfo();
		song.musicName = "Rain";
		song.data = "/sdcard/Music/Rain.mp3";
		MusicUtils.mPlayListDao.saveMusicInfo(song);
		MusicUtils.mPlayRadioInfoDao.getRadioInfo();
		MusicUtils.mPlayRadioInfoDao.saveMusicInfo(song);
		MusicUtils.mFavoriteDao.saveMusicInfo(song);
		SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
		settings.findViewById(R.id.settingdelhcline).performClick();
		assertEquals("Cleared", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MusicUtils.mPlayListDao.getDataCount());
		assertEquals(0, MusicUtils.mPlayRadioInfoDao.getDataCount());
		assertEquals(1, MusicUtils.mFavoriteDao.getDataCount());

		// the app: its own version is not offered, a later one is, with the download
		settings.findViewById(R.id.settingbbenline).performClick();
		VersionInformation version = next(VersionInformation.class, settings);
		assertEquals("Version 1.0", text(version, R.id.version_num));
		View download = version.findViewById(R.id.button_download_lastversion);
		int asked = WebServer.requests.size();
		for (int i = 0; i < 100 && WebServer.requests.lastIndexOf("POST http://203.0.113.10:7001//app/version/latest") < asked; i++) {
			run(50);
		}
		run(100);
		assertEquals(View.GONE, download.getVisibility());
		AccountWeb.latest.put("ihave_android_cn", "1.0.1");
		version = open(VersionInformation.class, new Intent(app, VersionInformation.class));
		showsText(version, R.id.textview_have_lastversion, "New version:1.0.1");
		download.performClick();
		assertEquals("http://127.0.0.1:18080/app-download.example/latest", shadowOf(version).getNextStartedActivity().getDataString());

		// the speaker: an MCU 9 is older than 10 (numbers, not texts), and an earlier Wi-Fi
		// firmware is not offered
		wifiSpeaker();
		speaker.version[0] = 9;
		AccountWeb.latest.put("ihave_mcu", "10");
		AccountWeb.latest.put("ihave_wifi", "WiiMu.2015.12.31");
		Intent hardware = new Intent(app, VersionHardware.class).putExtra("isFromMusicPlay", false);
		VersionHardware update = open(VersionHardware.class, hardware);
		showsText(update, R.id.hasnew_hardware_version_date_num, "V10");
		assertEquals(View.VISIBLE, update.findViewById(R.id.button_download_last_hardwareversion).getVisibility());
		speaker.version[0] = 10;
		update = open(VersionHardware.class, hardware);
		showsText(update, R.id.now_wifi_hardware_version_num, "2016.01.02");
		run(500);
		assertEquals(View.GONE, update.findViewById(R.id.button_download_last_hardwareversion).getVisibility());
	}
}
