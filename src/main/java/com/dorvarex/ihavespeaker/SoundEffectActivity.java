/*
 * Screen for reading and changing a speaker's sound effect: one of four presets plus on/off
 * switches for low, 3D and default. On create it shows a wait dialog and starts a background
 * thread that queries the device over Bluetooth when Bluetooth is in use and connected, otherwise
 * over the WiFi MCU manager. The WiFi reply arrives in MyIWiFiMCUCallback and is packed into a
 * Bundle with msgType 12. It is posted to mHandler, which updates the switches and preset images
 * and closes the dialog. User changes go through setEqEffect, which starts a SetDeviceEffectThread
 * to send four bytes in the order preset, low, 3D, default. The musiclow, music3d and musicdefault
 * fields and MusicApp's stored sound effect are shared by every listener. MusicApp's value both
 * picks the highlighted image and supplies the preset byte sent to the device.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.view.SwitchButton;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SoundEffectActivity extends BaseActivity {
	private ImageView soundeffect_back;
	private ImageView soundeffectplayimg;
	private ImageView soundeffect1img;
	private TextView sound_effect1;
	private ImageView soundeffect2img;
	private TextView sound_effect2;
	private ImageView soundeffect3img;
	private TextView sound_effect3;
	private ImageView soundeffect4img;
	private TextView sound_effect4;

	private LinearLayout lowmusicline;
	private SwitchButton switch_lowmusic;
	private LinearLayout threedmusicline;
	private SwitchButton switch_threedmusic;
	private LinearLayout defaultmusicline;
	private SwitchButton switch_defaultmusic;
	

	/** 音效 */
	int musicmodel = 0;
	/**
	 * Device flags cached as 1 (on) or 0 (off); the switch listeners compare a new switch state
	 * against these and do nothing when it matches, so only real changes are sent.
	 */
	int musiclow = 0;
	int music3d = 0;
	int musicdefault = 0;

	/** 效果设置, 点击事件 */
	private SoundEffect soundEffect;
	
	/**
	 * Shown in onCreate and cancelled and set to null by mHandler after any message, so the first
	 * response of any kind ends the wait.
	 */
	private WorkingWaitDialog workingWaitDialog;
	
	private GetDeviceEffectThread getDeviceEffectThread;
	private SetDeviceEffectThread setDeviceEffectThread;
	
	/**
	 * Holds the activity only weakly so a slow query does not keep a finished screen alive; if the
	 * activity has been collected, run returns without querying.
	 */
	private static class GetDeviceEffectThread extends Thread {
        WeakReference<SoundEffectActivity> mThreadActivityRef;

        public GetDeviceEffectThread(SoundEffectActivity activity) {
            mThreadActivityRef = new WeakReference<SoundEffectActivity>(activity);
            
        }

        public void run() {
            super.run();
            if (mThreadActivityRef == null) {
                return;
            }
            if (mThreadActivityRef.get() == null) {
                return;
            }
            mThreadActivityRef.get().doGetDeviceEffect();
        }
    }  
	
	
	/**
	 * Carries the four effect bytes captured at construction, so later changes to the activity's
	 * fields do not alter what this thread sends.
	 */
	private static class SetDeviceEffectThread extends Thread {
        WeakReference<SoundEffectActivity> mThreadActivityRef;
        byte  modelvalue;
        byte  lowvalue;
        byte  threeddvalue;
        byte  defaultvalue;
        
        public SetDeviceEffectThread(SoundEffectActivity activity, byte  modelvalue,  byte  lowvalue, byte  threeddvalue, byte  defaultvalue) {
            mThreadActivityRef = new WeakReference<SoundEffectActivity>(activity);
            this.modelvalue = modelvalue;
            this.lowvalue = lowvalue;
            this.threeddvalue = threeddvalue;
            this.defaultvalue = defaultvalue;
        }

        public void run() {
            super.run();
            if (mThreadActivityRef == null) {
                return;
            }
            if (mThreadActivityRef.get() == null) {
                return;
            }
            mThreadActivityRef.get().doSetDeviceEffect(this.modelvalue, this.lowvalue, this.threeddvalue, this.defaultvalue);
        }
    }
	
	/**
	 * Each call starts a new thread; the previous one is only dropped from the field, not stopped
	 * or joined, so an earlier send may still be running when a new one starts.
	 */
	private void setEqEffect(byte  modelvalue, byte  lowvalue, byte  threeddvalue, byte  defaultvalue){
		if(setDeviceEffectThread != null){
			setDeviceEffectThread = null;
		}
		setDeviceEffectThread = new SetDeviceEffectThread(this,modelvalue,lowvalue,threeddvalue,defaultvalue);
		setDeviceEffectThread.start();
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity and
	 * handleMessage runs there, where the views may be touched. It dispatches on the Bundle key
	 * msgType rather than msg.what. A message sent with sendEmptyMessage(-10) has an empty data
	 * Bundle, so it reads -1, falls to default, and only closes the dialog.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msgType", -1)) {
			case 12:
				// msgState 1 marks a successful read; any other state for type 12 leaves the
				// screen as it is.
				if (msg.getData().getInt("msgState", 0) == 1) {
					musicmodel = msg.getData().getInt("musicmodel");
					musiclow = msg.getData().getInt("musiclow");
					musicdefault = msg.getData().getInt("musicdefault");
					// With the default flag on, the other two switches are cleared and all four
					// presets show their unselected image. musicmodel and musiclow are stored, but
					// music3d and MusicApp's sound effect are left as they were.
					if (musicdefault == 1) {
						switch_defaultmusic.setChecked(true);
						switch_lowmusic.setChecked(false);
						switch_threedmusic.setChecked(false);

						soundeffect1img
								.setImageResource(R.drawable.outside_n);
						soundeffect2img
								.setImageResource(R.drawable.concert_n);
						soundeffect3img
								.setImageResource(R.drawable.cinema_n);
						soundeffect4img
								.setImageResource(R.drawable.liveroom_n);

					} else {
						if (musiclow == 1) {
							switch_lowmusic.setChecked(true);
						} else {
							switch_lowmusic.setChecked(false);
						}
						// music3d is read only on this branch, when default is off.
						music3d = msg.getData().getInt("music3d");
						if (music3d == 1) {
							switch_threedmusic.setChecked(true);
						} else {
							switch_threedmusic.setChecked(false);
						}

						switch_defaultmusic.setChecked(false);

						System.out.println("bt-------------get musicmodel="
								+ musicmodel);
						System.out.println("bt-------------get musiclow="
								+ musiclow);
						System.out.println("bt-------------get music3d="
								+ music3d);

						// The preset from the device becomes the app-wide value, and the switch
						// below highlights it. For example, musicmodel 3 gives cinema_c, concert_o
						// and liveroom_o, with outside_n. A value outside 0 to 4 leaves the images
						// unchanged.
						MusicApp.setSoundEffect(musicmodel);

						switch (MusicApp.getSoundEffect()) {
						case 0:
							soundeffect1img
									.setImageResource(R.drawable.outside_n);

							soundeffect2img
									.setImageResource(R.drawable.concert_n);
							soundeffect3img
									.setImageResource(R.drawable.cinema_n);
							soundeffect4img
									.setImageResource(R.drawable.liveroom_n);

							break;
						case 1:
							soundeffect1img
									.setImageResource(R.drawable.outside_c);

							soundeffect2img
									.setImageResource(R.drawable.concert_o);
							soundeffect3img
									.setImageResource(R.drawable.cinema_o);
							soundeffect4img
									.setImageResource(R.drawable.liveroom_o);
							break;
						case 2:
							soundeffect1img
									.setImageResource(R.drawable.outside_n);
							soundeffect2img
									.setImageResource(R.drawable.concert_c);
							soundeffect3img
									.setImageResource(R.drawable.cinema_n);
							soundeffect4img
									.setImageResource(R.drawable.liveroom_n);
							break;
						case 3:
							soundeffect1img
									.setImageResource(R.drawable.outside_n);

							soundeffect2img
									.setImageResource(R.drawable.concert_o);
							soundeffect3img
									.setImageResource(R.drawable.cinema_c);
							soundeffect4img
									.setImageResource(R.drawable.liveroom_o);
							break;
						case 4:
							soundeffect1img
									.setImageResource(R.drawable.outside_n);

							soundeffect2img
									.setImageResource(R.drawable.concert_o);
							soundeffect3img
									.setImageResource(R.drawable.cinema_n);
							soundeffect4img
									.setImageResource(R.drawable.liveroom_c);
							break;
						default:
							break;
						}

					}

				}
				break;
			case 106:
                // Type 106 comes from the WiFi fail callback; a state other than 1 shows the
                // settings-failed toast.
                if (msg.getData().getInt("msgState", 0) != 1){
                    Toast.makeText(SoundEffectActivity.this, getResources().getString(R.string.eqsettingfailed), Toast.LENGTH_SHORT).show();
                }     
                break;
			default:
				break;
			}
			
			// Runs after every message type, including failures and unrecognised types, so the
			// dialog never outlives the first reply.
			if(workingWaitDialog != null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}

		}
	};
	
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
	/**
	 * The thread this callback runs on is not fixed by this class, so it never touches views; it
	 * only builds messages for mHandler.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {

		@Override
		public void success(int state, Map<String,String> map) {
			Message msg = new Message();
			Bundle data = new Bundle();
			
			switch (state) {
			// State -200 means the WiFi connection opened, and the code then asks for the effect.
			// This chains connect, getEffect and state 12 when doGetDeviceEffect had to reconnect.
			case -200:
				System.out.println("-----------connect ok---------------");
				//发送获取设备状态指令
				MyBluetoothManager.getInstance().getWifiMCUManager().getEffect(myIWiFiMCUCallback);
				break;
			case 12:{
				System.out.println("WIFIGETEFFECT="+map.get("010C"));
				// The hex string under key 010C is decoded, and indexes 0 to 3 are read as preset,
				// low, 3D and default. The & 0xff turns a signed byte into 0 to 255, so byte -1
				// becomes 255. There is no length check, so an array shorter than four bytes
				// throws here.
				byte[] effectbyte = IhaveBTControl.hexStringToBytes(map.get("010C"));
				data.putInt("msgType",12);
                data.putInt("msgState",1);
                data.putInt("musicmodel",effectbyte[0] & 0xff);
                data.putInt("musiclow", effectbyte[1] & 0xff);
                data.putInt("music3d", effectbyte[2] & 0xff);
                data.putInt("musicdefault", effectbyte[3] & 0xff);
                
                msg.setData(data);
                
                System.out.println("wifi-------------get musicmodel=" +(effectbyte[0] & 0xff));
    			System.out.println("wifi-------------get musiclow=" + (effectbyte[1] & 0xff));
    			System.out.println("wifi-------------get music3d=" + (effectbyte[2] & 0xff));
                SoundEffectActivity.this.mHandler.sendMessage(msg);
				break;
			}

			default:
				break;
			}
		}

		@Override
		public void fail(int state, String msg) {
			// Every WiFi failure is reported as type 106 with state 0, which shows the toast and
			// closes the dialog.
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", 106);
			data.putInt("msgState", 0);
			message.setData(data);
			SoundEffectActivity.this.mHandler.sendMessage(message);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_sound_effect);
		
		if(getDeviceEffectThread != null){
			getDeviceEffectThread = null;
		}
		
        workingWaitDialog = new WorkingWaitDialog(SoundEffectActivity.this, R.style.TiYanDialog);
        //等待时点击对话框外部不会取消对话框.  
        workingWaitDialog.setCanceledOnTouchOutside(false);
        workingWaitDialog.setWorkInfo(getResources().getString(R.string.connecting));
        // The dialog is shown before the query thread starts, so a fast reply still finds it to
        // cancel.
        workingWaitDialog.show();
        
		// The thread starts before the views are looked up below. This works because mHandler runs
		// on the same main thread as onCreate and cannot process a reply until onCreate returns,
		// by which time every view field is set.
		getDeviceEffectThread =  new GetDeviceEffectThread(SoundEffectActivity.this);
		getDeviceEffectThread.start();
		
		soundeffect_back = (ImageView) this.findViewById(R.id.soundeffect_back);
		soundeffect_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		soundeffectplayimg = (ImageView) this
				.findViewById(R.id.soundeffectplayimg);
		// Swaps the background on press and release; returning false leaves the event unconsumed
		// so the click listener below still fires.
		soundeffectplayimg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_homec));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_home));
				}
				return false;
			}
		});
		soundeffectplayimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(SoundEffectActivity.this, MusicPlay.class);
				// With CLEAR_TOP and SINGLE_TOP, an existing MusicPlay in the task has the
				// activities above it finished and receives onNewIntent instead of being
				// recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		});

		soundeffect1img = (ImageView) findViewById(R.id.soundeffect1img);
		sound_effect1 = (TextView)findViewById(R.id.sound_effect1);
		soundeffect2img = (ImageView) findViewById(R.id.soundeffect2img);
		sound_effect2 = (TextView)findViewById(R.id.sound_effect2);
		soundeffect3img = (ImageView) findViewById(R.id.soundeffect3img);
		sound_effect3 = (TextView)findViewById(R.id.sound_effect3);
		soundeffect4img = (ImageView) findViewById(R.id.soundeffect4img);
		sound_effect4 = (TextView)findViewById(R.id.sound_effect4);

		this.switch_lowmusic = (SwitchButton) this.findViewById(R.id.switch_lowmusic);
		switch_lowmusic.setOnCheckedChangeListener(new OnLowCheckedChangeListener());
		this.switch_threedmusic = (SwitchButton) this.findViewById(R.id.switch_threedmusic);
		switch_threedmusic.setOnCheckedChangeListener(new OnThreeCheckedChangeListener());
		
		switch_defaultmusic = (SwitchButton) this.findViewById(R.id.switch_defaultmusic);
		// Acts only when the new state differs from musicdefault. The low and 3D listeners are
		// detached while those switches are unchecked, so their own listeners send nothing extra.
		// New ones are attached afterwards, and the only command is one with preset 0, low 0, 3D 0
		// and default 1 or 0.
		switch_defaultmusic.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChangeListener(boolean bSet) {
				
				if ((bSet && musicdefault == 0)
						|| (bSet == false && musicdefault == 1)) {
					switch_lowmusic.setOnCheckedChangeListener(null);
					switch_threedmusic
							.setOnCheckedChangeListener(null);
					
					soundeffect1img
							.setImageResource(R.drawable.outside_n);

					soundeffect2img
							.setImageResource(R.drawable.concert_n);
					soundeffect3img
							.setImageResource(R.drawable.cinema_n);
					soundeffect4img
							.setImageResource(R.drawable.liveroom_n);

					switch_lowmusic.setChecked(false);
					switch_threedmusic
							.setChecked(false);

					// Cleared before the send so the re-attached low and 3D listeners treat a
					// later check as a change.
					music3d = musiclow = 0;
					byte  modelvalue = 0;
					byte  lowvalue = 0;
					byte  threeddvalue = 0;
					
					MusicApp.setSoundEffect(0);
					musicdefault = bSet ? 1 : 0;
					
					if(bSet){
						setEqEffect(modelvalue,lowvalue,threeddvalue,(byte) 1);
					}else{
						setEqEffect(modelvalue,lowvalue,threeddvalue,(byte) 0);
					}
					
					switch_lowmusic
							.setOnCheckedChangeListener(new OnLowCheckedChangeListener());
					switch_threedmusic
							.setOnCheckedChangeListener(new OnThreeCheckedChangeListener());
				}
			}
		});

		// Shows the last preset known to the app until the device reply arrives and redraws it.
		switch (MusicApp.getSoundEffect()) {
		case 0:
			soundeffect1img.setImageResource(R.drawable.outside_n);
			soundeffect2img.setImageResource(R.drawable.concert_n);
			soundeffect3img.setImageResource(R.drawable.cinema_n);
			soundeffect4img.setImageResource(R.drawable.liveroom_n);

			break;
		case 1:
			soundeffect1img.setImageResource(R.drawable.outside_c);

			soundeffect2img.setImageResource(R.drawable.concert_o);
			soundeffect3img.setImageResource(R.drawable.cinema_o);
			soundeffect4img.setImageResource(R.drawable.liveroom_o);
			break;
		case 2:
			soundeffect1img.setImageResource(R.drawable.outside_n);
			
			soundeffect2img.setImageResource(R.drawable.concert_c);
			soundeffect3img.setImageResource(R.drawable.cinema_n);
			soundeffect4img.setImageResource(R.drawable.liveroom_n);
			break;
		case 3:
			soundeffect1img.setImageResource(R.drawable.outside_n);
			
			soundeffect2img.setImageResource(R.drawable.concert_o);
			soundeffect3img.setImageResource(R.drawable.cinema_c);
			soundeffect4img.setImageResource(R.drawable.liveroom_o);
			break;
		case 4:
			soundeffect1img.setImageResource(R.drawable.outside_n);
			
			soundeffect2img.setImageResource(R.drawable.concert_o);
			soundeffect3img.setImageResource(R.drawable.cinema_n);
			soundeffect4img.setImageResource(R.drawable.liveroom_c);
			break;
		default:
			break;
		}

		/** 音效 , 点击事件 */
		soundEffect = new SoundEffect();
		soundEffect.setModel(1);
		soundeffect1img.setOnClickListener(soundEffect);
		sound_effect1.setOnClickListener(soundEffect);
		soundEffect = new SoundEffect();
		soundEffect.setModel(2);
		soundeffect2img.setOnClickListener(soundEffect);
		sound_effect2.setOnClickListener(soundEffect);
		soundEffect = new SoundEffect();
		soundEffect.setModel(3);
		soundeffect3img.setOnClickListener(soundEffect);
		sound_effect3.setOnClickListener(soundEffect);
		soundEffect = new SoundEffect();
		soundEffect.setModel(4);
		soundeffect4img.setOnClickListener(soundEffect);
		sound_effect4.setOnClickListener(soundEffect);

		// 点击文字增加点击区域
		OnLinearLayoutClick onLinearLayoutClick = new OnLinearLayoutClick();

		lowmusicline = (LinearLayout) this.findViewById(R.id.lowmusicline);
		lowmusicline.setOnClickListener(onLinearLayoutClick);
		threedmusicline = (LinearLayout) this.findViewById(R.id.threedmusicline);
		threedmusicline.setOnClickListener(onLinearLayoutClick);
		defaultmusicline = (LinearLayout) this.findViewById(R.id.defaultmusicline);
		defaultmusicline.setOnClickListener(onLinearLayoutClick);
	
	}
	
	/**
	 * Runs on GetDeviceEffectThread. Over Bluetooth it hands over mHandler and 12. Over WiFi, if
	 * connected to a different IP than the current device's, it moves to the new IP and reconnects
	 * so the -200 callback issues getEffect. If the IP already matches, it asks directly. When no
	 * WiFi device info exists or WiFi is not connected, it posts -10, which only closes the
	 * dialog.
	 */
	private void doGetDeviceEffect(){
		if (MusicApp.useBluetooth
				&& MyBluetoothManager.getInstance()
						.getConnectedDevice() != null) {
			// 使用蓝牙,并且蓝牙已连接
			MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(
					SoundEffectActivity.this.mHandler,
					12);
		} else {
			if (MusicApp.wifiDeviceInfo != null) {
				if (MyBluetoothManager.getInstance().getWifiMCUManager()
						.getConnectState()) {
					if (!MyBluetoothManager.getInstance().getWifiMCUManager()
							.getServerIP()
							.equals(MusicApp.wifiDeviceInfo.ip)) {
						MyBluetoothManager.getInstance().getWifiMCUManager()
								.setServerIP(MusicApp.wifiDeviceInfo.ip);

						MyBluetoothManager.getInstance().getWifiMCUManager()
								.connect(myIWiFiMCUCallback);
					} else {
						MyBluetoothManager.getInstance().getWifiMCUManager()
								.getEffect(myIWiFiMCUCallback);
					}

				} else {
					SoundEffectActivity.this.mHandler
							.sendEmptyMessage(-10);
				}

			} else {
				SoundEffectActivity.this.mHandler
						.sendEmptyMessage(-10);
			}

		}
	}
	
	/**
	 * Runs on SetDeviceEffectThread and prefers Bluetooth the same way as the read. Over WiFi it
	 * sends only when device info exists and the connection is open. Otherwise nothing is sent and
	 * no message reaches mHandler, so the user gets no feedback.
	 */
	private void doSetDeviceEffect(byte  modelvalue, byte  lowvalue, byte  threeddvalue, byte  defaultvalue){
		// 先发送到蓝牙
				if (MusicApp.useBluetooth
						&& MyBluetoothManager.getInstance()
								.getConnectedDevice() != null) {

					MyBluetoothManager.getInstance().setEqEffectByBlueTooth(
							SoundEffectActivity.this.mHandler,
							modelvalue, lowvalue, threeddvalue, defaultvalue);

				} else {

					if (MusicApp.wifiDeviceInfo != null
							&& MyBluetoothManager.getInstance()
									.getWifiMCUManager().getConnectState()) {

						// Same byte order the read path decodes: preset, low, 3D, default.
						byte[] effectByte = new byte[] { modelvalue, lowvalue, threeddvalue,
								defaultvalue, };

						MyBluetoothManager.getInstance().getWifiMCUManager()
								.setEffect(effectByte, myIWiFiMCUCallback);
					}
				}
	}
	
	 @Override
	public void onBackPressed() {
	  	super.onBackPressed();
	  	finish();
	}  

	/**
	 * Low switch listener. The 3D byte comes from the 3D switch's checked state rather than
	 * music3d, and the default flag is always sent as 0.
	 */
	class OnLowCheckedChangeListener implements
			SwitchButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChangeListener(boolean bSetlowmusic) {
			System.out.println("-----------bSetlowmusic=" + bSetlowmusic);
			if ((bSetlowmusic && musiclow == 0)
					|| (bSetlowmusic == false && musiclow == 1)) {

				byte  modelvalue = 0;
				byte  lowvalue = 0;
				byte  threeddvalue = 0;
				byte  defaultvalue = 0;

				if (switch_threedmusic.isChecked()) {
					threeddvalue = 1;
				} else {
					threeddvalue = 0;
				}

				if (bSetlowmusic) {
					musiclow = 1;
					lowvalue = 1;
				} else {
					musiclow = 0;
					lowvalue = 0;
				}
				// musicdefault is set to 0 before unchecking the default switch. If that call
				// notifies the default listener, its guard sees no change (unchecked and already
				// 0) and sends nothing.
				musicdefault = 0;
				switch_defaultmusic.setChecked(false);

				// Index 3 of intToBytes2's result for MusicApp's current sound effect is used as
				// the preset byte.
				modelvalue = IhaveBTControl.intToBytes2(MusicApp
						.getSoundEffect())[3];
				setEqEffect(modelvalue,lowvalue,threeddvalue,defaultvalue);

			}

		}
	}

	/**
	 * Mirror of the low listener for 3D: it records music3d, reads the low byte from the low
	 * switch, and sends default 0.
	 */
	class OnThreeCheckedChangeListener implements
			SwitchButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChangeListener(boolean bSetthreedmusic) {
			if ((bSetthreedmusic && music3d == 0)
					|| (bSetthreedmusic == false && music3d == 1)) {
				byte  modelvalue = 0;
				byte  lowvalue = 0;
				byte  threeddvalue = 0;
				byte  defaultvalue = 0;

				if (bSetthreedmusic) {
					music3d = 1;
					threeddvalue = 1;
				} else {
					music3d = 0;
					threeddvalue = 0;
				}
				if (switch_lowmusic.isChecked()) {
					lowvalue = 1;
				} else {
					lowvalue = 0;
				}
				// Same order as in the low listener, so unchecking the default switch does not
				// trigger a second send.
				musicdefault = 0;
				switch_defaultmusic.setChecked(false);

				modelvalue = IhaveBTControl.intToBytes2(MusicApp
						.getSoundEffect())[3];
				setEqEffect(modelvalue,lowvalue,threeddvalue,defaultvalue);
			}
		}
	}

	/**
	 * Preset click handler whose model is fixed at setup, 1 to 4 here. It stores the preset in
	 * MusicApp, redraws the images, and sends the preset with the current switch states and
	 * default 0. Unlike the switches, it sends even when the preset is unchanged.
	 */
	class SoundEffect implements View.OnClickListener {

		private int model;

		public void setModel(int model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {

			// Case 0 only redraws the images and does not change MusicApp, so the byte sent would
			// be the previous preset.
			switch (model) {
			case 0:
				soundeffect1img.setImageResource(R.drawable.outside_n);
				
				soundeffect2img.setImageResource(R.drawable.concert_n);
				soundeffect3img.setImageResource(R.drawable.cinema_n);
				soundeffect4img.setImageResource(R.drawable.liveroom_n);
				break;
			case 1:
				MusicApp.setSoundEffect(1);
				soundeffect1img.setImageResource(R.drawable.outside_c);
				
				soundeffect2img.setImageResource(R.drawable.concert_o);
				soundeffect3img.setImageResource(R.drawable.cinema_o);
				soundeffect4img.setImageResource(R.drawable.liveroom_o);
				break;
			case 2:
				MusicApp.setSoundEffect(2);
				soundeffect1img.setImageResource(R.drawable.outside_n);
				
				soundeffect2img.setImageResource(R.drawable.concert_c);
				soundeffect3img.setImageResource(R.drawable.cinema_n);
				soundeffect4img.setImageResource(R.drawable.liveroom_n);
				break;
			case 3:
				MusicApp.setSoundEffect(3);
				soundeffect1img.setImageResource(R.drawable.outside_n);
				
				soundeffect2img.setImageResource(R.drawable.concert_o);
				soundeffect3img.setImageResource(R.drawable.cinema_c);
				soundeffect4img.setImageResource(R.drawable.liveroom_o);
				break;
			case 4:
				MusicApp.setSoundEffect(4);
				soundeffect1img.setImageResource(R.drawable.outside_n);
				
				soundeffect2img.setImageResource(R.drawable.concert_o);
				soundeffect3img.setImageResource(R.drawable.cinema_n);
				soundeffect4img.setImageResource(R.drawable.liveroom_c);
				break;

			default:
				break;
			}

			byte  modelvalue = 0;
			byte  lowvalue = 0;
			byte  threeddvalue = 0;
			byte  defaultvalue = 0;

			if (switch_threedmusic.isChecked()) {
				threeddvalue = 1;
			} else {
				threeddvalue = 0;
			}

			if (switch_lowmusic.isChecked()) {
				lowvalue = 1;
			} else {
				lowvalue = 0;
			}

			// Read after the switch above has updated MusicApp, so the new preset is what gets
			// sent.
			modelvalue = IhaveBTControl.intToBytes2(MusicApp.getSoundEffect())[3];

			setEqEffect(modelvalue,lowvalue,threeddvalue,defaultvalue);
			
			// Set before unchecking the default switch so the default listener's guard does not
			// fire a second command.
			musicdefault = 0;
			switch_defaultmusic.setChecked(false);

		}
	}

	/**
	 * Routes a row tap by view id to setAutoChecked on the matching switch.
	 */
	class OnLinearLayoutClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lowmusicline:
				switch_lowmusic.setAutoChecked();
				break;
			case R.id.threedmusicline:
				switch_threedmusic.setAutoChecked();
				break;
			case R.id.defaultmusicline:
				switch_defaultmusic.setAutoChecked();
				break;
			default:
				break;
			}
		}
	}
}
