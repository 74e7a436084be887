/*
 * Reads and writes alarm rows in the alarmlist_info table, turning each AlarmInfo into a row and
 * back. On save the seven day flags are packed into one bit mask and the sleep flag becomes 1 or
 * 0; parseCursor undoes both on read. getAlarmInfo loads the whole table once into
 * alarm_info_list. The single-item save and deleteAralm then patch that cached list, while the
 * batch save writes only to the database. The count queries go straight to the database each time.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.ihavespeaker.model.AlarmInfo;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfoDao
{
	private Context mContext;
	/**
	 * Cache of all rows, null until getAlarmInfo first runs; after that every read returns this
	 * same list object without querying again.
	 */
	private List<AlarmInfo> alarm_info_list;
	private static final String TABLE_ALARMLIST = "alarmlist_info";

	public AlarmInfoDao(Context context)
	{
		mContext = context;
	}

	/**
	 * Deletes the row whose _id matches, then brings the cache in line. If the cache was still
	 * null, getAlarmInfo loads it after the delete, so the row is already gone and the loop finds
	 * nothing; otherwise the first cached entry with that id is removed.
	 */
	public void deleteAralm(int alarm_id)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		db.delete(TABLE_ALARMLIST, "_id=?", new String[] { String.valueOf(alarm_id) });

		getAlarmInfo();
		for (int i = 0; i < alarm_info_list.size(); i++)
		{
			if (alarm_info_list.get(i).getId() == alarm_id)
			{
				alarm_info_list.remove(i);
				break;
			}
		}
	}

	/**
	 * 保存数据
	 * */
	public void saveAlarmInfo(AlarmInfo info)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();

		cv.put("alarm_time", info.getAlarmTime());
		


		// Day i of the flag array sets bit 1 << i; for example flags
		// true,false,true,false,false,false,true give 0x01|0x04|0x40 = 0x45 (69). The largest
		// mask, 0x7F, still fits in a signed byte. The array needs at least seven entries or
		// indexing throws.
		byte alarm_cycle_time = 0;
		boolean[] AlarmCycleTime = info.getAlarmCycleTime();
		if (AlarmCycleTime[0]) {alarm_cycle_time |= 0x01;}
		if (AlarmCycleTime[1]) {alarm_cycle_time |= 0x02;}
		if (AlarmCycleTime[2]) {alarm_cycle_time |= 0x04;}
		if (AlarmCycleTime[3]) {alarm_cycle_time |= 0x08;}
		if (AlarmCycleTime[4]) {alarm_cycle_time |= 0x10;}
		if (AlarmCycleTime[5]) {alarm_cycle_time |= 0x20;}
		if (AlarmCycleTime[6]) {alarm_cycle_time |= 0x40;}
		System.out.println("-----alarm_cycle_time="+alarm_cycle_time);
		cv.put("alarm_cycle_time",alarm_cycle_time);
	
		cv.put("alarm_vol", info.getAlarmVol());
		
		if(info.getAlarmSleep())
			cv.put("alarm_sleep", 1);
		else
			cv.put("alarm_sleep", 0);

		cv.put("alarm_music", info.getAlarmMusic());
		cv.put("alarm_desc", info.getAlarmDesc());
		db.insert(TABLE_ALARMLIST, null, cv);
		
		// The item goes to the front of the cache only if the cache has been loaded; its id stays
		// as the caller set it, because the inserted row id is not read back.
		if (alarm_info_list != null)
			alarm_info_list.add(0, info);

	}

	/**
	 * Uses the same row layout as the single save, with one insert per item. The cached list is
	 * not updated, so a list already returned by getAlarmInfo does not include these rows.
	 */
	public void saveAlarmInfo(List<AlarmInfo> list)
	{
		if (list == null || list.isEmpty()) return;

		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		for (AlarmInfo item : list)
		{
			ContentValues cv = new ContentValues();

			cv.put("alarm_time", item.getAlarmTime());
			
			byte alarm_cycle_time = 0;
			boolean[] AlarmCycleTime = item.getAlarmCycleTime();
			if (AlarmCycleTime[0]) {alarm_cycle_time |= 0x01;}
			if (AlarmCycleTime[1]) {alarm_cycle_time |= 0x02;}
			if (AlarmCycleTime[2]) {alarm_cycle_time |= 0x04;}
			if (AlarmCycleTime[3]) {alarm_cycle_time |= 0x08;}
			if (AlarmCycleTime[4]) {alarm_cycle_time |= 0x10;}
			if (AlarmCycleTime[5]) {alarm_cycle_time |= 0x20;}
			if (AlarmCycleTime[6]) {alarm_cycle_time |= 0x40;}
			System.out.println("-----alarm_cycle_time="+alarm_cycle_time);
			cv.put("alarm_cycle_time",alarm_cycle_time);
	
			cv.put("alarm_vol", item.getAlarmVol());
			if(item.getAlarmSleep())
				cv.put("alarm_sleep", 1);
			else
				cv.put("alarm_sleep", 0);
			cv.put("alarm_music", item.getAlarmMusic());
			cv.put("alarm_desc", item.getAlarmDesc());
			
			db.insert(TABLE_ALARMLIST, null, cv);

		}

	}

	/** 获取数据 */
	public List<AlarmInfo> getAlarmInfo()
	{
		if (alarm_info_list == null)
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			String sql = "select * from " + TABLE_ALARMLIST;
			alarm_info_list = parseCursor(db.rawQuery(sql, null));
		}
		return alarm_info_list;
	}

	private List<AlarmInfo> parseCursor(Cursor cursor)
	{
		List<AlarmInfo> list = new ArrayList<AlarmInfo>();

		while (cursor.moveToNext())
		{
			AlarmInfo item = new AlarmInfo();

			item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setAlarmTime(cursor.getInt(cursor
					.getColumnIndex("alarm_time")));
			item.setAlarmMusic(cursor.getString(cursor
					.getColumnIndex("alarm_music")));
			item.setAlarmDesc(cursor.getString(cursor
					.getColumnIndex("alarm_desc")));
			// Only a stored 1 counts as sleep on; any other value reads as false.
			int aSleep = cursor.getInt(cursor.getColumnIndex("alarm_sleep"));
			if(aSleep == 1)
			   item.setAlarmSleep(true);
			else
			   item.setAlarmSleep(false);
			
			int aVol = cursor.getInt(cursor.getColumnIndex("alarm_vol"));
			item.setAlarmVol(aVol);
			
            boolean[] AlarmCycleTime = new boolean[7];
            int aCycle = cursor.getInt(cursor.getColumnIndex("alarm_cycle_time"));
            // Reverses the packing in saveAlarmInfo: a stored 69 gives true at days 0, 2 and 6 and
            // false elsewhere.
            for (int i = 0; i < 7; i++) AlarmCycleTime[i] = (aCycle & (1 << i)) != 0;
            item.setAlarmCycleTime(AlarmCycleTime);
			list.add(item);
		}

		cursor.close();

		return list;
	}


	/**
	 * True when count(*) is above zero; also false if the query returns no row.
	 */
	public boolean hasData()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from " + TABLE_ALARMLIST ;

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

	/**获取数据数目*/
	public int getDataCount()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from " + TABLE_ALARMLIST ;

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
