/*
 * Untitled "about" screen with two image buttons: one finishes the activity and the other opens
 * MusicPlay.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

public class AboutIhave extends BaseActivity {
	private ImageView button_back_2;
	private ImageView settingplayimg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_ihave);

		button_back_2 = (ImageView) findViewById(R.id.button_back2);
		button_back_2.setOnClickListener(new MyButtonBackListener());
		settingplayimg = (ImageView) findViewById(R.id.imageview_aboutihave);
		settingplayimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(AboutIhave.this, MusicPlay.class);
				// CLEAR_TOP together with SINGLE_TOP brings an existing MusicPlay to the front,
				// finishes the activities above it, and delivers the intent to that instance
				// instead of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	class MyButtonBackListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			AboutIhave.this.finish();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen directly and returns true, so the default handling does
		// not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
