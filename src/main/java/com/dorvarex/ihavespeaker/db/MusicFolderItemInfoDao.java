package com.dorvarex.ihavespeaker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the music folders (mymusicfolderitem_info), one row per song and folder, so one
 * song may sit in several folders. Nothing is cached: each read goes to the table. A song read
 * back has its row's _id, unique within the table.
 */
public class MusicFolderItemInfoDao {

	private static final String TABLE_MYMUSICFOLDERITEM = "mymusicfolderitem_info";
	private Context mContext;

	public MusicFolderItemInfoDao(Context context) {
		this.mContext = context;
	}

	public void saveMusicInfo(MusicInfo music, int folderId) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("folder_id", folderId);
		cv.put("albumid", music.albumId);
		cv.put("duration", music.duration);
		cv.put("musicname", music.musicName);
		cv.put("artist", music.artist);
		cv.put("data", music.data);
		cv.put("folder", music.folder);
		cv.put("musicnamekey", music.musicNameKey);
		cv.put("artistkey", music.artistKey);
		cv.put("type", music.type);
		db.insert(TABLE_MYMUSICFOLDERITEM, null, cv);
	}

	/**
	 * Deletes every song of the folder with this id.
	 */
	public void deleteById(int folderId) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		db.delete(TABLE_MYMUSICFOLDERITEM, "folder_id=?", new String[] { String.valueOf(folderId) });
	}

	/**
	 * The folder's songs in the order they were added.
	 */
	public List<MusicInfo> getMusicInfoByFolderId(int folderId) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		return parseCursor(db.rawQuery("select * from " + TABLE_MYMUSICFOLDERITEM
				+ " where folder_id=? order by _id", new String[] { String.valueOf(folderId) }));
	}

	/**
	 * The folder's entries of the song with this data; empty when the song is not in the folder.
	 */
	public List<MusicInfo> getMusicInfoByFolderIdData(int folderId, String data) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext);
		return parseCursor(db.rawQuery("select * from " + TABLE_MYMUSICFOLDERITEM
				+ " where folder_id=? and data=?", new String[] { String.valueOf(folderId), data }));
	}

	/**
	 * Closes the cursor.
	 */
	private List<MusicInfo> parseCursor(Cursor cursor) {
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		while (cursor.moveToNext()) {
			MusicInfo music = new MusicInfo();
			music._id = cursor.getInt(cursor.getColumnIndex("_id"));
			music.albumId = cursor.getInt(cursor.getColumnIndex("albumid"));
			music.duration = cursor.getInt(cursor.getColumnIndex("duration"));
			music.musicName = cursor.getString(cursor.getColumnIndex("musicname"));
			music.artist = cursor.getString(cursor.getColumnIndex("artist"));
			music.data = cursor.getString(cursor.getColumnIndex("data"));
			music.folder = cursor.getString(cursor.getColumnIndex("folder"));
			music.musicNameKey = cursor.getString(cursor.getColumnIndex("musicnamekey"));
			music.artistKey = cursor.getString(cursor.getColumnIndex("artistkey"));
			music.type = cursor.getInt(cursor.getColumnIndex("type"));
			list.add(music);
		}
		cursor.close();
		return list;
	}
}
