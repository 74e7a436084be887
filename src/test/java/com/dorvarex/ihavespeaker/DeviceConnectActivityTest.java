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
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Speaker;
import standin.SpeakerBluetooth;

/** J2: connecting the paired Bluetooth speaker, switching to the Wi-Fi speaker and back; the speaker going off. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SpeakerBluetooth bluetooth;
	private Speaker speaker;

	@Before
	public void pairTheSpeaker() throws Exception {
		bluetooth = SpeakerBluetooth.install(app);
		speaker = bluetooth.speaker;
		MusicApp.useBluetooth = true;
	}

	@After
	public void disconnect() {
		MyBluetoothManager.getInstance().disconnect();
	}

	/** Lets the app's threads and its main looper run for about ms milliseconds. */
	private static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void thePickedSpeakerIsConnectedAndSwitchedWithTheWifiSpeaker() throws Exception {
		// the device search opens this screen with the paired speaker that the user picked
		Intent picked = new Intent(app, DeviceConnectActivity.class).putExtra("connectType", 0)
				.putExtra("bluetoothAddress", SpeakerBluetooth.ADDRESS).putExtra("sourceType", 1);
		DeviceConnectActivity connect = open(DeviceConnectActivity.class, picked);
		for (int i = 0; i < 100 && connect.findViewById(R.id.scrollView).getVisibility() != View.VISIBLE; i++) {
			run(100);
		}
		assertEquals(SpeakerBluetooth.ADDRESS, MyBluetoothManager.getInstance().getConnectedDevice().getAddress());
		connect.findViewById(R.id.connect_cancel).performClick();
		assertEquals(MusicPlay.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());

		DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		assertEquals(SpeakerBluetooth.NAME, ((TextView) devices.findViewById(R.id.device_item_info)).getText().toString());
		ListView others = (ListView) devices.findViewById(R.id.devicezuijyllistView);
		for (int i = 0; i < 100 && others.getCount() == 0; i++) {
			run(100);
		}
		assertEquals(speaker.name, ((DeviceInfo) others.getItemAtPosition(0)).devicename);
		shadowOf(others).performItemClick(0);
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
		for (int i = 0; i < 100 && !connect.isFinishing(); i++) {
			run(100);
		}
		assertTrue(MusicApp.useBluetooth);
		speaker.received.clear();
		DeviceDetailActivity detail = open(DeviceDetailActivity.class, shadowOf(connect).getNextStartedActivity());
		TextView name = (TextView) detail.findViewById(R.id.devicename);
		for (int i = 0; i < 100 && !name.getText().toString().equals(speaker.name); i++) {
			run(100);
		}
		assertEquals(speaker.name, name.getText().toString());
		assertTrue(speaker.received.toString(), speaker.received.contains("bt:0107"));
	}

	@Test
	public void aNewSpeakerFoundBySearchIsPairedWithItsPinAndKept() throws Exception {
		bluetooth.unpair();
		DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		devices.findViewById(R.id.adddevice).performClick();
		DeviceConnectActivity connect = open(DeviceConnectActivity.class, shadowOf(devices).getNextStartedActivity());
		connect.findViewById(R.id.notice_yes).performClick();
		for (int i = 0; i < 200 && connect.findViewById(R.id.scrollView).getVisibility() != View.VISIBLE; i++) {
			run(100);
		}
		assertEquals(app.getString(R.string.pairing_information) + SpeakerBluetooth.NAME, ShadowToast.getTextOfLatestToast());
		assertEquals(SpeakerBluetooth.ADDRESS, MyBluetoothManager.getInstance().getConnectedDevice().getAddress());
		List<DeviceInfo> known = MusicUtils.mDeviceInfoDao.getDeviceInfo();
		assertEquals(SpeakerBluetooth.ADDRESS, known.get(0).address);
		assertEquals(1, known.get(0).devicetype);
	}

	@Test
	public void aSpeakerSwitchedOffLeavesTheDeviceScreenAndFailsToConnect() throws Exception {
		MyBluetoothManager.getInstance().setBluetoothDevice(SpeakerBluetooth.ADDRESS);
		DeviceActivity devices = open(DeviceActivity.class, new Intent(app, DeviceActivity.class));
		View current = devices.findViewById(R.id.deviceyllistView);
		assertEquals(View.VISIBLE, current.getVisibility());

		bluetooth.setOn(false);
		run(200);
		assertEquals(View.GONE, current.getVisibility());
		ListView others = (ListView) devices.findViewById(R.id.devicezuijyllistView);
		assertEquals(SpeakerBluetooth.NAME, ((DeviceInfo) others.getItemAtPosition(0)).devicename);

		shadowOf(others).performItemClick(0);
		DeviceConnectActivity connect = open(DeviceConnectActivity.class, shadowOf(devices).getNextStartedActivity());
		for (int i = 0; i < 250 && !connect.isFinishing(); i++) {
			run(100);
		}
		assertTrue(connect.isFinishing());
		assertEquals(app.getString(R.string.bluetooth_connect_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(speaker.received.contains("bt:0107"));
	}
}
