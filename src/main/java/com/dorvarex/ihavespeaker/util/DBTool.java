/*
 * Stores three lists in one SQLite file through SQLiteOpenHelper: a my_music table of full track
 * records keyed by an autoincrement _id, and two two-column tables, play_history and
 * music_history, that map a music path to a time in milliseconds. open() must run before any other
 * method, because it creates the helper and the writable database handle that every insert, query,
 * update and delete uses, and close() releases it. Lookups by path build their WHERE clause by
 * quoting the path and doubling any single quote. Query methods return cursors that the caller
 * must close.
 */
package com.dorvarex.ihavespeaker.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvarex.ihavespeaker.model.MusicInfomation;

import java.util.Calendar;

/**
 * 我的音乐、播放历史、分享历史<br>
 * 通过DB存到文件系统中信息
 * 
 */
public class DBTool {
	/**
	 * Column names are public so code reading the returned cursors can look columns up by the same
	 * names.
	 */
	public static final String KEY_ROWID = "_id";// ID
	public static final String KEY_MUSICNAME = "musicname";// 音乐名称
	public static final String KEY_MUSICSINGER = "musicsinger";// 音乐演唱者
	public static final String KEY_MUSICTIME = "musictime";// 播放时间
	public static final String KEY_MUSICALBUM = "musicalbum";// 音乐专辑
	public static final String KEY_MUSICSIZE = "musicsize";// 音乐大小
	public static final String KEY_MUSICPATH = "musicpath";// 音乐路径
	public static final String KEY_MUSICTYPE = "musictype";// 音乐类型
	public static final String KEY_MUSICHISTORY = "musichistory";// 音乐分享历史
	public static final String KEY_SONGTYPE = "songtype";// 音乐的来源（网络、本地）
	public static final String KEY_CREATEDATE = "createdate";// 创建日期
	private static final String DATABASE_NAME = "ihave.db";
	private static final String DATABASE_MY_MUSIC = "my_music"; // 表
	private static final String DATABASE_PLAY_HIS = "play_history";// 播放历史
	private static final String DATABASE_MUSIC_HIS = "music_history";// 音乐分享历史
	/** 数据库版本 */
	private static final int DATABASE_VERSION = 1;
	/** 创建一个播放历史表，用于添加播放历史记录（url和日期） */
	private static final String DATABASE_CREATE_PLAY_HIS = "create table "
			+ DATABASE_PLAY_HIS + " (" + KEY_MUSICPATH + " text primary key, "
			+ KEY_CREATEDATE + " long not null" + ");";

	/** 创建一个分享历史表（url和日期） */
	private static final String DATABASE_CREATE_MUSIC_HIS = "create table "
			+ DATABASE_MUSIC_HIS + " (" + KEY_MUSICPATH + " text primary key, "
			+ KEY_CREATEDATE + " long not null" + ");";

	/**
	 * 创建我的音乐表 musicName=名称 musicsinger=演唱者
	 * musicalbum=专辑 musictime=时间 musicpath=音乐保存路径 musicType=音乐类别
	 * musichistory=是否分享过
	 */
	private static final String DATABASE_CREATE_MY_MUSIC = "create table "
			+ DATABASE_MY_MUSIC + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_MUSICNAME
			+ " varchar(256) not null, " + KEY_MUSICSINGER
			+ " varchar(256), " + KEY_MUSICALBUM
			+ " varchar(256), " + KEY_MUSICSIZE + " integer, "
			+ KEY_MUSICTIME + " integer, " + KEY_MUSICPATH
			+ " text not null, " + KEY_MUSICTYPE + " integer not null, "
			+ KEY_MUSICHISTORY + " integer not null, " + KEY_SONGTYPE
			+ " integer not null, " + KEY_CREATEDATE + " long not null" + ");";
	private final Context mCtx;
	/**
	 * Created in open(); close() dereferences it, so calling close() before open() throws
	 * NullPointerException.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Set by open() and used by every data method; it is null until then.
	 */
	private SQLiteDatabase mDb;

