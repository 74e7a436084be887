/*
 * Stores the user's music folders in the mymusicfolder_info table and mirrors them in the
 * in-memory music_folder_info_list. getMyMusicFolderInfo loads that list once, ordered by
 * sortindex, and returns the same list object on later calls. saveMusicFolderInfo, deleteById,
 * update and refreshlist then keep the list in step with the table. The list is only created in
 * getMyMusicFolderInfo, so it must run before those four methods. Deleting a folder also asks
 * MusicUtils.mMusicFolderItemInfoDao to delete by the same id.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderInfoDao {

	private Context mContext;
	/**
	 * Cache of the folder rows, null until getMyMusicFolderInfo first runs. Callers receive this
	 * same object, so changes made here are visible to them.
	 */
	private List<MyMusicFolderInfo> music_folder_info_list;
	private static final String TABLE_MYMUSICFOLDER = "mymusicfolder_info";

	public MusicFolderInfoDao(Context context) {
		/* 获取Context */
		this.mContext = context;
	}

	/**
	 * 保存音乐文件夹信息
	 * 
	 * @param musicFolderInfo
	 */
	public void saveMusicFolderInfo(MyMusicFolderInfo musicFolderInfo) {

		// The _id column is not put. The new id is read back afterwards and set on the same object
		// already placed in the cache, so the cached entry gets the id too.
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		ContentValues cv = new ContentValues();

		cv.put("songtotal", musicFolderInfo.getMusicFolderSongTotal());
		cv.put("musicfoldername", musicFolderInfo.getMusicFolderName());
		cv.put("musicfolderimgpath", musicFolderInfo.getMusicFolderImgPath());
		cv.put("sortindex", musicFolderInfo.getSortIndex());

		db.insert(TABLE_MYMUSICFOLDER, null, cv);
		// New folders go to the front of the cached list whatever their sortindex, so the cache
		// order can differ from a fresh load ordered by sortindex.
		music_folder_info_list.add(0, musicFolderInfo);
		// last_insert_rowid() is read per connection; selecting it from the table returns one
		// identical row per table row, and only the first is read.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from "
				+ TABLE_MYMUSICFOLDER, null);
		if (cursor.moveToFirst()) {
			musicFolderInfo.setMusicFolderId(cursor.getInt(0));
		} else
			Log.e("InsertMusicInfo", "insert music info error");
	}

	/**
	 * Deletes the row by _id, then removes the first cached folder with that id. The items are
	 * deleted through mMusicFolderItemInfoDao only when such a cached folder is found.
	 */
	public void deleteById(int _id) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		db.delete(TABLE_MYMUSICFOLDER, "_id=?", new String[] { _id + "" });

		for (int i = 0; i < music_folder_info_list.size(); i++) {
			if (music_folder_info_list.get(i).getMusicFolderId() == _id) {
				MusicUtils.mMusicFolderItemInfoDao.deleteById(_id);
				music_folder_info_list.remove(i);
				break;
			}
		}
	}
	
	public void update(MyMusicFolderInfo musicFolderInfo)
	{

		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("songtotal", musicFolderInfo.getMusicFolderSongTotal());
		cv.put("musicfoldername", musicFolderInfo.getMusicFolderName());
		cv.put("musicfolderimgpath", musicFolderInfo.getMusicFolderImgPath());
		cv.put("sortindex", musicFolderInfo.getSortIndex());
		// Writes all four editable columns to the row whose _id equals the folder's id.
		db.update(TABLE_MYMUSICFOLDER, cv, "_id=?", new String[] {
		musicFolderInfo.getMusicFolderId() + "" });

		// Copies the fields into the matching cached entry instead of swapping in the new object,
		// so references to that entry held elsewhere see the change.
		for (int i = 0; i < music_folder_info_list.size(); i++) 
		{
			if (music_folder_info_list.get(i).getMusicFolderId() == musicFolderInfo
					.getMusicFolderId()) 
			{
				MyMusicFolderInfo mInfo = music_folder_info_list.get(i);
				mInfo.setMusicFolderImgPath(musicFolderInfo.getMusicFolderImgPath());
				mInfo.setMusicFolderName(musicFolderInfo.getMusicFolderName()); 
				mInfo.setMusicFolderSongTotal(musicFolderInfo.getMusicFolderSongTotal());
				mInfo.setSortIndex(musicFolderInfo.getSortIndex());
				System.out.println("更新操作：" + musicFolderInfo.getSortIndex() + ",id:" + musicFolderInfo.getMusicFolderId());
				break;
			}
		}
	}

	/**
	 * 获得音乐文件夹信息
	 */
	public List<MyMusicFolderInfo> getMyMusicFolderInfo() {

		if (music_folder_info_list == null) 
		{
			SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
			final StringBuilder sql = new StringBuilder("select * from ").append(TABLE_MYMUSICFOLDER)
					.append(" order by sortindex");
			// The ascending sortindex order fixes the cache order only at this first load.
			music_folder_info_list = parseCursor(db.rawQuery(sql.toString(), null));
		}
		return music_folder_info_list;
	}

	/**
	 * Replaces the cache's contents in place, keeping the same list object, and leaves the table
	 * untouched. A null list leaves the cache unchanged.
	 */
	public void refreshlist(List<MyMusicFolderInfo> list)
	{
		if(list != null)
		{
			music_folder_info_list.clear();
			music_folder_info_list.addAll(list);
		}
	}
	/**
	 * 解析Cursor数据
	 * 
	 * @param cursor
	 * @return
	 */
	private List<MyMusicFolderInfo> parseCursor(Cursor cursor) {
		// Maps every row to a MyMusicFolderInfo and then closes the cursor. An empty table yields
		// an empty list, not null.
		final List<MyMusicFolderInfo> list = new ArrayList<MyMusicFolderInfo>();
		while (cursor.moveToNext()) {

			MyMusicFolderInfo musicFolderInfo = new MyMusicFolderInfo();

			musicFolderInfo.setMusicFolderId(cursor.getInt(cursor
					.getColumnIndex("_id")));
			musicFolderInfo.setMusicFolderSongTotal(cursor.getInt(cursor
					.getColumnIndex("songtotal")));
			musicFolderInfo.setMusicFolderName(cursor.getString(cursor.getColumnIndex("musicfoldername")));
			musicFolderInfo.setMusicFolderImgPath(cursor.getString(cursor.getColumnIndex("musicfolderimgpath")));
			musicFolderInfo.setSortIndex(cursor.getInt(cursor.getColumnIndex("sortindex")));
			list.add(musicFolderInfo);
		}
		cursor.close();

		return list;
	}

	/**
	 * True when the table has any row at all.
	 */
	public boolean hasData() {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_MYMUSICFOLDER);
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
	 * Total number of folder rows, or 0 when the cursor has no first row.
	 */
	public int getDataCount() {
		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);

		final StringBuilder purchase_sql = new StringBuilder("select count(*) from ")
				.append(TABLE_MYMUSICFOLDER);

		Cursor purchaseCursor = db.rawQuery(purchase_sql.toString(), null);
		if (purchaseCursor.moveToFirst()) {
			count = purchaseCursor.getInt(0);
		}

		return count;
	}
}
