/*
 * Lets the user view and change a seven-band equalizer on a connected speaker, either by dragging
 * bars or by stepping through five modes: a custom mode and four fixed curves. onCreate shows a
 * wait dialog, arms a 20-second timer and starts GetDeviceEqThread, which asks the device for its
 * current EQ over Bluetooth or Wi-Fi. Replies arrive as Bundles on mHandler, which cancels the
 * timer, loads the bars and closes the dialog. Every bar drag or mode change ends in setEq, which
 * packs the mode and seven band values into an 8-byte array and hands it to SetDeviceEqThread for
 * doSetDeviceEq. The current mode lives in MusicApp's EQ type, and bFirst mutes the bar listeners
 * while code sets bar values.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;
import com.dorvarex.ihavespeaker.widget.VerticalSeekBar;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each band is drawn by two bars at the same spot, one from eqSeekBar and one from eqSeekBarN, and
 * the handlers show one copy of each pair and hide the other. Both copies of a band are set to the
 * same progress, so moving the highlight never shows a jump. The selected band (index) shows its
 * eqSeekBar copy; the other bands show their eqSeekBarN copies.
 */
public class EqSettingActivity extends BaseActivity {
	
	/** Highlighted bars; only the selected band is shown */
	private VerticalSeekBar[] eqSeekBar = new VerticalSeekBar[7];
	
	/** Plain bars shown for the unselected bands */
	private VerticalSeekBar[] eqSeekBarN = new VerticalSeekBar[7];
	
	/**
	 * Band values for the custom mode (mode 1), indexed 0..6 from the first bar. They are loaded
	 * from device replies, capped at 12, and refreshed from the bars on every drag, and selecting
	 * mode 1 with the arrows restores the bars from them. All seven are zeroed in onCreate.
	 */
	private int[] seekbarValue = new int[7];
	
	/**
	 * One-based number of the selected band, 1..7; the arrays are indexed with index-1. It starts
	 * at 4, the middle of seven bands, to match the initial visibility set at the end of onCreate.
	 */
	private int index = 4;
	
	/**
	 * Shows the selected band's progress minus 6 followed by " db": progress 0 reads "-6 db", 6
	 * reads "0 db" and 12 reads "6 db".
	 */
	private TextView eq_value;
	/**
	 * Shows the name string of the current mode.
	 */
	private TextView eq_name;
	
	private ImageView eq_back;
	/**
	 * Touching it swaps its background; clicking it returns to MusicPlay.
	 */
	private ImageView eqplayimg;
	
	/**
	 * Arrow buttons: eq_right steps the mode forward and eq_left steps it back through 1..5,
	 * wrapping at both ends.
	 */
	private ImageView eq_right;
	private ImageView eq_left;
	
	/**
	 * Fixed band values for modes 2 to 5, filled in onCreate; element k feeds bar k and byte k+1
	 * of the packet setEq builds. Nothing writes them after onCreate, so choosing a preset
	 * restores the same curve every time.
	 */
	private int[] eq_pure_value = new int[7];
	private int[] eq_pop_value = new int[7];
	private int[] eq_rock_value = new int[7];
	private int[] eq_jazz_value = new int[7];

	/**
	 * Raised at the start of each arrow-button click and lowered at its end; several bar listeners
	 * also set it to false.
	 */
	private boolean bOpBottom = false;
	
	/**
	 * While true, every bar listener returns at once, so progress set from code neither switches
	 * the mode to custom nor sends a packet. It starts true so the listeners stay quiet through
	 * onCreate. The mode switches and the reply handler raise it before their setProgress calls
	 * and lower it after; if it stayed true, every later drag would be ignored.
	 */
	private boolean bFirst = true;
	
	/**
	 * Background threads for the device round trips; each holds only a weak reference to this
	 * activity.
	 */
	private GetDeviceEqThread getDeviceEqThread;
	private SetDeviceEqThread setDeviceEqThread;
	
	/** 正在处理操作，请等待的对话框 */
	private WorkingWaitDialog workingWaitDialog;
	
	/**
	 * Fires once, 20 seconds after onCreate, to post msgType -3 to mHandler; mHandler cancels it
	 * on any message, and onDestroy cancels it as well.
	 */
	Timer timer;
	
