/*
 * Checks that upgrading an in-memory version-6 database yields the same tables as a fresh install
 * and keeps stored songs. schema lists each table's CREATE statement from sqlite_master sorted by
 * name. Two databases therefore compare equal only when they hold the same tables with the same
 * definitions.
 */
package com.dorvarex.ihavespeaker.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private static String schema(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		Cursor c = db.rawQuery("select sql from sqlite_master where type='table' order by name", null);
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append('\n');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void upgradeFromVersionSixGivesTheSchemaOfANewInstall() {
		DatabaseHelper helper = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase fresh = SQLiteDatabase.create(null);
		helper.onCreate(fresh);
		// The second onCreate call requires onCreate to cope with tables that already exist.
		helper.onCreate(fresh);

		// a version 6 file: the Ximalaya tables instead of the Himalaya ones, with a song stored
		SQLiteDatabase old = SQLiteDatabase.create(null);
		helper.onCreate(old);
		// This turns a fresh schema into version 6 by dropping the four newer tables and adding
		// the three older ones with a minimal layout.
		for (String table : new String[] { "album_total", "album", "music_total", "music" }) {
			old.execSQL("drop table himalaya_" + table + "_info");
		}
		for (String table : new String[] { "ximalaya_info", "ximalaya_album_info", "ximalaya_item_info" }) {
			old.execSQL("create table " + table + " (_id integer primary key, name char)");
		}
		old.execSQL("insert into music_info (musicname) values ('kept')");

		// Only onUpgrade touches the old database, so it alone must swap the tables while leaving
		// the rows of music_info in place.
		helper.onUpgrade(old, 6, 7);
		assertEquals(schema(fresh), schema(old));
		Cursor c = old.rawQuery("select musicname from music_info", null);
		c.moveToFirst();
		assertEquals("kept", c.getString(0));
		c.close();
	}
}
