package com.dorvarex.ihavespeaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The player's cover picture from an album address: a picture on the web (an online song's cover,
 * a singer's picture) or a picture file on the phone.
 */
public class MediaAlbum {

	/** The picture at url, an http(s) address or a file path; null when it can't be had. */
	public static Bitmap getbitmap(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		String address = url.trim();
		if (address.startsWith("http://") || address.startsWith("https://")) {
			return ThirdUtil.getbitmap(address);
		}
		if (address.startsWith("file://")) {
			address = address.substring("file://".length());
		}
		return BitmapFactory.decodeFile(address);
	}
}
