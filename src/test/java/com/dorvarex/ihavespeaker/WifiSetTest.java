/*
 * Tests the Wi-Fi setup of a speaker reached over Bluetooth, both from the speaker's settings
 * screen and from the connect screen. @Before installs the Bluetooth speaker, takes it off Wi-Fi,
 * clears the static list of Wi-Fi devices and connects the Bluetooth manager to the speaker's
 * address. @After disconnects the manager and puts the speaker back on HomeNet. run lets
 * background threads and the paused main looper progress together. openWifiSetup and sendNetwork
 * open a screen and reach its network list, and listed and pick read or tap the WiFiInfo rows of
 * such a list.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.adapter.WiFiInfo;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Speaker;
import standin.SpeakerBluetooth;

/** The speaker, connected over Bluetooth, is put on a Wi-Fi network that the phone sees. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Speaker speaker;

	@Before
	public void connectTheSpeakerOffWifi() throws Exception {
		speaker = SpeakerBluetooth.install(app).speaker;
		// Both the setup and the teardown write the speaker's fields while holding its monitor.
		synchronized (speaker) {
			// Each test starts from state 0 and an empty SSID, and @After restores state 1 and
			// HomeNet for later tests.
			speaker.wifiState = 0;
			speaker.ssid = "";
		}
		// The list is static, so without clearing it, speakers found by earlier tests would still
		// be listed.
		MusicApp.wifiDeviceInfolist.clear();
		MusicApp.useBluetooth = true;
		// as the player connects the paired speaker
		MyBluetoothManager.getInstance().setBluetoothDevice(SpeakerBluetooth.ADDRESS);
	}

	@After
	public void backOnHomeNet() {
		MyBluetoothManager.getInstance().disconnect();
		synchronized (speaker) {
			speaker.wifiState = 1;
			speaker.ssid = "HomeNet";
		}
	}

	/** Lets the app's threads and its main looper run for about ms milliseconds. */
	private static void run(long ms) throws InterruptedException {
		// Each step sleeps 100 ms of real time so other threads can work, then advances the main
		// looper's clock by 100 ms. The time is rounded up to whole steps, so run(250) makes three
		// steps and run(0) makes none.
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Wi-Fi setup as the speaker's settings open it, and the networks it lists. */
	private WifiSet openWifiSetup() throws InterruptedException {
		DeviceDetailActivity detail = open(DeviceDetailActivity.class, new Intent(app, DeviceDetailActivity.class));
		detail.findViewById(R.id.devicewifisetting).performClick();
		WifiSet wifiSet = open(WifiSet.class, shadowOf(detail).getNextStartedActivity());
		// One second lets the speaker answer and the network list fill.
		run(1000);
		return wifiSet;
	}

	/** The networks a list shows, each with a '*' when it needs a password. */
	private static String listed(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows of any other type are skipped.
			if (list.getItemAtPosition(i) instanceof WiFiInfo) {
				WiFiInfo row = (WiFiInfo) list.getItemAtPosition(i);
				// A comma goes only between entries. For example, a locked Office followed by an
				// open Cafe Guest gives "Office*,Cafe Guest".
				rows.append(rows.length() > 0 ? "," : "").append(row.getSsid()).append(row.getLocked() ? "*" : "");
			}
		}
		return rows.toString();
	}

	/** Taps the row of this network. */
	private static void pick(ListView list, String ssid) {
		for (int i = 0; i < list.getCount(); i++) {
			// Every row with that SSID is clicked. When the network is not listed nothing is
			// clicked, and the test then fails at a later assertion.
			if (list.getItemAtPosition(i) instanceof WiFiInfo && ((WiFiInfo) list.getItemAtPosition(i)).getSsid().equals(ssid)) {
				shadowOf(list).performItemClick(i);
			}
		}
	}

	@Test
	public void theSpeakerJoinsThePickedNetworkAndIsThenConnectedOverIt() throws Exception {
		WifiSet wifiSet = openWifiSetup();
		pick((ListView) wifiSet.findViewById(R.id.wifiListView), "Garden Net");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.wifi_password)).setText("secret");
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
		TextView current = (TextView) wifiSet.findViewById(R.id.cur_wifissid);
		// This waits at most 50 rounds, about five seconds, for the panel showing the current
		// network.
		for (int i = 0; i < 50 && wifiSet.findViewById(R.id.wifiinfo_layout).getVisibility() != View.VISIBLE; i++) {
			run(100);
		}
		assertEquals("Garden Net", current.getText().toString());
		assertEquals("Garden Net", speaker.ssid);
		// The network the speaker is now on is left out of the list.
		assertFalse(listed((ListView) wifiSet.findViewById(R.id.wifiListView)).contains("Garden Net"));

		// now on Wi-Fi, the speaker is found and picked on the device screen
		DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		ListView others = (ListView) devices.findViewById(R.id.devicezuijyllistView);
		int found = -1;
		// This polls up to 200 times, about 20 seconds, for a row with devicetype 2. If several
		// rows match, the last one wins, and found stays -1 if none appears.
		for (int i = 0; i < 200 && found < 0; i++) {
			run(100);
			for (int row = 0; row < others.getCount(); row++) {
				found = ((DeviceInfo) others.getItemAtPosition(row)).devicetype == 2 ? row : found;
			}
		}
		shadowOf(others).performItemClick(found);
		// This waits until the app has left Bluetooth mode for the Wi-Fi connection.
		for (int i = 0; i < 100 && MusicApp.useBluetooth; i++) {
			run(100);
		}
		assertFalse(MusicApp.useBluetooth);
		assertEquals(speaker.uuid, MusicApp.wifiDeviceInfo.device.getDetails().getUuid());
	}

	@Test
	public void theListHoldsTheNamedNetworksTheSpeakerIsNotOnLockedOnesMarked() throws Exception {
		synchronized (speaker) {
			speaker.wifiState = 1;
			speaker.ssid = "HomeNet";
		}
		WifiSet wifiSet = openWifiSetup();
		// HomeNet is missing because the speaker is on it, and the locked networks carry a '*'.
		assertEquals("Garden Net*,Cafe Guest,Office*", listed((ListView) wifiSet.findViewById(R.id.wifiListView)));
	}

	/** The Wi-Fi step of the connect screen, as the device search opens it for the paired speaker, with the network picked and sent. */
	private DeviceConnectActivity sendNetwork(String ssid) throws Exception {
		// The extras carry the paired speaker's Bluetooth address, and the test opens the screen
		// the way the device search does.
		Intent intent = new Intent(app, DeviceConnectActivity.class).putExtra("connectType", 0)
				.putExtra("bluetoothAddress", SpeakerBluetooth.ADDRESS).putExtra("sourceType", 1);
		DeviceConnectActivity connect = open(DeviceConnectActivity.class, intent);
		// This waits until the form in the scroll view is shown.
		for (int i = 0; i < 100 && connect.findViewById(R.id.scrollView).getVisibility() != View.VISIBLE; i++) {
			run(100);
		}
		// Tapping the SSID field opens a dialog with the network list, and picking a row fills the
		// field.
		connect.findViewById(R.id.wifissid).performClick();
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.wifiListView), ssid);
		assertEquals(ssid, ((TextView) connect.findViewById(R.id.wifissid)).getText().toString());
		connect.findViewById(R.id.wifi_setting).performClick();
		return connect;
	}

	// the screen slept on the main thread instead of showing its finish panel
	@Test
	public void theSpeakerOnTheNetworkShowsTheFinishPanelForTwoSecondsBeforeTheScreenLeaves() throws Exception {
		// Cafe Guest is open, so no password is needed.
		DeviceConnectActivity connect = sendNetwork("Cafe Guest");
		for (int i = 0; i < 100 && connect.findViewById(R.id.connect_op6).getVisibility() != View.VISIBLE; i++) {
			run(100);
		}
		assertEquals(View.VISIBLE, connect.findViewById(R.id.connect_op6).getVisibility());
		assertFalse(connect.isFinishing());
		// The 2.1 seconds cover the two-second panel plus 100 ms of slack.
		run(2100);
		assertTrue(connect.isFinishing());
		assertEquals("Cafe Guest", speaker.ssid);
	}

	@Test
	public void anEmptyPasswordForALockedNetworkIsRefusedByTheSpeakerAndTheFormStaysOpen() throws Exception {
		// Garden Net is locked and the form's password is left empty.
		DeviceConnectActivity connect = sendNetwork("Garden Net");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog shown while sending must close on its own within about five seconds.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			run(100);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.passworderror), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, connect.findViewById(R.id.scrollView).getVisibility());
		// The refusal leaves the speaker in state 4, and @After resets it for the next test.
		assertEquals(4, speaker.wifiState);
	}
}
