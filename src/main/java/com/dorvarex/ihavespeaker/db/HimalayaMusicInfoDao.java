/*
 * Caches album track lists in the himalaya_music_info table, one row per track tagged with its
 * album_id and current_page. saveHimalayaMusicInfo appends each track of a list without clearing
 * older rows, and delete removes every row of an album, so a page saved twice appears twice unless
 * delete runs first. The getters read either all pages of an album or a single page. hasData and
 * getDataCount count an album's rows across all pages.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.ihavespeaker.model.Himalaya_Music_Info;

import java.util.ArrayList;
import java.util.List;

public class HimalayaMusicInfoDao {
	private String TAG = "HimalayaMusicInfoDao";
	private Context mContext;
	private static final String TABLE_HIMALAYA_MUSIC_INFO = "himalaya_music_info";
	
	public HimalayaMusicInfoDao(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 返回所有album_id的音乐信息列表
	 * @param album_id
	 * @return
	 */
	public List<Himalaya_Music_Info> getHimalayaMusicInfo(int album_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(TABLE_HIMALAYA_MUSIC_INFO);
		sql.append(" where album_id=");
		// All pages of the album are returned together; the int id is appended directly into the
		// SQL.
		sql.append(album_id);
		return parseCursor(db.rawQuery(sql.toString(), null));
	}
	
	
	/**
	 * 返回对应album_id的第current_page页音乐信息列表
	 * @param album_id
	 * @param current_page
	 * @return
	 */
	public List<Himalaya_Music_Info> getHimalayaMusicInfo(int album_id,int current_page) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		
		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(TABLE_HIMALAYA_MUSIC_INFO);
		sql.append(" where album_id=");
		sql.append(album_id);
		// Narrows the result to one page: album 7 and page 2 give "where album_id=7 and
		// current_page=2".
		sql.append(" and current_page=");
		sql.append(current_page);
		
		return parseCursor(db.rawQuery(sql.toString(), null));
		
	}
	
	/**
	 * 存储音乐列表信息到数据库中
	 * @param list
	 */
	public void saveHimalayaMusicInfo(List<Himalaya_Music_Info> list) {
		// A null or empty list returns before the database is opened.
		if(list == null || list.isEmpty())
			return;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		for (Himalaya_Music_Info music : list) {
			ContentValues cv = new ContentValues();
			cv.put("album_id", music.getAlbum_id());
			cv.put("kind", music.getKind());
			cv.put("album_title", music.getAlbum_title());
			cv.put("id", music.getId());
			cv.put("track_title", music.getTrack_title());
			cv.put("track_tags", music.getTrack_tags());
			cv.put("category_id", music.getCategory_id());
			cv.put("play_url_64", music.getPlay_url_64());
			cv.put("cover_url_large", music.getCover_url_large());
			cv.put("current_page", music.getCurrent_page());

			// The insert result is not checked, and each track is written as a separate insert
			// with no transaction around the loop.
			db.insert(TABLE_HIMALAYA_MUSIC_INFO, null, cv);
		}
	}
	
	
	private List<Himalaya_Music_Info> parseCursor(Cursor cursor) {
		List<Himalaya_Music_Info> list = new ArrayList<Himalaya_Music_Info>();
		// The finally block closes the cursor even if a column read throws; no rows yields an
		// empty list.
		try {
			while (cursor.moveToNext()) {
				Himalaya_Music_Info music = new Himalaya_Music_Info();
				music.setAlbum_id(cursor.getInt(cursor.getColumnIndex("album_id")));
				music.setAlbum_title(cursor.getString(cursor.getColumnIndex("album_title")));
				music.setId(cursor.getInt(cursor.getColumnIndex("id")));
				music.setKind(cursor.getString(cursor.getColumnIndex("kind")));
				music.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
				music.setTrack_title(cursor.getString(cursor.getColumnIndex("track_title")));
				music.setTrack_tags(cursor.getString(cursor.getColumnIndex("track_tags")));
				music.setCover_url_large(cursor.getString(cursor.getColumnIndex("cover_url_large")));
				music.setPlay_url_64(cursor.getString(cursor.getColumnIndex("play_url_64")));
				music.setCurrent_page(cursor.getInt(cursor.getColumnIndex("current_page")));
				list.add(music);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 删除对应album_id的音乐信息
	 * @param album_id
	 */
	public boolean delete(int album_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String selection = "album_id=? ";
		String[] selectionArgs = new String[] { album_id + "" };
		// Clears all pages of the album; true when at least one row was removed.
		int n = db.delete(TABLE_HIMALAYA_MUSIC_INFO, selection, selectionArgs);
		return n > 0;
	}
	
	public boolean hasData(int album_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from himalaya_music_info where album_id=" + album_id;
		Cursor cursor = db.rawQuery(sql, null);
		boolean flag = false;
		// count(*) always returns one row, so moveToFirst succeeds and the count decides: an album
		// with 0 tracks gives false.
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			if (count > 0)
				flag = true;
		}
		cursor.close();
		return flag;
	}
	
	/**
	 * Runs the same count as hasData but returns the number itself, which is 0 when the album has
	 * no stored tracks.
	 */
	public int getDataCount(int album_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from himalaya_music_info where album_id=" + album_id;
		Cursor cursor = db.rawQuery(sql, null);
		int count=0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

}
