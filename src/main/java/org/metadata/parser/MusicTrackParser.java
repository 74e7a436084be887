package org.metadata.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.model.item.MusicTrack;

/**
 * Reads the music track of a DIDL-Lite item: title, artist (creator) and album.
 */
public class MusicTrackParser {

	/** Null when the text holds no DIDL-Lite item. */
	public static MusicTrack parse(String didl) {
		if (didl == null || didl.indexOf("<item") < 0) {
			return null;
		}
		MusicTrack track = new MusicTrack();
		track.setTitle(element(didl, "dc:title"));
		String artist = element(didl, "upnp:artist");
		track.setCreator(artist.length() > 0 ? artist : element(didl, "dc:creator"));
		track.setAlbum(element(didl, "upnp:album"));
		return track;
	}

	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			return "";
		}
		return m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
