/*
 * Walks the music-folder screens as a user would, from the player's side menu through My music,
 * and checks each change both on screen and in the mymusicfolder_info table. Setup fills the play
 * history with two songs that ShadowMediaPlayer knows. Cleanup, which setup also calls first,
 * removes folders, folder items, the DAO's folder list and the history, because the database
 * outlives a test. Helpers open whichever activity the previous screen started, bring a left
 * screen back through its lifecycle, read list rows and stored columns, and simulate a long-press
 * drag.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.db.DatabaseHelper;
import com.dorvarex.ihavespeaker.db.MusicFolderInfoDao;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Music folders from My music: made, filled from the play history, played, renamed, given a cover, reordered, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MusicFolderTest {

	/**
	 * The app's shared database, used directly to clear tables and read stored folder columns.
	 */
	private SQLiteDatabase db;

	/** No folders yet; two songs played before (the newest first in the play history). */
	@Before
	public void twoSongsPlayedAndNoFolder() throws InterruptedException {
		// Waits at most about five seconds for the app's start-up loading to finish before
		// touching the stores it fills.
		for (int i = 0; i < 500 && !MusicApp.getLoadMusicRadioHistory(); i++) {
			Thread.sleep(10);
		}
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// Clearing here too means the test starts empty, whatever another test left in the shared
		// database.
		nothingLeft();
		MusicApp.wifiDeviceInfo = null;
		MusicApp.useBluetooth = false;
		for (String name : new String[] { "Low Tide", "Night Drive" }) {
			MusicInfo song = new MusicInfo();
			// The id is the name's length, 8 and 11, so the two songs get distinct ids.
			song._id = name.length();
			song.musicName = name;
			song.artist = "Anna Rise";
			song.data = "/sdcard/Music/" + name + ".wav";
			MusicUtils.mPlayListDao.saveMusicInfo(song);
			// Gives each path a 60-second duration, so Robolectric's media player can prepare it
			// without a real file.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.data), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	/** Nothing playing, no folder and no play history left (the database outlives a test). */
	@After
	public void nothingLeft() {
		MusicApp.mServiceManager.stop();
		db.delete("mymusicfolder_info", null, null);
		db.delete("mymusicfolderitem_info", null, null);
		// Empties the list the shared DAO hands out, as well as the tables.
		MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo().clear();
		MusicUtils.mPlayListDao.clearData();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		// Fails if the previous screen started a different activity than expected; setup() then
		// runs create, start and resume with that intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The user comes back to a screen left for another. */
	private static void back(ActivityController<?> screen) {
		// The lifecycle of a returning screen, so its restart and resume run and reload what other
		// screens changed.
		screen.pause().stop().restart().resume();
		idle();
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** A column of the stored folders, in their order. */
	private List<String> stored(String column) {
		List<String> values = new ArrayList<String>();
		// Ordered by sortindex, so a reorder from the drag shows up here and not just the
		// insertion order.
		Cursor cursor = db.rawQuery("select " + column + " from mymusicfolder_info order by sortindex", null);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	/** A history row's add-to-folder button; the select dialog that it opens. */
	private static Dialog addToFolder(ListView songs, int row) {
		View view = songs.getChildAt(row);
		// The row's more button opens its menu, and musicmenuimg3 is then clicked on the same row
		// view.
		view.findViewById(R.id.musicmoreimg).performClick();
		view.findViewById(R.id.musicmenuimg3).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Saves the new-folder screen with this name; says whether it closed. */
	private static boolean save(NewMusicFolderActivity screen, String name) {
		((EditText) screen.findViewById(R.id.musicfoldername)).setText(name);
		screen.findViewById(R.id.new_musicfoldersave).performClick();
		// True only once the screen has called finish, that is, once the name was accepted.
		return screen.isFinishing();
	}

	private static void drag(ListView list, int from, int to) {
		float x = list.getWidth() / 2;
		View row = list.getChildAt(from);
		long down = SystemClock.uptimeMillis();
		// The touch goes down at the row's vertical centre, and 600 ms of looper time pass before
		// the move so the list treats it as a long press and starts a drag.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, (row.getTop() + row.getBottom()) / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		float y = (list.getChildAt(to).getTop() + list.getChildAt(to).getBottom()) / 2;
		// The move and the up come at 700 and 800 ms, both at the centre of the target row.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void aFolderIsMadeFilledPlayedRenamedGivenACoverReorderedAndDeleted() {
		MusicPlay player = Robolectric.buildActivity(MusicPlay.class).setup().get();
		shadowOf((ListView) player.findViewById(R.id.list_left_menu)).performItemClick(0);
		MyMusicActivity myMusic = open(player, MyMusicActivity.class).get();
		myMusic.findViewById(R.id.mymusic_folder).performClick();
		ActivityController<MusicFolderActivity> foldersScreen = open(myMusic, MusicFolderActivity.class);
		MusicFolderActivity folders = foldersScreen.get();

		// a new folder: a blank name is refused, "Road trip" is kept
		folders.findViewById(R.id.musicfolderplayimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.musicfolderaction_new).performClick();
		NewMusicFolderActivity newFolder = open(folders, NewMusicFolderActivity.class).get();
		// With no folder stored yet, the suggested name is "New folder 1".
		assertEquals("New folder 1", ((EditText) newFolder.findViewById(R.id.musicfoldername)).getText().toString());
		// A blank name keeps the screen open, shows an alert and stores nothing.
		assertFalse(save(newFolder, "  "));
		assertEquals("Enter a name for the folder", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(stored("musicfoldername").isEmpty());
		assertTrue(save(newFolder, "Road trip"));

		// both songs of the play history go to it; the newest also starts the folder "Slow songs"
		myMusic.findViewById(R.id.mymusic_playhistory).performClick();
		PlayHistoryActivity history = open(myMusic, PlayHistoryActivity.class).get();
		ListView songs = (ListView) history.findViewById(R.id.playhistorylistView);
		// Rows 1 and 2 are the two songs below the list's header row, and each is added to the
		// first folder in the select dialog.
		for (int row = 1; row <= 2; row++) {
			shadowOf((ListView) addToFolder(songs, row).findViewById(R.id.musicfolderselect_list)).performItemClick(0);
		}
		// Row 1 again, the newest song, this time through the dialog's new-folder button, which
		// opens NewMusicFolderActivity from the history screen.
		addToFolder(songs, 1).findViewById(R.id.musicfolderselect_new).performClick();
		assertTrue(save(open(history, NewMusicFolderActivity.class).get(), "Slow songs"));

		// the folders, by name; the first opens and its first song plays on the phone
		back(foldersScreen);
		ListView list = (ListView) folders.findViewById(R.id.myMusicFolderListView);
		assertEquals("Road trip", text(list, 0, R.id.music_folder_name));
		// Two additions went to Road trip and one to Slow songs.
		assertEquals("2 songs", text(list, 0, R.id.music_folder_num));
		assertEquals("1 songs", text(list, 1, R.id.music_folder_num));
		shadowOf(list).performItemClick(0);
		MusicFolderDetailActivity detail = open(folders, MusicFolderDetailActivity.class).get();
		// Position 1 is Night Drive, the first song added to the folder.
		shadowOf((ListView) detail.findViewById(R.id.myMusicFolderDetailListView)).performItemClick(1);
		idle();
		assertEquals("Night Drive", MusicApp.mServiceManager.getCurMusic().musicName);
		assertEquals(2, MusicApp.mServiceManager.getPlayState());
		// paused, the other song tapped: that one plays, not the paused one
		MusicApp.mServiceManager.pause();
		shadowOf((ListView) detail.findViewById(R.id.myMusicFolderDetailListView)).performItemClick(2);
		idle();
		assertEquals("Low Tide", MusicApp.mServiceManager.getCurMusic().musicName);
		assertEquals(2, MusicApp.mServiceManager.getPlayState());

		// renamed, then a cover from the camera, cropped
		detail.findViewById(R.id.musicfoldereditimg).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.musicfoldername_change)).setText("Road songs ");
		rename.findViewById(R.id.musicfolder_namechange_commit).performClick();
		detail.findViewById(R.id.music_folder_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A null result intent: the photo must be found at the EXTRA_OUTPUT uri of the camera
		// intent, and the crop request must open that uri.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(detail).getNextStartedActivity();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap under the "data" extra; the screen saves it to a file and
		// stores that path.
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		String cover = stored("musicfolderimgpath").get(0);
		// The path is passed as the assertion message, so a failure shows it.
		assertTrue(cover, cover.contains("/ihave/musicfolder_") && new File(cover).isFile());
		// a camera app that answers with an empty intent: the photo still goes to the crop (the screen crashed)
		detail.findViewById(R.id.music_folder_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
		camera = shadowOf(detail).getNextStartedActivity();
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// An empty intent behaves like the null one: the crop still opens the EXTRA_OUTPUT uri.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(detail).getNextStartedActivity().getData());
		// then one from the gallery
		detail.findViewById(R.id.music_folder_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A gallery result carries the picked image as its data uri, and the crop request must
		// open that uri.
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(detail).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		detail.findViewById(R.id.musicfolderdetailreturnimg).performClick();
		assertEquals(Arrays.asList("Road songs", "Slow songs"), stored("musicfoldername"));
		// After the gallery crop, the stored cover path is still the one saved from the camera
		// crop.
		assertEquals(cover, stored("musicfolderimgpath").get(0));
		// songtotal is read back as text, in sortindex order.
		assertEquals(Arrays.asList("2", "1"), stored("songtotal"));

		// the edit screen: a third folder, the first row dragged to the end, then deleted
		back(foldersScreen);
		folders.findViewById(R.id.musicfolderplayimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.musicfolderaction_manage).performClick();
		ActivityController<MusicFolderOpActivity> opScreen = open(folders, MusicFolderOpActivity.class);
		MusicFolderOpActivity op = opScreen.get();
		op.findViewById(R.id.musicfolder_add).performClick();
		assertTrue(save(open(op, NewMusicFolderActivity.class).get(), "Party"));
		back(opScreen);
		ListView ops = (ListView) op.findViewById(R.id.musicfolderoplist);
		// The new folder Party is listed first on the edit screen.
		assertEquals("Party", text(ops, 0, R.id.music_folder_name_1));
		// Dragged from row 0 to row 2, the last of three rows.
		drag(ops, 0, 2);
		assertEquals("Party", text(ops, 2, R.id.music_folder_name_1));
		ops.getChildAt(2).findViewById(R.id.music_folder_delete).performClick();
		// The delete button only asks; alarmdetaildelete in the dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.alarmdetaildelete).performClick();
		op.findViewById(R.id.musicfolder_opreturnimg).performClick();

		// Party is gone and Road songs now sits below Slow songs, so the order left by the drag
		// was saved.
		List<String> order = Arrays.asList("Slow songs", "Road songs");
		assertEquals(order, stored("musicfoldername"));
		assertEquals(Arrays.asList("1", "2"), stored("songtotal"));
		List<String> reloaded = new ArrayList<String>();
		// A fresh DAO reads the folders from the database again, so the order is checked beyond
		// the shared instance.
		for (MyMusicFolderInfo folder : new MusicFolderInfoDao(op).getMyMusicFolderInfo()) {
			reloaded.add(folder.getMusicFolderName());
		}
		assertEquals(order, reloaded);
	}
}
