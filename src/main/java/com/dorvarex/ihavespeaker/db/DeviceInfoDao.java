/*
 * Stores device records in the device_info table and keeps an in-memory list of them, newest
 * statedate first. getDeviceInfo fills that list from the database on its first call and returns
 * the same list object afterwards. saveDeviceInfo inserts a row and prepends the device to that
 * list, so it relies on the list having been loaded first. update and deleteById change only the
 * database rows, while hasData and getDataCount query the table directly without the cached list.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarex.ihavespeaker.model.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceInfoDao {
	
	private static final String TABLE_DEVICE = "device_info";
	private Context mContext;
	/**
	 * Cache of all rows, loaded lazily; it stays null until getDeviceInfo first runs.
	 */
	private List<DeviceInfo> device_info_list;
	
	public DeviceInfoDao(Context context){
		this.mContext = context;
	}
	
	public void saveDeviceInfo(DeviceInfo device) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("address", device.address);
		cv.put("type", device.devicetype);
		cv.put("state", device.devicestate);
		// Both timestamps get the same current time in milliseconds, on the object and in the row.
		device.statedate = Calendar.getInstance().getTimeInMillis();
		device.createdate = device.statedate;
		
		cv.put("statedate", device.statedate);
		cv.put("createdate", device.createdate);
		db.insert(TABLE_DEVICE, null, cv);
		// Prepending keeps the list newest-first, matching the statedate desc query; getDeviceInfo
		// must already have been called so that the list is not null.
		this.device_info_list.add(0, device);
		
		// The query repeats last_insert_rowid() once per table row, so only the first result row
		// is read to fill device._id.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from device_info", null);

		if (cursor.moveToFirst())
			device._id = cursor.getInt(0);
		else
			Log.e("InsertPlayListInfo", "insert play list info error");
		cursor.close();
	}
	
	public void deleteById(int _id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		db.delete(TABLE_DEVICE, "_id=?",
				new String[] { String.valueOf(_id) });
		
	}

	public List<DeviceInfo> getDeviceInfo() {
		
		if (this.device_info_list == null)
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			String sql = "select * from device_info " + "ORDER BY statedate desc";
			this.device_info_list = parseCursor(db.rawQuery(sql, null));
		}
		
		return this.device_info_list;
	}
	
	
	private List<DeviceInfo> parseCursor(Cursor cursor) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		while (cursor.moveToNext()) {
			DeviceInfo device = new DeviceInfo();
			device._id = cursor.getInt(cursor.getColumnIndex("_id"));
			device.devicestate = cursor.getInt(cursor.getColumnIndex("state"));
			device.address = cursor.getString(cursor.getColumnIndex("address"));
			device.devicetype = cursor.getInt(cursor.getColumnIndex("type"));
			device.createdate = cursor.getLong(cursor.getColumnIndex("createdate"));
			device.statedate = cursor.getLong(cursor.getColumnIndex("statedate"));
			list.add(device);
		}
		cursor.close();
		return list;
	}
	
	public void update(DeviceInfo deviceInfo) {

		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		long now = Calendar.getInstance().getTimeInMillis();
		String sql = "update device_info set " + "statedate" + " = "
				+  now + " where _id = " + deviceInfo._id;
		db.execSQL(sql);

		// Only statedate is written to the row; devicestate is set to 1 on the passed object
		// alone, and the cached list is not re-sorted.
		deviceInfo.statedate = now;
		deviceInfo.devicestate = 1;
	}
	
	/**
	 * True only when count(*) is above zero; it runs the same query as getDataCount.
	 */
	public boolean hasData() {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from device_info";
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
	
	public int getDataCount() {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		String sql = "select count(*) from device_info";
		Cursor cursor = db.rawQuery(sql, null);
		int count=0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
}
