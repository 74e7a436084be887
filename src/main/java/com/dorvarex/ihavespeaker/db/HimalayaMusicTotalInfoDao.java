/*
 * Reads and writes one row per album_id in the himalaya_music_total_info table, holding the
 * album's category, total count, page count and current page. Every method fetches the database
 * from DatabaseHelper.getInstance on each call, so the class keeps no state beyond the Context.
 * Callers can use hasData or getDataCount to choose between saveHimalayaMusicInfo, which inserts a
 * new row, and updataHimalayaMusicInfo, which only changes a row that already exists for the
 * album.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.ihavespeaker.model.Himalaya_Music_Total_Info;

public class HimalayaMusicTotalInfoDao {
	
	private String TAG = "HimalayaMusicTotalInfoDao";

	private Context mContext;
	private static final String TABLE_HIMALAYA_MUSIC_TOTAL_INFO = "himalaya_music_total_info";
	
	public HimalayaMusicTotalInfoDao(Context context) 
	{
		this.mContext = context;
	}
	
	/**
	 * Appends the int album_id straight into the SQL text. Returns null when no row matches;
	 * otherwise it maps only the first matching row. The finally block closes the cursor even when
	 * a column read throws.
	 */
	public Himalaya_Music_Total_Info getHimalayaAlbumInfo(int album_id)
	{
		Himalaya_Music_Total_Info info = null;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		final StringBuffer sql = new StringBuffer("select * from ");
        sql.append(TABLE_HIMALAYA_MUSIC_TOTAL_INFO);
        sql.append(" where album_id=");
        sql.append(album_id); 
        Cursor cursor = db.rawQuery(sql.toString(), null);
        try
        {
			if (cursor.moveToNext())
			{
				info = new Himalaya_Music_Total_Info();
				info.setAlbum_id(cursor.getInt(cursor.getColumnIndex("album_id")));
				info.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
				info.setTotal_count(cursor.getInt(cursor.getColumnIndex("total_count")));
				info.setTotal_page(cursor.getInt(cursor.getColumnIndex("total_page")));
				info.setCurrent_page(cursor.getInt(cursor.getColumnIndex("current_page")));
			}
			return info;
        }
        finally
        {
        	cursor.close();
        }
	}
	
	/**
	 * album_id is used only as the WHERE key and is not written into the values. Returns true only
	 * if at least one row changed, so it is false both for a null info and for an album that has
	 * no row yet.
	 */
	public boolean updataHimalayaMusicInfo(Himalaya_Music_Total_Info info)
	{
		boolean result = false;

		if (info != null) 
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			ContentValues cv = new ContentValues();
		    cv.put("category_id", info.getCategory_id());	      
            cv.put("total_count", info.getTotal_count());
            cv.put("total_page", info.getTotal_page());
            cv.put("current_page", info.getCurrent_page());
	
			if (db.update(TABLE_HIMALAYA_MUSIC_TOTAL_INFO, cv, "album_id=?",
					new String[] {info.getAlbum_id() + "" }) > 0)
				result = true;
		}

		return result;
	}
	
	/**
	 * Returns false for a null info, or when insert reports -1 on failure. On success insert
	 * returns the new row id, which is not kept.
	 */
	public boolean saveHimalayaMusicInfo(Himalaya_Music_Total_Info info) 
	{
		boolean result = false;
		
		if (info != null) 
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			ContentValues cv = new ContentValues();
			cv.put("album_id", info.getAlbum_id());
			cv.put("category_id", info.getCategory_id());	      
            cv.put("total_count", info.getTotal_count());
            cv.put("total_page", info.getTotal_page());
            cv.put("current_page", info.getCurrent_page());
			
			if(db.insert(TABLE_HIMALAYA_MUSIC_TOTAL_INFO, null, cv) != -1)
				result = true;
		}
		
		return result;
	}
	/**
	 * 删除数据
	 */
	public boolean delete(int album_id) 
	{
		// Returns true only when one or more rows with this album_id were removed.
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		int rows = db.delete(TABLE_HIMALAYA_MUSIC_TOTAL_INFO, "album_id=?",
				new String[] { album_id + "" });
		if (rows > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Counts the album's rows. Any count above zero gives true, so a count of 2 still yields true.
	 */
	public boolean hasData(int album_id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_HIMALAYA_MUSIC_TOTAL_INFO);
		purchase_sql.append(" where album_id=" + album_id);
		Cursor purchaseCursor = db.rawQuery(purchase_sql.toString(), null);
		boolean has = false;
		if (purchaseCursor.moveToFirst()) {
			int count = purchaseCursor.getInt(0);

			if (count > 0)
				has = true;
		}
		purchaseCursor.close();

		return has;
	}
	
	/**
	 * Returns the raw row count for the album, or 0 when the cursor has no first row.
	 */
	public int getDataCount(int album_id) {
		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_HIMALAYA_MUSIC_TOTAL_INFO);
		purchase_sql.append(" where album_id=" + album_id);

		Cursor purchaseCursor = db.rawQuery(purchase_sql.toString(), null);
		if (purchaseCursor.moveToFirst()) {
			count = purchaseCursor.getInt(0);
		}

		return count;
	}
}
