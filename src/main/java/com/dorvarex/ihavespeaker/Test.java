/*
 * On create, if VLCInstance accepts the CPU, it gets the shared LibVLC and starts playing a fixed
 * stream. The two string helpers and the response handler stand alone, and onCreate calls none of
 * them.
 */
package com.dorvarex.ihavespeaker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.service.WifiMCUManager;

import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.VLCInstance;

public class Test extends Activity {
	private TextView sendMsg;
	private WifiMCUManager wifiMCUManager;
	private EditText command;
	private MyHttpResponseHandler myHttpResponseHandler = new MyHttpResponseHandler();
	private LibVLC mLibVLC;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test);
		
		if (VLCInstance.testCompatibleCPU(this)) {
			mLibVLC = VLCInstance.get();
			mLibVLC.playMRL("http://203.0.113.30/live/zgzs/playlist.m3u8");
		}
		
	}
	
	/**
	 * Appends each char in turn, so the result equals the input, and an empty string gives an
	 * empty result.
	 */
	public String reconvert(String text){
		char[] chars = text.toCharArray();
		String resultStr = "";
		for(int i=0;i<chars.length;i++){
			resultStr += String.valueOf(chars[i]);
		}
		return resultStr;
	}
	
	public String conver(String text){
		String result = "";  
        for (int i = 0; i < text.length(); i++) {
            String temp = "";
            int strInt = (int) text.charAt(i);
            if (strInt>0X7f) { // non-ASCII characters become \\u escapes
            	temp += "\\u" + Integer.toHexString(strInt | 0x10000).substring(1);
			}else {	
				temp = String.valueOf(text.charAt(i));
			}
            result += temp;
        }
        return result;
	}
	
	
	private class MyHttpResponseHandler implements HttpResponseHandler {

		@Override
		public void onFailure(Throwable error) {
		}

		@Override
		public void onSuccess(String response) {
			// Logs the raw response body at error level.
			Log.e("MyHttpResponseHandler", response);
		}
	};
	
}
