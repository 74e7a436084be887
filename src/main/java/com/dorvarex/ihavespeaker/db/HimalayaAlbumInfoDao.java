/*
 * Caches album lists in the himalaya_album_info table, grouped by category_id, tag_name and
 * current_page so that each fetched page can be stored and read back. saveHimalayaAlbumInfo
 * inserts every album of a list as its own row without removing earlier rows, so a page written
 * twice is stored twice unless delete first clears that category and tag. The two
 * getHimalayaAlbumInfo overloads read either all rows of a category across tags and pages, or one
 * page of one tag, both through parseCursor.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarex.ihavespeaker.model.Himalaya_Album_Info;

import java.util.ArrayList;
import java.util.List;

public class HimalayaAlbumInfoDao {
	private String TAG = "HimalayaAlbumInfoDao";
	private Context mContext;
	private static final String TABLE_HIMALAYA_ALBUM_INFO = "himalaya_album_info";
	
	public HimalayaAlbumInfoDao(Context context) {
		this.mContext = context;
	}
	
	
	/**
	 * 返回所有category_id的专辑信息列表
	 * @param category_id
	 * @return
	 */
	public List<Himalaya_Album_Info> getHimalayaAlbumInfo(int category_id) {
		// Returns rows of every tag and page in the category; category_id is an int, so appending
		// it into the SQL yields a plain number.
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(TABLE_HIMALAYA_ALBUM_INFO);
		sql.append(" where category_id=");
		sql.append(category_id);
		Log.i(TAG, "搜索数据库专辑信息 category_id=" + category_id);
		return parseCursor(db.rawQuery(sql.toString(), null));
	}
	
	
	/**
	 * 返回对应category_id,tag_name的第current_page页专辑信息列表
	 * @param category_id
	 * @param tag_name
	 * @param current_page
	 * @return
	 */
	public List<Himalaya_Album_Info> getHimalayaAlbumInfo(int category_id,String tag_name,int current_page) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		String selection = "category_id=? and tag_name=? and current_page=?";
		// Numbers are passed as strings: for category 3, tag "hot" and page 2 the arguments are
		// {"3","hot","2"}, bound in the order of the ? marks.
		String[] selectionArgs = new String[] { category_id + "",tag_name,current_page+""};
		Log.i(TAG, "搜索数据库专辑信息 category_id=" + category_id +" current_page=" +current_page+ "tag_name=" +tag_name);
		return parseCursor(db.query(TABLE_HIMALAYA_ALBUM_INFO, null,
				selection, selectionArgs, null, null, null));

	}
	
	/**
	 * 存储专辑信息列表到数据库
	 * @param list
	 */
	public void saveHimalayaAlbumInfo(List<Himalaya_Album_Info> list) {
		// A null or empty list writes nothing and returns before the database is opened.
		if(list == null || list.isEmpty())
			return;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		for (Himalaya_Album_Info album : list) {
			ContentValues cv = new ContentValues();
			cv.put("album_id", album.getAlbum_id());
			cv.put("kind", album.getKind());
			cv.put("category_id", album.getCategory_id());
			cv.put("tag_name", album.getTag_name());
			cv.put("album_title", album.getAlbum_title());
			cv.put("album_tags", album.getAlbum_tags());
			cv.put("album_intro", album.getAlbum_intro());
			cv.put("cover_url_large", album.getCover_url_large());
			cv.put("playscount",album.getPlaysCount());
			cv.put("updated_at",album.getUpdated_at());
			cv.put("created_at",album.getCreated_at());
			cv.put("current_page", album.getCurrent_page());
			
			// The insert result is not checked; the loop goes on with the next album.
			db.insert(TABLE_HIMALAYA_ALBUM_INFO, null, cv);
			Log.i(TAG, "------insert " + TABLE_HIMALAYA_ALBUM_INFO + "专辑名=" + album.getAlbum_title()+" category_id="+album.getCategory_id()+"tag_name="+album.getTag_name());
		}
	}
	
	
	/**
	 * Reads rows in cursor order into new objects; an empty result gives an empty list.
	 */
	private List<Himalaya_Album_Info> parseCursor(Cursor cursor) {
		List<Himalaya_Album_Info> list = new ArrayList<Himalaya_Album_Info>();
		// The finally block closes the cursor even when reading a column throws.
		try {
			while (cursor.moveToNext()) {
				Himalaya_Album_Info album = new Himalaya_Album_Info();
				album.setAlbum_id(cursor.getInt(cursor.getColumnIndex("album_id")));
				album.setKind(cursor.getString(cursor.getColumnIndex("kind")));
				album.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
				album.setTag_name(cursor.getString(cursor.getColumnIndex("tag_name")));
				album.setAlbum_title(cursor.getString(cursor.getColumnIndex("album_title")));
				album.setAlbum_tags(cursor.getString(cursor.getColumnIndex("album_tags")));
				album.setAlbum_intro(cursor.getString(cursor.getColumnIndex("album_intro")));
				album.setCover_url_large(cursor.getString(cursor.getColumnIndex("cover_url_large")));
				album.setPlaysCount(cursor.getInt(cursor.getColumnIndex("playscount")));
				album.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
				album.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
				album.setCurrent_page(cursor.getInt(cursor.getColumnIndex("current_page")));
				list.add(album);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 删除对应category_id,tag_name的专辑信息
	 * @param category_id
	 * @param tag_name
	 */
	public boolean delete(int category_id,String tag_name) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String selection = "category_id=? and tag_name=?" ;
		String[] selectionArgs = new String[] { category_id + "",tag_name };
		// Removes every page of the category and tag pair; true means at least one row matched.
		int n = db.delete(TABLE_HIMALAYA_ALBUM_INFO, selection, selectionArgs);
		return n > 0;
	}

}
