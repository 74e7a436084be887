package com.dorvarex.ihavespeaker.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.db.DIYRadioInfoDao;
import com.dorvarex.ihavespeaker.db.DeviceInfoDao;
import com.dorvarex.ihavespeaker.db.FavoriteDao;
import com.dorvarex.ihavespeaker.db.FavoriteRadioInfoDao;
import com.dorvarex.ihavespeaker.db.HimalayaAlbumInfoDao;
import com.dorvarex.ihavespeaker.db.HimalayaAlbumTotalInfoDao;
import com.dorvarex.ihavespeaker.db.HimalayaMusicInfoDao;
import com.dorvarex.ihavespeaker.db.HimalayaMusicTotalInfoDao;
import com.dorvarex.ihavespeaker.db.MusicFolderInfoDao;
import com.dorvarex.ihavespeaker.db.MusicFolderItemInfoDao;
import com.dorvarex.ihavespeaker.db.MusicInfoDao;
import com.dorvarex.ihavespeaker.db.PlayListDao;
import com.dorvarex.ihavespeaker.db.PlayRadioInfoDao;
import com.dorvarex.ihavespeaker.db.RadioInfoDao;
import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's music stores and the picture helpers. Every DAO is made once, for the whole process,
 * on the application context (MusicApp.instance), when this class is first used; MusicApp loads
 * the lists in the background at start.
 */
public class MusicUtils {

	/**
	 * 1 while a song is being added to a new music folder: NewMusicFolderActivity then saves the
	 * song it was handed into the folder it creates, and sets the flag back to 0.
	 */
	public static int addmusicfolderflag = 0;

	/**
	 * The data (path or address) of every favourite song and radio station, mapped to its name.
	 * FavoriteDao and FavoriteRadioInfoDao keep it in step with their tables.
	 */
	public static Map<String, String> mFavoriteHashmap = Collections
			.synchronizedMap(new HashMap<String, String>());

	public static MusicInfoDao mMusicInfoDao;
	public static FavoriteDao mFavoriteDao;
	public static PlayListDao mPlayListDao;
	public static MusicFolderInfoDao mMusicFolderInfoDao;
	public static MusicFolderItemInfoDao mMusicFolderItemInfoDao;
	public static DeviceInfoDao mDeviceInfoDao;
	public static RadioInfoDao mRadioInfoDao;
	public static DIYRadioInfoDao mDIYRadioInfoDao;
	public static FavoriteRadioInfoDao mFavoriteRadioInfoDao;
	public static PlayRadioInfoDao mPlayRadioInfoDao;
	public static HimalayaAlbumTotalInfoDao mHimalayaAlbumTotalInfoDao;
	public static HimalayaAlbumInfoDao mHimalayaAlbumInfoDao;
	public static HimalayaMusicTotalInfoDao mHimalayaMusicTotalInfoDao;
	public static HimalayaMusicInfoDao mHimalayaMusicInfoDao;

	static {
		Context context = MusicApp.instance;
		mMusicInfoDao = new MusicInfoDao(context);
		mFavoriteDao = new FavoriteDao(context);
		mPlayListDao = new PlayListDao(context);
		mMusicFolderInfoDao = new MusicFolderInfoDao(context);
		mMusicFolderItemInfoDao = new MusicFolderItemInfoDao(context);
		mDeviceInfoDao = new DeviceInfoDao(context);
		mRadioInfoDao = new RadioInfoDao(context);
		mDIYRadioInfoDao = new DIYRadioInfoDao(context);
		mFavoriteRadioInfoDao = new FavoriteRadioInfoDao(context);
		mPlayRadioInfoDao = new PlayRadioInfoDao(context);
		mHimalayaAlbumTotalInfoDao = new HimalayaAlbumTotalInfoDao(context);
		mHimalayaAlbumInfoDao = new HimalayaAlbumInfoDao(context);
		mHimalayaMusicTotalInfoDao = new HimalayaMusicTotalInfoDao(context);
		mHimalayaMusicInfoDao = new HimalayaMusicInfoDao(context);
	}

	/** The largest side of a picture that createImageThumbnail decodes. */
	private static final int THUMBNAIL_SIZE = 512;

	/**
	 * The file of the album art of a local album (MediaStore album id), or null when the album has
	 * none or cannot be read.
	 */
	public static String getAlbumArt(Context context, int albumId) {
		if (albumId < 0) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Albums.ALBUM_ART },
					MediaStore.Audio.Albums._ID + "=?",
					new String[] { String.valueOf(albumId) }, null);
		} catch (Exception e) {
			Log.e("MusicUtils", "getAlbumArt error: " + e);
			return null;
		}
		if (cursor == null) {
			return null;
		}
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}

	/**
	 * The picture of this file, decoded at a reduced size (its largest side at most
	 * THUMBNAIL_SIZE pixels), or null when there is no such picture.
	 */
	public static Bitmap createImageThumbnail(String filePath) {
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		int largest = Math.max(options.outWidth, options.outHeight);
		while (largest > THUMBNAIL_SIZE * sampleSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Writes the picture to this file, as PNG when the name ends in .png and as JPEG otherwise.
	 * False when it could not be written.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = filename.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(filename);
			return bmp.compress(format, 100, stream);
		} catch (IOException e) {
			Log.e("MusicUtils", "saveBitmap2file error: " + e);
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The position of the song with this id in the list, or -1 when none has it.
	 */
	public static int seekPosInListById(List<MusicInfo> list, int id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)._id == id) {
				return i;
			}
		}
		return -1;
	}
}
