/*
 * Keeps one paging summary per category_id and tag_name pair in himalaya_album_total_info: the
 * category name, total album count, page count and current page. getHimalayaAlbumInfo reads the
 * summary for a pair, updataHimalayaAlbumInfo overwrites the counters of an existing row,
 * saveHimalayaAlbumInfo inserts a new row and delete removes the pair's rows.
 * saveHimalayaAlbumInfo does not check whether a row for the pair already exists.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarex.ihavespeaker.model.Himalaya_Album_Total_Info;

public class HimalayaAlbumTotalInfoDao {
	private String TAG = "HimalayaAlbumTotalInfoDao";
	private Context mContext;
	private static final String TABLE_HIMALAYA_ALBUM_TOTAL_INFO = "himalaya_album_total_info";
	
	public HimalayaAlbumTotalInfoDao(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 返回对应category_id,tag_name的专辑列表总数与页数信息
	 * @param category_id
	 * @param tag_name
	 * @return
	 */
	public Himalaya_Album_Total_Info getHimalayaAlbumInfo(int category_id,String tag_name) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		String selection = "category_id=?" + " and " + "tag_name=?";
		String[] selectionArgs = new String[] { category_id + "",tag_name};
		Cursor cursor = db.query(TABLE_HIMALAYA_ALBUM_TOTAL_INFO, null,
				selection, selectionArgs, null, null, null);
		Log.i(TAG, "搜索数据库专辑信息 category_id=" + category_id +"and tag_name=" +tag_name );
		// Stays null when no row matches; only the first matching row is read.
		Himalaya_Album_Total_Info album = null;
		try {
			if(cursor.moveToNext())
			{
				album = new Himalaya_Album_Total_Info();
				album.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
				album.setCategory_name(cursor.getString(cursor.getColumnIndex("category_name")));
				album.setTag_name(cursor.getString(cursor.getColumnIndex("tag_name")));
				album.setTotal_count(cursor.getInt(cursor.getColumnIndex("total_count")));
				album.setTotal_page(cursor.getInt(cursor.getColumnIndex("total_page")));
				album.setCurrent_page(cursor.getInt(cursor.getColumnIndex("current_page")));
			}
		} finally {
			cursor.close();
		}
		return album;

	}

	public boolean updataHimalayaAlbumInfo(Himalaya_Album_Total_Info pager) {
		boolean result = false;
		// A null pager returns false without opening the database.
		if(pager != null){
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			ContentValues cv = new ContentValues();
			cv.put("category_name", pager.getCategory_name());
			cv.put("total_count", pager.getTotal_count());
			cv.put("total_page", pager.getTotal_page());
			cv.put("current_page", pager.getCurrent_page());

			// The pair serves only as the WHERE key and is not itself changed; a false result
			// means pager was null or no row matched, and then nothing is written.
			long count = db.update(TABLE_HIMALAYA_ALBUM_TOTAL_INFO, cv, "category_id=? and tag_name=?", new String[]{pager.getCategory_id()+"",pager.getTag_name()});
			if (count > 0){
				result = true;
			}
		}
		return result;
		
	}
	
	public boolean saveHimalayaAlbumInfo(Himalaya_Album_Total_Info pager) {
		boolean result = false;
		if(pager != null)
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			ContentValues cv = new ContentValues();
			cv.put("category_id", pager.getCategory_id());
			cv.put("category_name", pager.getCategory_name());
			cv.put("tag_name", pager.getTag_name());
			cv.put("total_count", pager.getTotal_count());
			cv.put("total_page", pager.getTotal_page());
			cv.put("current_page", pager.getCurrent_page());

			long count = db.insert(TABLE_HIMALAYA_ALBUM_TOTAL_INFO, null, cv);
			// SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
			if(count != -1){
				result = true;
			}
		}
		return result;
		
	}
	
	public boolean delete(int category_id,String tag_name) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String selection = "category_id=? and tag_name=?" ;
		String[] selectionArgs = new String[] { category_id + "" ,tag_name};
		// True when at least one row for the pair was removed.
		int count = db.delete(TABLE_HIMALAYA_ALBUM_TOTAL_INFO, selection, selectionArgs);
		return count > 0;
	}
}
