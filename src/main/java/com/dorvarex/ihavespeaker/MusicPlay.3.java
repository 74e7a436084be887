package com.dorvarex.ihavespeaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.BluetoothConnectedThread;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.AdvancedAutoCompleteTextView;
import com.dorvarex.ihavespeaker.util.AutoCompleteAdapter;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.RoundImageView;
import com.dorvarex.ihavespeaker.view.SelectDeviceDialog;
import java.util.ArrayList;
import java.util.List;

/**
 * Main player screen. It shows the current track from either the local playback service or a Wi-Fi
 * device playlist, and it keeps the search history used by the auto-complete box.
 */
public class MusicPlay extends BaseActivity{
	private RoundImageView musicplayerimg;
	private RelativeLayout mainLayout;
	private View main_mohuimg;
	private ImageView init_musicplayerimg,pauseimg;
	private TextView musicname,musicsinger;
	private ImageView musichistory;
	private GetDevicePlayVolumeThread getDevicePlayVolumeThread;
	
	private ImageView leftmenuimg;
	private AdvancedAutoCompleteTextView tv;
	private SpeechRecognizer mIat;
	private SharedPreferences mSharedPreferences;
	private AutoCompleteAdapter adapter;
	private ArrayList<String> mOriginalValues=new ArrayList<String>();
	private SharedPreferences preferences=null;
	private MusicPlayBroadcast mPlayBroadcast;
	private WiFiMusicPlayBroadcast mWiFiPlayBroadcast;
	private Intent intent;
	private int gesType=-1;
	private boolean bGetPlayInfo=true;
	private boolean bGetWiFiMusicInfo;
	/**
	 * Runs each time the activity is brought back with a new intent. It refreshes the playback
	 * state and the screen.
	 */
	@Override
	protected void onNewIntent(Intent newintent) {
		super.onNewIntent(newintent);
		// Makes later getIntent() calls return this intent rather than the one that first created
		// the activity.
		setIntent(newintent);
		bGetWiFiMusicInfo=true;
		newintent.getExtras();
		if(getDevicePlayVolumeThread!=null){
			getDevicePlayVolumeThread=null;
		}
		// A fresh volume-polling thread is started on every new intent.
		getDevicePlayVolumeThread=new GetDevicePlayVolumeThread();
		getDevicePlayVolumeThread.start();
		
		bGetPlayInfo=true;
		// If the Bluetooth adapter is off, Bluetooth output is turned off for the whole app before
		// the branches below choose a source.
		if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
			MusicApp.useBluetooth=false;
		}
		if(MyBluetoothManager.getInstance().getConnectedDevice()==null){
			BluetoothConnectedThread bluetoothConnectedThread=new BluetoothConnectedThread(this);
			bluetoothConnectedThread.start();
			bluetoothConnectedThread.setOnConnectedCallback(new BluetoothConnectedThread.OnConnectedCallback() {
				
				@Override
				public void onConnected(int connectState,String address) {
					// Only records the device address while Bluetooth output is still in use and
					// the link is connecting or connected.
					if(MusicApp.useBluetooth&&(connectState==BluetoothProfile.STATE_CONNECTING||connectState==BluetoothProfile.STATE_CONNECTED)){
						System.out.println("---------------connected ok------------------address="+address);
						MyBluetoothManager.getInstance().setBluetoothDevice(address);
					}
				}
			});
		}
		setFavoriteImage();
		if(!MusicApp.useBluetooth){
			// The index is bounds-checked before get(), so an empty list or an index of -1 falls
			// through to the local service.
			if(MusicApp.wifiDeviceInfo!=null&&!MusicApp.devicePlaylist.isEmpty()&&MusicApp.mDeviceMusicIndex>-1&&MusicApp.mDeviceMusicIndex<MusicApp.devicePlaylist.size()){
				init_musicplayerimg.setVisibility(View.GONE);
				int iconId=R.drawable.icon_mine;
				MusicInfo musicInfo=MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex);
				// The type value picks the left-menu icon. Any type not listed keeps the default
				// icon.
				if(musicInfo.type==3){
					iconId=R.drawable.douban_icon_mine;
				}else if(musicInfo.type==4){
					iconId=R.drawable.ttpod_icon_mine;
				}else if(musicInfo.type==5){
					iconId=R.drawable.himalaya_icon_mine;
				}else if(musicInfo.type==2){
					iconId=R.drawable.diantai_icon_mine;
				}
				leftmenuimg.setImageDrawable(getResources().getDrawable(iconId));
				// Type 2 entries go to the radio table and are matched by name. Every other type
				// is matched on its data field and added to the play list only if it is not
				// already there.
				if(musicInfo.type==2){
					boolean isadd=true;
					List<RadioInfo> list=MusicUtils.mPlayRadioInfoDao.getRadioInfo();
					for(int i=0;i<list.size();i++){
						if(musicInfo.musicName.equals(list.get(i).radioname)){
							MusicUtils.mPlayRadioInfoDao.setPlayInfo(musicInfo.musicNameKey);
							isadd=false;
							break;
						}
					}
					if(isadd){
						MusicUtils.mPlayRadioInfoDao.saveMusicInfo(musicInfo);
					}
				}else{
					boolean isadd=true;
					for(int i=0;i<MusicUtils.mPlayListDao.getMusicInfo().size();i++){
						if(musicInfo.data.equals(((MusicInfo)MusicUtils.mPlayListDao.getMusicInfo().get(i)).data)){
							MusicUtils.mPlayListDao.setPlayInfo(musicInfo.data);
							isadd=false;
							break;
						}
					}
					if(isadd){
						MusicUtils.mPlayListDao.saveMusicInfo(musicInfo);
					}
				}
				// The favorite state is keyed by the track's data field.
				if(MusicUtils.mFavoriteHashmap.containsKey(musicInfo.data)){
					musichistory.setImageResource(R.drawable.btn_favoitec);
				}else{
					musichistory.setImageResource(R.drawable.btn_favoite);
				}
				setWiFiAblumImg();
			}else if(MusicApp.mServiceManager.getCurMusic()!=null){
				init_musicplayerimg.setVisibility(View.GONE);
				int iconId=R.drawable.icon_mine;
				if(MusicApp.mServiceManager.getCurMusic().type==3){
					iconId=R.drawable.douban_icon_mine;
				}else if(MusicApp.mServiceManager.getCurMusic().type==4){
					iconId=R.drawable.ttpod_icon_mine;
				}else if(MusicApp.mServiceManager.getCurMusic().type==5){
					iconId=R.drawable.himalaya_icon_mine;
				}else if(MusicApp.mServiceManager.getCurMusic().type==2){
					iconId=R.drawable.diantai_icon_mine;
				}
				leftmenuimg.setImageDrawable(getResources().getDrawable(iconId));
				// State 2 hides the pause overlay and state 3 shows it. Any other state leaves it
				// as it was.
				if(MusicApp.mServiceManager.getPlayState()==2){
					pauseimg.setVisibility(View.GONE);
				}else  if(MusicApp.mServiceManager.getPlayState()==3){
					pauseimg.setVisibility(View.VISIBLE);
				}
				if(MusicApp.mServiceManager.getCurMusic().type==2){
					boolean isadd=true;
					List<RadioInfo> list=MusicUtils.mPlayRadioInfoDao.getRadioInfo();
					for(int i=0;i<list.size();i++){
						if(MusicApp.mServiceManager.getCurMusic().musicName.equals(list.get(i).radioname)){
							MusicUtils.mPlayRadioInfoDao.setPlayInfo(MusicApp.mServiceManager.getCurMusic().musicNameKey);
							isadd=false;
							break;
						}
					}
					if(isadd){
						MusicUtils.mPlayRadioInfoDao.saveMusicInfo(MusicApp.mServiceManager.getCurMusic());
					}
				}else{
					boolean isadd=true;
					for(int i=0;i<MusicUtils.mPlayListDao.getMusicInfo().size();i++){
						if(MusicApp.mServiceManager.getCurMusic().data.equals(((MusicInfo)MusicUtils.mPlayListDao.getMusicInfo().get(i)).data)){
							MusicUtils.mPlayListDao.setPlayInfo(MusicApp.mServiceManager.getCurMusic()._id);
							isadd=false;
							break;
						}
					}
					if(isadd){
						MusicUtils.mPlayListDao.saveMusicInfo(MusicApp.mServiceManager.getCurMusic());
					}
				}
				if(MusicUtils.mFavoriteHashmap.containsKey(MusicApp.mServiceManager.getCurMusic().data)){
					musichistory.setImageResource(R.drawable.btn_favoitec);
				}else{
					musichistory.setImageResource(R.drawable.btn_favoite);
				}
				setAblumImg();
			}else{
				musicplayerimg.setVisibility(View.GONE);
				mainLayout.setBackgroundResource(R.drawable.no_music);
				musicname.setText(getResources().getString(R.string.nomusicplay));
				musicsinger.setText("");
				main_mohuimg.setVisibility(View.GONE);
			}
		}else{
			// In Bluetooth mode only the pause overlay is updated. The placeholder is shown when
			// nothing is playing.
			if(MusicApp.mServiceManager.getCurMusic()!=null){
				if(MusicApp.mServiceManager.getPlayState()==2){
					pauseimg.setVisibility(View.GONE);
				}
			}else{
				init_musicplayerimg.setVisibility(View.VISIBLE);
				musicplayerimg.setVisibility(View.GONE);
				mainLayout.setBackgroundResource(R.drawable.no_music);
				musicname.setText(getResources().getString(R.string.nomusicplay));
				musicsinger.setText("");
				main_mohuimg.setVisibility(View.GONE);
			}
		}
		
	}
	private String getActionName(int action){
		String result="";
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
			result="ACTION_DOWN";
			// A new touch resets gesType to -1, so each gesture starts unclassified. Any other
			// action returns an empty string.
			gesType=-1;
			break;
		case MotionEvent.ACTION_MOVE:
			result="ACTION_MOVE";
			break;
		case MotionEvent.ACTION_UP:
			result="ACTION_UP";
			System.out.println("---------action up-------------");
			break;
		}
		return result;
	}

    private void initSDCard(){
		IntentFilter iFilter=new IntentFilter();  
		iFilter.setPriority(1000);  
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);     //开始插入外部存储设备  
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);   //拔出外部存储设备  
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);     //外部存储不存在了  
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);      //ACTION_MEDIA_SHARED接收器必须指定数据“FILE”  
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL); //外部存储被移除，但仍然附在SD卡已装载的文件系统上  
		// Media broadcasts carry a file: URI, so without this scheme the filter matches none of
		// them.
		iFilter.addDataScheme("file");  
		registerReceiver(sdCardReceiver,iFilter);     
	}
    
    private void getData(){
        String history=(preferences.getString("history", ""));
        // History is stored as comma-terminated entries, such as "a,b,". split() drops the
        // trailing empty piece, which gives ["a","b"].
        if(!history.trim().equals("")){
        	String[] results=history.split(",");
        	for(int i=0;i<results.length;i++){
        		mOriginalValues.add(results[i]);
        	}
        }
    }
    
    
    private void saveData(){
        String msgtemp= tv.getAutoCompleteTextView().getEditableText().toString();
        if(msgtemp!=null&&msgtemp.trim().length()!=0){
        	String history=preferences.getString("history", "");
        	boolean contain=isContain(msgtemp);
        	if(!contain){//如果以前已经保存过此文本，就不再保存
        		// At 10 entries the oldest one is dropped from both the stored string and the
        		// list, so they stay in step. For example, "a,b,...,j," becomes "b,...,j," before
        		// the new entry is appended.
        		if(mOriginalValues.size()>=10){//仅保存10条搜索记录
        			history=history.substring(history.indexOf(",")+1);
        			mOriginalValues.remove(0);
        		}
	            StringBuilder sb=new StringBuilder(history);
	            sb.append(msgtemp.trim()+",");
	            preferences.edit().putString("history", sb.toString()).commit();
	            mOriginalValues.add(msgtemp.trim());
	            adapter.notifyDataSetInvalidated();
        	}
        }
    }
    /**
     * 是否已经保存过此记录
     * @param msg
     * @return
     */
    private boolean isContain(String msg){
    	// Compares the trimmed text against each saved entry exactly. A blank history never
    	// matches.
    	boolean b=false;
    	String history=preferences.getString("history", "");
        if(!history.trim().equals("")){
        	String[] results=history.split(",");
        	for(int i=0;i<results.length;i++){
        		 if(results[i].equals(msg.trim())){
        			 b=true;
        			 break;
        		 }
        	}
        }
        return b;
    }
   
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioManager mAudioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        ComponentName musicControlReceiver = new ComponentName(getPackageName(), MusicControlReceiver.class.getName());
		// sdCardReceiver is unregistered without a check, so initSDCard() must have run before the
		// activity is destroyed.
		mAudioManager.unregisterMediaButtonEventReceiver(musicControlReceiver);
		if(mPlayBroadcast!=null){
			unregisterReceiver(mPlayBroadcast);
		}
		if(mWiFiPlayBroadcast!=null){
			unregisterReceiver(mWiFiPlayBroadcast);
		}
		unregisterReceiver(sdCardReceiver);
		if(intent!=null){
			stopService(intent);
			intent=null;
		}
		// Cancels any recognition in progress before releasing the recognizer.
		mIat.cancel();
		mIat.destroy();
	}
    
    private String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // getIpAddress() holds the first octet in the low byte. For example, 0x0501A8C0 formats as
        // 192.168.1.5.
        String ip = String.format("%d.%d.%d.%d",(ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        return ip;
    }
    
	private void selectDevice(){
		SelectDeviceDialog selectDeviceDialog=new SelectDeviceDialog(MusicPlay.this, R.style.musicFolderDialogstyle);
		selectDeviceDialog.setCanceledOnTouchOutside(false);
		Window window=selectDeviceDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		selectDeviceDialog.show();
		selectDeviceDialog.setOnSelectCallback(new SelectDeviceDialog.OnSelectCallback() {
			
			@Override
			public void onSelect(String selectbluetoothAddress) {
				// A null address opens the connect screen with connectType 1 and no address.
				// Otherwise connectType 0 carries the chosen Bluetooth address.
				if(selectbluetoothAddress==null){
					Intent intent=new Intent(MusicPlay.this,DeviceConnectActivity.class);
					intent.putExtra("connectType", 1);
					intent.putExtra("sourceType", 0);
					// REORDER_TO_FRONT brings an existing DeviceConnectActivity forward instead of
					// stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MusicPlay.this.startActivity(intent);
					closeMenu();
				}else{
					Intent intent2=new Intent(MusicPlay.this,DeviceConnectActivity.class);
					intent2.putExtra("connectType", 0);
					intent2.putExtra("bluetoothAddress", selectbluetoothAddress);
					intent2.putExtra("sourceType", 0);
					intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MusicPlay.this.startActivity(intent2);
					closeMenu();
				}
			}
		});
		selectDeviceDialog.setOnCloseCallback(new SelectDeviceDialog.OnCloseCallback() {
			
			@Override
			public void onClose(int action) {
				// Only action 2 is handled. It stops local playback, fetches the device queue and
				// opens the device detail screen.
				switch(action){
					case 2:
						MusicApp.mServiceManager.stop();
						new GetCurrentQueueThread().start();
						Intent intent3=new Intent(MusicPlay.this, DeviceDetailActivity.class);
						intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						MusicPlay.this.startActivity(intent3);
						closeMenu();
					break;
				}
			}
		});
	}
	/**
	 * 参数设置
	 */
	public void setParam(){
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		String lag = mSharedPreferences.getString("iat_language_preference","mandarin");
		// "en_us" sets only the language. Any other stored value is used as the accent with
		// Chinese as the language.
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		}else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));
		// 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/iflytek/wavaudio.pcm");

	}
}
