/*
 * Stores radio channel entries in the radio_info table; the list save treats sourcetype, parentid
 * and radiochannelid together as an entry's identity. The single-object saveRadioInfo always
 * inserts. The list version checks each entry with isRadioInfoExist and either updates the
 * matching rows or inserts a new one. getRadioInfo loads all rows once into radio_info_list and
 * returns that cache on later calls. No save method adds to the cache, so it does not show rows
 * saved after the first load. The getRadioInfoByType overloads and the count methods query the
 * table on every call.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarex.ihavespeaker.model.RadioInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 电台信息
 * 
 */
public class RadioInfoDao {

	private Context mContext;
	/**
	 * Cache filled once by getRadioInfo and never updated by the save methods in this class.
	 */
	private List<RadioInfo> radio_info_list;
	private static final String TABLE_RADIO = "radio_info";

	public RadioInfoDao(Context context) 
	{
		this.mContext = context;
	}
	
	/**
	 * Ignores a null radio. The row gets the current time rather than radio.createdate, and the
	 * new row id is written back into radio._id.
	 */
	public void saveRadioInfo(RadioInfo radio)
	{
		if(radio == null) return;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("parentid", radio.parentid);
		cv.put("radiourl", radio.radiourl);
		cv.put("radiochannelid", radio.radiochannelid); 
		cv.put("radioname", radio.radioname);
		cv.put("radiodesc", radio.radiodesc);
		cv.put("radioimg", radio.radioimg);
		cv.put("sourcetype", radio.sourcetype);
		cv.put("createdate", Calendar.getInstance().getTimeInMillis());
		db.insert(TABLE_RADIO, null, cv);
		Cursor cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_RADIO, null);
		
