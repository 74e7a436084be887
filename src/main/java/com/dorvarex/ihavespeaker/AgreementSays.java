/*
 * Untitled screen that shows the user agreement page in a WebView; both an image button and the
 * back key close it.
 */
package com.dorvarex.ihavespeaker;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorvarex.ihavespeaker.util.HostSetting;

public class AgreementSays extends BaseActivity {
	private ImageView agreement_bc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agreement);
		
		agreement_bc = (ImageView) findViewById(R.id.agreement_bc);
		
		WebView wv = (WebView)findViewById(R.id.agreementsay);
		// The page address goes through HostSetting.url before the WebView loads it.
		wv.loadUrl(HostSetting.url("http://203.0.113.10:7001/assets/user/agreement.html"));
		
		
		
		agreement_bc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgreementSays.this.finish();
				
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
