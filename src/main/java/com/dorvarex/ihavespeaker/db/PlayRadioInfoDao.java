/*
 * Keeps a history of played items in the play_radio_info table, mirrored by the lazily loaded
 * radio_info_list. saveMusicInfo turns a MusicInfo into a RadioInfo and passes it to
 * saveRadioInfo. saveRadioInfo inserts the row, prepends the object to the cache and stores the
 * new row id back into it. saveRadioInfo, deleteById and deleteByData call getRadioInfo first so
 * the cache exists before they change it, and clearData empties both table and cache. setPlayInfo,
 * getRadioInfoByType and the count methods work on the table only and leave the cache as it is.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 播放记录信息
 * 
 */
public class PlayRadioInfoDao {

	private Context mContext;
	/**
	 * Cache of the history rows, null until getRadioInfo first runs. The same object is returned
	 * to every caller.
	 */
	private List<RadioInfo> radio_info_list;
	private static final String TABLE_PLAYRADIO = "play_radio_info";

	public PlayRadioInfoDao(Context context) 
	{
		this.mContext = context;
	}
	
	/**
	 * 保存音乐信息
	 * 
	 * @param music
	 */
	public void saveMusicInfo(MusicInfo music) 
	{
		RadioInfo radio = new RadioInfo();
		// data becomes radiourl, which deleteByData matches on, and musicNameKey becomes
		// radiochannelid, which setPlayInfo matches on.
		radio.parentid = music.albumId;
		radio.radiochannelid = music.musicNameKey;
		radio.radiourl = music.data;
		radio.radioname = music.musicName;
		radio.radioimg = music.albumUrl;
		radio.radiodesc = music.artist;
		radio.sourcetype = music.type;
		// saveRadioInfo stores its own fresh timestamp in the row, so the stored createdate can
		// differ by a few milliseconds from the one set on this object.
		radio.createdate = Calendar.getInstance().getTimeInMillis();
		saveRadioInfo(radio);
	}
	
	public void saveRadioInfo(RadioInfo radio)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("parentid", radio.parentid);
		cv.put("radiochannelid", radio.radiochannelid);
		cv.put("radiourl", radio.radiourl);
		cv.put("radioname", radio.radioname);
		cv.put("radioimg", radio.radioimg);
		cv.put("radiodesc", radio.radiodesc);
		cv.put("sourcetype", radio.sourcetype);
		// The row always gets the current time, not the createdate carried by the passed object.
		cv.put("createdate", Calendar.getInstance().getTimeInMillis());
		// The cache is loaded before the insert. Loading it afterwards would read the new row from
		// the table and then add it a second time at index 0.
		getRadioInfo();
		db.insert(TABLE_PLAYRADIO, null, cv);
		radio_info_list.add(0, radio);
		// Selecting last_insert_rowid() from the table returns the same value once per row, and
		// only the first row is read to set radio._id.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_PLAYRADIO, null);
		
		if (cursor.moveToFirst()) 
		{
			radio._id = cursor.getInt(0);
		} else
			Log.e("InsertPlayListInfo", "insert favorite info error");
	}

	/**
	 * 根据id删除数据
	 */
	public void deleteById(int _id) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		// The cache is loaded before the delete so the entry still present there can be found and
		// removed. Only the first cached match is removed.
		getRadioInfo();
		db.delete(TABLE_PLAYRADIO, "_id=?", new String[] { _id + "" });

		for (int i = 0; i < radio_info_list.size(); i++) 
		{
			if (radio_info_list.get(i)._id == _id) 
			{
				radio_info_list.remove(i);
				break;
			}
		}
	}
	
	public void deleteByData(String data) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		getRadioInfo();
		// Removes every row with this radiourl, while the loop below removes only the first cached
		// entry whose radiourl equals it.
		db.delete(TABLE_PLAYRADIO, "radiourl=?", new String[] { data });

		for (int i = 0; i < radio_info_list.size(); i++) 
		{
			if (radio_info_list.get(i).radiourl.equals(data))
			{
				radio_info_list.remove(i);
				break;
			}
		}
	}

	/**
	 * 获取播放记录信息
	 */
	public List<RadioInfo> getRadioInfo() 
	{
		// There is no ORDER BY, so rows come in the order SQLite returns them. Later saves are put
		// at the front of the cache.
		if (radio_info_list == null) 
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			final StringBuilder sql = new StringBuilder("select * from ").append(TABLE_PLAYRADIO);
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
		final List<RadioInfo> list = new ArrayList<RadioInfo>();
		while (cursor.moveToNext()) {

			RadioInfo radio = new RadioInfo();

			radio._id = cursor.getInt(cursor.getColumnIndex("_id"));
			radio.parentid = cursor.getInt(cursor.getColumnIndex("parentid"));
			radio.radiochannelid = cursor.getString(cursor.getColumnIndex("radiochannelid"));
			radio.sourcetype = cursor.getInt(cursor.getColumnIndex("sourcetype"));
			radio.radioname = cursor.getString(cursor.getColumnIndex("radioname"));
			radio.radioimg = cursor.getString(cursor.getColumnIndex("radioimg"));
			radio.radiourl = cursor.getString(cursor.getColumnIndex("radiourl"));
			radio.radiodesc = cursor.getString(cursor.getColumnIndex("radiodesc"));
			radio.createdate = cursor.getLong(cursor.getColumnIndex("createdate"));
			list.add(radio);
		}
		cursor.close();

		return list;
	}

	/**
	 * Queries the table on each call and returns a new list, never the cache, so it reflects rows
	 * saved after the cache was loaded.
	 */
	public List<RadioInfo> getRadioInfoByType(int sourcetype) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		final StringBuilder sql = new StringBuilder("select * from ").append(
				TABLE_PLAYRADIO).append(" where sourcetype = ?");

		return parseCursor(db.rawQuery(sql.toString(), new String[] { sourcetype + "" }));
	}
	
	/**
	 * True when at least one history row has this sourcetype.
	 */
	public boolean hasData(int sourcetype) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_PLAYRADIO);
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
	 * Number of history rows with this sourcetype, or 0 when the cursor has no first row.
	 */
	public int getDataCount(int sourcetype) {
		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_PLAYRADIO);
		purchase_sql.append(" where sourcetype=" + sourcetype);

		Cursor purchaseCursor = db.rawQuery(purchase_sql.toString(), null);
		if (purchaseCursor.moveToFirst()) {
			count = purchaseCursor.getInt(0);
		}

		return count;
	}
	
	/**
	 * Number of all history rows, whatever their sourcetype.
	 */
	public int getDataCount() {
		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_PLAYRADIO);

		Cursor purchaseCursor = db.rawQuery(purchase_sql.toString(), null);
		if (purchaseCursor.moveToFirst()) {
			count = purchaseCursor.getInt(0);
		}

		return count;
	}
	
	/**
	 * Sets createdate to now on every row with this radiochannelid. Cached objects keep their old
	 * createdate.
	 */
	public void setPlayInfo(String radiochannelid)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		ContentValues values = new ContentValues();
        values.put("createdate",  Calendar.getInstance().getTimeInMillis());
        db.update(TABLE_PLAYRADIO, values, "radiochannelid=?",new String[]{radiochannelid});
	}
	
	/**
	 * Returns true in all cases. The cache is cleared only if it was loaded; otherwise the next
	 * getRadioInfo reads the now-empty table.
	 */
	public boolean clearData()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext); 
		db.delete(TABLE_PLAYRADIO, null, null);
		if(radio_info_list != null) radio_info_list.clear();
		return true;
	}
}
