/*
 * Keeps favorite playable items in the favorite_radio_info table, mirrored in a lazily loaded list
 * and in MusicUtils.mFavoriteHashmap, which maps each favorite's url to its name. getRadioInfo
 * loads the list once, and parseCursor records each row it reads in the map. saveRadioInfo and
 * deleteByData first call getRadioInfo so the list exists, then change the table and the list
 * together. saveMusicInfo converts a MusicInfo into a RadioInfo and saves it through
 * saveRadioInfo, while the type-filtered query and the two counts read the table directly.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FavoriteRadioInfoDao {

	private static final String TABLE_FAVORITERADIO = "favorite_radio_info";
	private Context mContext;
	/**
	 * Null until getRadioInfo first loads it; later inserts go to index 0.
	 */
	private List<RadioInfo> radio_info_list;
	
	public FavoriteRadioInfoDao(Context context){
		this.mContext = context;
	}
	
	public boolean saveMusicInfo(MusicInfo music) {
		RadioInfo radio = new RadioInfo();
		
		// A favorite built from a MusicInfo has no parent or channel, so the fixed values parentid
		// -1 and channel "0" are stored; data, musicName, albumUrl and artist map to radiourl,
		// radioname, radioimg and radiodesc.
		radio.parentid = -1;
		radio.radiochannelid = "0";
		radio.radiourl = music.data;
		radio.radioname = music.musicName;
		radio.radioimg = music.albumUrl;
		radio.radiodesc = music.artist;
		radio.sourcetype = music.type;
		
		radio.createdate = Calendar.getInstance().getTimeInMillis();
		saveRadioInfo(radio);
		// Keyed by the url so it matches the map entries that parseCursor and deleteByData
		// maintain; the method returns true whatever the insert did.
		MusicUtils.mFavoriteHashmap.put(music.data, music.musicName);
		return true;
	}
	
	/**
	 * The cache is loaded through getRadioInfo first if needed, since the new entry is added at
	 * index 0 of it.
	 */
	public void saveRadioInfo(RadioInfo radio) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("parentid", radio.parentid);
		cv.put("radiochannelid", radio.radiochannelid);
		cv.put("radiourl", radio.radiourl);
		cv.put("radioname", radio.radioname);
		cv.put("radioimg", radio.radioimg);
		cv.put("radiodesc", radio.radiodesc);
		cv.put("sourcetype", radio.sourcetype);
		// The stored createdate is taken fresh here, not from radio.createdate.
		cv.put("createdate", Calendar.getInstance().getTimeInMillis());
		
		getRadioInfo();
		db.insert(TABLE_FAVORITERADIO, null, cv);
		radio_info_list.add(0, radio);
		
		// The query repeats last_insert_rowid() once per table row, so only the first result row
		// is read to fill radio._id.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from favorite_radio_info", null);

		if (cursor.moveToFirst())
			radio._id = cursor.getInt(0);
		else
			Log.e("InsertFavoriteInfo", "insert favorite info error");
		cursor.close();
	}
	
	
	public void deleteByData(String radiourl) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		getRadioInfo();
		db.delete(TABLE_FAVORITERADIO, "radiourl=?",
				new String[] { radiourl });
		
		// Only the first cached entry with this url is dropped, from both the list and the map,
		// while the database delete above removes every matching row.
		for (int i=0;i<radio_info_list.size();i++)
		{
			if (radio_info_list.get(i).radiourl.equals(radiourl)) {
				MusicUtils.mFavoriteHashmap.remove(radio_info_list.get(i).radiourl);
				radio_info_list.remove(i);
				break;
			}
		}
		
	}
	
	public List<RadioInfo> getRadioInfo() {
		if (radio_info_list == null)
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			// There is no ORDER BY, so the list follows the table's row order, while saveRadioInfo
			// later prepends new entries.
			String sql = "select * from favorite_radio_info";
			radio_info_list = parseCursor(db.rawQuery(sql, null));
		}
		return radio_info_list;
		
	}
	
	private List<RadioInfo> parseCursor(Cursor cursor) {
		List<RadioInfo> list = new ArrayList<RadioInfo>();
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
			// Every query parsed here, including getRadioInfoByType, adds its rows to the shared
			// favorites map.
			MusicUtils.mFavoriteHashmap.put(radio.radiourl, radio.radioname);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Builds a new list on each call and leaves the cached list untouched.
	 */
	public List<RadioInfo> getRadioInfoByType(int sourcetype) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		String sql = "select * from favorite_radio_info where sourcetype = ?";
		return parseCursor(db.rawQuery(sql,
				new String[] { String.valueOf(sourcetype) }));
	}
	
	public boolean hasData(int sourcetype) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from favorite_radio_info where sourcetype="+sourcetype;
		Cursor cursor = db.rawQuery(sql, null);
		boolean flag = false;
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			if (count > 0)
				flag = true;
		}
		cursor.close();
		return flag;
	}
	
	public int getDataCount(int sourcetype) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from favorite_radio_info where sourcetype="+sourcetype;
		Cursor cursor = db.rawQuery(sql, null);
		int count=0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
}
