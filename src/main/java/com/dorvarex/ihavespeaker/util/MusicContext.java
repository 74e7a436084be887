package com.dorvarex.ihavespeaker.util;

/**
 * One track of a play queue sent to the Wi-Fi speaker: its URL and the DIDL-Lite metadata
 * (title, artist, album, cover) that QueueContext puts into the track's Metadata element.
 */
public class MusicContext {
	private String title;
	private String artist;
	private String album;
	private String albumArtURI;
	private String url;
	private String uuid;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumArtURI(String albumArtURI) {
		this.albumArtURI = albumArtURI;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The UUID of the speaker the track is queued for; "" when the queue is for no device yet.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The track's DIDL-Lite metadata as plain XML. Values are escaped, a null value gives an empty
	 * element.
	 */
	public String getMusicContentXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"");
		xml.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
		xml.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		xml.append("<item id=\"0\" parentID=\"-1\" restricted=\"1\">");
		xml.append("<dc:title>").append(encode(title)).append("</dc:title>");
		xml.append("<upnp:artist>").append(encode(artist)).append("</upnp:artist>");
		xml.append("<upnp:album>").append(encode(album)).append("</upnp:album>");
		xml.append("<upnp:albumArtURI>").append(encode(albumArtURI)).append("</upnp:albumArtURI>");
		xml.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>");
		xml.append("<res protocolInfo=\"http-get:*:*:*\">").append(encode(url)).append("</res>");
		xml.append("<desc id=\"uuid\" nameSpace=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">")
				.append(encode(uuid)).append("</desc>");
		xml.append("</item>");
		xml.append("</DIDL-Lite>");
		return xml.toString();
	}

	/**
	 * The metadata of one entry of a play list; QueueContext escapes it once more to put it in
	 * the Metadata element.
	 */
	public String getListMusicContentXml() {
		return getMusicContentXml();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
