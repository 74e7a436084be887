/*
 * Menu of alternative alarm music sources. Each of the four rows opens its source's browsing
 * activity and then finishes this screen, while the back button and the back key only finish it.
 * The target activities are started without flags, so they open above whatever activity lies
 * beneath this screen.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AlarmOtherMusicActivity extends BaseActivity {

	/** 返回按钮 */
	private ImageView mImgBack = null;

	private RelativeLayout alarm_music_diantai;
	private RelativeLayout alarm_music_douban;
	private RelativeLayout alarm_music_himalaya;
	private RelativeLayout alarm_music_ttpod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm_othermusic);
		init_View();
	}

	private void init_View() {
		ClickListener listener = new ClickListener();
		mImgBack = (ImageView) findViewById(R.id.back);
		mImgBack.setOnClickListener(listener);
		alarm_music_diantai = (RelativeLayout) findViewById(R.id.alarm_music_diantai);
		alarm_music_diantai.setOnClickListener(listener);
		alarm_music_douban = (RelativeLayout) findViewById(R.id.alarm_music_douban);
		alarm_music_douban.setOnClickListener(listener);
		alarm_music_himalaya = (RelativeLayout) findViewById(R.id.alarm_music_himalaya);
		alarm_music_himalaya.setOnClickListener(listener);
		alarm_music_ttpod = (RelativeLayout) findViewById(R.id.alarm_music_ttpod);
		alarm_music_ttpod.setOnClickListener(listener);
	}

	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.alarm_music_diantai:
				// intent is declared in this first case and reused by the later ones, because all
				// cases of a switch share one scope.
				Intent intent = new Intent(AlarmOtherMusicActivity.this,
						DianTaiListActivity.class);
				startActivity(intent);
				// Because this screen finishes after the start, leaving the source screen returns
				// past this menu rather than to it.
				AlarmOtherMusicActivity.this.finish();
				break;
			case R.id.alarm_music_douban:
				intent = new Intent(AlarmOtherMusicActivity.this,
						DouBanChannelActivity.class);
				startActivity(intent);
				AlarmOtherMusicActivity.this.finish();
				break;
			case R.id.alarm_music_himalaya:
				intent = new Intent(AlarmOtherMusicActivity.this,
						HimalayaFirstActivity.class);
				startActivity(intent);
				AlarmOtherMusicActivity.this.finish();
				break;
			case R.id.alarm_music_ttpod:
				intent = new Intent(AlarmOtherMusicActivity.this,
						TTPODIndexActivity.class);
				startActivity(intent);
				AlarmOtherMusicActivity.this.finish();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and true is returned, so the default handling does not run
		// a second time; the result matches the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};
}