	/**
	 * Moves the highlight to the band named by the "eqIndex" int in the message data. Only 1..7
	 * are acted on; the default -1 for a missing key, and 0, fall outside and the message is
	 * ignored. The old band is hidden using the current index before index is overwritten.
	 * Example: with index 4 and eqIndex 2 it hides eqSeekBar[3], shows eqSeekBarN[3], shows
	 * eqSeekBar[1], hides eqSeekBarN[1] and sets index to 2.
	 */
	@SuppressLint("HandlerLeak")
	Handler eqHandler = new Handler(){  
		
	    @SuppressLint("UseValueOf")
		@Override  
	    public void handleMessage(Message msg) {  
	        super.handleMessage(msg);  
	        int eqIndex = msg.getData().getInt("eqIndex", -1);
			
	        if(eqIndex>0&&eqIndex<8){
	        	
	        	eqSeekBar[index-1].setVisibility(View.GONE);
				eqSeekBarN[index-1].setVisibility(View.VISIBLE);
				
				eqSeekBar[eqIndex-1].setVisibility(View.VISIBLE);
				eqSeekBarN[eqIndex-1].setVisibility(View.GONE);
				
				// Reloads both copies of every band from seekbarValue, so after the highlight
				// moves all fourteen bars show the custom values.
				eqSeekBar[0].setProgress(seekbarValue[0]);
				eqSeekBar[1].setProgress(seekbarValue[1]);
				eqSeekBar[2].setProgress(seekbarValue[2]);
				eqSeekBar[3].setProgress(seekbarValue[3]);
				eqSeekBar[4].setProgress(seekbarValue[4]);
				eqSeekBar[5].setProgress(seekbarValue[5]);
				eqSeekBar[6].setProgress(seekbarValue[6]);
				eqSeekBarN[0].setProgress(seekbarValue[0]);
				eqSeekBarN[1].setProgress(seekbarValue[1]);
				eqSeekBarN[2].setProgress(seekbarValue[2]);
				eqSeekBarN[3].setProgress(seekbarValue[3]);
				eqSeekBarN[4].setProgress(seekbarValue[4]);
				eqSeekBarN[5].setProgress(seekbarValue[5]);
				eqSeekBarN[6].setProgress(seekbarValue[6]);
				index = eqIndex;
	        }
	    }  
	};
	/**
	 * One callback instance is passed to every Wi-Fi manager call, so the results of connect,
	 * getEq and setEq all land in the same success method.
	 */
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if the window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_eq_setting);
		
		if (getDeviceEqThread != null) {
			getDeviceEqThread = null;
		}
		
			// The dialog ignores touches outside it and stays open until mHandler handles its
			// first message, whether that is a reply, a set result or the timeout.
			workingWaitDialog = new WorkingWaitDialog(this,R.style.TiYanDialog);
			workingWaitDialog.setCanceledOnTouchOutside(false);
			workingWaitDialog.setWorkInfo(getString(R.string.connecting));
			workingWaitDialog.show();
			
			// If nothing reaches mHandler within 20 * 1000 ms, the task posts msgType -3, which
			// shows the connection-failed toast and closes the dialog. Any earlier message cancels
			// the timer first.
			timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					// The task runs on the Timer's own thread, so it only builds the message;
					// mHandler then runs handleMessage on the thread that created the activity.
					Message msg = new Message();
		        	Bundle data = new Bundle();
		        	data.putInt("msgType", -3);
		        	msg.setData(data);
		        	
		        	mHandler.sendMessage(msg);
		        }
			}, 20*1000l);
		
		// The request runs off the UI thread. Its result reaches the bars through mHandler, which
		// shares the activity thread's message queue and so cannot run before onCreate returns; by
		// then the bars below have been found.
		getDeviceEqThread = new GetDeviceEqThread(this);
	    getDeviceEqThread.start();
		
		eq_value = (TextView)findViewById(R.id.eq_value);
		eq_name = (TextView)findViewById(R.id.eq_name);
		eq_back = (ImageView) findViewById(R.id.eq_back);
		eqplayimg = (ImageView) findViewById(R.id.eqplayimg);
		eq_right = (ImageView) findViewById(R.id.eq_right);
		eq_left = (ImageView) findViewById(R.id.eq_left);
		
		// The back arrow only closes the screen.
		eq_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Swaps between the pressed and released backgrounds of the home button. Returning false
		// leaves the event unconsumed, so the click listener below still fires.
		eqplayimg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
				
					((ImageView)view).setBackgroundDrawable(EqSettingActivity.this.getResources()
						.getDrawable(R.drawable.btn_homec));      
					
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
			
					((ImageView)view).setBackgroundDrawable(EqSettingActivity.this.getResources()
						.getDrawable(R.drawable.btn_home)); 
				}

				return false;
			}
		});
		
		// Goes back to MusicPlay. FLAG_ACTIVITY_CLEAR_TOP together with SINGLE_TOP reuses a
		// MusicPlay instance already in the task, finishes the activities above it (this one
		// included) and delivers the intent to its onNewIntent instead of creating a new one.
		eqplayimg.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
						
				Intent intent = new Intent();
				intent.setClass(EqSettingActivity.this, MusicPlay.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
				startActivity(intent);
			}
		});
		
		// Preset curves in bar units, shown with the offset of 6: pure's first band, 12, reads "6
		// db" and its sixth band, 2, reads "-4 db".
		eq_pure_value[0] = 12;
        eq_pure_value[1] = 4;
        eq_pure_value[2] = 9;
        eq_pure_value[3] = 8;
        eq_pure_value[4] = 6;
        eq_pure_value[5] = 2;
        eq_pure_value[6] = 7;
        eq_pop_value[0] = 12;
        eq_pop_value[1] = 6;
        eq_pop_value[2] = 12;
        eq_pop_value[3] = 9;
        eq_pop_value[4] = 6;
        eq_pop_value[5] = 2;
        eq_pop_value[6] = 9;
        eq_rock_value[0] = 12;
        eq_rock_value[1] = 6;
        eq_rock_value[2] = 4;
        eq_rock_value[3] = 5;
        eq_rock_value[4] = 6;
        eq_rock_value[5] = 10;
        eq_rock_value[6] = 9;
        eq_jazz_value[0] = 12;
        eq_jazz_value[1] = 2;
        eq_jazz_value[2] = 9;
        eq_jazz_value[3] = 8;
        eq_jazz_value[4] = 6;
        eq_jazz_value[5] = 4;
        eq_jazz_value[6] = 9;
        
        // Next-mode button: reads the stored mode, advances it with wrap-around, loads the bars
        // for the new mode, highlights band 4 and sends the packet. Example: mode 5 wraps to 1 and
        // loads seekbarValue; mode 2 becomes 3 and loads the pop curve.
        eq_right.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("UseValueOf")
			public void onClick(View v) {
				bOpBottom = true;
				
				Log.e("test", "--------eqtype="+MusicApp.getEqType());
				
		        // The mode is read from MusicApp rather than from this screen, so a mode set by a
		        // device reply or by a drag (which forces 1) is the starting point for the step.
		        int eqtype =  MusicApp.getEqType();
		        
		        // Cycle forward through the five modes
		        if(eqtype==5){
		        	eqtype=1;
		        }else{
		        	eqtype = eqtype + 1;
		        }

	        	// Each case raises bFirst around its setProgress calls. Without that, the first
	        	// bar whose value changed would run its listener, which forces mode 1 and sends a
	        	// custom packet before this handler finishes. Both copies of every band get the
	        	// same value, so whichever copy is shown is current.
	        	switch(eqtype){
				case 1:
	        		
					bFirst = true;
					eqSeekBar[0].setProgress(seekbarValue[0]);
					eqSeekBar[1].setProgress(seekbarValue[1]);
					eqSeekBar[2].setProgress(seekbarValue[2]);
					eqSeekBar[3].setProgress(seekbarValue[3]);
					eqSeekBar[4].setProgress(seekbarValue[4]);
					eqSeekBar[5].setProgress(seekbarValue[5]);
					eqSeekBar[6].setProgress(seekbarValue[6]);

					eqSeekBarN[0].setProgress(seekbarValue[0]);
					eqSeekBarN[1].setProgress(seekbarValue[1]);
					eqSeekBarN[2].setProgress(seekbarValue[2]);
					eqSeekBarN[3].setProgress(seekbarValue[3]);
					eqSeekBarN[4].setProgress(seekbarValue[4]);
					eqSeekBarN[5].setProgress(seekbarValue[5]);
					eqSeekBarN[6].setProgress(seekbarValue[6]);
					
					eq_name.setText(R.string.eq_custom);
					bFirst = false;
					
					break;
				case 2:
					
					bFirst = true;
					eqSeekBar[0].setProgress(eq_pure_value[0]);
					eqSeekBar[1].setProgress(eq_pure_value[1]);
					eqSeekBar[2].setProgress(eq_pure_value[2]);
					eqSeekBar[3].setProgress(eq_pure_value[3]);
					eqSeekBar[4].setProgress(eq_pure_value[4]);
					eqSeekBar[5].setProgress(eq_pure_value[5]);
					eqSeekBar[6].setProgress(eq_pure_value[6]);
					
					eqSeekBarN[0].setProgress(eq_pure_value[0]);
					eqSeekBarN[1].setProgress(eq_pure_value[1]);
					eqSeekBarN[2].setProgress(eq_pure_value[2]);
					eqSeekBarN[3].setProgress(eq_pure_value[3]);
					eqSeekBarN[4].setProgress(eq_pure_value[4]);
					eqSeekBarN[5].setProgress(eq_pure_value[5]);
					eqSeekBarN[6].setProgress(eq_pure_value[6]);
					
					eq_name.setText(R.string.eq_pure);
					bFirst = false;
					
					break;
				case 3:
					
					bFirst = true;
					eqSeekBar[0].setProgress(eq_pop_value[0]);
					eqSeekBar[1].setProgress(eq_pop_value[1]);
					eqSeekBar[2].setProgress(eq_pop_value[2]);
					eqSeekBar[3].setProgress(eq_pop_value[3]);
					eqSeekBar[4].setProgress(eq_pop_value[4]);
					eqSeekBar[5].setProgress(eq_pop_value[5]);
					eqSeekBar[6].setProgress(eq_pop_value[6]);
					
					eqSeekBarN[0].setProgress(eq_pop_value[0]);
					eqSeekBarN[1].setProgress(eq_pop_value[1]);
					eqSeekBarN[2].setProgress(eq_pop_value[2]);
					eqSeekBarN[3].setProgress(eq_pop_value[3]);
					eqSeekBarN[4].setProgress(eq_pop_value[4]);
					eqSeekBarN[5].setProgress(eq_pop_value[5]);
					eqSeekBarN[6].setProgress(eq_pop_value[6]);
					
					eq_name.setText(R.string.eq_pop);
					bFirst = false;
					
					break;
				case 4:
					
					bFirst = true;
					eqSeekBar[0].setProgress(eq_rock_value[0]);
					eqSeekBar[1].setProgress(eq_rock_value[1]);
					eqSeekBar[2].setProgress(eq_rock_value[2]);
					eqSeekBar[3].setProgress(eq_rock_value[3]);
					eqSeekBar[4].setProgress(eq_rock_value[4]);
					eqSeekBar[5].setProgress(eq_rock_value[5]);
					eqSeekBar[6].setProgress(eq_rock_value[6]);
					
					eqSeekBarN[0].setProgress(eq_rock_value[0]);
					eqSeekBarN[1].setProgress(eq_rock_value[1]);
					eqSeekBarN[2].setProgress(eq_rock_value[2]);
					eqSeekBarN[3].setProgress(eq_rock_value[3]);
					eqSeekBarN[4].setProgress(eq_rock_value[4]);
					eqSeekBarN[5].setProgress(eq_rock_value[5]);
					eqSeekBarN[6].setProgress(eq_rock_value[6]);
					
					eq_name.setText(R.string.eq_rock);
					bFirst = false;
					
					break;
				case 5:
					
					bFirst = true;
					eqSeekBar[0].setProgress(eq_jazz_value[0]);
					eqSeekBar[1].setProgress(eq_jazz_value[1]);
					eqSeekBar[2].setProgress(eq_jazz_value[2]);
					eqSeekBar[3].setProgress(eq_jazz_value[3]);
					eqSeekBar[4].setProgress(eq_jazz_value[4]);
					eqSeekBar[5].setProgress(eq_jazz_value[5]);
					eqSeekBar[6].setProgress(eq_jazz_value[6]);
					
					eqSeekBarN[0].setProgress(eq_jazz_value[0]);
					eqSeekBarN[1].setProgress(eq_jazz_value[1]);
					eqSeekBarN[2].setProgress(eq_jazz_value[2]);
					eqSeekBarN[3].setProgress(eq_jazz_value[3]);
					eqSeekBarN[4].setProgress(eq_jazz_value[4]);
					eqSeekBarN[5].setProgress(eq_jazz_value[5]);
					eqSeekBarN[6].setProgress(eq_jazz_value[6]);
					
					eq_name.setText(R.string.eq_jazz);
					bFirst = false;
					
					break;
		        }
			        
				// After any mode change the highlight returns to band 4 (eqSeekBar[3]) and the
				// label shows that band; for rock, eq_rock_value[3] is 5 and the label reads "-1
				// db".
				eqSeekBar[0].setVisibility(View.GONE);
				eqSeekBar[1].setVisibility(View.GONE);
				eqSeekBar[2].setVisibility(View.GONE);
				eqSeekBar[3].setVisibility(View.VISIBLE);
				eqSeekBar[4].setVisibility(View.GONE);
				eqSeekBar[5].setVisibility(View.GONE);
				eqSeekBar[6].setVisibility(View.GONE);
				
				eqSeekBarN[0].setVisibility(View.VISIBLE);
				eqSeekBarN[1].setVisibility(View.VISIBLE);
				eqSeekBarN[2].setVisibility(View.VISIBLE);
				eqSeekBarN[3].setVisibility(View.GONE);
				eqSeekBarN[4].setVisibility(View.VISIBLE);
				eqSeekBarN[5].setVisibility(View.VISIBLE);
				eqSeekBarN[6].setVisibility(View.VISIBLE);
				eq_value.setText(String.valueOf(eqSeekBar[3].getProgress()-6)+" db");
				index = 4;
				// The mode is stored before setEq because setEq picks the packet content from
				// MusicApp's EQ type, not from a parameter.
				MusicApp.setEqType(eqtype);
				setEq();
				Log.e("test", "--------eqtype="+MusicApp.getEqType());
				bOpBottom = false;
			}
		}); 
        
        
	       eq_right.setOnTouchListener(new View.OnTouchListener() {
	           @Override
	           public boolean onTouch(View view, MotionEvent event) {
	          	 if(event.getAction() == MotionEvent.ACTION_DOWN) {
	           			
	          		 ((ImageView)view).setBackgroundDrawable(EqSettingActivity.this.getResources()
	           					.getDrawable(R.drawable.btn_nextc));      
	           					
	          		 } else if(event.getAction() == MotionEvent.ACTION_UP) {
	           			
	          			 ((ImageView)view).setBackgroundDrawable(EqSettingActivity.this.getResources()
	          					 .getDrawable(R.drawable.btn_nextl)); 
	          		 }
	          	 
				return false;
	           }
	       });
	       
	       
	       // Previous-mode button, the mirror of the next-mode one: mode 1 wraps to 5 and the
	       // others step down by one. Example: mode 3 becomes 2 and loads the pure curve, so band
	       // 4 shows eq_pure_value[3] = 8 and the label reads "2 db".
	       eq_left.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("UseValueOf")
				public void onClick(View v) {
					bOpBottom = true;
					
					Log.e("test", "--------eqtype="+MusicApp.getEqType());
					
			        int eqtype =  MusicApp.getEqType();
			        
			        // Cycle backward through the five modes
			        if(eqtype==1){
			        	eqtype=5;
			        }else{
			        	eqtype = eqtype - 1;
			        }

		        	// Same per-mode loads as the next-mode handler, with bFirst raised around each
		        	// one.
		        	switch(eqtype){
					case 1:
		        		
						bFirst = true;
						eqSeekBar[0].setProgress(seekbarValue[0]);
						eqSeekBar[1].setProgress(seekbarValue[1]);
						eqSeekBar[2].setProgress(seekbarValue[2]);
						eqSeekBar[3].setProgress(seekbarValue[3]);
						eqSeekBar[4].setProgress(seekbarValue[4]);
						eqSeekBar[5].setProgress(seekbarValue[5]);
						eqSeekBar[6].setProgress(seekbarValue[6]);

						eqSeekBarN[0].setProgress(seekbarValue[0]);
						eqSeekBarN[1].setProgress(seekbarValue[1]);
						eqSeekBarN[2].setProgress(seekbarValue[2]);
						eqSeekBarN[3].setProgress(seekbarValue[3]);
						eqSeekBarN[4].setProgress(seekbarValue[4]);
						eqSeekBarN[5].setProgress(seekbarValue[5]);
						eqSeekBarN[6].setProgress(seekbarValue[6]);
						
						eq_name.setText(R.string.eq_custom);
						bFirst = false;
						
						break;
					case 2:
						
						bFirst = true;
						eqSeekBar[0].setProgress(eq_pure_value[0]);
						eqSeekBar[1].setProgress(eq_pure_value[1]);
						eqSeekBar[2].setProgress(eq_pure_value[2]);
						eqSeekBar[3].setProgress(eq_pure_value[3]);
						eqSeekBar[4].setProgress(eq_pure_value[4]);
						eqSeekBar[5].setProgress(eq_pure_value[5]);
						eqSeekBar[6].setProgress(eq_pure_value[6]);
						
						eqSeekBarN[0].setProgress(eq_pure_value[0]);
						eqSeekBarN[1].setProgress(eq_pure_value[1]);
						eqSeekBarN[2].setProgress(eq_pure_value[2]);
						eqSeekBarN[3].setProgress(eq_pure_value[3]);
						eqSeekBarN[4].setProgress(eq_pure_value[4]);
						eqSeekBarN[5].setProgress(eq_pure_value[5]);
						eqSeekBarN[6].setProgress(eq_pure_value[6]);
						
						eq_name.setText(R.string.eq_pure);
						bFirst = false;
						
						break;
					case 3:
						
						bFirst = true;
						eqSeekBar[0].setProgress(eq_pop_value[0]);
						eqSeekBar[1].setProgress(eq_pop_value[1]);
						eqSeekBar[2].setProgress(eq_pop_value[2]);
						eqSeekBar[3].setProgress(eq_pop_value[3]);
						eqSeekBar[4].setProgress(eq_pop_value[4]);
						eqSeekBar[5].setProgress(eq_pop_value[5]);
						eqSeekBar[6].setProgress(eq_pop_value[6]);
						
						eqSeekBarN[0].setProgress(eq_pop_value[0]);
						eqSeekBarN[1].setProgress(eq_pop_value[1]);
						eqSeekBarN[2].setProgress(eq_pop_value[2]);
						eqSeekBarN[3].setProgress(eq_pop_value[3]);
						eqSeekBarN[4].setProgress(eq_pop_value[4]);
						eqSeekBarN[5].setProgress(eq_pop_value[5]);
						eqSeekBarN[6].setProgress(eq_pop_value[6]);
						
						eq_name.setText(R.string.eq_pop);
						bFirst = false;
						
						break;
					case 4:
						
						bFirst = true;
						eqSeekBar[0].setProgress(eq_rock_value[0]);
						eqSeekBar[1].setProgress(eq_rock_value[1]);
						eqSeekBar[2].setProgress(eq_rock_value[2]);
						eqSeekBar[3].setProgress(eq_rock_value[3]);
						eqSeekBar[4].setProgress(eq_rock_value[4]);
						eqSeekBar[5].setProgress(eq_rock_value[5]);
						eqSeekBar[6].setProgress(eq_rock_value[6]);
						
						eqSeekBarN[0].setProgress(eq_rock_value[0]);
						eqSeekBarN[1].setProgress(eq_rock_value[1]);
						eqSeekBarN[2].setProgress(eq_rock_value[2]);
						eqSeekBarN[3].setProgress(eq_rock_value[3]);
						eqSeekBarN[4].setProgress(eq_rock_value[4]);
						eqSeekBarN[5].setProgress(eq_rock_value[5]);
						eqSeekBarN[6].setProgress(eq_rock_value[6]);
						
						eq_name.setText(R.string.eq_rock);
						bFirst = false;
						
						break;
					case 5:
						
						bFirst = true;
						eqSeekBar[0].setProgress(eq_jazz_value[0]);
						eqSeekBar[1].setProgress(eq_jazz_value[1]);
						eqSeekBar[2].setProgress(eq_jazz_value[2]);
						eqSeekBar[3].setProgress(eq_jazz_value[3]);
						eqSeekBar[4].setProgress(eq_jazz_value[4]);
						eqSeekBar[5].setProgress(eq_jazz_value[5]);
						eqSeekBar[6].setProgress(eq_jazz_value[6]);
						
						eqSeekBarN[0].setProgress(eq_jazz_value[0]);
						eqSeekBarN[1].setProgress(eq_jazz_value[1]);
						eqSeekBarN[2].setProgress(eq_jazz_value[2]);
						eqSeekBarN[3].setProgress(eq_jazz_value[3]);
						eqSeekBarN[4].setProgress(eq_jazz_value[4]);
						eqSeekBarN[5].setProgress(eq_jazz_value[5]);
						eqSeekBarN[6].setProgress(eq_jazz_value[6]);
						
						eq_name.setText(R.string.eq_jazz);
						bFirst = false;
						
						break;
			        }
				        
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.VISIBLE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.GONE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[3].getProgress()-6)+" db");
					index = 4;
					// Stored before setEq for the same reason as in the next-mode handler.
					MusicApp.setEqType(eqtype);
					setEq();
					Log.e("test", "--------eqtype="+MusicApp.getEqType());
					bOpBottom = false;
				}
			}); 
	        
	        
		       // Swaps between the pressed and released backgrounds of the previous button;
		       // returning false lets the click listener still fire.
		       eq_left.setOnTouchListener(new View.OnTouchListener() {
		           @Override
		           public boolean onTouch(View view, MotionEvent event) {
		          	 if(event.getAction() == MotionEvent.ACTION_DOWN) {
		           			
		          		 ((ImageView)view).setBackgroundDrawable(EqSettingActivity.this.getResources()
		           					.getDrawable(R.drawable.btn_prec));      
		           					
		          		 } else if(event.getAction() == MotionEvent.ACTION_UP) {
		           			
		          			 ((ImageView)view).setBackgroundDrawable(EqSettingActivity.this.getResources()
		          					 .getDrawable(R.drawable.btn_prel)); 
		          		 }
					return false;
		           }
		       });
		

		// Highlighted bar for band 1. A drag selects band 1, switches the mode to custom (1) and
		// sends a packet. The other six seekbarValue entries are copied from the bars' current
		// progress, so leaving a preset keeps its curve as the new custom values. Example: in pop
		// mode, dragging band 1 to 5 leaves seekbarValue as 5, 6, 12, 9, 6, 2, 9.
		eqSeekBar[0] = (VerticalSeekBar)findViewById(R.id.eqSeekBar1);
		eqSeekBar[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
					boolean fromUser){
				if(bFirst){
					return;
				}
				eqSeekBar[0].setVisibility(View.VISIBLE);
				eqSeekBar[1].setVisibility(View.GONE);
				eqSeekBar[2].setVisibility(View.GONE);
				eqSeekBar[3].setVisibility(View.GONE);
				eqSeekBar[4].setVisibility(View.GONE);
				eqSeekBar[5].setVisibility(View.GONE);
				eqSeekBar[6].setVisibility(View.GONE);
				
				eqSeekBarN[0].setVisibility(View.GONE);
				eqSeekBarN[1].setVisibility(View.VISIBLE);
				eqSeekBarN[2].setVisibility(View.VISIBLE);
				eqSeekBarN[3].setVisibility(View.VISIBLE);
				eqSeekBarN[4].setVisibility(View.VISIBLE);
				eqSeekBarN[5].setVisibility(View.VISIBLE);
				eqSeekBarN[6].setVisibility(View.VISIBLE);
				
				index = 1;
				seekbarValue[0] = progress;
				eq_value.setText(String.valueOf(seekbarValue[0]-6)+" db");
				// Keeps the hidden plain copy of band 1 at the same value, so it is current when
				// the highlight moves away.
				eqSeekBarN[0].setProgress(seekbarValue[0]);
				// Any drag switches to custom mode, whichever preset was showing.
				MusicApp.setEqType(1);
				eq_name.setText(R.string.eq_custom);
				
				seekbarValue[6] = eqSeekBar[6].getProgress();
				seekbarValue[1] = eqSeekBar[1].getProgress();
				seekbarValue[2] = eqSeekBar[2].getProgress();
				seekbarValue[3] = eqSeekBar[3].getProgress();
				seekbarValue[4] = eqSeekBar[4].getProgress();
				seekbarValue[5] = eqSeekBar[5].getProgress();
				
			// In mode 1, setEq reads the highlighted bars directly, so the packet carries the
			// progress just set.
			setEq();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		}); 
		// Highlighted bar for band 2, with the same flow as band 1. The label is written first
		// from getProgress and then from progress; inside this callback both hold the same value.
		eqSeekBar[1] = (VerticalSeekBar)findViewById(R.id.eqSeekBar2);
		eqSeekBar[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
					boolean fromUser){
				if(bFirst){
					return;
				}
				eqSeekBar[0].setVisibility(View.GONE);
				eqSeekBar[1].setVisibility(View.VISIBLE);
				eqSeekBar[2].setVisibility(View.GONE);
				eqSeekBar[3].setVisibility(View.GONE);
				eqSeekBar[4].setVisibility(View.GONE);
				eqSeekBar[5].setVisibility(View.GONE);
				eqSeekBar[6].setVisibility(View.GONE);
				
				eqSeekBarN[0].setVisibility(View.VISIBLE);
				eqSeekBarN[1].setVisibility(View.GONE);
				eqSeekBarN[2].setVisibility(View.VISIBLE);
				eqSeekBarN[3].setVisibility(View.VISIBLE);
				eqSeekBarN[4].setVisibility(View.VISIBLE);
				eqSeekBarN[5].setVisibility(View.VISIBLE);
				eqSeekBarN[6].setVisibility(View.VISIBLE);
				eq_value.setText(String.valueOf(eqSeekBar[1].getProgress()-6)+" db");
				index = 2;
				
				eq_value.setText(String.valueOf(progress-6)+" db");
				seekbarValue[1] = progress;
				eqSeekBarN[1].setProgress(seekbarValue[1]);
				MusicApp.setEqType(1);
				eq_name.setText(R.string.eq_custom);
				
				seekbarValue[6] = eqSeekBar[6].getProgress();
				seekbarValue[2] = eqSeekBar[2].getProgress();
				seekbarValue[3] = eqSeekBar[3].getProgress();
				seekbarValue[4] = eqSeekBar[4].getProgress();
				seekbarValue[5] = eqSeekBar[5].getProgress();
				seekbarValue[0] = eqSeekBar[0].getProgress();
				
			setEq();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			});
			
			// Highlighted bar for band 3, with the same flow. seekbarValue[2] is written from
			// progress and then again from the bar's getProgress, and the two match.
			eqSeekBar[2] = (VerticalSeekBar)findViewById(R.id.eqSeekBar3);
			eqSeekBar[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.VISIBLE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.GONE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[2].getProgress()-6)+" db");
					index = 3;
					eq_value.setText(String.valueOf(progress-6)+" db");
					seekbarValue[2] = progress;
					eqSeekBarN[2].setProgress(seekbarValue[2]);
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
				setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
			});
			// Highlighted bar for band 4, the band highlighted by default and after every mode
			// change; same flow as the other highlighted bars.
			eqSeekBar[3] = (VerticalSeekBar)findViewById(R.id.eqSeekBar4);
			eqSeekBar[3].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.VISIBLE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.GONE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[3].getProgress()-6)+" db");
					index = 4;
					eq_value.setText(String.valueOf(progress-6)+" db");
					seekbarValue[3] = progress;
					eqSeekBarN[3].setProgress(seekbarValue[3]);
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
				setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				});
			// Highlighted bar for band 5; a drag to 9, for example, stores 9 in seekbarValue[4]
			// and labels it "3 db".
			eqSeekBar[4] = (VerticalSeekBar)findViewById(R.id.eqSeekBar5);
			eqSeekBar[4].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.VISIBLE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.GONE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[4].getProgress()-6)+" db");
					index = 5;
					eq_value.setText(String.valueOf(progress-6)+" db");
					seekbarValue[4] = progress;
					eqSeekBarN[4].setProgress(seekbarValue[4]);
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
				setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Highlighted bar for band 6; same flow, with index set to 6.
			eqSeekBar[5] = (VerticalSeekBar)findViewById(R.id.eqSeekBar6);
			eqSeekBar[5].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.VISIBLE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.GONE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[5].getProgress()-6)+" db");
					index = 6;
					eq_value.setText(String.valueOf(progress-6)+" db");
					seekbarValue[5] = progress;
					eqSeekBarN[5].setProgress(seekbarValue[5]);
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
				setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Highlighted bar for band 7. It copies bands 1 to 6 from the bars and sets
			// seekbarValue[6] from progress.
			eqSeekBar[6] = (VerticalSeekBar)findViewById(R.id.eqSeekBar7);
			eqSeekBar[6].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.VISIBLE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.GONE);
					eq_value.setText(String.valueOf(eqSeekBar[6].getProgress()-6)+" db");
					index = 7;
					eq_value.setText(String.valueOf(progress-6)+" db");
					seekbarValue[6] = progress;
					eqSeekBarN[6].setProgress(seekbarValue[6]);
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
				setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Custom values start at zero. Until a device reply in mode 1 or a drag replaces them,
			// selecting mode 1 with the arrows shows every bar at 0, labelled "-6 db".
			seekbarValue[6] = 0;
			seekbarValue[1] = 0;
			seekbarValue[2] = 0;
			seekbarValue[3] = 0;
			seekbarValue[4] = 0;
			seekbarValue[5] = 0;
			
			seekbarValue[0] = 0;
			// Plain bar for band 1, shown while band 1 is not selected. A drag on it moves the
			// highlight to band 1: the highlighted copy is shown and set to the new progress, the
			// mode switches to custom and a packet is sent. The visibility of the pair is set
			// twice, before and after the value copy, with the same end result.
			eqSeekBarN[0] = (VerticalSeekBar)findViewById(R.id.eqSeekBar1n);
			eqSeekBarN[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.VISIBLE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.GONE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					
					// This label is written again a few steps later from the new value, and only
					// that later text remains.
					eq_value.setText(String.valueOf(eqSeekBar[0].getProgress()-6)+" db");
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					
					seekbarValue[0] = progress;
					eqSeekBarN[0].setProgress(seekbarValue[0]);
					eqSeekBar[0].setProgress(seekbarValue[0]);
					eq_value.setText(String.valueOf(seekbarValue[0]-6)+" db");
					eqSeekBarN[0].setVisibility(View.GONE);
					eqSeekBar[0].setVisibility(View.VISIBLE);
					index = 1;
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					
					bOpBottom = false;
					setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Plain bar for band 2; a drag makes band 2 the selected band, with the same flow as
			// the plain bar for band 1.
			eqSeekBarN[1] = (VerticalSeekBar)findViewById(R.id.eqSeekBar2n);
			eqSeekBarN[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.VISIBLE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.GONE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[1].getProgress()-6)+" db");
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					seekbarValue[1] = progress;
					eqSeekBarN[1].setProgress(seekbarValue[1]);
					// The highlighted copy is brought to the dragged value because setEq reads the
					// highlighted bars in mode 1.
					eqSeekBar[1].setProgress(seekbarValue[1]);
					eq_value.setText(String.valueOf(seekbarValue[1]-6)+" db");
					eqSeekBarN[1].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.VISIBLE);
					index = 2;
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
					setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Plain bar for band 3, with the same flow; index becomes 3.
			eqSeekBarN[2] = (VerticalSeekBar)findViewById(R.id.eqSeekBar3n);
			eqSeekBarN[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.VISIBLE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.GONE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[2].getProgress()-6)+" db");
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					seekbarValue[2] = progress;
					eqSeekBarN[2].setProgress(seekbarValue[2]);
					eqSeekBar[2].setProgress(seekbarValue[2]);
					eq_value.setText(String.valueOf(seekbarValue[2]-6)+" db");
					eqSeekBarN[2].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.VISIBLE);
					index = 3;
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
					setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Plain bar for band 4, with the same flow; index becomes 4.
			eqSeekBarN[3] = (VerticalSeekBar)findViewById(R.id.eqSeekBar4n);
			eqSeekBarN[3].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.VISIBLE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.GONE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[3].getProgress()-6)+" db");
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					seekbarValue[3] = progress;
					eqSeekBarN[3].setProgress(seekbarValue[3]);
					eqSeekBar[3].setProgress(seekbarValue[3]);
					eq_value.setText(String.valueOf(seekbarValue[3]-6)+" db");
					eqSeekBarN[3].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.VISIBLE);
					index = 4;
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
					setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Plain bar for band 5, with the same flow; index becomes 5.
			eqSeekBarN[4] = (VerticalSeekBar)findViewById(R.id.eqSeekBar5n);
			eqSeekBarN[4].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.VISIBLE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.GONE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[4].getProgress()-6)+" db");
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					seekbarValue[4] = progress;
					eqSeekBarN[4].setProgress(seekbarValue[4]);
					eqSeekBar[4].setProgress(seekbarValue[4]);
					eq_value.setText(String.valueOf(seekbarValue[4]-6)+" db");
					eqSeekBarN[4].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.VISIBLE);
					index = 5;
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
					setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Plain bar for band 6, with the same flow; index becomes 6.
			eqSeekBarN[5] = (VerticalSeekBar)findViewById(R.id.eqSeekBar6n);
			eqSeekBarN[5].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.VISIBLE);
					eqSeekBar[6].setVisibility(View.GONE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.GONE);
					eqSeekBarN[6].setVisibility(View.VISIBLE);
					eq_value.setText(String.valueOf(eqSeekBar[5].getProgress()-6)+" db");
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					seekbarValue[5] = progress;
					eqSeekBarN[5].setProgress(seekbarValue[5]);
					eqSeekBar[5].setProgress(seekbarValue[5]);
					eq_value.setText(String.valueOf(seekbarValue[5]-6)+" db");
					eqSeekBarN[5].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.VISIBLE);
					index = 6;
					seekbarValue[6] = eqSeekBar[6].getProgress();
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
					setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			// Plain bar for band 7, with the same flow; index becomes 7, and seekbarValue[6] comes
			// from progress while bands 1 to 6 are copied from the highlighted bars.
			eqSeekBarN[6] = (VerticalSeekBar)findViewById(R.id.eqSeekBar7n);
			eqSeekBarN[6].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
						boolean fromUser){
					if(bFirst){
						return;
					}
					eqSeekBar[0].setVisibility(View.GONE);
					eqSeekBar[1].setVisibility(View.GONE);
					eqSeekBar[2].setVisibility(View.GONE);
					eqSeekBar[3].setVisibility(View.GONE);
					eqSeekBar[4].setVisibility(View.GONE);
					eqSeekBar[5].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.VISIBLE);
					
					eqSeekBarN[0].setVisibility(View.VISIBLE);
					eqSeekBarN[1].setVisibility(View.VISIBLE);
					eqSeekBarN[2].setVisibility(View.VISIBLE);
					eqSeekBarN[3].setVisibility(View.VISIBLE);
					eqSeekBarN[4].setVisibility(View.VISIBLE);
					eqSeekBarN[5].setVisibility(View.VISIBLE);
					eqSeekBarN[6].setVisibility(View.GONE);
					eq_value.setText(String.valueOf(eqSeekBar[6].getProgress()-6)+" db");
					MusicApp.setEqType(1);
					eq_name.setText(R.string.eq_custom);
					seekbarValue[6] = progress;
					eqSeekBarN[6].setProgress(seekbarValue[6]);
					eqSeekBar[6].setProgress(seekbarValue[6]);
					eq_value.setText(String.valueOf(seekbarValue[6]-6)+" db");
					eqSeekBarN[6].setVisibility(View.GONE);
					eqSeekBar[6].setVisibility(View.VISIBLE);
					index = 7;
					seekbarValue[1] = eqSeekBar[1].getProgress();
					seekbarValue[2] = eqSeekBar[2].getProgress();
					seekbarValue[3] = eqSeekBar[3].getProgress();
					seekbarValue[4] = eqSeekBar[4].getProgress();
					seekbarValue[5] = eqSeekBar[5].getProgress();
					seekbarValue[0] = eqSeekBar[0].getProgress();
					
					bOpBottom = false;
					setEq();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				}); 
			
			// Initial layout: band 4 highlighted and all others plain, matching index 4. The label
			// shows band 4's progress minus 6, which reads "-6 db" while the bar is still at 0.
			eqSeekBar[0].setVisibility(View.GONE);
			eqSeekBar[1].setVisibility(View.GONE);
			eqSeekBar[2].setVisibility(View.GONE);
			eqSeekBar[3].setVisibility(View.VISIBLE);
			eqSeekBar[4].setVisibility(View.GONE);
			eqSeekBar[5].setVisibility(View.GONE);
			eqSeekBar[6].setVisibility(View.GONE);
			
			eqSeekBarN[0].setVisibility(View.VISIBLE);
			eqSeekBarN[1].setVisibility(View.VISIBLE);
			eqSeekBarN[2].setVisibility(View.VISIBLE);
			eqSeekBarN[3].setVisibility(View.GONE);
			eqSeekBarN[4].setVisibility(View.VISIBLE);
			eqSeekBarN[5].setVisibility(View.VISIBLE);
			eqSeekBarN[6].setVisibility(View.VISIBLE);
			eq_value.setText(String.valueOf(eqSeekBar[3].getProgress()-6)+" db");
			index = 4;
			// Lowered last, so neither listener setup nor the initial layout sends a packet; from
			// here on, drags reach setEq.
			bFirst = false;

	}
	
	/**
	 * Android calls this when an intent is delivered to this existing instance. It stores the
	 * intent and asks the device for its EQ again, with the same Bluetooth-first, then Wi-Fi
	 * routing as doGetDeviceEq, but directly on the calling thread rather than through
	 * GetDeviceEqThread. No wait dialog or timeout is set up on this path, so if no reply comes
	 * the bars keep their current values.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that first
		// started the activity.
		setIntent(intent); 
		intent.getExtras();
		
		if (MusicApp.useBluetooth && 
				MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 0);
		} else { //使用 Wi-Fi 连接
			if (MusicApp.wifiDeviceInfo != null && 
					MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
				// When the manager's server IP differs from the selected device's ip, the manager
				// is given the new IP and reconnected; the EQ is then requested from the
				// callback's -200 branch rather than from here.
				if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
					MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip); 
					MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
				} else {
					MyBluetoothManager.getInstance().getWifiMCUManager().getEq(myIWiFiMCUCallback);
				}
			}
		}
	}
	
	/**
	 * Builds the 8-byte packet for the mode stored in MusicApp. Byte 0 is the mode number 1..5,
	 * and bytes 1..7 are the seven band values, each taken as element 3 of the array
	 * IhaveBTControl.intToBytes2 returns for it. Custom mode reads the highlighted bars' progress;
	 * the presets read their fixed arrays. Example: mode 4 gives 4 followed by the entries for 12,
	 * 6, 4, 5, 6, 10, 9. A mode outside 1..5 matches no case, and all eight bytes stay at 0.
	 */
	private void setEq(){
		
		byte[] eqvalue=new byte[8];
        switch(MusicApp.getEqType()){
        case 1: //自定义 
            //设置为自定义
        	eqvalue[0]= 1;
	        // The highlighted copies are read here; every drag keeps them equal to seekbarValue
	        // and to the plain copies.
	        eqvalue[1]=IhaveBTControl.intToBytes2(eqSeekBar[0].getProgress())[3];
	        eqvalue[2]=IhaveBTControl.intToBytes2(eqSeekBar[1].getProgress())[3];
	        eqvalue[3]=IhaveBTControl.intToBytes2(eqSeekBar[2].getProgress())[3];
	        eqvalue[4]=IhaveBTControl.intToBytes2(eqSeekBar[3].getProgress())[3];
	        eqvalue[5]=IhaveBTControl.intToBytes2(eqSeekBar[4].getProgress())[3];
	        eqvalue[6]=IhaveBTControl.intToBytes2(eqSeekBar[5].getProgress())[3];
	        eqvalue[7]=IhaveBTControl.intToBytes2(eqSeekBar[6].getProgress())[3];
	        break;
        case 2: //纯
        	eqvalue[0]= 2;
	        eqvalue[1]=IhaveBTControl.intToBytes2(eq_pure_value[0])[3];
	        eqvalue[2]=IhaveBTControl.intToBytes2(eq_pure_value[1])[3];
	        eqvalue[3]=IhaveBTControl.intToBytes2(eq_pure_value[2])[3];
	        eqvalue[4]=IhaveBTControl.intToBytes2(eq_pure_value[3])[3];
	        eqvalue[5]=IhaveBTControl.intToBytes2(eq_pure_value[4])[3];
	        eqvalue[6]=IhaveBTControl.intToBytes2(eq_pure_value[5])[3];
	        eqvalue[7]=IhaveBTControl.intToBytes2(eq_pure_value[6])[3];
	        break;
        case 3: //流行
        	eqvalue[0]= 3;
	        eqvalue[1]=IhaveBTControl.intToBytes2(eq_pop_value[0])[3];
	        eqvalue[2]=IhaveBTControl.intToBytes2(eq_pop_value[1])[3];
	        eqvalue[3]=IhaveBTControl.intToBytes2(eq_pop_value[2])[3];
	        eqvalue[4]=IhaveBTControl.intToBytes2(eq_pop_value[3])[3];
	        eqvalue[5]=IhaveBTControl.intToBytes2(eq_pop_value[4])[3];
	        eqvalue[6]=IhaveBTControl.intToBytes2(eq_pop_value[5])[3];
	        eqvalue[7]=IhaveBTControl.intToBytes2(eq_pop_value[6])[3];
	        break;
        case 4: //摇滚
        	eqvalue[0]= 4;
	        eqvalue[1]=IhaveBTControl.intToBytes2(eq_rock_value[0])[3];
	        eqvalue[2]=IhaveBTControl.intToBytes2(eq_rock_value[1])[3];
	        eqvalue[3]=IhaveBTControl.intToBytes2(eq_rock_value[2])[3];
	        eqvalue[4]=IhaveBTControl.intToBytes2(eq_rock_value[3])[3];
	        eqvalue[5]=IhaveBTControl.intToBytes2(eq_rock_value[4])[3];
	        eqvalue[6]=IhaveBTControl.intToBytes2(eq_rock_value[5])[3];
	        eqvalue[7]=IhaveBTControl.intToBytes2(eq_rock_value[6])[3];
	        break;
        case 5: //爵士
        	eqvalue[0]= 5;
	        eqvalue[1]=IhaveBTControl.intToBytes2(eq_jazz_value[0])[3];
	        eqvalue[2]=IhaveBTControl.intToBytes2(eq_jazz_value[1])[3];
	        eqvalue[3]=IhaveBTControl.intToBytes2(eq_jazz_value[2])[3];
	        eqvalue[4]=IhaveBTControl.intToBytes2(eq_jazz_value[3])[3];
	        eqvalue[5]=IhaveBTControl.intToBytes2(eq_jazz_value[4])[3];
	        eqvalue[6]=IhaveBTControl.intToBytes2(eq_jazz_value[5])[3];
	        eqvalue[7]=IhaveBTControl.intToBytes2(eq_jazz_value[6])[3];
	        break;
        	
        }
        // Replacing the field does not stop an earlier thread. Each call starts its own thread
        // carrying its own newly allocated packet, so back-to-back drags each send a packet.
        if (setDeviceEqThread != null) {
			setDeviceEqThread = null;
		}
		
		setDeviceEqThread = new SetDeviceEqThread(this, eqvalue);
		setDeviceEqThread.start();
	}
	
	/**
	 * Runs on GetDeviceEqThread. Bluetooth is used only when MusicApp.useBluetooth is set and a
	 * device is connected. Otherwise Wi-Fi is tried only if a Wi-Fi device is selected and the
	 * manager reports a connection. With neither, nothing is requested, and the 20-second timer
	 * ends the wait with the failure toast. Wi-Fi replies go to myIWiFiMCUCallback, which forwards
	 * them to mHandler.
	 */
	private void doGetDeviceEq() {
        if (MusicApp.useBluetooth && 
        		MyBluetoothManager.getInstance().getConnectedDevice() != null) {
        	MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 0);
        } else { //使用 Wi-Fi 连接
        	if (MusicApp.wifiDeviceInfo != null && 
        			MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
        		if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
        			MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip); 
        			MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
        		} else {
        			MyBluetoothManager.getInstance().getWifiMCUManager().getEq(myIWiFiMCUCallback);
        		}
        	}
        }
	}
	
	/**
	 * Runs on SetDeviceEqThread with the routing of doGetDeviceEq, but sends the packet. On Wi-Fi,
	 * an IP mismatch gives the manager the new IP and reconnects instead of sending; the connect
	 * callback then requests the EQ rather than resending this packet.
	 */
	private void doSetDeviceEq(byte[] eqvalue) {
		if (MusicApp.useBluetooth && 
				MyBluetoothManager.getInstance().getConnectedDevice() != null) {
        	MyBluetoothManager.getInstance().setEqByBlueTooth(mHandler, eqvalue);
		} else { //使用 Wi-Fi 连接
			if (MusicApp.wifiDeviceInfo != null && 
					MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
        		if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
        			MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip); 
        			MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
        		} else {
        			MyBluetoothManager.getInstance().getWifiMCUManager().setEq(eqvalue, myIWiFiMCUCallback);
        		}
			}
		}
	}
	
	/**
	 * All device results come through here on the activity's thread. Every message first cancels
	 * the timeout, and after the switch the wait dialog is closed. msgType 0 with msgState 1 loads
	 * the device's mode and bars. 101 with a msgState other than 1 shows the set-failed toast. -3
	 * comes from the timer and shows the connection-failed toast. Any other type only cancels the
	 * timer and closes the dialog.
	 */
	private final Handler mHandler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// A missing msgType reads as -1, which matches no case.
			int msgType = data.getInt("msgType", -1);
			
			// Timer.cancel may be called many times; calls after the first have no further effect.
			if (timer != null) {
				timer.cancel();
			}
			switch(msgType) {
			case 0:
				int msgState = data.getInt("msgState", 0);
				if (msgState == 1) {
				    // The reported mode is stored before the switch, so later arrow presses and
				    // setEq start from the device's mode. A value outside 1..5 is stored too, but
				    // it reaches default and the bars stay unchanged.
				    int eqmodel = data.getInt("eqmodel");
					
					System.out.println("---------eqmodel="+eqmodel);
					MusicApp.setEqType(eqmodel);
					switch(MusicApp.getEqType()){
			        case 1://自定义
			        	bFirst = true;
						// Band values are capped at 12 before use; a missing key reads as 0. A
						// Wi-Fi byte 0xFF arrives as 255 and is shown as 12, which reads "6 db",
						// while values up to 12 pass through unchanged.
						seekbarValue[0] = data.getInt("eq1")>12?12:data.getInt("eq1");
						seekbarValue[1] = data.getInt("eq2")>12?12:data.getInt("eq2");
						seekbarValue[2] = data.getInt("eq3")>12?12:data.getInt("eq3");
						seekbarValue[3] = data.getInt("eq4")>12?12:data.getInt("eq4");
						seekbarValue[4] = data.getInt("eq5")>12?12:data.getInt("eq5");
						seekbarValue[5] = data.getInt("eq6")>12?12:data.getInt("eq6");
						seekbarValue[6] = data.getInt("eq7")>12?12:data.getInt("eq7");
						
						// bFirst is raised around these calls, so loading the device state does
						// not send a packet back to it.
						eqSeekBar[0].setProgress(seekbarValue[0]);						
						eqSeekBar[1].setProgress(seekbarValue[1]);						
						eqSeekBar[2].setProgress(seekbarValue[2]);						
						eqSeekBar[3].setProgress(seekbarValue[3]);						
						eqSeekBar[4].setProgress(seekbarValue[4]);						
						eqSeekBar[5].setProgress(seekbarValue[5]);						
						eqSeekBar[6].setProgress(seekbarValue[6]);						
						
						eqSeekBarN[0].setProgress(seekbarValue[0]);						
						eqSeekBarN[1].setProgress(seekbarValue[1]);						
						eqSeekBarN[2].setProgress(seekbarValue[2]);						
						eqSeekBarN[3].setProgress(seekbarValue[3]);						
						eqSeekBarN[4].setProgress(seekbarValue[4]);						
						eqSeekBarN[5].setProgress(seekbarValue[5]);						
						eqSeekBarN[6].setProgress(seekbarValue[6]);
						eq_name.setText(R.string.eq_custom);
						bFirst = false;
						break;
				        // For the presets the reported band values are ignored and the built-in
				        // curve for that mode is shown.
				        case 2:
				        	bFirst = true;
				        	eqSeekBar[0].setProgress(eq_pure_value[0]);
							eqSeekBar[1].setProgress(eq_pure_value[1]);
					        eqSeekBar[2].setProgress(eq_pure_value[2]);
					        eqSeekBar[3].setProgress(eq_pure_value[3]);
					        eqSeekBar[4].setProgress(eq_pure_value[4]);
					        eqSeekBar[5].setProgress(eq_pure_value[5]);
					        eqSeekBar[6].setProgress(eq_pure_value[6]);
					        
							eqSeekBarN[0].setProgress(eq_pure_value[0]);
							eqSeekBarN[1].setProgress(eq_pure_value[1]);
					        eqSeekBarN[2].setProgress(eq_pure_value[2]);
					        eqSeekBarN[3].setProgress(eq_pure_value[3]);
					        eqSeekBarN[4].setProgress(eq_pure_value[4]);
					        eqSeekBarN[5].setProgress(eq_pure_value[5]);
					        eqSeekBarN[6].setProgress(eq_pure_value[6]);
							eq_name.setText(R.string.eq_pure);
							bFirst = false;
			        	break;
				        case 3:
				        	bFirst = true;
				        	eqSeekBar[0].setProgress(eq_pop_value[0]);
							eqSeekBar[1].setProgress(eq_pop_value[1]);
					        eqSeekBar[2].setProgress(eq_pop_value[2]);
					        eqSeekBar[3].setProgress(eq_pop_value[3]);
					        eqSeekBar[4].setProgress(eq_pop_value[4]);
					        eqSeekBar[5].setProgress(eq_pop_value[5]);
					        eqSeekBar[6].setProgress(eq_pop_value[6]);
					        
							eqSeekBarN[0].setProgress(eq_pop_value[0]);
							eqSeekBarN[1].setProgress(eq_pop_value[1]);
					        eqSeekBarN[2].setProgress(eq_pop_value[2]);
					        eqSeekBarN[3].setProgress(eq_pop_value[3]);
					        eqSeekBarN[4].setProgress(eq_pop_value[4]);
					        eqSeekBarN[5].setProgress(eq_pop_value[5]);
					        eqSeekBarN[6].setProgress(eq_pop_value[6]);
							eq_name.setText(R.string.eq_pop);
							bFirst = false;
			        	break;
				        case 4:
				        	bFirst = true;
				        	eqSeekBar[0].setProgress(eq_rock_value[0]);
							eqSeekBar[1].setProgress(eq_rock_value[1]);
					        eqSeekBar[2].setProgress(eq_rock_value[2]);
					        eqSeekBar[3].setProgress(eq_rock_value[3]);
					        eqSeekBar[4].setProgress(eq_rock_value[4]);
					        eqSeekBar[5].setProgress(eq_rock_value[5]);
					        eqSeekBar[6].setProgress(eq_rock_value[6]);
					        
							eqSeekBarN[0].setProgress(eq_rock_value[0]);
							eqSeekBarN[1].setProgress(eq_rock_value[1]);
					        eqSeekBarN[2].setProgress(eq_rock_value[2]);
					        eqSeekBarN[3].setProgress(eq_rock_value[3]);
					        eqSeekBarN[4].setProgress(eq_rock_value[4]);
					        eqSeekBarN[5].setProgress(eq_rock_value[5]);
					        eqSeekBarN[6].setProgress(eq_rock_value[6]);
							eq_name.setText(R.string.eq_rock);
							bFirst = false;
			        	break;
				        case 5:
				        	bFirst = true;
				        	eqSeekBar[0].setProgress(eq_jazz_value[0]);
							eqSeekBar[1].setProgress(eq_jazz_value[1]);
					        eqSeekBar[2].setProgress(eq_jazz_value[2]);
					        eqSeekBar[3].setProgress(eq_jazz_value[3]);
					        eqSeekBar[4].setProgress(eq_jazz_value[4]);
					        eqSeekBar[5].setProgress(eq_jazz_value[5]);
					        eqSeekBar[6].setProgress(eq_jazz_value[6]);
					        
							eqSeekBarN[0].setProgress(eq_jazz_value[0]);
							eqSeekBarN[1].setProgress(eq_jazz_value[1]);
					        eqSeekBarN[2].setProgress(eq_jazz_value[2]);
					        eqSeekBarN[3].setProgress(eq_jazz_value[3]);
					        eqSeekBarN[4].setProgress(eq_jazz_value[4]);
					        eqSeekBarN[5].setProgress(eq_jazz_value[5]);
					        eqSeekBarN[6].setProgress(eq_jazz_value[6]);
							eq_name.setText(R.string.eq_jazz);
							bFirst = false;
			        	break;
			        default:
			        	break;
			        }
				}
				break;
			// Only a msgState other than 1 is reported; a missing msgState reads as 0, so it
			// counts as a failure.
			case 101:
				msgState = data.getInt("msgState", 0);
				if (msgState != 1) {
					String failed = getResources().getString(R.string.eqsettingfailed);
		        	
		            Toast.makeText(EqSettingActivity.this, failed, Toast.LENGTH_SHORT).show();
				}
				break;
			// Posted by the timer after 20 seconds without any message.
			case -3:
				String failedconnectdevice = getResources().getString(R.string.failedconnectdevice);
				
				Toast.makeText(EqSettingActivity.this, failedconnectdevice, Toast.LENGTH_LONG).show();
				break;
			}
			// Closing and nulling the dialog here means only the first message closes it; later
			// messages find null and skip this step.
			if (workingWaitDialog != null) {
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}
		}
	};
	
	/**
	 * Runs doGetDeviceEq once, off the UI thread. The weak reference does not keep the activity
	 * alive, and if the activity has been collected before run, nothing is requested.
	 */
	private static class GetDeviceEqThread extends Thread {
		WeakReference<EqSettingActivity> mThreadActivityRef;

		public GetDeviceEqThread(EqSettingActivity activity) {
			mThreadActivityRef = new WeakReference<EqSettingActivity>(activity);
		}
		
	    @Override
	    public void run() {
	    	super.run();
	    	
	    	if (mThreadActivityRef != null && mThreadActivityRef.get() != null) {
	    		mThreadActivityRef.get().doGetDeviceEq();
	    	}
	    }
	}
	
	/**
	 * Carries one packet to doSetDeviceEq, off the UI thread. The array is the one setEq just
	 * built; setEq allocates a new one on each call, so later calls do not change it.
	 */
	private static class SetDeviceEqThread extends Thread {
		WeakReference<EqSettingActivity> mThreadActivityRef;
		byte[] eqvalue;

		public SetDeviceEqThread(EqSettingActivity activity, byte[] eqvalue) {
			mThreadActivityRef = new WeakReference<EqSettingActivity>(activity);
			this.eqvalue = eqvalue;
		}
		
	    @Override
	    public void run() {
	    	super.run();
	    	
	    	if (mThreadActivityRef != null && mThreadActivityRef.get() != null) {
	    		mThreadActivityRef.get().doSetDeviceEq(eqvalue);
	    	}
	    }
	}
	
	/**
	 * Turns Wi-Fi manager results into the Bundle keys that mHandler's msgType 0 branch reads
	 * (msgState, eqmodel, eq1 to eq7). It runs on whatever thread the manager calls it from, and
	 * the bars are touched only once mHandler receives the message.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {
		@Override
		public void success(int type, Map<String, String> map) {
			Message msg = new Message();
        	Bundle data = new Bundle();
        	switch (type) {
        	// Type -200 leads straight into a getEq request with the same callback, so a reconnect
        	// after an IP change ends with the bars refreshed.
        	case -200:
        		System.out.println("-----------connect ok---------------");
        		MyBluetoothManager.getInstance().getWifiMCUManager().getEq(myIWiFiMCUCallback);
        		break;
        	case 0:
        		System.out.println("WIFIGETEQ="+map.get("0103"));
        		// The hex string under "0103" is turned into bytes: byte 0 is the mode and bytes
        		// 1..7 are the band values, in the order setEq writes them. Each byte is masked
        		// with 0xff so it reads as 0..255 instead of a negative Java byte: 0x0C gives 12,
        		// and 0xF4 gives 244, which mHandler then caps at 12. A result shorter than eight
        		// bytes throws ArrayIndexOutOfBoundsException in the lines below.
        		byte[] eqbyte = IhaveBTControl.hexStringToBytes(map.get("0103"));
        		
        		data.putInt("msgType", 0);
        		data.putInt("msgState", 1);
				data.putInt("eqmodel", ((int)eqbyte[0]&0xff));
        		data.putInt("eq1", ((int)eqbyte[1]&0xff));
        		data.putInt("eq2", ((int)eqbyte[2]&0xff));
        		data.putInt("eq3", ((int)eqbyte[3]&0xff));
        		data.putInt("eq4", ((int)eqbyte[4]&0xff));
        		data.putInt("eq5", ((int)eqbyte[5]&0xff));
        		data.putInt("eq6", ((int)eqbyte[6]&0xff));
        		data.putInt("eq7", ((int)eqbyte[7]&0xff));
				msg.setData(data);
				System.out.println("-------------get eqmodel="+((int)eqbyte[0]&0xff));
				System.out.println("-------------get eq1="+((int)eqbyte[1]&0xff));
				System.out.println("-------------get eq2="+((int)eqbyte[2]&0xff));
				System.out.println("-------------get eq3="+((int)eqbyte[3]&0xff));
				System.out.println("-------------get eq4="+((int)eqbyte[4]&0xff));
				System.out.println("-------------get eq5="+((int)eqbyte[5]&0xff));
				System.out.println("-------------get eq6="+((int)eqbyte[6]&0xff));
				System.out.println("-------------get eq7="+((int)eqbyte[7]&0xff));
        		// The values are posted instead of applied here, so the bar updates run on the
        		// activity's thread.
        		mHandler.sendMessage(msg);
        		break;
        	}
		}

		/**
		 * Failures post nothing; on the onCreate path a failed request leaves the wait dialog open
		 * until the 20-second timer fires.
		 */
		@Override
		public void fail(int type, String errMsg) {
		}
	}
	
	/**
	 * Back closes the screen, as the back arrow does.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Cancels the pending timeout, then clears every queued message and callback on mHandler, so
	 * nothing already queued touches the views or shows a toast after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
