/*
 * Builds a two-song queue whose list name, title, artist and URL hold XML markup characters, then
 * parses the result to check that it is well-formed and gives the texts back. Each track's
 * metadata is XML held as text inside the queue, so it is parsed a second time with XmlAlbumInfo.
 */
package com.dorvarex.ihavespeaker.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.w3c.dom.Element;

public class QueueContextTest {

	@Test
	public void queueIsWellFormedAndKeepsMarkupInTitles() throws Exception {
		MusicContext song = new MusicContext();
		song.setTitle("Tom & Jerry <Live>");
		song.setArtist("A \"B\"");
		song.setUrl("http://127.0.0.1:8080/music/a.mp3?x=1&y=2");
		QueueContext queue = new QueueContext();
		queue.setListName("Local & more");
		queue.setSourceName("iHave");
		queue.setSource("iHave");
		// The second song has no fields set and still counts toward TrackNumber.
		queue.setMusicContextList(Arrays.asList(song, new MusicContext()));

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(queue.getQueueContentXml().getBytes("UTF-8"))).getDocumentElement();
		assertEquals("Local & more", root.getElementsByTagName("ListName").item(0).getTextContent());
		assertEquals("2", root.getElementsByTagName("TrackNumber").item(0).getTextContent());
		Element track1 = (Element) root.getElementsByTagName("Track1").item(0);
		assertEquals(song.getUrl(), track1.getElementsByTagName("URL").item(0).getTextContent());
		String metadata = track1.getElementsByTagName("Metadata").item(0).getTextContent();
		assertEquals("Tom & Jerry <Live>", XmlAlbumInfo.parse(metadata).title);
		assertEquals("A \"B\"", XmlAlbumInfo.parse(metadata).artist);
	}
}
