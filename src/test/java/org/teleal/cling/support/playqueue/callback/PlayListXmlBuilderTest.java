/*
 * Checks both list builders. A playlist whose names, search text, titles and URLs hold markup must
 * parse back to the same texts, including the metadata nested as text in each track and a track
 * read back by AlbumInfoHandler. A group list must carry the group name checked below, and for
 * each track its own source, its id and a search key built from the title and artist.
 */
package org.teleal.cling.support.playqueue.callback;

import static org.junit.Assert.assertEquals;

import com.bravevan.library.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.handler.AlbumInfoHandler;
import org.teleal.cling.support.playqueue.callback.model.PlaylistInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class PlayListXmlBuilderTest {

	/**
	 * Fills the five fields these tests check; the rest keep their defaults.
	 */
	private static AlbumInfo track(long id, String title, String artist, String url, String source) {
		AlbumInfo info = new AlbumInfo();
		info.song_id = id;
		info.title = title;
		info.artist = artist;
		info.playUri = url;
		info.sourceType = source;
		return info;
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	private static String text(Element parent, String name) {
		// Reads the first element of that name anywhere below parent, and fails with a null
		// pointer if there is none.
		return parent.getElementsByTagName(name).item(0).getTextContent();
	}

	@Test
	public void playListWithMarkupInTitlesParsesBack() throws Exception {
		PlaylistInfo list = new PlaylistInfo();
		list.listName = "Rock & <Roll>";
		list.sourceName = "MyList";
		list.searchUrl = "q=a&b";
		AlbumInfo first = track(42, "Tom & Jerry <Live>", "A>B", "http://127.0.0.1/a.mp3?x=1&y=2", "Other");
		AlbumInfo second = track(7, "Plain", "C", "http://127.0.0.1/b.mp3", "Other");
		// The tracks' own source "Other" is not what the playlist writes out, as the Track2 check
		// shows.
		String xml = PlayListXmlBuilder.buildPlayListXml(list, Arrays.asList(first, second));

		Element root = parse(xml);
		assertEquals("Rock & <Roll>", text(root, "ListName"));
		assertEquals("q=a&b", text(root, "SearchUrl"));
		assertEquals("2", text(root, "TrackNumber"));
		Element track1 = (Element) root.getElementsByTagName("Track1").item(0);
		assertEquals(first.playUri, text(track1, "URL"));
		// every track carries the list's source
		assertEquals("MyList", text((Element) root.getElementsByTagName("Track2").item(0), "Source"));

		AlbumInfo metadata = XmlAlbumInfo.parse(text(track1, "Metadata"));
		// The metadata keeps the numeric song id.
		assertEquals(42, metadata.song_id);
		assertEquals("Tom & Jerry <Live>", metadata.title);
		assertEquals("A>B", metadata.artist);
		assertEquals(first.playUri, metadata.playUri);

		// the speaker hands a queued track back as a ListRoot holding the same elements
		String track = xml.substring(xml.indexOf("<Track1>") + 8, xml.indexOf("</Track1>"));
		// The 8 skips the length of the opening tag, and the parsed track's sourceType comes back
		// as the list's source name.
		AlbumInfo browsed = new AlbumInfoHandler("<?xml version=\"1.0\" ?><ListRoot>" + track + "</ListRoot>").parse();
		assertEquals("Tom & Jerry <Live>", browsed.title);
		assertEquals(first.playUri, browsed.playUri);
		assertEquals("MyList", browsed.sourceType);
	}

	@Test
	public void groupListKeysEachTrackBySearchUrl() throws Exception {
		PlaylistInfo list = new PlaylistInfo();
		list.listName = "Mine";
		String xml = PlayListXmlBuilder.buildGroupListXml(list,
				Arrays.asList(track(3, "Hey Jude", "Beatles", "http://127.0.0.1/c.mp3", "TTPOD")));

		Element root = parse(xml);
		assertEquals("WiimuCustomList", text(root, "Group_name"));
		Element track1 = (Element) root.getElementsByTagName("Track1").item(0);
		// Unlike the playlist, a group list keeps each track's own source.
		assertEquals("TTPOD", text(track1, "Source"));
		assertEquals("3", text(track1, "Id"));
		// The key's query joins the title and artist with a space, written as %20.
		assertEquals("http://so.ard.iyyin.com/s/song_with_out?q=Hey%20Jude%20Beatles&page=1&size=10", text(track1, "Key"));
	}
}
