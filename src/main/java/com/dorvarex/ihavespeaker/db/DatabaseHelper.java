/*
 * Owns the app's SQLite database and its schema. getInstance builds the helper through getHelper
 * on first use and keeps one writable SQLiteDatabase in a static field, which both DAOs here
 * share. onCreate builds all tables for a fresh install. onUpgrade runs on existing installs whose
 * stored version is below DB_VERSION; for any move from below 7 it drops three older tables and
 * creates the four himalaya tables inside one transaction. The create statements for those four
 * tables appear in both onCreate and upDB_To_7, so a change to one must be copied to the other for
 * fresh and upgraded installs to match.
 */
package com.dorvarex.ihavespeaker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static String mLogTag = "DatabaseHelper";
	/**
	 * Shared writable connection. Once set, it is returned for the rest of the process, so the
	 * Context passed on later calls is ignored.
	 */
	private static SQLiteDatabase mDb = null;
	/**
	 * The single helper instance, created on the first getHelper call with the Context given then.
	 */
	private static DatabaseHelper mHelper = null;
	private static final String DB_NAME = "rocklava_cn";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with their
	 * stored old version; onCreate runs only when no database exists yet.
	 */
	private static final int DB_VERSION = 7;
	private static final String TABLE_MUSIC = "music_info";
	private static final String TABLE_ALBUM = "album_info";
	private static final String TABLE_ARTIST = "artist_info";
	private static final String TABLE_FOLDER = "folder_info";
	private static final String TABLE_FAVORITE = "favorite_info";
	private static final String TABLE_PLAYLIST = "playlist_info";
	private static final String TABLE_ALARMLIST = "alarmlist_info";
	private static final String TABLE_MYMUSICFOLDER = "mymusicfolder_info";
	private static final String TABLE_MYMUSICFOLDERITEM = "mymusicfolderitem_info";
	private static final String TABLE_DEVICE = "device_info";
	private static final String TABLE_RADIO = "radio_info";
	private static final String TABLE_DIYRADIODIO = "diy_radio_info";
	private static final String TABLE_FAVORITERADIO = "favorite_radio_info";
	private static final String TABLE_PLAYRADIO = "play_radio_info";
	/**
	 * These three names appear only in the DROP statements of upDB_To_7.
	 */
	private static final String TABLE_XIMALAYA = "ximalaya_info";
	private static final String TABLE_XIMALAYAALBUM = "ximalaya_album_info";
	private static final String TABLE_XIMALAYAITEM = "ximalaya_item_info";
	private static final String TABLE_HIMALAYA_ALBUM_TOTAL_INFO = "himalaya_album_total_info";
	private static final String TABLE_HIMALAYA_ALBUM_INFO = "himalaya_album_info";
	private static final String TABLE_HIMALAYA_MUSIC_TOTAL_INFO = "himalaya_music_total_info";
	private static final String TABLE_HIMALAYA_MUSIC_INFO = "himalaya_music_info";


	/**
	 * The first getWritableDatabase call opens or creates the file and runs onCreate or onUpgrade
	 * as needed, so any schema work happens inside the first call to this method.
	 */
	public static SQLiteDatabase getInstance(Context context)
	{
		if (mDb == null)
		{
			Log.i(mLogTag, "实例化mDb");
			mDb = getHelper(context).getWritableDatabase();
		}
		return mDb;
	}

	/**
	 * Lazily builds the helper. Every caller gets the same instance, whatever Context it passes
	 * later.
	 */
	public static DatabaseHelper getHelper(Context context)
	{
		if (mHelper == null)
		{
			mHelper = new DatabaseHelper(context);
		}
		return mHelper;
	}

	/**
	 * Private, so the helper is obtained only through getHelper and fixes the name and version to
	 * DB_NAME and DB_VERSION.
	 */
	private DatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		Log.i(mLogTag, "DB_NAME=" + DB_NAME + " DB_VERSION=" + DB_VERSION);
	}

	private DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Runs once, when the database is first created. Because of "if not exists", a statement is a
	 * no-op for any table that is already present.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		final String sql_table_music = "create table if not exists " + TABLE_MUSIC + " " + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, albumid integer, duration integer,"
				+ " musicname varchar(10), artist char, data char, folder char, musicnamekey char, artistkey char)";
		db.execSQL(sql_table_music);

		final String sql_table_album = "create table if not exists " + TABLE_ALBUM + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, album_name char, album_id integer, number_of_songs integer, album_art char)";
		db.execSQL(sql_table_album);

		final String sql_table_artist = "create table if not exists " + TABLE_ARTIST + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, artist_name char, number_of_tracks integer)";
		db.execSQL(sql_table_artist);

		final String sql_table_folder = "create table if not exists " + TABLE_FOLDER + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, folder_name char, folder_path char)";
		db.execSQL(sql_table_folder);

		// 建立收藏列表
		final String sql_table_favorite = "create table if not exists " + TABLE_FAVORITE + " " + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, albumid integer, duration integer,"
				+ " musicname varchar(10), artist char, data char, folder char, musicnamekey char, artistkey char, type INTEGER not null)";
		db.execSQL(sql_table_favorite);

		// 建立播放列表
		final String sql_table_playlist = "create table if not exists " + TABLE_PLAYLIST + " " + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, albumid integer, duration integer,"
				+ " musicname varchar(10), artist char, data char, folder char, musicnamekey char, artistkey char, createdate long not null, type INTEGER not null)";
		db.execSQL(sql_table_playlist);

		// 建立闹钟列表
		final String sql_table_alarmlist = "create table if not exists " + TABLE_ALARMLIST + " " + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, alarm_cycle_time BLOB, alarm_time integer,"
				+ " alarm_music varchar(256), alarm_sleep integer, alarm_vol integer, alarm_desc varchar(256))";
		db.execSQL(sql_table_alarmlist);

		// 建立播放列表文件夹
		final String sql_table_mymusicfolder = "create table if not exists " + TABLE_MYMUSICFOLDER + " "
				+ "(_id INTEGER PRIMARY KEY" + " AUTOINCREMENT, songtotal integer,"
				+ " musicfoldername varchar(256), musicfolderimgpath varchar(256),sortindex integer" + ")";
		db.execSQL(sql_table_mymusicfolder);

		// 建立播放列表文件夹下的音乐
		final String sql_table_mymusicfolderitem = "create table if not exists " + TABLE_MYMUSICFOLDERITEM + " "
				+ "(_id INTEGER PRIMARY KEY" + " AUTOINCREMENT, folder_id integer,"
				+ " albumid integer, duration integer,"
				+ " musicname varchar(10), artist char, data char, folder char, musicnamekey char, artistkey char, type INTEGER not null)";
		db.execSQL(sql_table_mymusicfolderitem);

		// 建立设备列表
		final String sql_table_device = "create table if not exists " + TABLE_DEVICE + " " + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, "
				+ " address char, type integer, devicename char, "
				+ "state integer, statedate long not null, createdate long not null)";
		db.execSQL(sql_table_device);
		// 电台列表
		final String sql_table_radio = "create table if not exists " + TABLE_RADIO + " " + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, parentid INTEGER, "
				+ " radiochannelid char, radiourl char, radioname char, radioimg char, radiodesc char, createdate long not null,"
				+ " sourcetype INTEGER not null)";
		db.execSQL(sql_table_radio);
		// 播放的电台列表
		final String sql_table_playradio = "create table if not exists " + TABLE_PLAYRADIO + " " + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT,parentid INTEGER,  "
				+ " radiochannelid char, radiourl char, radioname char, radioimg char, radiodesc char, createdate long not null,"
				+ " sourcetype INTEGER not null)";
		db.execSQL(sql_table_playradio);
		// 收藏的电台列表
		final String sql_table_favoriteradio = "create table if not exists " + TABLE_FAVORITERADIO + " "
				+ "(_id INTEGER PRIMARY KEY" + " AUTOINCREMENT,parentid INTEGER, "
				+ " radiochannelid char,  radiourl char, radioname char, radioimg char, "
				+ "radiodesc char, createdate long not null," + " sourcetype INTEGER not null)";
		db.execSQL(sql_table_favoriteradio);
		// 自定义电台列表
		final String sql_table_diyradio = "create table if not exists " + TABLE_DIYRADIODIO + " " + "(_id INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, parentid INTEGER,"
				+ " radiochannelid char,  radiourl char, radioname char, radioimg char, radiodesc char, createdate long not null,"
				+ " sourcetype INTEGER not null)";
		db.execSQL(sql_table_diyradio);

		//喜马拉雅专辑信息
		final String sql_table_album_total = "create table if not exists " + TABLE_HIMALAYA_ALBUM_TOTAL_INFO
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER not null,"
				+ " category_name char, tag_name char, total_page INTEGER,total_count INTEGER,current_page INTEGER)";
		db.execSQL(sql_table_album_total);

		//喜马拉雅专辑详细信息
		final String sql_table_album_info = "create table if not exists " + TABLE_HIMALAYA_ALBUM_INFO
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER not null,kind char, category_id INTEGER not null, tag_name char, album_title char, album_tags char,album_intro char,cover_url_large char,playscount INTEGER,updated_at char,created_at char,current_page INTEGER not null)";
		db.execSQL(sql_table_album_info);

		final String sql_table_music_total = "create table if not exists " + TABLE_HIMALAYA_MUSIC_TOTAL_INFO
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER not null,category_id INTEGER not null, total_page INTEGER,total_count INTEGER,current_page INTEGER)";
		db.execSQL(sql_table_music_total);

		final String sql_table_music_info = "create table if not exists " + TABLE_HIMALAYA_MUSIC_INFO
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER not null,album_title char, id INTEGER not null, kind char, category_id INTEGER not null, track_title char,track_tags char,cover_url_large char,play_url_64 char,current_page INTEGER not null)";
		db.execSQL(sql_table_music_info);


		Log.i(mLogTag, "创建表");
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is below DB_VERSION. For example, a
	 * database at version 5 opened with version 7 passes 7 > 6 and 5 < 7, so upDB_To_7 runs.
	 * Tables the step does not touch keep their data. A database already at version 7 never
	 * reaches this method.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(mLogTag, "进入版本升级---oldVersion=" + oldVersion + " newVersion=" + newVersion);

		// The test covers any jump that crosses version 7, for example 3 to 7, so an older install
		// gets the new tables in a single step.
		if (newVersion > 6 && oldVersion < 7)
		{
			// 更新为7
			Log.i(mLogTag, "进入upDB_To_7");
			upDB_To_7(db);
		}

	}

	private void upDB_To_7(SQLiteDatabase db)
	{
		try
		{
			// If any statement throws before setTransactionSuccessful, endTransaction in the
			// finally block rolls back every drop and create. The exception then propagates out of
			// onUpgrade.
			db.beginTransaction();

			// IF EXISTS lets the upgrade succeed on installs that never had these tables.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_XIMALAYAITEM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_XIMALAYAALBUM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_XIMALAYA);

			// This is the same statement as in onCreate; "if not exists" leaves an existing table
			// and its rows untouched.
			final String sql_table_album_total = "create table if not exists " + TABLE_HIMALAYA_ALBUM_TOTAL_INFO
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER not null,"
					+ " category_name char, tag_name char, total_page INTEGER,total_count INTEGER,current_page INTEGER)";
			db.execSQL(sql_table_album_total);

			//喜马拉雅专辑详细信息
			final String sql_table_album_info = "create table if not exists " + TABLE_HIMALAYA_ALBUM_INFO
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER not null,kind char, category_id INTEGER not null, tag_name char, album_title char, album_tags char,album_intro char,cover_url_large char,playscount INTEGER,updated_at char,created_at char,current_page INTEGER not null)";
			db.execSQL(sql_table_album_info);

			final String sql_table_music_total = "create table if not exists " + TABLE_HIMALAYA_MUSIC_TOTAL_INFO
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER not null,category_id INTEGER not null, total_page INTEGER,total_count INTEGER,current_page INTEGER)";
			db.execSQL(sql_table_music_total);

			final String sql_table_music_info = "create table if not exists " + TABLE_HIMALAYA_MUSIC_INFO
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER not null,album_title char, id INTEGER not null, kind char, category_id INTEGER not null, track_title char,track_tags char,cover_url_large char,play_url_64 char,current_page INTEGER not null)";
			db.execSQL(sql_table_music_info);

			// This must stay after the last statement; without it, endTransaction discards all the
			// work done in this transaction.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
}
