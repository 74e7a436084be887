/*
 * Builds playlist XML text by string concatenation. buildPlaylistXml writes a PlayList element
 * holding the list name and a ListInfo block, and the other two methods forward to
 * PlayListXmlBuilder for album lists with their songs.
 */
package org.teleal.cling.support.playqueue.callback.builder;

import com.bravevan.library.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder;
import org.teleal.cling.support.playqueue.callback.model.PlaylistInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlText;

public final class PlaylistXmlBuilder {

	/**
	 * 创建我的歌单xml文本
	 */
	private static String buildPlaylistXml(PlaylistInfo playlistInfo) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" ?>");
		sb.append("<PlayList>");
		// Text fields go through XmlText.normalize and then XmlText.encode before insertion; the
		// numeric fields below are appended as their string form without encoding.
		sb.append("<ListName>" + XmlText.encode(XmlText.normalize(playlistInfo.listName))
				+ "</ListName>");
		{
			sb.append("<ListInfo>");
			sb.append("<SourceName>"
					+ XmlText.encode(XmlText.normalize(playlistInfo.sourceName))
					+ "</SourceName>");
			sb.append("<SearchUrl>"
					+ XmlText.encode(XmlText.normalize(playlistInfo.searchUrl))
					+ "</SearchUrl>");
			sb.append("<Quality>" + playlistInfo.quality + "</Quality>");
			sb.append("<LastPlayIndex>" + playlistInfo.lastPlayIndex + "</LastPlayIndex>");
			sb.append("<TrackNumber>" + playlistInfo.trackNumber + "</TrackNumber>");
			sb.append("<CurrentPage>" + playlistInfo.currentPage + "</CurrentPage>");
			sb.append("<TotalPages>" + playlistInfo.totalPages + "</TotalPages>");
			sb.append("</ListInfo>");
		}
		sb.append("</PlayList>");
		return sb.toString();
	}

	@SuppressWarnings("unused")
	private static String buildAlbumListXml(PlaylistInfo infoItem,
			List<AlbumInfo> mSongs) {
		// Takes the same inputs as buildAlbumListDetailXml but delegates to buildPlayListXml
		// rather than buildGroupListXml.
		return PlayListXmlBuilder.buildPlayListXml(infoItem, mSongs);
	}

	@SuppressWarnings("unused")
	private static String buildAlbumListDetailXml(PlaylistInfo infoItem,
			List<AlbumInfo> mSongs) {
		return PlayListXmlBuilder.buildGroupListXml(infoItem, mSongs);
	}

}
