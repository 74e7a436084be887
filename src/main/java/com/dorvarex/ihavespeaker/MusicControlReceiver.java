/*
 * Turns media-button broadcasts into MusicApp.mServiceManager calls: next, previous, resume when
 * the play state is 3, and pause when it is 2. The static fields mOpTime and mType are shared by
 * every receiver instance and record the time and kind of the last key, which the one-second
 * repeat check reads.
 */
package com.dorvarex.ihavespeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

public class MusicControlReceiver extends BroadcastReceiver {

	private static long mOpTime = 0;
	private static int mType = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// uptimeMillis counts from boot and excludes deep sleep, so the gap measures awake
			// time only.
			long time = SystemClock.uptimeMillis();
			System.out.println("----------MusicControlReceiver="+ intent.getAction()+" code="+event.getKeyCode());
			// Repeated presses of the same kind within one second are ignored
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_STOP:
			{
				// A press acts if it is the first, comes 1000 ms or more after the previous press,
				// or is of a different kind. mOpTime updates either way, so next presses at t,
				// t+600 and t+1200 act only at t, because each repeat restarts the window.
				if(mOpTime==0 || time-mOpTime>=1000 || mType!=3){
					System.out.println("--------------stop----------------");
					
					mType = 3;
				}
				mOpTime = time;
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			{
				if(mOpTime==0 || time-mOpTime>=1000 || mType!=4){
					System.out.println("--------------next----------------time="+time+" mOpTime="+mOpTime);
					MusicApp.mServiceManager.next();
					mType = 4;
				}
				mOpTime = time;
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:	
			{
				if(mOpTime==0 || time-mOpTime>=1000 || mType!=5){
					System.out.println("--------------next----------------time="+time+" mOpTime="+mOpTime);

					MusicApp.mServiceManager.prev();
					mType = 5;
					
				}
				mOpTime = time;
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			{
				if(mOpTime==0 || time-mOpTime>=1000 || mType!=1){
					System.out.println("--------------play----------------time="+time+" mOpTime="+mOpTime);
					// Resumes only when getPlayState returns 3, setting ispause and turning off
					// the animation before calling rePlay.
					if(MusicApp.mServiceManager.getPlayState() == 3){
						MusicApp.ispause=true;
						MusicApp.setAnimation(false);
						MusicApp.mServiceManager.rePlay();
					}
					mType = 1;
				}
				mOpTime = time;
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PAUSE:		
			{
				if(mOpTime==0 || time-mOpTime>=1000 || mType!=2){
					System.out.println("--------------pause----------------time="+time+" mOpTime="+mOpTime);
					if(MusicApp.mServiceManager.getPlayState() == 2){
						MusicApp.mServiceManager.pause();		
					}
					mType = 2;
				}
				mOpTime = time;
				break;
			}
			}
		}
	}
}
