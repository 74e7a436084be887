/*
 * A menu screen whose buttons all share one listener that dispatches on the clicked view's id:
 * seven entries open their screens through open(), the return button finishes this activity, and
 * the play button jumps back to MusicPlay.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * "My music": the way to the phone's songs, all songs, the music folders, the favourites and the
 * play history, and to the radio stations' favourites and history. Those screens come back here
 * with REORDER_TO_FRONT; this one goes back to the player.
 */
public class MyMusicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_music);

		ClickListener listener = new ClickListener();
		findViewById(R.id.mymusic_local).setOnClickListener(listener);
		findViewById(R.id.mymusic_all).setOnClickListener(listener);
		findViewById(R.id.mymusic_folder).setOnClickListener(listener);
		findViewById(R.id.mymusic_favorite).setOnClickListener(listener);
		findViewById(R.id.mymusic_playhistory).setOnClickListener(listener);
		findViewById(R.id.mymusic_radiofavorite).setOnClickListener(listener);
		findViewById(R.id.mymusic_radiohistory).setOnClickListener(listener);
		findViewById(R.id.mymusicreturnimg).setOnClickListener(listener);
		findViewById(R.id.mymusicplayimg).setOnClickListener(listener);
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mymusic_local:
				open(LocalMusicActivity.class);
				break;
			case R.id.mymusic_all:
				open(AllMusicActivity.class);
				break;
			case R.id.mymusic_folder:
				open(MusicFolderActivity.class);
				break;
			case R.id.mymusic_favorite:
				open(MusicHistoryActivity.class);
				break;
			case R.id.mymusic_playhistory:
				open(PlayHistoryActivity.class);
				break;
			case R.id.mymusic_radiofavorite:
				open(DianTaiFavoriteActivity.class);
				break;
			case R.id.mymusic_radiohistory:
				open(DianTaiHistoryActivity.class);
				break;
			case R.id.mymusicreturnimg:
				finish();
				break;
			case R.id.mymusicplayimg:
				Intent intent = new Intent(MyMusicActivity.this, MusicPlay.class);
				// With SINGLE_TOP, an existing MusicPlay below this screen is reused and gets the
				// intent through onNewIntent instead of being recreated. CLEAR_TOP then finishes
				// the activities above it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		// If an instance of the target screen is already in the task, it is moved to the top
		// instead of a new copy being created, so repeated visits do not stack duplicates.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
