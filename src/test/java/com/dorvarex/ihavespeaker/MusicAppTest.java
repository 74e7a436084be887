/*
 * Checks that MusicApp.onCreate reads the connection settings from the "ihavespeaker" preferences,
 * and that MusicApp.exit finishes only the screens not yet destroyed.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MusicAppTest {

	@Test
	public void connectionSettingsOfTheSettingScreensAreReadAtTheNextStart() {
		MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
		// Both settings are true before anything is stored.
		assertTrue(MusicApp.bWifiLoad);
		assertTrue(MusicApp.autoConnectDevice);
		// stored as the setting screens and the device search store them ("wifiload" as an int)
		app.getSharedPreferences("ihavespeaker", 0).edit().putInt("wifiload", 0)
				.putBoolean("autoConnectDevice", false).putString("lastDeviceWiFiUUID", "uuid:speaker-1").commit();

		// Calling onCreate again on the running application reads the stored preferences as a new
		// start would.
		app.onCreate();
		assertFalse(MusicApp.bWifiLoad);
		assertFalse(MusicApp.autoConnectDevice);
		assertEquals("uuid:speaker-1", MusicApp.lastDeviceWiFiUUID);
	}

	@Test
	public void exitFinishesTheScreensStillOpen() {
		ActivityController<BaseActivity> open = Robolectric.buildActivity(BaseActivity.class).create();
		ActivityController<BaseActivity> closed = Robolectric.buildActivity(BaseActivity.class).create();
		// This screen is destroyed before exit(), so exit() must leave it alone and not mark it
		// finishing.
		closed.destroy();

		MusicApp.exit();
		assertTrue(open.get().isFinishing());
		assertFalse(closed.get().isFinishing());
	}
}
