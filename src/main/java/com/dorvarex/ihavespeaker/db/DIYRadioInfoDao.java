/*
 * Stores and queries user-added radio stations in the diy_radio_info table, mapping RadioInfo
 * fields to columns one to one. Each save stamps createdate with the current time in milliseconds
 * and then writes the new row id back into the caller's item. getRadioInfo caches the full table
 * on its first call. The filtered queries and the counts read the database every time, so only
 * they see rows saved after the cache was filled. All reads go through parseCursor, which closes
 * the cursor it is given.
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

public class DIYRadioInfoDao
{
	private Context mContext;
	/**
	 * Full-table cache filled by getRadioInfo; no method here clears or refreshes it, so saves
	 * made later do not appear in it.
	 */
	private List<RadioInfo> radio_info_list;
	private static final String TABLE_RADIO = "diy_radio_info";

	public DIYRadioInfoDao(Context context)
	{
		mContext = context;
	}

	/**
	 * 插入新数据 支持单独插入和批量插入
	 * */
	public void saveRadioInfo(RadioInfo item)
	{
		// A null item is ignored and nothing is written.
		if (item == null) return;

		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		ContentValues cv = new ContentValues();

		cv.put("parentid", item.parentid);
		cv.put("radiourl", item.radiourl);
		cv.put("radiochannelid", item.radiochannelid);
		cv.put("radioname", item.radioname);
		cv.put("radiodesc", item.radiodesc);
		cv.put("radioimg", item.radioimg);
		cv.put("sourcetype", item.sourcetype);
		// Creation time in milliseconds since the epoch, taken at the moment of the insert.
		cv.put("createdate", Calendar.getInstance().getTimeInMillis());

		db.insert(TABLE_RADIO, null, cv);

		// This select yields one row for each row in the table, and every one of them holds the id
		// of the last insert on this shared connection, so reading the first row is enough. If the
		// table is empty no row comes back, and the else branch logs an error.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from diy_radio_info", null);

		Log.e("InsertRadioInfo", item.radioname + "---" + item.radiourl);

		if (cursor.moveToFirst())
		{
			int id = cursor.getInt(0);
			// The generated key is written into the passed object, so callers can use item._id
			// after the call returns.
			item._id = id;
		}
		else
		{
			Log.e("InsertRadioInfo", "insert music info error");
		}
		cursor.close();

	}
	/**
	 * Repeats the single-item mapping, id lookup and write-back for each element. Elements must be
	 * non-null because their fields are read directly; a null or empty list returns at once.
	 */
	public void saveRadioInfo(List<RadioInfo> list)
	{
		if (list == null || list.isEmpty()) return;

		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		for (RadioInfo item : list)
		{
			ContentValues cv = new ContentValues();

			cv.put("parentid", item.parentid);
			cv.put("radiourl", item.radiourl);
			cv.put("radiochannelid", item.radiochannelid);
			cv.put("radioname", item.radioname);
			cv.put("radiodesc", item.radiodesc);
			cv.put("radioimg", item.radioimg);
			cv.put("sourcetype", item.sourcetype);
			cv.put("createdate", Calendar.getInstance().getTimeInMillis());
			db.insert(TABLE_RADIO, null, cv);

			Log.e("saveRadioInfo", item.radioname + item.parentid);

			Cursor cursor = db.rawQuery("select last_insert_rowid() from diy_radio_info", null);

			if (cursor.moveToFirst())
			{
				int id = cursor.getInt(0);
				item._id = id;
			}
			else
			{
				Log.e("InsertMusicInfo", "insert music info error");
			}
			cursor.close();
		}

	}

	// 首次查询后结果缓存在 radio_info_list 中
	public List<RadioInfo> getRadioInfo()
	{
		if (radio_info_list == null)
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			String sql = "select * from " + TABLE_RADIO;
			radio_info_list = parseCursor(db.rawQuery(sql, null));
		}
		return radio_info_list;
	}

	/**
	 * Turns every remaining row into a new RadioInfo and closes the cursor at the end. Columns are
	 * looked up by name, so their order in the table does not matter.
	 */
	private List<RadioInfo> parseCursor(Cursor cursor)
	{
		List<RadioInfo> list = new ArrayList<RadioInfo>();

		while (cursor.moveToNext())
		{
			RadioInfo item = new RadioInfo();

			item._id = cursor.getInt(cursor.getColumnIndex("_id"));
			item.parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
			item.radiochannelid = cursor.getString(cursor
					.getColumnIndex("radiochannelid"));
			item.sourcetype = cursor.getInt(cursor.getColumnIndex("sourcetype"));
			item.radioname = cursor
					.getString(cursor.getColumnIndex("radioname"));
			item.radiourl = cursor
					.getString(cursor.getColumnIndex("radiourl"));
			item.radioimg = cursor
					.getString(cursor.getColumnIndex("radioimg"));
			item.radiodesc = cursor.getString(cursor
					.getColumnIndex("radiodesc"));
			item.createdate = cursor.getLong(cursor
					.getColumnIndex("createdate"));
			list.add(item);
		}

		cursor.close();

		return list;
	}

	/**
	 * 按类型查询
	 * */
	public List<RadioInfo> getRadioInfoByType(int sourcetype, int parentid)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select * from " + TABLE_RADIO
				+ " where sourcetype = ? and parentid=?";
		return parseCursor(db.rawQuery(sql, new String[]
		{ sourcetype + "", parentid + "" }));
	}

	/**
	 * Same query as the int overload, with parentid bound exactly as given.
	 */
	public List<RadioInfo> getRadioInfoByType(int sourcetype, String parentid)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select * from " + TABLE_RADIO
				+ " where sourcetype = ? and parentid=?";
		return parseCursor(db.rawQuery(sql, new String[]
		{ sourcetype + "", parentid }));
	}

	/**
	 * Matches rows of the given source type under any parentid.
	 */
	public List<RadioInfo> getRadioInfoByType(int sourcetype)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select * from " + TABLE_RADIO + " where sourcetype = ? ";
		return parseCursor(db.rawQuery(sql, new String[]
		{ sourcetype + "" }));
	}



	/**
	 * The int sourcetype is concatenated into the SQL text rather than bound. Returns true when at
	 * least one row matches.
	 */
	public boolean hasData(int sourcetype)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from " + TABLE_RADIO
				+ " where sourcetype=" + sourcetype;

		Cursor cursor = db.rawQuery(sql, null);

		boolean ret = false;

		if (cursor.moveToFirst())
		{
			int count = cursor.getInt(0);
			if (count > 0) ret = true;
		}
		cursor.close();
		return ret;
	}

	public int getDataCount(int sourcetype)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from " + TABLE_RADIO
				+ " where sourcetype=" + sourcetype;

		Cursor cursor = db.rawQuery(sql, null);

		int count = 0;

		// Returns 0 when the query yields no row.
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

}
