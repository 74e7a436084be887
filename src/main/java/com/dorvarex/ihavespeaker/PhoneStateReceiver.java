/*
 * Pauses music when the phone starts ringing or a call goes off hook, and resumes it when the call
 * state returns to idle, but only if this receiver did the pausing. The shared
 * MusicApp.bPhoneStateReceiverPlay flag links the two cases across separate broadcasts.
 */
package com.dorvarex.ihavespeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver{  
	
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	String action = intent.getStringExtra(android.telephony.TelephonyManager.EXTRA_STATE);
        if(action.equals(TelephonyManager.EXTRA_STATE_RINGING)||action.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            //响铃:来电或者通话时  
             new Intent("com.dorvarex.ihavespeaker.IncomingCallIntent");  
             // 2 = 正在播放
             if(MusicApp.mServiceManager.getPlayState()==2){
            	 MusicApp.mServiceManager.pause();
            	 // The flag is set only when music was playing, so a later idle state does not
            	 // start music the user had stopped.
            	 MusicApp.bPhoneStateReceiverPlay = true;
             }
        }  
        if (action.equals(TelephonyManager.EXTRA_STATE_IDLE)) {  
            //挂机  
            new Intent("com.dorvarex.ihavespeaker.CallEndedIntent");  
            if(MusicApp.bPhoneStateReceiverPlay){
            	// The flag is cleared before rePlay, so a repeated idle broadcast does not resume
            	// playback a second time.
            	MusicApp.bPhoneStateReceiverPlay = false;
            	MusicApp.mServiceManager.rePlay();
            }
        }  
    }  
}
