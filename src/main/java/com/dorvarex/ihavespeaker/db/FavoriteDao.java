package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite songs (favorite_info), cached in music_info_list once loaded. Each row keeps the
 * song's own _id, so a song can be taken out of the favourites by the id it has in any list; a
 * second song with the same id replaces the first. The data of every favourite is mirrored as a
 * key of MusicUtils.mFavoriteHashmap, which the screens ask whether a song is a favourite.
 */
public class FavoriteDao {

	private static final String TABLE_FAVORITE = "favorite_info";
	private Context mContext;
	private List<MusicInfo> music_info_list;

	public FavoriteDao(Context context) {
		this.mContext = context;
	}

	/**
	 * Stores a copy of the song; the caller's object is not kept.
	 */
	public synchronized void saveMusicInfo(MusicInfo music) {
		getMusicInfo();
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		MusicInfo favorite = copy(music);
		ContentValues cv = new ContentValues();
		cv.put("_id", favorite._id);
		cv.put("albumid", favorite.albumId);
		cv.put("duration", favorite.duration);
		cv.put("musicname", favorite.musicName);
		cv.put("artist", favorite.artist);
		cv.put("data", favorite.data);
		cv.put("folder", favorite.folder);
		cv.put("musicnamekey", favorite.musicNameKey);
		cv.put("artistkey", favorite.artistKey);
		cv.put("type", favorite.type);
		db.insertWithOnConflict(TABLE_FAVORITE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		removeCached(favorite._id, null);
		music_info_list.add(favorite);
		MusicUtils.mFavoriteHashmap.put(favorite.data, favorite.musicName);
	}

	public synchronized void deleteById(int _id) {
		getMusicInfo();
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		db.delete(TABLE_FAVORITE, "_id=?", new String[] { String.valueOf(_id) });
		removeCached(_id, null);
	}

	public synchronized void deleteByData(String data) {
		getMusicInfo();
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		db.delete(TABLE_FAVORITE, "data=?", new String[] { data });
		removeCached(0, data);
	}

	/**
	 * Loaded once; later calls return the same list object.
	 */
	public synchronized List<MusicInfo> getMusicInfo() {
		if (music_info_list == null) {
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			music_info_list = parseCursor(db.rawQuery("select * from " + TABLE_FAVORITE, null));
		}
		return music_info_list;
	}

	public int getDataCount() {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_FAVORITE, null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Drops the cached favourites with this data, or with this id when data is null, and their keys
	 * in mFavoriteHashmap.
	 */
	private void removeCached(int _id, String data) {
		for (int i = music_info_list.size() - 1; i >= 0; i--) {
			MusicInfo music = music_info_list.get(i);
			boolean match = data == null ? music._id == _id : data.equals(music.data);
			if (match) {
				MusicUtils.mFavoriteHashmap.remove(music.data);
				music_info_list.remove(i);
			}
		}
		for (MusicInfo music : music_info_list) {
			MusicUtils.mFavoriteHashmap.put(music.data, music.musicName);
		}
	}

	private static MusicInfo copy(MusicInfo music) {
		MusicInfo temp = new MusicInfo();
		temp._id = music._id;
		temp.albumId = music.albumId;
		temp.duration = music.duration;
		temp.musicName = music.musicName;
		temp.artist = music.artist;
		temp.data = music.data;
		temp.folder = music.folder;
		temp.musicNameKey = music.musicNameKey;
		temp.artistKey = music.artistKey;
		temp.albumUrl = music.albumUrl;
		temp.type = music.type;
		temp.createdate = music.createdate;
		return temp;
	}

	/**
	 * Also puts every row's data into mFavoriteHashmap. Closes the cursor.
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
			music.type = cursor.getInt(cursor.getColumnIndex("type"));
			list.add(music);
			MusicUtils.mFavoriteHashmap.put(music.data, music.musicName);
		}
		cursor.close();
		return list;
	}
}
