/*
 * Checks two paths of WiimuUpnpActionCaller against the device that MusicAppWifiTest.findSpeaker
 * returns. Calls with rejected arguments must throw WiimuUpnpArgumentException at once, with no
 * new request reaching the speaker and no callback fired. An action the device refuses must arrive
 * at failure with 702 in its message. Both outcomes of the shared callback go onto one queue.
 */
package com.bravevan.library.upnp.impl;

import static org.junit.Assert.*;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.dorvarex.ihavespeaker.MusicAppWifiTest;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.Device;

import standin.Speaker;

@RunWith(RobolectricTestRunner.class)
public class WiimuUpnpActionCallerTest {

	/**
	 * With capacity 1, a second result would make add throw IllegalStateException. Each test
	 * expects at most one result.
	 */
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
	private final IWiimuActionCallback callback = new IWiimuActionCallback() {
		public void success(Map dataMap) {
			results.add(dataMap);
		}

		public void failure(Exception e) {
			results.add(e);
		}
	};

	@Test
	public void callsThatCannotBeMadeThrowBeforeSending() throws Exception {
		Speaker speaker = Speaker.start();
		final Device device = MusicAppWifiTest.findSpeaker().device;
		// The count is taken before the calls, so only requests these calls send would change it.
		int received = speaker.received.size();
		// Each call passes one argument the test expects to be rejected: volume 101, a blank queue
		// name, index -1 or a null device.
		Runnable[] calls = {new Runnable() {
			public void run() {
				WiimuUpnpActionCaller.getRenderingControlHelper().setVolume(101, device, callback);
			}
		}, new Runnable() {
			public void run() {
				WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue(" ", device, callback);
			}
		}, new Runnable() {
			public void run() {
				WiimuUpnpActionCaller.getPlayQueueHelper().playQueueWithIndex("MyMusicQueue", -1, device, callback);
			}
		}, new Runnable() {
			public void run() {
				WiimuUpnpActionCaller.getAVTransportHelper().next(null, callback);
			}
		}};
		for (Runnable call : calls) {
			try {
				call.run();
				// fail() runs only when a call returns normally instead of throwing.
				fail();
			} catch (WiimuUpnpArgumentException expected) {
			}
		}
		assertEquals(received, speaker.received.size());
		// poll() without a timeout sees only results that have already arrived.
		assertNull(results.poll());
	}

	@Test
	public void aFailingActionReachesFailure() throws Exception {
		Device device = MusicAppWifiTest.findSpeaker().device;
		WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("NoSuchQueue", device, callback);
		// Waits up to 10 seconds. A timeout gives null, which fails the instanceof check.
		Object result = results.poll(10, TimeUnit.SECONDS);
		assertTrue(result instanceof WiimuActionFailureException);
		assertTrue(((Exception) result).getMessage().contains("702"));
	}
}
