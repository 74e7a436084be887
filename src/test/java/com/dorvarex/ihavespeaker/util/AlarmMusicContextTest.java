/*
 * Reads and writes the key mapping XML in three ways. It gets the preset list and single key
 * lookups from a fixed mapping. It writes an alarm's key and song queue into the app-wide
 * MusicApp.mAlarmBellInfo. It fetches the mapping from a Wi-Fi speaker into the static
 * QueueContext. The second test needs the phone's Wi-Fi address to build addresses for songs on
 * the phone, and the last test restores the speaker and the static fields it changed.
 */
package com.dorvarex.ihavespeaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.MusicAppWifiTest;
import com.dorvarex.ihavespeaker.model.AlarmBellInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.ResetMusicInfo;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.w3c.dom.Element;

import standin.Speaker;

/** The key mapping XML that the speaker keeps: its presets (Key1 to Key9 read) and alarm sounds (Key10 + alarm). */
@RunWith(RobolectricTestRunner.class)
public class AlarmMusicContextTest {
	/**
	 * Keys 1 to 3 lie in the preset range and 10 to 12 outside it. Key3 and Key12 are empty, and
	 * Key11 has only a Source.
	 */
	private static final String MAPPING = "<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>21</MaxNumber>"
			+ "<Key1><Name>Jazz</Name><PicUrl>http://p/1.png</PicUrl><Source>Jazz-S</Source></Key1><Key2><Name>Rock</Name></Key2>"
			+ "<Key3></Key3><Key10><Name>Ten</Name></Key10><Key11><Source>1</Source></Key11><Key12></Key12></KeyList>";

	@Test
	public void presetsAreKeysOneToNineAndAnAlarmSoundIsItsKeysName() {
		List<ResetMusicInfo> presets = AlarmMusicContext.getResetMusicList(MAPPING);
		// Key1 to Key3 give three presets; Key10 and up are left out even though they are present.
		assertEquals(3, presets.size());
		assertEquals("Jazz", presets.get(0).getName());
		assertEquals("Jazz-S", presets.get(0).getSource());
		assertEquals("http://p/1.png", presets.get(0).getPicUrl());
		// Each preset's index is its key number.
		assertEquals(2, presets.get(1).getIndex());
		assertNull(presets.get(2).getName());

		MusicInfo sound = AlarmMusicContext.getMusicList("Key1", MAPPING);
		assertEquals("Jazz", sound.musicName);
		// A sound's data is its key's PicUrl.
		assertEquals("http://p/1.png", sound.data);
		// A key without a Name gives an empty name, and a key missing from the mapping gives null.
		assertEquals("", AlarmMusicContext.getMusicList("Key11", MAPPING).musicName);
		assertNull(AlarmMusicContext.getMusicList("Key13", MAPPING));
	}

	@Test
	public void aSoundIsWrittenIntoItsKeyWithTheQueueOfItsSongs() throws Exception {
		// Sets the connection's address, which is used to build addresses for paths on the phone.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		AlarmBellInfo bell = MusicApp.mAlarmBellInfo;
		bell.alarmBellXml = MAPPING;
		bell.bellName = "2";
		bell.source = "2";
		// The bell is app-wide, so its songs are emptied before the first write.
		bell.mAlarmSelectMusicList.clear();
		// a built-in ring: the key only, no queue
		AlarmMusicContext.CreateAlarmMusic(12);
		assertEquals("", bell.backQueueXml);
		// The empty key is filled with Name from bellName, Source from source, and a single space
		// as PicUrl.
		assertEquals(MAPPING.replace("<Key12></Key12>", "<Key12><Name>2</Name><PicUrl> </PicUrl><Source>2</Source></Key12>"), bell.alarmBellXml);

		// songs: a web address is kept, a phone's file is served from the phone, a song without one has none
		bell.bellName = "Radio Mix";
		bell.source = bell.bellName;
		for (String data : new String[] {"http://radio/a.mp3", "/sdcard/b.mp3", null}) {
			MusicInfo song = new MusicInfo();
			song.musicName = "Song";
			song.data = data;
			bell.mAlarmSelectMusicList.add(song);
		}
		AlarmMusicContext.CreateAlarmMusic(1);
		Element queue = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(bell.backQueueXml.getBytes("UTF-8"))).getDocumentElement();
		assertEquals("Radio Mix", queue.getElementsByTagName("ListName").item(0).getTextContent());
		// Song URLs follow the list order: a web address stays as it is, a local path goes behind
		// the phone's address and port 7766, and a null one is left empty.
		assertEquals("http://radio/a.mp3", queue.getElementsByTagName("URL").item(0).getTextContent());
		assertEquals("http://192.168.1.23:7766/sdcard/b.mp3", queue.getElementsByTagName("URL").item(1).getTextContent());
		assertEquals("", queue.getElementsByTagName("URL").item(2).getTextContent());
		// The write replaces Key1's old name in the mapping.
		assertEquals("Radio Mix", AlarmMusicContext.getMusicList("Key1", bell.alarmBellXml).musicName);

		// a mapping without the key is lost: nothing is left to send
		AlarmMusicContext.CreateAlarmMusic(15);
		assertEquals("", bell.alarmBellXml);
		// Leaves no songs on the shared bell for later tests.
		bell.mAlarmSelectMusicList.clear();
	}

	// the speaker's answer was read and thrown away
	@Test
	public void theWifiSpeakersKeyMappingIsKeptAsTheAlarmXml() throws Exception {
		// Selects the Wi-Fi path, with the speaker found on the network.
		MusicApp.useBluetooth = false;
		MusicApp.wifiDeviceInfo = MusicAppWifiTest.findSpeaker();
		Speaker speaker = Speaker.get();
		String keys = speaker.keyMapping;
		speaker.keyMapping = MAPPING;
		new AlarmMusicContext(RuntimeEnvironment.getApplication()).getWifiAlarm();
		// Polls up to 100 times, 50 ms apart, idling the main looper so the speaker's answer can
		// be stored.
		for (int i = 0; i < 100 && !AlarmMusicContext.QueueContext.equals(MAPPING); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Captured before the restore, so the state is put back even when the assert then fails.
		String kept = AlarmMusicContext.QueueContext;
		// the speaker and the app as they were
		speaker.keyMapping = keys;
		AlarmMusicContext.QueueContext = "";
		MusicApp.wifiDeviceInfo = null;
		assertEquals(MAPPING, kept);
	}
}