		if (cursor.moveToFirst()) 
		{
			radio._id = cursor.getInt(0);
		} else
			Log.e("InsertMusicInfo", "insert music info error");
	}

	public void saveRadioInfo(List<RadioInfo> list)
	{
		// A null or empty list does nothing. Each entry is handled on its own, with no surrounding
		// transaction.
		if(list == null || list.isEmpty()) return;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		for(RadioInfo radio : list)
		{
			ContentValues cv = new ContentValues();
			cv.put("parentid", radio.parentid);
			cv.put("radiourl", radio.radiourl);
			cv.put("radiochannelid", radio.radiochannelid); 
			cv.put("radioname", radio.radioname);
			cv.put("radiodesc", radio.radiodesc);
			cv.put("radioimg", radio.radioimg);
			cv.put("sourcetype", radio.sourcetype);
			// Both branches below write this timestamp, so updating an existing entry also resets
			// its createdate to now.
			cv.put("createdate", Calendar.getInstance().getTimeInMillis());
			
			// Update-or-insert per entry. For example, an entry with sourcetype 1, parentid 5 and
			// channel "a" updates that existing row if present; otherwise a new row is inserted.
			if(isRadioInfoExist(radio.sourcetype, radio.parentid, radio.radiochannelid))
			{
				db.update(TABLE_RADIO, cv, "sourcetype=? and parentid=? and radiochannelid=?", new String[]{radio.sourcetype+"",
						radio.parentid+"", radio.radiochannelid });
				Log.e("update", radio.radioname + "--" + radio.parentid + "--" + radio.radiochannelid);
			}else{
				db.insert(TABLE_RADIO, null, cv);
				Log.e("insert", radio.radioname + "--" + radio.parentid + "--" + radio.radiochannelid);
			}
			
			// After the update branch no insert ran in this iteration, so the value read is
			// whatever last_insert_rowid() holds for the connection at that moment.
			Cursor cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_RADIO, null);
			
			if (cursor.moveToFirst()) 
			{
				radio._id = cursor.getInt(0);
			} else
				Log.e("InsertMusicInfo", "insert music info error");
		}
	}
	
	/**
	 * 获取电台信息
	 */
	public List<RadioInfo> getRadioInfo() 
	{
		if (radio_info_list == null) 
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			final StringBuilder sql = new StringBuilder("select * from ").append(TABLE_RADIO);
			// Loaded once without ORDER BY, so the order is whatever SQLite returns.
			radio_info_list = parseCursor(db.rawQuery(sql.toString(), null));
		}
		return radio_info_list;
	}

	/**
	 * 解析Cursor数据
	 * 
	 * @param cursor
	 * @return
	 */
	private List<RadioInfo> parseCursor(Cursor cursor) {
		// Maps each row to a RadioInfo and closes the cursor. An empty result gives an empty list.
		final List<RadioInfo> list = new ArrayList<RadioInfo>();
		while (cursor.moveToNext()) {

			RadioInfo radio = new RadioInfo();

			radio._id = cursor.getInt(cursor.getColumnIndex("_id"));
			radio.parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
			radio.radiochannelid = cursor.getString(cursor.getColumnIndex("radiochannelid"));
			radio.sourcetype = cursor.getInt(cursor.getColumnIndex("sourcetype"));
			radio.radioname = cursor.getString(cursor.getColumnIndex("radioname"));
			radio.radiourl = cursor.getString(cursor.getColumnIndex("radiourl"));
			radio.radioimg = cursor.getString(cursor.getColumnIndex("radioimg"));
			radio.radiodesc = cursor.getString(cursor.getColumnIndex("radiodesc"));
			radio.createdate = cursor.getLong(cursor.getColumnIndex("createdate"));
			list.add(radio);
		}
		cursor.close();

		return list;
	}

	/**
	 * The int parentid is bound as its decimal text. This matches the String overload below, which
	 * binds the caller's text as given.
	 */
	public List<RadioInfo> getRadioInfoByType(int sourcetype, int parentid) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		final StringBuilder sql = new StringBuilder("select * from ").append(
				TABLE_RADIO).append(" where sourcetype = ? and parentid=?");

		return parseCursor(db.rawQuery(sql.toString(), new String[] { sourcetype + "", parentid + "" }));
	}  
	
	public List<RadioInfo> getRadioInfoByType(int sourcetype, String parentid) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		final StringBuilder sql = new StringBuilder("select * from ").append(
				TABLE_RADIO).append(" where sourcetype = ? and parentid=?");

		return parseCursor(db.rawQuery(sql.toString(), new String[] { sourcetype + "", parentid }));
	}  
	
	/**
	 * True when at least one row matches all three values. The rows' columns are not read.
	 */
	public boolean isRadioInfoExist(int sourcetype, int parentid, String radiochannelid) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		final StringBuilder sql = new StringBuilder("select * from ").append(
				TABLE_RADIO).append(" where sourcetype = ? and parentid=? and radiochannelid=?");
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { sourcetype + "", parentid + "", radiochannelid });
		return cursor.moveToFirst();
	}
	
	/**
	 * All rows of one sourcetype, read fresh on each call regardless of parentid.
	 */
	public List<RadioInfo> getRadioInfoByType(int sourcetype) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		final StringBuilder sql = new StringBuilder("select * from ").append(
				TABLE_RADIO).append(" where sourcetype = ? ");

		return parseCursor(db.rawQuery(sql.toString(), new String[] { sourcetype + "" }));
	}  
	
	/**
	 * True when any row has this sourcetype. The int is appended straight into the SQL text.
	 */
	public boolean hasData(int sourcetype) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_RADIO);
		purchase_sql.append(" where sourcetype=" + sourcetype);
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
	 * Number of rows with this sourcetype, or 0 when the cursor has no first row.
	 */
	public int getDataCount(int sourcetype) {
		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_RADIO);
		purchase_sql.append(" where sourcetype=" + sourcetype);

		Cursor purchaseCursor = db.rawQuery(purchase_sql.toString(), null);
		if (purchaseCursor.moveToFirst()) {
			count = purchaseCursor.getInt(0);
		}

		return count;
	}
}
