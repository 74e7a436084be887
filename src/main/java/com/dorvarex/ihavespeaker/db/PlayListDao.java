package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The play history of songs (playlist_info), newest first, cached in music_info_list once loaded.
 * Each row keeps the song's own _id; a second song with the same id replaces the first.
 * createdate is the time the song was last played.
 */
public class PlayListDao {

	private static final String TABLE_PLAYLIST = "playlist_info";
	private Context mContext;
	private List<MusicInfo> music_info_list;

	public PlayListDao(Context context) {
		this.mContext = context;
	}

	/**
	 * Stores a copy of the song, played now, at the front of the history.
	 */
	public synchronized void saveMusicInfo(MusicInfo music) {
		getMusicInfo();
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		MusicInfo played = new MusicInfo();
		played._id = music._id;
		played.albumId = music.albumId;
		played.duration = music.duration;
		played.musicName = music.musicName;
		played.artist = music.artist;
		played.data = music.data;
		played.folder = music.folder;
		played.musicNameKey = music.musicNameKey;
		played.artistKey = music.artistKey;
		played.albumUrl = music.albumUrl;
		played.type = music.type;
		played.createdate = Calendar.getInstance().getTimeInMillis();

		ContentValues cv = new ContentValues();
		cv.put("_id", played._id);
		cv.put("albumid", played.albumId);
		cv.put("duration", played.duration);
		cv.put("musicname", played.musicName);
		cv.put("artist", played.artist);
		cv.put("data", played.data);
		cv.put("folder", played.folder);
		cv.put("musicnamekey", played.musicNameKey);
		cv.put("artistkey", played.artistKey);
		cv.put("createdate", played.createdate);
		cv.put("type", played.type);
		db.insertWithOnConflict(TABLE_PLAYLIST, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

		for (int i = music_info_list.size() - 1; i >= 0; i--) {
			if (music_info_list.get(i)._id == played._id) {
				music_info_list.remove(i);
			}
		}
		music_info_list.add(0, played);
	}

	/**
	 * Marks the songs with this data as played now and moves them to the front.
	 */
	public synchronized void setPlayInfo(String data) {
		getMusicInfo();
		long now = Calendar.getInstance().getTimeInMillis();
		ContentValues values = new ContentValues();
		values.put("createdate", now);
		DatabaseHelper.getInstance(mContext).update(TABLE_PLAYLIST, values, "data=?", new String[] { data });
		List<MusicInfo> played = new ArrayList<MusicInfo>();
		for (int i = music_info_list.size() - 1; i >= 0; i--) {
			if (data.equals(music_info_list.get(i).data)) {
				played.add(0, music_info_list.remove(i));
			}
		}
		toFront(played, now);
	}

	/**
	 * Marks the song with this id as played now and moves it to the front.
	 */
	public synchronized void setPlayInfo(int _id) {
		getMusicInfo();
		long now = Calendar.getInstance().getTimeInMillis();
		ContentValues values = new ContentValues();
		values.put("createdate", now);
		DatabaseHelper.getInstance(mContext).update(TABLE_PLAYLIST, values, "_id=?",
				new String[] { String.valueOf(_id) });
		List<MusicInfo> played = new ArrayList<MusicInfo>();
		for (int i = music_info_list.size() - 1; i >= 0; i--) {
			if (music_info_list.get(i)._id == _id) {
				played.add(0, music_info_list.remove(i));
			}
		}
		toFront(played, now);
	}

	private void toFront(List<MusicInfo> played, long now) {
		for (MusicInfo music : played) {
			music.createdate = now;
		}
		music_info_list.addAll(0, played);
	}

	/**
	 * Deletes the history entry at this position of getMusicInfo().
	 */
	public synchronized void deleteByData(int position) {
		getMusicInfo();
		MusicInfo music = music_info_list.remove(position);
		DatabaseHelper.getInstance(mContext).delete(TABLE_PLAYLIST, "_id=?",
				new String[] { String.valueOf(music._id) });
	}

	/**
	 * Loaded once, newest first; later calls return the same list object.
	 */
	public synchronized List<MusicInfo> getMusicInfo() {
		if (music_info_list == null) {
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			music_info_list = parseCursor(db.rawQuery("select * from " + TABLE_PLAYLIST
					+ " order by createdate desc", null));
		}
		return music_info_list;
	}

	public int getDataCount() {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_PLAYLIST, null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Empties the table and the cache. It always returns true.
	 */
	public synchronized boolean clearData() {
		DatabaseHelper.getInstance(mContext).delete(TABLE_PLAYLIST, null, null);
		if (music_info_list != null) {
			music_info_list.clear();
		}
		return true;
	}

	/**
	 * Closes the cursor.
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
			music.createdate = cursor.getLong(cursor.getColumnIndex("createdate"));
			music.type = cursor.getInt(cursor.getColumnIndex("type"));
			list.add(music);
		}
		cursor.close();
		return list;
	}
}
