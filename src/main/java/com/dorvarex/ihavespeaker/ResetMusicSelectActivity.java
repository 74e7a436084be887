/*
 * Menu of alarm-music sources: each row opens that source's browsing screen and closes this menu.
 * MusicApp.isAlarmMusicSetting is set to 2 when the menu opens. The back arrow and the back key
 * set it back to 0, while choosing a source leaves it at 2 while the chosen screen runs.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ResetMusicSelectActivity extends BaseActivity {

	private ImageView mImgBack = null;
	
	// 音频源
	private RelativeLayout alarm_music_diantai;
	private RelativeLayout alarm_music_douban;
	private RelativeLayout alarm_music_himalaya;
	private RelativeLayout alarm_music_ttpod;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_music_select);
		init_View();
		// Set after the views are wired, and only the back paths reset it, so a source screen
		// opened from here starts with the flag still at 2.
		MusicApp.isAlarmMusicSetting = 2;
	}
	private void init_View() {

		// One listener instance serves all five views and dispatches on the view id.
		ClickListener listener = new ClickListener();
		
		mImgBack = (ImageView) findViewById(R.id.back);
		mImgBack.setOnClickListener(listener);
		
		// 电台
		alarm_music_diantai = (RelativeLayout) findViewById(R.id.alarm_music_diantai);
		alarm_music_diantai.setOnClickListener(listener);
		
		// 豆瓣FM
		alarm_music_douban = (RelativeLayout) findViewById(R.id.alarm_music_douban);
		alarm_music_douban.setOnClickListener(listener);
		
		// 喜马拉雅电台
		alarm_music_himalaya = (RelativeLayout) findViewById(R.id.alarm_music_himalaya);
		alarm_music_himalaya.setOnClickListener(listener);
		
		// TTPOD
		alarm_music_ttpod = (RelativeLayout) findViewById(R.id.alarm_music_ttpod);
		alarm_music_ttpod.setOnClickListener(listener);
	}
	
	/**
	 * Every branch finishes this activity, so the menu never stays on the back stack beneath a
	 * source screen.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// The back arrow mirrors onKeyDown: clear the flag, then close.
				MusicApp.isAlarmMusicSetting = 0;
				ResetMusicSelectActivity.this.finish();
				break;
			case R.id.alarm_music_diantai:
				Intent _intent1 = new Intent(ResetMusicSelectActivity.this,
						DianTaiListActivity.class);
				startActivity(_intent1);
				ResetMusicSelectActivity.this.finish();
				break;
			case R.id.alarm_music_douban:
				Intent _intent2 = new Intent(ResetMusicSelectActivity.this,
						DouBanChannelActivity.class);
				startActivity(_intent2);
				ResetMusicSelectActivity.this.finish();
				break;
	     	case R.id.alarm_music_himalaya:
	     		Intent _intent3 = new Intent(ResetMusicSelectActivity.this,
						HimalayaFirstActivity.class);
				startActivity(_intent3);
				ResetMusicSelectActivity.this.finish();
				break;
	     	case R.id.alarm_music_ttpod:
	     		Intent _intent4 = new Intent(ResetMusicSelectActivity.this,
						TTPODIndexActivity.class);
				startActivity(_intent4);
				ResetMusicSelectActivity.this.finish();
				break;
		}
	}
	}
	/**
	 * 监测返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key after clearing the flag, so the base class does not also handle
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MusicApp.isAlarmMusicSetting = 0;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
