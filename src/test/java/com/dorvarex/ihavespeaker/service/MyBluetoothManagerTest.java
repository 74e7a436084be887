/*
 * Talks to the paired speaker that SpeakerBluetooth puts behind the Bluetooth socket. The manager
 * sends request frames, and the speaker's replies come back as messages to a handler on the main
 * looper or as broadcasts from the app. Before each test the manager connects to the speaker by
 * its address. After each test it disconnects and puts back the speaker fields a test may change.
 * Waiting for replies idles the looper and polls, because answers come in asynchronously.
 */
package com.dorvarex.ihavespeaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import standin.Speaker;
import standin.SpeakerBluetooth;

/** The speaker's settings over the Bluetooth serial link: request frames out, the speaker's replies back. */
@RunWith(RobolectricTestRunner.class)
public class MyBluetoothManagerTest {
	/**
	 * Message data in arrival order; reply takes entries out as it matches them.
	 */
	private final List<Bundle> replies = new ArrayList<Bundle>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(msg.getData());
		}
	};
	private final MyBluetoothManager manager = MyBluetoothManager.getInstance();
	private Speaker speaker;
	private String name;
	private String ssid;
	private byte[] eq;

	@Before
	public void connectThePairedSpeaker() throws Exception {
		speaker = SpeakerBluetooth.install(RuntimeEnvironment.getApplication()).speaker;
		name = speaker.name;
		ssid = speaker.ssid;
		eq = speaker.eq;
		// as the player and the device search connect a paired speaker
		manager.setBluetoothDevice(SpeakerBluetooth.ADDRESS);
	}

	@After
	public void restoreTheSpeaker() {
		manager.disconnect();
		speaker.name = name;
		speaker.ssid = ssid;
		speaker.eq = eq;
	}

	/**
	 * Polls up to 100 times, 100 ms apart, for about ten seconds. Each round idles the main looper
	 * so pending messages reach the handler, then takes the first reply of the wanted msgType.
	 * Removing the match keeps a later call for the same type from getting it again, and returning
	 * right after the removal ends the loop over the list.
	 */
	private Bundle reply(int msgType) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Bundle data : replies) {
				if (data.getInt("msgType") == msgType) {
					replies.remove(data);
					return data;
				}
			}
			Thread.sleep(100);
		}
		fail("no reply of type " + msgType + " in " + replies);
		return null;
	}

	@Test
	public void whatIsSetIsReadBackFromTheSpeakersOneState() throws Exception {
		manager.setDeviceNameByBlueTooth(handler, "Küche Rock");
		// Each setter is answered under its own type with msgState 1: 103 for the name, 101 for
		// the eq and 102 for the volume.
		assertEquals(1, reply(103).getInt("msgState"));
		manager.setEqByBlueTooth(handler, new byte[] {1, 3, 4, 5, 6, 7, 8, 9});
		assertEquals(1, reply(101).getInt("msgState"));
		manager.setVolByBlueTooth(handler, (byte) 37);
		assertEquals(1, reply(102).getInt("msgState"));

		manager.getDeviceDataByBlueTooth(handler, 7);
		assertEquals("Küche Rock", reply(7).getString("deviceName"));
		manager.getDeviceDataByBlueTooth(handler, 2);
		assertEquals(37, reply(2).getInt("vol"));
		manager.getDeviceDataByBlueTooth(handler, 0);
		Bundle eqReply = reply(0);
		// The first eq byte comes back as eqmodel and the last as eq7.
		assertEquals(1, eqReply.getInt("eqmodel"));
		assertEquals(9, eqReply.getInt("eq7"));
		manager.getDeviceDataByBlueTooth(handler, 14);
		Bundle all = reply(14);
		// Type 14 returns everything in one reply, including the speaker's battery.
		assertEquals(speaker.battery, all.getInt("battery"));
		assertEquals("V2016.01.02", all.getString("showVersionname"));
		// the same speaker as on Wi-Fi
		assertTrue(Speaker.httpApi("getStatusEx").contains("\"DeviceName\":\"Küche Rock\""));
	}

	@Test
	public void theSpeakerGivenAWifiReportsTheNetworkItJoined() throws Exception {
		manager.setWifiByBlueTooth(handler, "Garden Net", "secret");
		// Joining the network is reported later as a broadcast with BROADCAST_MODEL 2 carrying
		// WIFI_SSID, and the loop polls for it up to 50 times, 100 ms apart.
		assertEquals(1, reply(104).getInt("msgState"));
		String joined = null;
		for (int i = 0; i < 50 && joined == null; i++) {
			Thread.sleep(100);
			for (Intent report : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (report.getIntExtra("BROADCAST_MODEL", 0) == 2) {
					joined = report.getStringExtra("WIFI_SSID");
				}
			}
		}
		assertEquals("Garden Net", joined);
		assertEquals("Garden Net", speaker.ssid);
	}

	// a volume turned on the speaker, whose report reached the phone in two reads, never showed in
	// the app: both halves were dropped
	@Test
	public void aReportArrivingInTwoReadsIsStillHeard() throws Exception {
		BluetoothSocket link = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
		OutputStream fromSpeaker = shadowOf(link).getInputStreamFeeder();
		// The frame follows the layout IhaveBTControl builds: E5, type 1, sequence 0x40, length 3,
		// then the payload bytes 2 and 4. The volume byte, the checksum and the end byte EA come
		// in the second write.
		fromSpeaker.write(new byte[] {(byte) 0xE5, 1, 0x40, 0, 0, 0, 3, 2, 4});
		Thread.sleep(1000);
		// The checksum is the sum of every byte from the type on: 1 + 0x40 + 3 + 2 + 4 = 74, and
		// adding the volume 37 gives 111, which is 0x6F.
		fromSpeaker.write(new byte[] {37, 0x6F, (byte) 0xEA});
		int vol = -1;
		for (int i = 0; i < 50 && vol == -1; i++) {
			Thread.sleep(100);
			for (Intent report : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				// Keeps the highest DEVICE_VOL of all broadcasts so far; it stays -1 while none
				// carries one.
				vol = Math.max(vol, report.getIntExtra("DEVICE_VOL", -1));
			}
		}
		assertEquals(37, vol);
	}

	// a volume report that no query took answered the next volume query, with the old volume
	@Test
	public void aQueryIsAnsweredByTheSpeakersReplyNotByAnOlderReport() throws Exception {
		BluetoothSocket link = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
		// One above the speaker's volume, with 99 wrapping to 0, so the report always differs from
		// the answer the query should get.
		int old = (speaker.volume + 1) % 100;
		// The same frame as the split report, sent in one write, with checksum 74 plus the volume.
		shadowOf(link).getInputStreamFeeder().write(new byte[] {(byte) 0xE5, 1, 0x40, 0, 0, 0, 3, 2, 4, (byte) old, (byte) (74 + old), (byte) 0xEA});
		boolean heard = false;
		for (int i = 0; i < 50 && !heard; i++) {
			Thread.sleep(100);
			for (Intent report : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				heard |= report.getIntExtra("DEVICE_VOL", -1) == old;
			}
		}
		// longer than any getter waits
		Thread.sleep(6000);
		manager.getDeviceDataByBlueTooth(handler, 2);
		// The answer must carry the speaker's own volume, not the volume in the report.
		assertEquals(speaker.volume, reply(2).getInt("vol"));
	}
}
