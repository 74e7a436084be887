package com.dorvarex.ihavespeaker.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Builds the signed request URLs of the Himalaya open API. Every request carries app_key,
 * client_os_type, nonce and timestamp beside its own parameters, and sig: the lowercase hex MD5
 * of the parameters sorted by name and joined as "k1=v1&k2=v2" (values not URL-encoded), followed
 * by APP_SECRET. In the URL itself every value is URL-encoded (UTF-8). The address goes through
 * HostSetting.
 */
public class HimalayaSignature {
	public static final String BASE_URL = "http://api.ximalaya.com/openapi-gateway-app";
	public static final String APP_KEY = "ihavespeaker_android";
	public static final String APP_SECRET = "ihavespeaker_himalaya_secret";
	/** 2 is Android. */
	private static final String CLIENT_OS_TYPE = "2";
	/** Albums and tracks a page. */
	private static final int PAGE_COUNT = 20;

	private static HimalayaSignature instance;
	private final Random random = new Random();

	private HimalayaSignature() {
	}

	public static synchronized HimalayaSignature getInstance() {
		if (instance == null) {
			instance = new HimalayaSignature();
		}
		return instance;
	}

	/** The categories. */
	public String getUrl_CategoriesList() {
		return getUrl("/categories/list", new TreeMap<String, String>());
	}

	/** The tags of a category; type 0 are album tags. */
	public String getUrl_TagsList(String categoryId, String type) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("category_id", categoryId);
		params.put("type", type);
		return getUrl("/v2/tags/list", params);
	}

	/** The first page of the albums of a category's tag. */
	public String getUrl_AlbumsList(String categoryId, String tagName) {
		return getUrl_AlbumsList(categoryId, tagName, 1);
	}

	/** One page (from 1) of the albums of a category's tag, the most played first. */
	public String getUrl_AlbumsList(String categoryId, String tagName, int page) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("category_id", categoryId);
		params.put("tag_name", tagName);
		params.put("calc_dimension", "3");
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(PAGE_COUNT));
		return getUrl("/v2/albums/list", params);
	}

	/** The first page of an album's tracks. */
	public String getUrl_AlbumsMusicList(String albumId) {
		return getUrl_AlbumsMusicList(albumId, 1);
	}

	/** One page (from 1) of an album's tracks. */
	public String getUrl_AlbumsMusicList(String albumId, int page) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("album_id", albumId);
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(PAGE_COUNT));
		return getUrl("/albums/browse", params);
	}

	/** The first count tracks that match the words. */
	public String getUrl_SearchMusicList(String q, int count) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("q", q);
		params.put("page", "1");
		params.put("count", String.valueOf(count));
		return getUrl("/search/tracks", params);
	}

	private String getUrl(String path, Map<String, String> params) {
		Map<String, String> all = new TreeMap<String, String>(params);
		all.put("app_key", APP_KEY);
		all.put("client_os_type", CLIENT_OS_TYPE);
		all.put("nonce", Integer.toHexString(random.nextInt()));
		all.put("timestamp", String.valueOf(System.currentTimeMillis()));
		all.put("sig", sign(all));

		StringBuilder url = new StringBuilder(BASE_URL).append(path);
		char separator = '?';
		try {
			for (Map.Entry<String, String> entry : all.entrySet()) {
				url.append(separator).append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return HostSetting.url(url.toString());
	}

	/** The sig of the sorted parameters (sig itself left out). */
	public static String sign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getKey().equals("sig")) {
				continue;
			}
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		text.append(APP_SECRET);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
