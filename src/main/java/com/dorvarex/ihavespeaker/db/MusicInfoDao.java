package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.util.Log;

import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own music. music_info mirrors the songs of the MediaStore: getMusicInfo reads the
 * MediaStore, replaces the rows with what it found (each row keeps its MediaStore id, so albumid
 * finds the album art) and, once it found songs, keeps the rows in music_info_list. When the
 * MediaStore cannot be read, the rows stored last time are used.
 */
public class MusicInfoDao {

	private static final String TABLE_MUSIC = "music_info";
	private Context mContext;
	private List<MusicInfo> music_info_list;

	public MusicInfoDao(Context context) {
		this.mContext = context;
	}

	/**
	 * Loaded once the MediaStore has listed songs; later calls return the same list object.
	 */
	public synchronized List<MusicInfo> getMusicInfo() {
		if (music_info_list == null) {
			List<MusicInfo> scanned = queryMediaStore();
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			if (scanned != null) {
				db.beginTransaction();
				try {
					db.delete(TABLE_MUSIC, null, null);
					for (MusicInfo music : scanned) {
						db.insert(TABLE_MUSIC, null, toValues(music));
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			List<MusicInfo> list = parseCursor(db.rawQuery("select * from " + TABLE_MUSIC, null));
			if (scanned == null || scanned.isEmpty()) {
				// the MediaStore may not be ready yet (scanning): it is asked again at the next call
				return list;
			}
			music_info_list = list;
		}
		return music_info_list;
	}

	public int getDataCount() {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_MUSIC, null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * The songs that the MediaStore lists as music, or null when it gives no answer (no provider,
	 * no permission to read it, or the provider went away).
	 */
	private List<MusicInfo> queryMediaStore() {
		Cursor cursor = null;
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		try {
			cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Audio.Media.IS_MUSIC + "!=0", null,
					MediaStore.Audio.Media.TITLE);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				MusicInfo music = new MusicInfo();
				music._id = getInt(cursor, MediaStore.Audio.Media._ID, -1);
				music.albumId = getInt(cursor, MediaStore.Audio.Media.ALBUM_ID, -1);
				music.duration = getInt(cursor, MediaStore.Audio.Media.DURATION, 0);
				music.musicName = getString(cursor, MediaStore.Audio.Media.TITLE);
				music.artist = getString(cursor, MediaStore.Audio.Media.ARTIST);
				music.data = getString(cursor, MediaStore.Audio.Media.DATA);
				music.musicNameKey = getString(cursor, MediaStore.Audio.Media.TITLE_KEY);
				music.artistKey = getString(cursor, MediaStore.Audio.Media.ARTIST_KEY);
				if (music.artist == null) {
					music.artist = "";
				}
				if (music.data != null) {
					music.folder = new File(music.data).getParent();
				}
				// A song without a file or a title cannot be played or listed.
				if (music.data == null || music.musicName == null || music.musicName.length() == 0) {
					continue;
				}
				list.add(music);
			}
		} catch (Exception e) {
			Log.e("MusicInfoDao", "query MediaStore error: " + e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static int getInt(Cursor cursor, String column, int def) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? def : cursor.getInt(index);
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	private ContentValues toValues(MusicInfo music) {
		ContentValues cv = new ContentValues();
		cv.put("_id", music._id);
		cv.put("albumid", music.albumId);
		cv.put("duration", music.duration);
		cv.put("musicname", music.musicName);
		cv.put("artist", music.artist);
		cv.put("data", music.data);
		cv.put("folder", music.folder);
		cv.put("musicnamekey", music.musicNameKey);
		cv.put("artistkey", music.artistKey);
		return cv;
	}

	/**
	 * Closes the cursor. Every row is a local song (type 1).
	 */
	private List<MusicInfo> parseCursor(Cursor cursor) {
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		while (cursor.moveToNext()) {
			MusicInfo music = new MusicInfo();
			music._id = cursor.getInt(cursor.getColumnIndex("_id"));
			music.albumId = cursor.getInt(cursor.getColumnIndex("albumid"));
			music.duration = cursor.getInt(cursor.getColumnIndex("duration"));
			music.musicName = cursor.getString(cursor.getColumnIndex("musicname"));
			music.artist = cursor.getString(cursor.getColumnIndex("artist"));
			music.data = cursor.getString(cursor.getColumnIndex("data"));
			music.folder = cursor.getString(cursor.getColumnIndex("folder"));
			music.musicNameKey = cursor.getString(cursor.getColumnIndex("musicnamekey"));
			music.artistKey = cursor.getString(cursor.getColumnIndex("artistkey"));
			music.type = 1;
			list.add(music);
		}
		cursor.close();
		return list;
	}
}
