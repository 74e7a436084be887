package com.bravevan.library.musicsource.ttpod.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.teleal.cling.model.meta.Device;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.util.HostSetting;

/**
 * The TTPOD catalogue over HTTP GET. Each request runs on a thread of its own, which also calls the
 * handler: onSuccess with the body of a 200 answer (UTF-8), else onFailure. Every address goes
 * through HostSetting.url. Query values are form-encoded in UTF-8; page counts from 1.
 *
 * <pre>
 * The addresses (API = http://api.dongting.com; the search is the address the play queue's track
 * keys name, PlayListXmlBuilder):
 *   getTTPODRankList              API/rank/list
 *   getTTPodRankDetailList        API/rank/songs?id=RANK
 *   getTTPodTagList               API/tag/list
 *   getTTPodTagDetailList         API/tag/songs?id=TAG&page=P&size=S
 *   getTTPodSingerTypeList        API/singer/types
 *   getTTPodSingerTypeDetailList  API/singer/list?type=TYPE&page=P&size=S
 *   getTTPodSingerSongList        API/singer/songs?id=SINGER&page=P&size=S
 *   getTTPodSingerPic             API/singer/pic?name=NAME
 *   searchTTPodWithKey            http://so.ard.iyyin.com/s/song_with_out?q=KEY&page=P&size=S
 *
 * The answers, each one JSON object whose "data" the screens read:
 *   rank list      {"data":[{"id":1,"title":"..","pic_url":"..","songlist":[{"songName":".."}]}]}
 *   tag list       {"data":[{"songlist_id":1,"songlist_name":"..","parentname":"特色",
 *                            "pic_url_240_200":"..","details":".."}]}
 *                  (the index screen shows the parents 特色 and 心情)
 *   singer types   {"data":[{"id":1,"title":"..","pic_url":".."}]}
 *   singer list    {"data":[{"singer_id":1,"singer_name":"..","pic_url":"..",
 *                            "songlist":[{"songName":".."}]}]}
 *   songs (rank, tag and singer songs)
 *                  {"data":[{"songId":1,"name":"..","singerName":"..",
 *                            "urlList":[{"url":"http://..","typeDescription":"超高品质"}],
 *                            "outList":[{"url":"cover"}],"mv_list":[{"pic_url":"cover"}]}]}
 *                  (the screens play the urlList entry described 超高品质, else the last one;
 *                  the cover is outList's first url, on the singer's songs mv_list's first
 *                  pic_url; a song without urlList is left out)
 *   singer picture {"data":{"singerPic":"http://.."}}, or {"data":null} for a singer not known
 *   search         {"data":[{"song_name":"..","singer_name":"..","album_name":"..",
 *                            "url_list":[{"type":2,"url":"http://.."}]}]}
 *                  (the url of type 2 is played; a song without url_list is left out)
 * </pre>
 */
public class NetRequestTTPODImpl implements INetRequestTTPOD {

	public static final String TTPOD_API = "http://api.dongting.com";
	public static final String TTPOD_SEARCH = "http://so.ard.iyyin.com/s/song_with_out";
	private static final int TIMEOUT = 15000;

	@Override
	public void getTTPODRankList(Device device, HttpResponseHandler handler) {
		get(TTPOD_API + "/rank/list", handler);
	}

	@Override
	public void getTTPodRankDetailList(Device device, String rankId, HttpResponseHandler handler) {
		get(TTPOD_API + "/rank/songs?id=" + encode(rankId), handler);
	}

	@Override
	public void getTTPodTagList(Device device, HttpResponseHandler handler) {
		get(TTPOD_API + "/tag/list", handler);
	}

	@Override
	public void getTTPodTagDetailList(Device device, String tagId, int page, int size,
			HttpResponseHandler handler) {
		get(TTPOD_API + "/tag/songs?id=" + encode(tagId) + "&page=" + page + "&size=" + size, handler);
	}

	@Override
	public void getTTPodSingerTypeList(Device device, HttpResponseHandler handler) {
		get(TTPOD_API + "/singer/types", handler);
	}

	@Override
	public void getTTPodSingerTypeDetailList(Device device, String singerTypeId, int page,
			int size, HttpResponseHandler handler) {
		get(TTPOD_API + "/singer/list?type=" + encode(singerTypeId) + "&page=" + page + "&size=" + size,
				handler);
	}

	@Override
	public void getTTPodSingerSongList(Device device, String singerId, int page, int size,
			HttpResponseHandler handler) {
		get(TTPOD_API + "/singer/songs?id=" + encode(singerId) + "&page=" + page + "&size=" + size,
				handler);
	}

	@Override
	public void getTTPodSingerPic(Device device, String singerName, HttpResponseHandler handler) {
		get(TTPOD_API + "/singer/pic?name=" + encode(singerName), handler);
	}

	@Override
	public void searchTTPodWithKey(Device device, String key, int page, int size,
			HttpResponseHandler handler) {
		get(TTPOD_SEARCH + "?q=" + encode(key) + "&page=" + page + "&size=" + size, handler);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private void get(final String url, final HttpResponseHandler handler) {
		new Thread() {
			@Override
			public void run() {
				String body = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						body = read(conn.getInputStream());
					} else {
						error = new IOException("HTTP " + code + " " + url);
					}
				} catch (IOException e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// The handler is called outside the try, so a fault in it is not reported as a
				// failed request.
				if (handler != null) {
					if (error == null) {
						handler.onSuccess(body);
					} else {
						handler.onFailure(error);
					}
				}
			}
		}.start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
