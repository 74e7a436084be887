/*
 * Decodes escaped metadata text with XmlText and hands it to MusicTrackParser, returning the
 * MusicTrack that parser builds.
 */
package org.teleal.cling.support.playqueue.callback;

import org.metadata.parser.MusicTrackParser;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.playqueue.callback.xml.XmlText;

public final class TrackMetadataParser {

	/**
	 * 将item Meta信息中的元数据部分解析出来(如艺术家，演唱者)
	 */
	@SuppressWarnings("unused")
	private static MusicTrack parseMusicTrack(String xmlMetaData) {
		xmlMetaData = XmlText.decode(xmlMetaData);
		return MusicTrackParser.parse(xmlMetaData);
	}
}
