/*
 * Writes and reads an AlbumInfo as one DIDL-Lite music-track item. toXml escapes each field once
 * inside the document and then escapes the whole document again, so the result carries two levels
 * of entities. parse expects text with one level already removed. It uses regular expressions to
 * take the first match of each element rather than parsing the XML.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import com.bravevan.library.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A track's metadata as DIDL-Lite: toXml gives it entity-encoded, ready to stand as the text of a
 * Metadata element; parse reads the plain DIDL-Lite back.
 */
public class XmlAlbumInfo {

	public static String toXml(AlbumInfo info) {
		StringBuilder didl = new StringBuilder();
		didl.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"");
		didl.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
		didl.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		// song_id is written unescaped. parentID and restricted always have the same fixed values.
		didl.append("<item id=\"").append(info.song_id).append("\" parentID=\"-1\" restricted=\"1\">");
		didl.append("<dc:title>").append(XmlText.encode(info.title)).append("</dc:title>");
		didl.append("<upnp:artist>").append(XmlText.encode(info.artist)).append("</upnp:artist>");
		didl.append("<upnp:album>").append(XmlText.encode(info.album)).append("</upnp:album>");
		didl.append("<upnp:albumArtURI>").append(XmlText.encode(info.albumArtURI)).append("</upnp:albumArtURI>");
		didl.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>");
		// playUri is escaped, so an & in a URL query becomes &amp; inside the item.
		didl.append("<res protocolInfo=\"http-get:*:*:*\">").append(XmlText.encode(info.playUri)).append("</res>");
		didl.append("</item></DIDL-Lite>");
		// For example, a title of A&B becomes A&amp;B inside the item and A&amp;amp;B in the
		// returned string.
		return XmlText.encode(didl.toString());
	}

	/** Throws when the text holds no DIDL-Lite item. */
	public static AlbumInfo parse(String didl) throws Exception {
		if (didl == null || didl.indexOf("<item") < 0) {
			throw new Exception("no DIDL-Lite item: " + didl);
		}
		AlbumInfo info = new AlbumInfo();
		// The id is read only when it is all digits. Otherwise song_id keeps its default, and a
		// value too long for a long makes parseLong throw.
		Matcher id = Pattern.compile("<item[^>]*\\sid=\"(\\d+)\"").matcher(didl);
		if (id.find()) {
			info.song_id = Long.parseLong(id.group(1));
		}
		info.title = element(didl, "dc:title");
		info.artist = element(didl, "upnp:artist");
		info.album = element(didl, "upnp:album");
		info.albumArtURI = element(didl, "upnp:albumArtURI");
		// The pattern needs whitespace or > right after the name, so the item's restricted
		// attribute is not taken as a res element.
		info.playUri = element(didl, "res");
		return info;
	}

	/**
	 * Returns the first element, matched lazily across line breaks, with its text decoded. It
	 * gives "" when the element is absent.
	 */
	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? XmlText.decode(m.group(2)) : "";
	}
}
