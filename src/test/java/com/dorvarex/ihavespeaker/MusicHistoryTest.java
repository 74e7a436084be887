/*
 * Tests the play-history and favourites screens against their DAOs. Setup waits for the app's
 * start loading, then empties the song history, the radio history and the favourites, so each test
 * starts from known stores. Each test fills a store, builds the screen, clicks a row's control,
 * and checks both the DAO and the list count, which includes one header row.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The play history and the favourites screens: deleting a row, clearing all, unfavouriting. */
@RunWith(RobolectricTestRunner.class)
public class MusicHistoryTest {

	@Before
	public void emptyHistories() throws InterruptedException {
		// the app's own loading at start is done first
		for (int i = 0; i < 500 && !MusicApp.getLoadMusicRadioHistory(); i++) {
			// At most 500 rounds of 10 ms, about five seconds.
			Thread.sleep(10);
		}
		MusicUtils.mPlayListDao.clearData();
		MusicUtils.mPlayRadioInfoDao.clearData();
		// Iterates over a copy, so the deletions cannot disturb the loop whatever list
		// getMusicInfo hands back.
		for (MusicInfo music : new ArrayList<MusicInfo>(MusicUtils.mFavoriteDao.getMusicInfo())) {
			MusicUtils.mFavoriteDao.deleteById(music._id);
		}
	}

	private static MusicInfo song(int id, String name) {
		MusicInfo music = new MusicInfo();
		music._id = id;
		music.musicName = name;
		music.artist = "";
		music.data = "/music/" + name + ".mp3";
		return music;
	}

	private static List<String> names(List<MusicInfo> list) {
		List<String> names = new ArrayList<String>();
		for (MusicInfo music : list) {
			names.add(music.musicName);
		}
		return names;
	}

	@Test
	public void aDeletedRowLeavesScreenAndStoreAndClearingEmptiesSongsAndRadios() {
		for (String name : new String[] { "A", "B", "C" }) {
			// The id is the letter's char code (65, 66, 67), so each song is distinct; saved in
			// this order, C is the newest.
			MusicUtils.mPlayListDao.saveMusicInfo(song(name.charAt(0), name));
		}
		MusicInfo radio = song(9, "Radio");
		radio.type = 2;
		// Kept in the radio store, which the clear below must empty as well.
		MusicUtils.mPlayRadioInfoDao.saveMusicInfo(radio);
		PlayHistoryActivity screen = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.playhistorylistView);

		// row 2 (under the pull header) is B, the second newest
		list.getChildAt(2).findViewById(R.id.delete_music_op).performClick();
		// B is gone from the store and the newest-first order of the rest is kept.
		assertEquals(Arrays.asList("C", "A"), names(MusicUtils.mPlayListDao.getMusicInfo()));
		assertEquals(2, MusicUtils.mPlayListDao.getDataCount());
		// The header row plus the two remaining songs.
		assertEquals(1 + 2, list.getCount());

		screen.findViewById(R.id.clear_playhistory).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work the confirm button posted run before the stores are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MusicUtils.mPlayListDao.getDataCount());
		assertEquals(0, MusicUtils.mPlayRadioInfoDao.getDataCount());
		// Only the header row is left.
		assertEquals(1, list.getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.playhistorynodatamsg).getVisibility());

		// with nothing left there is nothing to ask
		screen.findViewById(R.id.clear_playhistory).performClick();
		// assertSame: no new alert was shown, so the latest alert is still the first one.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unfavouritingOnTheFavouritesScreenTakesTheRowAway() {
		MusicUtils.mFavoriteDao.saveMusicInfo(song(1, "A"));
		MusicUtils.mFavoriteDao.saveMusicInfo(song(2, "B"));
		MusicHistoryActivity screen = Robolectric.buildActivity(MusicHistoryActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.myhistorylistView);

		// Row 1 is the first favourite below the header; musicmenuimg1 in its menu removes it.
		View row = list.getChildAt(1);
		row.findViewById(R.id.musicmoreimg).performClick();
		row.findViewById(R.id.musicmenuimg1).performClick();
		assertEquals(1, MusicUtils.mFavoriteDao.getDataCount());
		assertEquals(1 + 1, list.getCount());
	}
}