	/**
	 * 数据库操作类，完成数据库创建，升级，以及版本更新过程
	 * 
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Uses version 1 and the default cursor factory; SQLiteOpenHelper compares this number
		 * with the file's stored version to choose between onCreate and onUpgrade.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs once, when ihave.db does not yet exist, and creates all three tables inside the
		 * helper's transaction.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_PLAY_HIS);
			db.execSQL(DATABASE_CREATE_MUSIC_HIS);
			db.execSQL(DATABASE_CREATE_MY_MUSIC);
		}

		/**
		 * Called only when DATABASE_VERSION is above the version stored in the file; it drops a
		 * table named diary if present and then reruns onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS diary");
			onCreate(db);
		}
	}

	/**
	 * @param ctx
	 *            上下文对象
	 */
	public DBTool(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * 打开数据库
	 * 
	 * @return 本类的实例
	 * @throws SQLException
	 *             抛出的异常
	 */
	public DBTool open() throws SQLException {
		// The database file and tables are created lazily here: getWritableDatabase triggers
		// onCreate on first use and can throw if the storage cannot be opened.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * 创建我的音乐信息
	 * 
	 * @param mi
	 *            音乐信息
	 * @return 是否创建成功
	 */
	public boolean createMyMusic(MusicInfomation mi) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MUSICPATH, mi.getMusicPath());
		initialValues.put(KEY_MUSICNAME, mi.getMusicName());
		initialValues.put(KEY_MUSICSINGER, mi.getMusicSinger());
		initialValues.put(KEY_MUSICTIME, mi.getMusicTime());
		initialValues.put(KEY_MUSICALBUM, mi.getMusicAlbumUrl());
		initialValues.put(KEY_MUSICSIZE, mi.getMusicSize());
		initialValues.put(KEY_MUSICTYPE, mi.getMusicType());
		initialValues.put(KEY_SONGTYPE, mi.getSongType());
		// SQLite has no boolean type, so the shared flag is stored as 1 or 0; updateMyMusic uses
		// the same encoding.
		if (mi.getMusicHistory()) {
			initialValues.put(KEY_MUSICHISTORY, 1);
		} else {
			initialValues.put(KEY_MUSICHISTORY, 0);
		}
		// createdate is epoch milliseconds from the device clock, matching the long column in all
		// three tables.
		initialValues.put(KEY_CREATEDATE, Calendar.getInstance()
				.getTimeInMillis());

		// insert reports a failed row by returning -1 rather than throwing, so the transaction
		// commits either way and the method returns true unless an exception escapes.
		mDb.beginTransaction();
		try {
			mDb.insert(DATABASE_MY_MUSIC, null, initialValues);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	/**
	 * 创建一个新的播放历史
	 * 
	 * @param musicPath
	 *            音乐路径
	 * @return 是否创建成功
	 */
	public boolean createPlayHistory(String musicPath) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MUSICPATH, musicPath);
		initialValues.put(KEY_CREATEDATE, Calendar.getInstance()
				.getTimeInMillis());

		mDb.beginTransaction();
		try {
			// musicpath is the primary key here, so inserting a path that is already present adds
			// no row; updatePlayHistory(String) refreshes that entry's time instead.
			mDb.insert(DATABASE_PLAY_HIS, null, initialValues);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	/**
	 * 创建一个新的分享历史
	 * 
	 * @param musicPath
	 *            音乐路径
	 * @return 是否创建成功
	 */
	public boolean createMusicHistory(String musicPath) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MUSICPATH, musicPath);
		initialValues.put(KEY_CREATEDATE, Calendar.getInstance()
				.getTimeInMillis());
		mDb.beginTransaction();
		try {
			// The same primary-key rule applies as for play history: a repeated path leaves the
			// stored date unchanged.
			mDb.insert(DATABASE_MUSIC_HIS, null, initialValues);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return true;
	}

	/**
	 * 获取所有的音乐列表
	 * 
	 * @return 音乐列表
	 */
	public Cursor getAllMyMusic() throws SQLException {
		// distinct=true with no selection returns every my_music row, in whatever order SQLite
		// yields them, since no ORDER BY is given.
		Cursor mCursor = mDb.query(true, DATABASE_MY_MUSIC, new String[] {
				KEY_ROWID, KEY_MUSICNAME,
				KEY_MUSICSINGER, KEY_MUSICTIME, KEY_MUSICALBUM,
				KEY_MUSICSIZE, KEY_MUSICPATH, KEY_MUSICTYPE,
				KEY_MUSICHISTORY, KEY_SONGTYPE, KEY_CREATEDATE }, null,
				null, null, null, null, null);
		if (mCursor != null) {
			// Positions the cursor on the first row; on an empty result moveToFirst returns false
			// and the cursor stays before the first row, so callers must check getCount before
			// reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 返回音乐信息对象
	 * 
	 * @param musicpath
	 *            音乐路径
	 * @return 音乐的详细信息
	 * @throws SQLException
	 *             抛出异常
	 */
	public Cursor getMyMusic(String musicpath) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_MY_MUSIC, new String[] {
				KEY_ROWID, KEY_MUSICNAME,
				KEY_MUSICSINGER, KEY_MUSICTIME, KEY_MUSICALBUM,
				KEY_MUSICSIZE, KEY_MUSICPATH, KEY_MUSICTYPE,
				KEY_MUSICHISTORY, KEY_SONGTYPE, KEY_CREATEDATE },
				KEY_MUSICPATH + "='" + musicpath.replace("'", "''") + "'",
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 删除一个音乐信息
	 * 
	 * @param musicpath
	 *            要删除的音乐路径
	 * @return true or false 是否删除成功
	 */
	public boolean deleteMyMusic(String musicpath) {
		// Returns true when at least one row matched; my_music does not make musicpath unique, so
		// every row with that path is removed.
		return mDb
				.delete(DATABASE_MY_MUSIC, KEY_MUSICPATH + "='"
						+ musicpath.replace("'", "''") + "'", null) > 0;
	}

	/**
	 * 更新音乐信息
	 * 
	 * @param musicpath
	 *            更新的音乐路径
	 * @param musicHistory
	 *            是否分享过
	 * @return 是否成功
	 */
	public boolean updateMyMusic(String musicpath, boolean musicHistory) {
		ContentValues args = new ContentValues();
		if (musicHistory) {
			args.put(KEY_MUSICHISTORY, 1);
		} else {
			args.put(KEY_MUSICHISTORY, 0);
		}
		// The time is refreshed together with the shared flag, so createdate in my_music records
		// the last change rather than the first insert.
		args.put(KEY_CREATEDATE, Calendar.getInstance().getTimeInMillis());
		// Applies to every row with that path; false means no row matched.
		return mDb.update(DATABASE_MY_MUSIC, args, KEY_MUSICPATH + "='"
				+ musicpath.replace("'", "''") + "'", null) > 0;
	}

	/**
	 * 删除一个播放历史
	 * 
	 * @param musicpath
	 *            要删除的音乐路径
	 * @return true or false 是否删除成功
	 */
	public boolean deletePlayHistory(String musicpath) {
		return mDb.delete(DATABASE_PLAY_HIS, KEY_MUSICPATH + "='"
				+ musicpath.replace("'", "''") + "'", null) > 0;
	}

	/**
	 * 获取所有的播放历史列表
	 * 
	 * @return 所有的播放历史记录
	 */
	public Cursor getAllPlayHistory() {
		// Grouping by createdate returns one row per distinct time; with no orderBy, the order is
		// whatever SQLite produces.
		return mDb.query(DATABASE_PLAY_HIS, // table
				new String[] { KEY_MUSICPATH, KEY_CREATEDATE },// columns
				null, // selection
				null, // selectionArgs
				KEY_CREATEDATE, // groupBy
				null, // having
				null); // orderBy
	}

	/**
	 * 返回播放历史对象
	 * 
	 * @param musicpath
	 *            播放历史路径
	 * @return 播放历史的详细信息
	 * @throws SQLException
	 *             抛出异常
	 */
	public Cursor getPlayHistory(String musicpath) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_PLAY_HIS, new String[] {
				KEY_MUSICPATH, KEY_CREATEDATE },
				KEY_MUSICPATH + "='" + musicpath.replace("'", "''") + "'", null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 删除一个分享历史
	 * 
	 * @param musicpath
	 *            要删除的音乐路径
	 * @return true or false 是否删除成功
	 */
	public boolean deleteMusicHistory(String musicpath) {
		return mDb.delete(DATABASE_MUSIC_HIS, KEY_MUSICPATH + "='"
				+ musicpath.replace("'", "''") + "'", null) > 0;
	}

	/**
	 * 获取所有的分享历史列表
	 * 
	 * @return 所有的分享历史记录
	 */
	public Cursor getAllMusicHistory() {
		// Unlike getAllPlayHistory, this applies no grouping, so every shared path is returned.
		return mDb.query(DATABASE_MUSIC_HIS,
				new String[] { KEY_MUSICPATH, KEY_CREATEDATE }, null, null,
				null, null, null);
	}

	/**
	 * 返回历史信息对象
	 * 
	 * @param musicpath
	 *            信息路径
	 * @return 信息的详细信息
	 * @throws SQLException
	 *             抛出异常
	 */
	public Cursor getMusicHistory(String musicpath) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_MUSIC_HIS, new String[] {
				KEY_MUSICPATH, KEY_CREATEDATE },
				KEY_MUSICPATH + "='" + musicpath.replace("'", "''") + "'", null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 更新播放历史列表的内容<br>
	 * 更新音乐路径和播放时间
	 * 
	 * @param rowId
	 *            要更新的行ID
	 * @param musicpath
	 *            音乐路径
	 * @return 是否更新成功
	 */
	public boolean updatePlayHistory(long rowId, String musicpath) {
		ContentValues args = new ContentValues();
		args.put(KEY_MUSICPATH, musicpath);
		args.put(KEY_CREATEDATE, Calendar.getInstance().getTimeInMillis());
		// play_history declares a text primary key, so rowid here is SQLite's implicit row id; a
		// new musicpath that is already in the table breaks the key constraint.
		return mDb.update(DATABASE_PLAY_HIS, args, "rowid=?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * 更新播放历史列表的内容<br>
	 * 这里只是更新播放时间
	 * 
	 * @param musicpath
	 *            音乐路径
	 * @return 是否更新成功
	 */
	public boolean updatePlayHistory(String musicpath) {
		ContentValues args = new ContentValues();
		args.put(KEY_CREATEDATE, Calendar.getInstance().getTimeInMillis());
		// Only the time changes, which moves an existing path to the newest play time; false means
		// the path was never recorded, and createPlayHistory is the call that adds it.
		return mDb.update(DATABASE_PLAY_HIS, args, KEY_MUSICPATH + "='"
				+ musicpath.replace("'", "''") + "'", null) > 0;
	}
}
