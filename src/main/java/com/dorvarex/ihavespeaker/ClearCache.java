/*
 * Shows the cache screen, where the back arrow and the first Back press both finish the activity
 * and the image opens MusicPlay.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class ClearCache extends BaseActivity {
	private ImageView button_back_3;
	private ImageView settingplayimg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clear_cache);
		
		button_back_3=(ImageView) findViewById(R.id.button_back3);
		button_back_3.setOnClickListener(new MyButtonBackListener());
		settingplayimg = (ImageView) findViewById(R.id.imageview_clearcache);
		settingplayimg.setOnClickListener(new View.OnClickListener() {
	        @Override
	                public void onClick(View arg0) {
			// CLEAR_TOP together with SINGLE_TOP brings an existing MusicPlay to the front,
			// removing the activities above it and delivering the intent to that instance.
			Intent mIntent = new Intent(ClearCache.this, MusicPlay.class);
			// 设置一下标记
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ClearCache.this.startActivity(mIntent);
	        }
		});
	}
	
	
	class MyButtonBackListener implements View.OnClickListener{

		
		@Override
		public void onClick(View v) {
			ClearCache.this.finish();	
		}
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Returning true after finishing keeps the default Back handling from running as well.
		   if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			   ClearCache.this.finish();
			    return true;
		    }
		    return super.onKeyDown(keyCode, event);
	}

}
