/*
 * Shows the connected speaker's MCU, Wi-Fi and Bluetooth firmware versions, asks a version server
 * whether newer MCU or Wi-Fi packages exist, and then downloads and pushes those packages to the
 * device. Version data comes from Intent extras when isFromMusicPlay is set. Otherwise it comes
 * from device queries whose callbacks post Bundles to getversionHandler, which then starts the
 * server-check threads. Worker threads do all network and file I/O and report only by posting
 * numbered messages to loadversionHandler, which updates views on the main thread and starts the
 * next step. The flags wifihasNew, mcuhasNew, wifiUpdate, mcuUpdate and clickable are shared by
 * those threads, callbacks and handlers, and a pending Wi-Fi package is handled before the MCU
 * one.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.interfaces.ISoftUpdateCallback;
import com.dorvarex.ihavespeaker.interfaces.IWiFiAudioCallback;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WifiMCUUpdateManager;
import com.dorvarex.ihavespeaker.util.HostSetting;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.DeviceReconnectDialog;
import com.dorvarex.ihavespeaker.view.HardVersionUpdateNoticeDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 硬件版本更新
 */
public class VersionHardware extends BaseActivity {
	private ImageView buttonbc_hardware,imageview_hardwareversion;
	public Button button_download_last_hardwareversion;
	private TextView hardware_update_hint,hardware_update_success,hardware_version_date_num, hasnew_hardware_version_date_num, wifi_hardware_updatting, mcu_hardware_updatting,
	text_hasnew_hardware_version_date_num, text_wifi_hardware_updatting, text_mcu_hardware_updatting,
	now_mcu_hardware_version_num, now_wifi_hardware_version_num,now_bt_hardware_version_num;
	private LinearLayout visibility_hardware_version,wifi_hardware_layout;
	/**
	 * Download URL taken from the extras or from the version server; doDownloadmcu reads this
	 * field, and mcuFilePath is set there to the saved file that UpdateMCU later receives.
	 */
	private String mcu_urlDownload = "", mcuFilePath;
	/**
	 * Bytes received so far and the Content-Length reported for the MCU download;
	 * HttpURLConnection gives -1 for the length when the server sends none.
	 */
	private int Mcu_DownedFileLength = 0, mcu_contentLength = 0;
	private String wifi_urlDownload = "",wifiFilePath;
	/**
	 * Same pair for the Wi-Fi package; Wifi_DownedFileLength is reset at the start of each Wi-Fi
	 * download and feeds the percentage text.
	 */
	private int Wifi_DownedFileLength = 0, wifi_contentLength = 0;
	/**
	 * The hasNew flags are 1 when the server or extras report a newer package. clickable is 1
	 * while an upgrade runs, which blocks the back key and the home icon. battery holds the last
	 * reported charge level.
	 */
	private int wifihasNew = 0,clickable = 0,battery = 0;
	public int mcuhasNew = 0;
	private ImageView imageview_about_ihave;
	/**
	 * Wi-Fi version reported by the reconnect dialog after a Wi-Fi upgrade; if it is still empty
	 * when that dialog closes successfully, a "failed to get info" toast is shown instead of the
	 * new version.
	 */
	private String wifi_up_version = "";
	/**
	 * Set once the matching push has been accepted, so a later battery check skips that package
	 * and picks the other one; the -4 and -5 failure messages reset them.
	 */
	private boolean wifiUpdate = false,mcuUpdate = false;
	/**
	 * Wi-Fi device address captured once in onCreate and used for pushes, progress polling, reboot
	 * and reconnect; it stays empty when no Wi-Fi device was set at that time.
	 */
	private String mDeviceIP = "";
	private LinearLayout now_ip_layout;
	private TextView device_ip_address;
	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;
	private HardVersionUpdateNoticeDialog hardVersionUpdateNoticeDialog;
	private DeviceReconnectDialog deviceReconnectDialog;
	private GetDeviceVersionThread getDeviceVersionThread;
	private GetWifiProgressThread getWifiProgressThread;
	/**
	 * Current versions read from the device. They become the version parameter of the server
	 * queries, so the query threads are started from getversionHandler only after these are
	 * assigned.
	 */
	private String mcu_version_name,wifi_version_name;
	/**
	 * Launch-mode flag and the "has new" booleans passed in by the caller's extras; they are read
	 * only in onCreate.
	 */
	private boolean isFromMusicPlay = false,isMcuHasNew = false,isWifiHasNew = false;
	
	/**
	 * Returns the external storage root, or an empty string when it is not mounted; the download
	 * methods then build paths that start at "/".
	 */
	private static String getSDCardPath()
	{
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if   (sdcardExist)
        {
            sdcardDir = Environment.getExternalStorageDirectory();//获取跟目录
         }
		return sdcardDir == null ? "" : sdcardDir.toString();
	}
	

	/**
	 * Binds views and listeners, then fills the version data either from the caller's extras or by
	 * starting GetDeviceVersionThread to query the device.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView; Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_version_hardwarechange);
		// mDeviceIP is copied only here, so later changes to the global device info do not reach
		// this screen's pushes and polling.
		if (MusicApp.wifiDeviceInfo != null) {
			mDeviceIP = MusicApp.wifiDeviceInfo.ip;
		}
		device_ip_address = (TextView)findViewById(R.id.device_ip_address);
		now_ip_layout = (LinearLayout) findViewById(R.id.now_ip_layout);
		visibility_hardware_version = (LinearLayout) findViewById(R.id.visibility_hardware_version);
		imageview_about_ihave = (ImageView) findViewById(R.id.imageview_about_ihave);
		// A long press on the image reveals the hidden version panel and, for a Wi-Fi device, its
		// address; returning false leaves the long click unconsumed.
		imageview_about_ihave.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				visibility_hardware_version.setVisibility(View.VISIBLE);
				if (MusicApp.wifiDeviceInfo != null) {
					device_ip_address.setText(mDeviceIP);
					now_ip_layout.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		wifi_hardware_layout = (LinearLayout) findViewById(R.id.wifi_hardware_layout);  
		hardware_version_date_num = (TextView) findViewById(R.id.hardware_version_date_num);
		hasnew_hardware_version_date_num = (TextView) findViewById(R.id.hasnew_hardware_version_date_num);
		wifi_hardware_updatting = (TextView) findViewById(R.id.wifi_hardware_updatting);
		mcu_hardware_updatting = (TextView) findViewById(R.id.mcu_hardware_updatting);
		text_hasnew_hardware_version_date_num = (TextView) findViewById(R.id.text_hasnew_hardware_version_date_num);
		text_wifi_hardware_updatting = (TextView) findViewById(R.id.text_wifi_hardware_updatting);
		text_mcu_hardware_updatting = (TextView) findViewById(R.id.text_mcu_hardware_updatting);
		hardware_update_hint = (TextView) findViewById(R.id.hardware_update_hint);
		hardware_update_success = (TextView) findViewById(R.id.hardware_update_success);
        now_mcu_hardware_version_num = (TextView) findViewById(R.id.now_mcu_hardware_version_num);
        now_bt_hardware_version_num = (TextView) findViewById(R.id.now_bt_hardware_version_num);
        now_wifi_hardware_version_num = (TextView) findViewById(R.id.now_wifi_hardware_version_num);
		buttonbc_hardware = (ImageView) findViewById(R.id.buttonbc_hardware);
		buttonbc_hardware.setOnClickListener(new MyButtonListener());
		imageview_hardwareversion = (ImageView) findViewById(R.id.imageview_hardwareversion);
		imageview_hardwareversion.setOnClickListener(new MyImageViewListener());
		button_download_last_hardwareversion = (Button) findViewById(R.id.button_download_last_hardwareversion);
		// Swaps the button background on press and release; returning false lets the click
		// listener still receive the tap.
		button_download_last_hardwareversion.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_longc));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					((Button) v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_long));
				}
				return false;
			}
		});
		button_download_last_hardwareversion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice dialog is built once and reused on later taps, so its close callback
				// is registered only once.
				if (hardVersionUpdateNoticeDialog == null) {
					hardVersionUpdateNoticeDialog = new HardVersionUpdateNoticeDialog(
							VersionHardware.this, R.style.musicFolderDialogstyle);
					hardVersionUpdateNoticeDialog.setCanceledOnTouchOutside(false);
					Window window = hardVersionUpdateNoticeDialog.getWindow();
					window.setGravity(Gravity.CENTER);
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					hardVersionUpdateNoticeDialog
							.setOnCloseCallback(new HardVersionUpdateNoticeDialog.OnCloseCallback() {
								@Override
								public void onDismiss(int dismissPosition) {								
									// Upgrades run only over Wi-Fi. With Bluetooth in use or no
									// Wi-Fi device, the user gets a toast and nothing starts.
									if (MusicApp.useBluetooth
											|| MusicApp.wifiDeviceInfo == null) {
										String upgradeinwifi = getResources()
												.getString(R.string.upgradeinwifi);
										Toast.makeText(getApplicationContext(), upgradeinwifi, Toast.LENGTH_LONG).show();
									} else {
										// The button stays disabled while the battery reply is
										// awaited. getBattery answers through MyIWiFiMCUCallback
										// case 1, which posts msgType 1 to getversionHandler,
										// where the charge check and the download start happen.
										button_download_last_hardwareversion.setClickable(false);
										MyBluetoothManager.getInstance()
										.getWifiMCUManager().getBattery(myIWiFiMCUCallback);
									}
								}
							});
				}
				hardVersionUpdateNoticeDialog.show();
			}
		});
		// The launching Intent must carry extras; getExtras returns null otherwise and the next
		// line would throw.
		Bundle extras = getIntent().getExtras();
		isFromMusicPlay = extras.getBoolean("isFromMusicPlay");		
		if(isFromMusicPlay){
			isMcuHasNew = extras.getBoolean("isMcuHasNew",false);
			isWifiHasNew = extras.getBoolean("isWifiHasNew",false);
			// These int flags and URLs replace a server query; the values come from the previous
			// screen's own version check.
			mcuhasNew = extras.getInt("device_mcu_hasNew");
			mcu_urlDownload = extras.getString("device_mcu_urlDownload");
			wifihasNew = extras.getInt("device_wifi_hasNew");
			wifi_urlDownload = extras.getString("device_wifi_urlDownload");
			now_bt_hardware_version_num.setText(extras.getString("device_bt_version"));
			now_mcu_hardware_version_num.setText(extras.getString("device_mcu_version"));
			now_wifi_hardware_version_num.setText(extras.getString("device_wifi_version"));
			
	        String orign_showVersion = "";
	        String _orign_showVersion = "";
	        String device_showVersion = "";
	        if(isMcuHasNew){
				orign_showVersion = extras.getString("orign_mcu_showVersion");
				text_hasnew_hardware_version_date_num.setVisibility(View.VISIBLE);
				// Drops the last three characters of the server's display version, e.g.
				// "V1.2.3abc" becomes "V1.2.3"; a string shorter than three characters throws
				// StringIndexOutOfBoundsException.
				_orign_showVersion = orign_showVersion.substring(0, orign_showVersion.length() - 3);
				hasnew_hardware_version_date_num.setText(_orign_showVersion);
				hasnew_hardware_version_date_num.setVisibility(View.VISIBLE);
				// The current-version text prefers the MCU value; the Wi-Fi block below fills
				// device_showVersion only if it is still empty.
				device_showVersion = extras.getString("device_mcu_showVersion","");
			}
			if(isWifiHasNew){
				orign_showVersion = extras.getString("orign_wifi_showVersion");
				text_hasnew_hardware_version_date_num.setVisibility(View.VISIBLE);
				// When both packages are new, the Wi-Fi display version overwrites the MCU one in
				// the "new version" label.
				_orign_showVersion = orign_showVersion.substring(0, orign_showVersion.length() - 3);
				hasnew_hardware_version_date_num.setText(_orign_showVersion);
				hasnew_hardware_version_date_num.setVisibility(View.VISIBLE);
				if(device_showVersion.equals("")){
					device_showVersion = extras.getString("device_wifi_showVersion","");
				}
			}
			hardware_version_date_num.setText(device_showVersion);
			// The download button appears only when at least one package is newer.
			if (isMcuHasNew || isWifiHasNew) {
				button_download_last_hardwareversion.setVisibility(View.VISIBLE);				
			}
		}else{
			// Clearing the field only drops the old reference; a thread that is already running is
			// not stopped.
			if (getDeviceVersionThread != null) {
				getDeviceVersionThread = null;
			}
			getDeviceVersionThread = new GetDeviceVersionThread(this);
			getDeviceVersionThread.start();
		}
	}
	
    /**
     * The back arrow closes the screen; dropping the progress-thread reference does not stop a
     * poll that is already running.
     */
    class MyButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(getWifiProgressThread != null){
				getWifiProgressThread = null;
			}
			finish();
		}
    }
    /**
     * The home icon returns to MusicPlay only while no upgrade runs. CLEAR_TOP with SINGLE_TOP
     * reuses an existing MusicPlay instance and closes the activities above it.
     */
    class MyImageViewListener implements View.OnClickListener{  
		@Override
		public void onClick(View arg0) {
			if(clickable == 0){
				Intent intent = new Intent(VersionHardware.this,MusicPlay.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
				startActivity(intent);
			}
		}  
    }
    /**
     * Each worker thread holds the activity through a WeakReference so a finished activity can be
     * collected, and its run() returns silently if it already was.
     */
    private static class GetDeviceVersionThread extends Thread {
		WeakReference<VersionHardware> mThreadActivityRef;

		public GetDeviceVersionThread(VersionHardware activity) {
			super();
			mThreadActivityRef = new WeakReference<VersionHardware>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null || mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doGetDeviceVersion();
		}
	}

    /**
     * Runs the MCU server check; getversionHandler starts it once the device's MCU version is
     * known.
     */
    private static class GetMcuVersionThread extends Thread {
		WeakReference<VersionHardware> mThreadActivityRef;

		public GetMcuVersionThread(VersionHardware activity) {
			super();
			mThreadActivityRef = new WeakReference<VersionHardware>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null || mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doGetMcuVersion();
		}
	}

    /**
     * Runs the Wi-Fi server check; getversionHandler starts it once the device's firmware string
     * is known.
     */
    private static class GetWifiVersionThread extends Thread {
		WeakReference<VersionHardware> mThreadActivityRef;

		public GetWifiVersionThread(VersionHardware activity) {
			super();
			mThreadActivityRef = new WeakReference<VersionHardware>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null || mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doGetWifiVersion();
		}
	}

	/**
	 * Runs the MCU package download. It is started from the battery check, after a successful
	 * Wi-Fi reconnect, or from an MCU push success callback.
	 */
	private static class DownloadmcuThread extends Thread {
		WeakReference<VersionHardware> mThreadActivityRef;

		public DownloadmcuThread(VersionHardware activity) {
			super();
			mThreadActivityRef = new WeakReference<VersionHardware>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null || mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doDownloadmcu();
		}
	}

    /**
     * Runs the Wi-Fi package download; only the battery check in getversionHandler starts it.
     */
    private static class DownloadwifiThread extends Thread {
		WeakReference<VersionHardware> mThreadActivityRef;

		public DownloadwifiThread(VersionHardware activity) {
			super();
			mThreadActivityRef = new WeakReference<VersionHardware>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null || mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doDownloadwifi();
		}
	}

    /**
     * Runs the Wi-Fi progress poll; the Wi-Fi push success callback starts it.
     */
    private static class GetWifiProgressThread extends Thread {
		WeakReference<VersionHardware> mThreadActivityRef;

		public GetWifiProgressThread(VersionHardware activity) {
			super();
			mThreadActivityRef = new WeakReference<VersionHardware>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null || mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doGetWifiProgress();
		}
	}
    
    
     /**
      * Runs on a worker thread and posts the device's MCU version to the version endpoint. It
      * reports back as message 1 even when the request or the JSON parsing fails, because the post
      * sits in finally.
      */
     private void doGetMcuVersion(){
		JSONObject param = null;
		JSONObject getjson = null;
		
		String message = "";
		// These defaults travel in the message when the server gives no answer, so the handler
		// sees status -1 and changes nothing on screen.
		int status = -1;
		int hasNew = 0;
		String downloadUrl = null;
		String showVersion = null;
		int bitmapFlag = 0;
		Bitmap bitmap = null;
		byte[] bitmapByte = null;
		String url = "http://203.0.113.10:7001//app/version/latest";
		param = new JSONObject();
		String appname_mcu = "ihave_mcu";
		try{
			param.put("name",appname_mcu);
			param.put("version",mcu_version_name);

			// A null reply skips the parsing, and only the defaults are posted.
			getjson = Tools.HttpPost(url, param);
			
			if(getjson != null){
				status = getjson.getInt("status");		
				if(!getjson.isNull("message"))
				   message = getjson.getString("message");
				
				if(status == 200){
					hasNew = getjson.getInt("hasNew");
					downloadUrl = getjson.getString("downloadUrl");
					// Also stored on the field, because doDownloadmcu reads mcu_urlDownload rather
					// than the message's copy.
					mcu_urlDownload = downloadUrl;
					showVersion = getjson.getString("showVersion");
				}
				
			}			

		}catch(JSONException e){
			e.printStackTrace();
		}finally{
			System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew);
			
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = 1;
			data.putString("message", message);
			data.putString("downloadUrl", downloadUrl);
			data.putString("showVersion", showVersion);
			data.putInt("hasNew", hasNew);
			if(bitmapFlag != 0){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				bitmapByte = baos.toByteArray();
			}
			data.putByteArray("bitmap", bitmapByte);
			data.putInt("status", status);
			
			msg.setData(data);
			// sendMessage is how the result crosses to the main thread: loadversionHandler was
			// created with the activity on that thread and runs handleMessage on its Looper.
			loadversionHandler.sendMessage(msg);	
		}
	}
    /**
     * Same query as doGetMcuVersion for the Wi-Fi firmware; it reports as message 2, and the
     * download URL lands in wifi_urlDownload.
     */
    private void doGetWifiVersion(){
		JSONObject param = null;
		JSONObject getjson = null;
		
		String message = "";
		int status = -1;
		int hasNew = 0;
		String downloadUrl = null;
		String showVersion = null;
		int bitmapFlag = 0;
		Bitmap bitmap = null;
		byte[] bitmapByte = null;
		String url = "http://203.0.113.10:7001//app/version/latest";
		param = new JSONObject();
		String appname_wifi = "ihave_wifi";
		try{
			param.put("name",appname_wifi);
			// The fixed prefix is prepended to wifi_version_name exactly as the device reported
			// it.
			param.put("version","WiiMu." + wifi_version_name);
			getjson = Tools.HttpPost(url, param);

			if(getjson != null){
				status = getjson.getInt("status");		
				if(!getjson.isNull("message"))
				   message = getjson.getString("message");
				
				if(status == 200){
					hasNew = getjson.getInt("hasNew");
					downloadUrl = getjson.getString("downloadUrl");
					wifi_urlDownload = downloadUrl;
					showVersion = getjson.getString("showVersion");
				}				
			}			

		}catch(JSONException e){
			e.printStackTrace();
		}finally{
			System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew);
			
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = 2;
			data.putString("message", message);
			data.putString("downloadUrl", downloadUrl);
			data.putString("showVersion", showVersion);
			data.putInt("hasNew", hasNew);
			if(bitmapFlag != 0){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				bitmapByte = baos.toByteArray();
			}
			data.putByteArray("bitmap", bitmapByte);
			data.putInt("status", status);
			
			msg.setData(data);
			loadversionHandler.sendMessage(msg);	
		}
	}

    /**
     * Streams the MCU package into a fixed file under external storage, replacing any earlier
     * copy. It reports 5 on success or -5 on a URL or I/O failure; on 5 the handler pushes the
     * file to the device.
     */
    private void doDownloadmcu(){
    	
		String savefilename = "ihave_mcu.bin";
		String urlStr = mcu_urlDownload;

		try { 
			URL url = new URL(HostSetting.url(urlStr));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// HttpURLConnection throws an IOException from getInputStream on 4xx and 5xx replies,
			// which routes to the -5 report.
			InputStream input = conn.getInputStream();
			mcu_contentLength = conn.getContentLength();
			System.out.println("`````````````````````````````mcu长度 :"+mcu_contentLength);
			
			String SaveheadimagePath = getSDCardPath()+"/ihave_file/mcu";
			File _path = new File(SaveheadimagePath);	
			// The path is kept on the field because message 5 later hands it to UpdateMCU.
			mcuFilePath = SaveheadimagePath + "/" + savefilename;
		    File _file = new File(mcuFilePath);
		    OutputStream output = null;
		    // Creates the folder chain first so createNewFile does not fail on a missing parent.
		    if(!_path.exists()){  
		    	_path.mkdirs();  
		    }  
		    // Both branches copy the same stream; the else branch first deletes and recreates a
		    // file left from an earlier download.
		    if(!_file.exists()){  
		    	_file.createNewFile();
		    	output = new FileOutputStream(_file);            
			    byte[] buffer = new byte[4*1024];  
			    int readlen = input.read(buffer);
			    // Reads 4 KB chunks until end of stream (-1); a zero-length read also ends the
			    // loop. Each chunk posts message 3 without a Bundle.
			    while (readlen != -1 && readlen != 0) {
				    output.write(buffer, 0, readlen);
				    Mcu_DownedFileLength += readlen;
				    String string = ""+ Mcu_DownedFileLength;
				    System.out.println("-------->" + string);
					Message message1 = new Message();
					message1.what = 3;
				    loadversionHandler.sendMessage(message1);
			        readlen = input.read(buffer);
			    } 
		        output.flush();		    	
		    }else{  
		    	_file.delete();  
		    	_file.createNewFile(); 	
		    	output = new FileOutputStream(_file);            
			    byte[] buffer = new byte[4*1024];  
			    int readlen = input.read(buffer);
			    while (readlen != -1 && readlen != 0) {
				    output.write(buffer, 0, readlen);
				    Mcu_DownedFileLength += readlen;
				    String string = ""+ Mcu_DownedFileLength;
				    System.out.println("-------->" + string);
					Message message1 = new Message();
					message1.what = 3;
				    loadversionHandler.sendMessage(message1);
			        readlen = input.read(buffer);
			    } 
		        output.flush();	
		    }
		    if (output != null) {		    	
		    	// Closing releases the file before message 5 hands its path to the device push.
		    	output.close();
		    	System.out.println("```````````````````````````````````````````下载mcu_success");
		    	Message message4 = new Message();
		    	message4.what = 5;
		    	loadversionHandler.sendMessage(message4);
		    } else {
		    	Message message4 = new Message();
		    	message4.what = -5;
		    	loadversionHandler.sendMessage(message4);
		    }
		} catch (MalformedURLException e) {
			e.printStackTrace();
	    	Message message4 = new Message();
	    	message4.what = -5;
	    	loadversionHandler.sendMessage(message4);
		} catch (IOException e) {
			e.printStackTrace();
	    	Message message4 = new Message();
	    	message4.what = -5;
	    	loadversionHandler.sendMessage(message4);
		}
	}
    
    /**
     * Wi-Fi counterpart of doDownloadmcu. It writes a fixed file under external storage and posts
     * a percentage text with each chunk. It reports 4 on success or -4 on failure, and on 4 the
     * handler pushes the file to the device.
     */
    private void doDownloadwifi(){     
		String savefilename = "ihave_wifi";
		String urlStr = wifi_urlDownload;

		try { 
			URL url = new URL(HostSetting.url(urlStr));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream input = conn.getInputStream();
			wifi_contentLength = conn.getContentLength();
			// Reset for each download so a retry starts counting from zero.
			Wifi_DownedFileLength = 0;
			System.out.println("`````````````````````````````wifi文件长度 :"+wifi_contentLength);
			
			String SaveheadimagePath = getSDCardPath()+"/ihave_file/wifi";
			File _path = new File(SaveheadimagePath);	
			wifiFilePath = SaveheadimagePath + "/" + savefilename;
		    File _file = new File(wifiFilePath);
		    OutputStream output = null;
		    if(!_path.exists()){  
		    	_path.mkdirs();  
		    }  
		    if(!_file.exists()){  
		    	_file.createNewFile();
		    	output = new FileOutputStream(_file);            
			    byte[] buffer = new byte[4*1024];  
			    int readlen = input.read(buffer);
			    while (readlen != -1 && readlen != 0) {
				    output.write(buffer, 0, readlen);
				    Wifi_DownedFileLength += readlen;
				    // Percent is bytes*100/length with integer division; e.g. 3,000,000 of
				    // 6,000,000 bytes gives "50%". The product stays within int only below about
				    // 21.4 million bytes, and a missing length of -1 gives a negative figure.
				    String string = "" + (Wifi_DownedFileLength*100)/wifi_contentLength + "%    " + getResources().getString(R.string.downloading_hardware);
				    System.out.println("-------->" + Wifi_DownedFileLength);
					Message message1 = new Message();
				    Bundle data = new Bundle();
					message1.what = 3;
					// The text travels under key "s2", which handler case 3 puts on the button.
					data.putString("s2", string);
					message1.setData(data);
				    loadversionHandler.sendMessage(message1);
			        readlen = input.read(buffer);
			    } 
		        output.flush();		    	
		    }else{  
		    	_file.delete();  
		    	_file.createNewFile(); 	
		    	output = new FileOutputStream(_file);            
			    byte[] buffer = new byte[4*1024];  
			    int readlen = input.read(buffer);
			    while (readlen != -1 && readlen != 0) {
				    output.write(buffer, 0, readlen);
				    Wifi_DownedFileLength += readlen;
				    String string = "" + (Wifi_DownedFileLength*100)/wifi_contentLength + "%    " + getResources().getString(R.string.downloading_hardware);
					Message message1 = new Message();
				    Bundle data = new Bundle();
					message1.what = 3;
					data.putString("s2", string);
					message1.setData(data);
				    loadversionHandler.sendMessage(message1);
			        readlen = input.read(buffer);
			    } 
		        output.flush();	
		    }
		    if (output != null) {		    	
		    	output.close();
		    	System.out.println("```````````````````````````````````````````下载wifi_success");
		    	Message message4 = new Message();
		    	// Message 4 makes the handler push wifiFilePath to the device.
		    	message4.what = 4;
		    	loadversionHandler.sendMessage(message4);
		    } else {
		    	Message message4 = new Message();
		    	message4.what = -4;
		    	loadversionHandler.sendMessage(message4);
		    }
		} catch (MalformedURLException e) {
			e.printStackTrace();
	    	Message message4 = new Message();
	    	message4.what = -4;
	    	loadversionHandler.sendMessage(message4);
		} catch (IOException e) {
			e.printStackTrace();
	    	Message message4 = new Message();
	    	message4.what = -4;
	    	loadversionHandler.sendMessage(message4);
		}
	}

    /**
     * Main-thread handler where worker results reach the views. Codes: 1 and 2 are server check
     * results, 3 and 10 are button text, 4/-4 and 5/-5 are Wi-Fi and MCU download outcomes, 6 and
     * 7 come from the update callbacks, 8 means the Wi-Fi push has begun, and 11 starts a Wi-Fi
     * reconnect.
     */
    Handler loadversionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data;
			if (msg.what == 1) {
				data = msg.getData();
				String message1 = data.getString("message");
				String downloadUrl = data.getString("downloadUrl");
				String showVersion = data.getString("showVersion");
				int hasNew = data.getInt("hasNew", 0);
				int status = data.getInt("status", -1);
				System.out.println("````````test-e```````message1=" + message1 + " status=" + status + " hasNew=" + hasNew + "downloadUrl=" +
						downloadUrl + ","
						+ "showVersion=" 
						+ showVersion);
				// Only a 200 status with hasNew == 1 changes the screen; any other reply is just
				// logged.
				if (status == 200) {
					String _showVersion = "";
					if (hasNew == 1) {
						System.out.println(hasNew);
						System.out.println(message1);
						getResources().getString(R.string.have_latest_version);
						if(showVersion != null){
							System.out.println("``````test-b``````````showVersion:" + showVersion);
							text_hasnew_hardware_version_date_num.setVisibility(View.VISIBLE);
							// Same three-character trim as in onCreate, e.g. "V2.0.1xyz" is shown
							// as "V2.0.1".
							_showVersion = showVersion.substring(0, showVersion.length() - 3);
							hasnew_hardware_version_date_num.setText(_showVersion);
						}
						button_download_last_hardwareversion.setVisibility(View.VISIBLE);
						// Setting mcuhasNew here is what lets the later battery check start the
						// MCU download.
						mcuhasNew = 1;						
						System.out.println("!!!!!!!!!!!!!!message——————————————————————mcu:" + message1);
					}
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取mcu版本信息成功！");
                    
				}else{
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取mcu版本信息失败！");
				}

				
			}else if (msg.what == 2) {
				data = msg.getData();
				String message1 = data.getString("message");
				String downloadUrl = data.getString("downloadUrl");
				String showVersion = data.getString("showVersion");
				int hasNew = data.getInt("hasNew", 0);
				int status = data.getInt("status", -1);
				System.out.println("wifiwifiwifiwifiwifiwifiwifiwifiwifiwifiwifiwifimessage1=" + message1 + " status=" + status + " hasNew=" + hasNew + "downloadUrl=" +
						downloadUrl);
				if (status == 200) {
					String _showVersion = "";
					if (hasNew == 1) {
						System.out.println(hasNew);
						System.out.println(message1);
						System.out.println("^^^***^*^*^*^**^*^*^*^*^*^*^*^*^######@@@@@@@@@@@@@@@@hasNew:" + hasNew);
						if(showVersion != null){
							System.out.println("``````test-b``````````showVersion:" + showVersion);
							text_hasnew_hardware_version_date_num.setVisibility(View.VISIBLE);
							_showVersion = showVersion.substring(0, showVersion.length() - 3);
							hasnew_hardware_version_date_num.setText(_showVersion);
						}
						button_download_last_hardwareversion.setVisibility(View.VISIBLE);
						// Setting wifihasNew here makes the battery check choose the Wi-Fi
						// download first.
						wifihasNew = 1;
						System.out.println("!!!!!!!!!!!!!!message——————————————————————wifi:" + message1);
					}
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取wifi版本信息成功！");
				}else{
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~服务器获取wifi版本信息失败！");
				}			
			} else if (msg.what == 3) {
				// Chunk progress is shown only while a Wi-Fi device is known; otherwise each chunk
				// raises a toast.
				if(MusicApp.wifiDeviceInfo != null){
					data = msg.getData();
					String s2 = data.getString("s2");
					button_download_last_hardwareversion.setText(s2);
				}else{
					String please_connect_wifi = getResources().getString(R.string.please_connect_wifi);
					Toast.makeText(getApplicationContext(), please_connect_wifi, Toast.LENGTH_LONG).show();
				}
			}else if (msg.what == -5) {
				// Clears mcuUpdate and clickable so the user can retry or leave, and restores the
				// button's original label.
				mcuUpdate = false;
				clickable = 0;
				String downloadpackagefails = getResources().getString(R.string.downloadpackagefails);
				Toast.makeText(getApplicationContext(), downloadpackagefails, Toast.LENGTH_LONG).show();
				button_download_last_hardwareversion.setText(getResources().getString(R.string.loadhardware));
			} else if (msg.what == 4) {
				if(MusicApp.wifiDeviceInfo != null){
					String wifi_downloadover = getResources().getString(R.string.downloadwifi_upgrade);
				    Toast.makeText(getApplicationContext(), wifi_downloadover, Toast.LENGTH_LONG).show();
					button_download_last_hardwareversion.setText(R.string.hardware_update_1);
	                System.out.println("开始推送wifi1111111111111111111111111111111111111111");
					if(mcuhasNew == 1){
	    				text_mcu_hardware_updatting.setVisibility(View.VISIBLE);
	    				String wait_hardware_update = getResources().getString(R.string.wait_hardware_update);
	    				mcu_hardware_updatting.setText(wait_hardware_update);
	    			}else{
	    				text_mcu_hardware_updatting.setVisibility(View.GONE);
	    				mcu_hardware_updatting.setText("");
	    			}
	    			// UpdateWifi reports through myIWiFiUpdateCallback; its success case 1 starts
	    			// GetWifiProgressThread.
	    			WifiMCUUpdateManager  downloadMgr2 = new WifiMCUUpdateManager();
	    			downloadMgr2.UpdateWifi(mDeviceIP, wifiFilePath, myIWiFiUpdateCallback);
	                System.out.println("开始推送wifi2222222222222222222222222222222222222222222");
	            }else{
	            	String please_connect_wifi = getResources().getString(R.string.please_connect_wifi);
	            	Toast.makeText(getApplicationContext(), please_connect_wifi, Toast.LENGTH_LONG).show();
	    			String update_failed = getResources().getString(R.string.update_failed);
	    			button_download_last_hardwareversion.setText(update_failed);
	    			button_download_last_hardwareversion.setClickable(true);
	    			buttonbc_hardware.setClickable(true);
	    			clickable = 0;
					wifiUpdate = false;
	    		}

			}else if (msg.what == -4) {
				// Wi-Fi download or push failure: lets the user retry and leave, and restores the
				// button label.
				wifiUpdate = false;
				clickable = 0;
				String downloadpackagefails = getResources().getString(R.string.downloadpackagefails);
				Toast.makeText(getApplicationContext(), downloadpackagefails, Toast.LENGTH_LONG).show();
				button_download_last_hardwareversion.setText(getResources().getString(R.string.loadhardware));
			}else if (msg.what == 5) {
				System.out.println("开始推送11mcu11111111111111111111111111111111111111");
				button_download_last_hardwareversion.setText(R.string.hardware_update_1);
			    // When a Wi-Fi package was also flagged, its row shows the completion text beside
			    // the MCU progress.
			    if(wifihasNew == 1){
    				text_wifi_hardware_updatting.setVisibility(View.VISIBLE);
    				String upgrade_complete = getResources().getString(R.string.upgrade_complete);
    				wifi_hardware_updatting.setText(upgrade_complete);
    				wifi_hardware_layout.setVisibility(View.VISIBLE);
    			}else{
    				text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
    				wifi_hardware_updatting.setText("");
    				wifi_hardware_layout.setVisibility(View.INVISIBLE);
    			}
    			text_mcu_hardware_updatting.setVisibility(View.VISIBLE);
    			mcu_hardware_updatting.setText(R.string.hardware_update_1);
				button_download_last_hardwareversion.setClickable(false);
				button_download_last_hardwareversion.setVisibility(View.VISIBLE);
				buttonbc_hardware.setClickable(false);
    			WifiMCUUpdateManager  downloadMgr2 = new WifiMCUUpdateManager();
    			downloadMgr2.UpdateMCU(mDeviceIP, mcuFilePath, myISoftUpdateCallback);
                System.out.println("开始推送22mcu22222222222222222222222222222222222222222");
			}else if(msg.what == 6){
				text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
				wifi_hardware_updatting.setText("");
				text_mcu_hardware_updatting.setVisibility(View.INVISIBLE);
				mcu_hardware_updatting.setText("");
				String s2 = "";
				if(mcuhasNew == 1){
					s2 = getResources().getString(R.string.upgrade_complete_restart_upgradeMCU);
				}else{
					s2 = getResources().getString(R.string.upgrade_complete_restart);
				}
				button_download_last_hardwareversion.setText(s2);
				button_download_last_hardwareversion.setClickable(false);
				buttonbc_hardware.setClickable(true);
			}else if(msg.what == 7){
				if(MusicApp.wifiDeviceInfo != null){
					MusicApp.instance.getWiimuUpnpTemplate().getUpnpService().getRegistry().removeDevice(MusicApp.wifiDeviceInfo.device);
					Log.i("RemoveDevice", "MCU RemoveDevice");
				}
				text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
				wifi_hardware_updatting.setText("");
				text_mcu_hardware_updatting.setVisibility(View.INVISIBLE);
				mcu_hardware_updatting.setText("");
				button_download_last_hardwareversion.setClickable(false);
				buttonbc_hardware.setClickable(true);
				deviceReconnectDialog = new DeviceReconnectDialog(VersionHardware.this, R.style.musicFolderDialogstyle);
				deviceReconnectDialog.setIP(mDeviceIP);
				deviceReconnectDialog.setTime(180);
				deviceReconnectDialog.setWaitTime(100);
				String s2 = getResources().getString(R.string.versionHardware_begin_upgrade_mcu);
				deviceReconnectDialog.setWorkingTitle(s2);
				deviceReconnectDialog.setCanceledOnTouchOutside(false);
				deviceReconnectDialog.setCancelable(false);
				deviceReconnectDialog.setOnCloseCallback(new DeviceReconnectDialog.OnCloseCallback() {
					@Override
					public void onClose(int type) {
						// Close types 0 and -1 clear the global device and report a reconnect
						// failure, and type 1 reports MCU success. Every one of them resets the
						// rows and makes the screen leavable again.
						switch (type) {
							case 0:
								MusicApp.wifiDeviceInfo = null;
								hardware_update_success.setVisibility(View.INVISIBLE);
								hardware_update_hint.setVisibility(View.INVISIBLE);
								text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
								wifi_hardware_updatting.setText("");
								text_mcu_hardware_updatting.setVisibility(View.INVISIBLE);
								mcu_hardware_updatting.setText("");
								text_hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
								hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
								clickable = 0;
								buttonbc_hardware.setClickable(true);
								System.out.print("重新连接音箱超时，请检查音箱是否已连上路由");
								String T5 = getResources().getString(R.string.failed_reconnect);
								Toast.makeText(getApplicationContext(), T5, Toast.LENGTH_LONG).show();
								break;
							case 1:
								hardware_update_success.setVisibility(View.INVISIBLE);
								hardware_update_hint.setVisibility(View.INVISIBLE);
								text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
								wifi_hardware_updatting.setText("");
								text_mcu_hardware_updatting.setVisibility(View.INVISIBLE);
								mcu_hardware_updatting.setText("");
								text_hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
								hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
								clickable = 0;
								buttonbc_hardware.setClickable(true);
								// 更新MCU成功
								String T6 = getString(R.string.mcu_upgrade_reconnect_succeed);
								Toast.makeText(getApplicationContext(), T6, Toast.LENGTH_LONG).show();
								System.out.print("成功升级MCU，已重新连接上音箱");
								break;
							case -1:
								MusicApp.wifiDeviceInfo = null;
								hardware_update_success.setVisibility(View.INVISIBLE);
								hardware_update_hint.setVisibility(View.INVISIBLE);
								text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
								wifi_hardware_updatting.setText("");
								text_mcu_hardware_updatting.setVisibility(View.INVISIBLE);
								mcu_hardware_updatting.setText("");
								text_hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
								hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
								clickable = 0;
								buttonbc_hardware.setClickable(true);
								System.out.print("重新连接音箱失败，请检查音箱是否已连上路由");
								String T7 = getResources().getString(R.string.failed_reconnect);

								Toast.makeText(getApplicationContext(), T7, Toast.LENGTH_LONG).show();
								break;
							default:
								break;
						}
					}
				});
				deviceReconnectDialog.show();
			}else if (msg.what == 8) {
				// Shows the "updating" hint and success rows as soon as the push reports progress;
				// the Bundle's progress text is not put on screen here.
				hardware_update_hint.setVisibility(View.VISIBLE);
				hardware_update_success.setVisibility(View.VISIBLE);
				text_wifi_hardware_updatting.setVisibility(View.VISIBLE);
				wifi_hardware_updatting.setText(R.string.hardware_update);
			}else if (msg.what == 10) {
				data = msg.getData();
				String s2 = data.getString("s2");
				button_download_last_hardwareversion.setText(s2);
			}else if (msg.what == 11) {
                 System.out.println("wifi 进行重联！！！！");
				 String s2 = "";
				 Message message1 = new Message();
				 Bundle data2 = new Bundle();
				 message1.what = 10;
				 data2.putString("s2", s2);
				 message1.setData(data2);
				 loadversionHandler.sendMessage(message1);
				 deviceReconnectDialog = new DeviceReconnectDialog(VersionHardware.this, R.style.musicFolderDialogstyle);
				 deviceReconnectDialog.setIP(mDeviceIP);
				 deviceReconnectDialog.setCanceledOnTouchOutside(false);
				 deviceReconnectDialog.setCancelable(false);
				 String s3 = getResources().getString(R.string.versionHardware_wifiupgrade_reconnect);
				 deviceReconnectDialog.setWorkingTitle(s3);
				 // With version fetching on, the dialog reports the device's new firmware through
				 // OnGetVersionCallback below, which stores it in wifi_up_version for close type 1
				 // to read.
				 deviceReconnectDialog.setGetVersion(true);
				 deviceReconnectDialog.setOnCloseCallback(new DeviceReconnectDialog.OnCloseCallback() {
					 @Override
					 public void onClose(int type) {
						 // Types -1 and 0 are reconnect failures: the global device is cleared,
						 // the screen is reset and the user may leave.
						 switch (type) {
						 case -1:
							 MusicApp.wifiDeviceInfo = null;
							 hardware_update_success.setVisibility(View.INVISIBLE);
							 hardware_update_hint.setVisibility(View.INVISIBLE);
							 text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
							 wifi_hardware_updatting.setText("");
							 text_mcu_hardware_updatting.setVisibility(View.INVISIBLE);
							 mcu_hardware_updatting.setText("");
							 button_download_last_hardwareversion.setVisibility(View.INVISIBLE);
							 text_hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
							 hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
							 clickable = 0;
							 buttonbc_hardware.setClickable(true);
							 System.out.print("重新连接音箱失败，请检查音箱是否已连上路由");
							 String T4 = getString(R.string.failed_reconnect);
							 Toast.makeText(getApplicationContext(), T4, Toast.LENGTH_LONG).show();
							 break;
						 case 0:
							 MusicApp.wifiDeviceInfo = null;
							 hardware_update_success.setVisibility(View.INVISIBLE);
							 hardware_update_hint.setVisibility(View.INVISIBLE);
							 text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
							 wifi_hardware_updatting.setText("");
							 text_mcu_hardware_updatting.setVisibility(View.INVISIBLE);
							 mcu_hardware_updatting.setText("");
							 button_download_last_hardwareversion.setVisibility(View.INVISIBLE);
							 text_hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
							 hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
							 clickable = 0;
							 buttonbc_hardware.setClickable(true);
							 System.out.print("重新连接音箱超时，请检查音箱是否已连上路由");
							 String T5 = getString(R.string.failed_reconnect);
							 Toast.makeText(getApplicationContext(), T5, Toast.LENGTH_LONG).show();
							 break;
						 case 1:
							 System.out.print("升级 wifi 后成功连接设备------");
								// With an MCU package pending, the new Wi-Fi version is shown and
								// the MCU download starts at once, continuing the upgrade chain.
								if(mcuhasNew == 1){
									hardware_version_date_num.setText(wifi_up_version);
									text_wifi_hardware_updatting.setVisibility(View.VISIBLE);
									wifi_hardware_updatting.setText(getString(R.string.upgrade_success)); 
									text_mcu_hardware_updatting.setVisibility(View.VISIBLE);
									mcu_hardware_updatting.setText(getString(R.string.hardware_update));
									button_download_last_hardwareversion.setText(getString(R.string.upgrade_complete_restart_upgradeMCU));
									button_download_last_hardwareversion.setClickable(false);
									button_download_last_hardwareversion.setVisibility(View.VISIBLE);
									buttonbc_hardware.setClickable(true);
									
									String mcudownloadinfo = getString(R.string.versionHardware_begin_upgrade_mcu);
									Toast.makeText(getApplicationContext(), mcudownloadinfo, Toast.LENGTH_LONG).show();
									
									new DownloadmcuThread(VersionHardware.this).start();			
								}else{
									hardware_update_success.setVisibility(View.INVISIBLE);
									hardware_update_hint.setVisibility(View.INVISIBLE);
									text_wifi_hardware_updatting.setVisibility(View.INVISIBLE);
									wifi_hardware_updatting.setText("");
									text_mcu_hardware_updatting.setVisibility(View.INVISIBLE);
									mcu_hardware_updatting.setText("");
									button_download_last_hardwareversion.setVisibility(View.INVISIBLE);
									text_hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
									hasnew_hardware_version_date_num.setVisibility(View.INVISIBLE);
									clickable = 0;
									buttonbc_hardware.setClickable(true);
									
									// An empty wifi_up_version means no version callback arrived
									// before the dialog closed.
									if (wifi_up_version.equals("")) {
										String reconnect_error = getString(R.string.failed_getwifiinfo);
										Toast.makeText(getApplicationContext(), reconnect_error, Toast.LENGTH_LONG).show();
									} else {
										String T6 = getString(R.string.upgrade_success);
										Toast.makeText(getApplicationContext(), T6, Toast.LENGTH_LONG).show();
										hardware_version_date_num.setText(wifi_up_version);
									}
								}
								break;
						 default:
							 break;
						 }
					 }
				 });
				 deviceReconnectDialog.setOnGetVersionCallback(new DeviceReconnectDialog.OnGetVersionCallback(){
					@Override
					public void onGetVersion(String version) {
						wifi_up_version = version;
						System.out.print("wifi 升级后获取的版本号------wifi 版本=" + wifi_up_version);
					}
				 });
				 deviceReconnectDialog.show();
			}else {
				int s = msg.what;
			}
		}
	};
	/**
	 * Back is always consumed on its first press, but it closes the screen only while no upgrade
	 * runs; auto-repeats fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(clickable == 0){
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Polls the device every 500 ms for Wi-Fi upgrade progress and posts each new non-zero value
	 * as button text (message 10). At 100 it sends reboot, drops the device from the UPnP registry
	 * and posts 11. A stall also posts 11, without the reboot step.
	 */
	private void doGetWifiProgress(){
		WifiMCUUpdateManager  downloadMgr2 ;
		int count = 0;
		int prePos = 0;
		String s2 = "";
		if (MusicApp.wifiDeviceInfo != null) {
			do {
				downloadMgr2 = new WifiMCUUpdateManager();
				String progress = downloadMgr2.getWifiBackMessage(mDeviceIP);
				if (progress != null) {
					// Only a changed, non-zero value is posted, e.g. replies 0, 35, 35, 80, 100
					// post 35, 80 and 100. A non-numeric reply throws NumberFormatException, which
					// this loop does not catch.
					if (Integer.parseInt(progress) != 0 && prePos != Integer.parseInt(progress)) {
						prePos = Integer.parseInt(progress);
						count = 0;
						s2 = progress + getString(R.string.versionHardware_wifiupgrade);
						Message message1 = new Message();
						Bundle data2 = new Bundle();
						message1.what = 10;
						data2.putString("s2", s2);
						message1.setData(data2);
						loadversionHandler.sendMessage(message1);
						System.out.println("----------------progress=" + progress);
					}
					// Reaching 100 exits the loop to send the reboot command.
					if(prePos == 100) {
						break;
					}
				}
				
				// count resets on each change. After some progress, 7 polls without change (about
				// 3.5 s plus request time) end the wait; with no progress at all, 61 polls (about
				// 30 s) do.
				if((prePos != 0 && count > 6) || (prePos == 0 && count > 60)) 
				{
					s2 = getString(R.string.versionHardware_wifiupgrade_timeout);
					Message message1 = new Message();
					Bundle data2 = new Bundle();
					message1.what = 11;
					data2.putString("s2", s2);
					message1.setData(data2);
					loadversionHandler.sendMessage(message1);
					return;
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				count++;
			} while (true);
			
			
    		// Reboot is sent only after 100 % has been reported.
    		sendRestartCMD();
			
			if(MusicApp.wifiDeviceInfo != null){
				MusicApp.instance.getWiimuUpnpTemplate().getUpnpService().getRegistry().removeDevice(MusicApp.wifiDeviceInfo.device);
				if(MusicApp.wifiDeviceInfo != null){
					Log.e("RemoveDevice", "WIFI not RemoveDevice");
				}else{
					Log.e("RemoveDevice", "WIFI RemoveDevice");	
				}
			}
			
			s2 = getString(R.string.versionHardware_wifiokrelogin);
			Message message1 = new Message();
			Bundle data2 = new Bundle();
			message1.what = 11;
			data2.putString("s2", s2);
			message1.setData(data2);
			loadversionHandler.sendMessage(message1);                		
    		
		}
		else{
			// Without a device there is nothing to poll, so the reconnect dialog starts at once.
			s2 = getString(R.string.versionHardware_wifiupgrade_reconnect);
			Message message1 = new Message();
			Bundle data2 = new Bundle();
			message1.what = 11;
			data2.putString("s2", s2);
			message1.setData(data2);
			loadversionHandler.sendMessage(message1);
		}
	
	
	}
	
	/**
	 * Runs on GetDeviceVersionThread. Over Bluetooth it requests data items 13 and 6 straight into
	 * getversionHandler. Over Wi-Fi, if the manager points at another address, it switches and
	 * connects, and the connect callback (-200) then asks for version and firmware info. If
	 * neither link is up, nothing is requested and the labels stay empty.
	 */
	private void doGetDeviceVersion() {
		if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(getversionHandler, 13);
			MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(getversionHandler, 6);
		} else if (MusicApp.wifiDeviceInfo != null && MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
			if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(mDeviceIP)) {
				MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(mDeviceIP);
				MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
			} else {
				MyBluetoothManager.getInstance().getWifiMCUManager().getWifiInfo(myIWiFiMCUCallback);
				MyBluetoothManager.getInstance().getWifiMCUManager().WIFIAudioInfo(mDeviceIP, myIWiFiAudioCallback);
				MyBluetoothManager.getInstance().getWifiMCUManager().getVersion(myIWiFiMCUCallback);
			}
		}
	}
	
	/**
	 * Callback for the MCU push (UpdateMCU). Success 1 starts the MCU download when one is pending
	 * and posts 6. Success 2 marks the MCU push done and posts 7. Fail 2 posts -5.
	 */
	private class MyISoftUpdateCallback implements ISoftUpdateCallback {
		@Override
		public void success(int i, String msg) {
			switch (i) {
				case 1:
					System.out.println("wifi推送 ok");
					if (mcuhasNew == 1) {
						new DownloadmcuThread(VersionHardware.this).start();
					}
					Message message2 = new Message();
					message2.what = 6;
					loadversionHandler.sendMessage(message2);
					break;
				case 2:
					mcuUpdate = true;
					Message message = new Message();
					message.what = 7;
					loadversionHandler.sendMessage(message);
					break;
				default:
					break;
			}
		}

		@Override
		public void fail(int i, String errMsg) {
			switch (i) {
				case 2:
					mcuUpdate = false;
					Message message2 = new Message();
					message2.what = -5;
					loadversionHandler.sendMessage(message2);
					break;
				default:
					break;
			}
		}

		@Override
		public void sendwifiprogresstext(int i, String progerss_sendwifi_text) {
			switch (i) {
	            case 1:
					String progress = progerss_sendwifi_text;
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.what = 8;
					data.putString("progress", progress);
					msg.setData(data);
					loadversionHandler.sendMessage(msg);									
	                break;
	            default:
	                break;
			}
		}

	}
	
	/**
	 * Callback for the Wi-Fi push (UpdateWifi). Success 1 starts the progress poll, success 2
	 * posts 7, and fail 1 posts -4.
	 */
	private class MyIWiFiUpdateCallback implements ISoftUpdateCallback {
		@Override
		public void success(int i, String msg) {
			switch (i) {
				case 1:
					System.out.println("wifi推送 ok");
					// Both branches do the same thing; mcuhasNew matters only later, in the
					// reconnect dialog's success case.
					if (mcuhasNew == 1) {
						wifiUpdate = true;
						if (getWifiProgressThread != null) {
							getWifiProgressThread = null;
						}
						getWifiProgressThread = new GetWifiProgressThread(VersionHardware.this);
						getWifiProgressThread.start();
					}else{
						wifiUpdate = true;
						if (getWifiProgressThread != null) {
							getWifiProgressThread = null;
						}
						getWifiProgressThread = new GetWifiProgressThread(VersionHardware.this);
						getWifiProgressThread.start();
					}
					break;
				case 2:
					Message message = new Message();
					message.what = 7;
					loadversionHandler.sendMessage(message);
					break;
				default:
					break;
			}
		}

		@Override
		public void fail(int i, String errMsg) {
			switch (i) {
				case 1:
					wifiUpdate = false;
					Message message2 = new Message();
					message2.what = -4;
					loadversionHandler.sendMessage(message2);
					break;
				default:
					break;
			}
		}

		@Override
		public void sendwifiprogresstext(int i, String progerss_sendwifi_text) {
			switch (i) {
	            case 1:
					String progress = progerss_sendwifi_text;
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.what = 8;
					data.putString("progress", progress);
					msg.setData(data);
					loadversionHandler.sendMessage(msg);									
	                break;
	            default:
	                break;
			}
		}

	}
	
	/**
	 * Asks the device's HTTP API to reboot; it runs on the polling thread once progress reaches
	 * 100.
	 */
	private void sendRestartCMD() {
		String url  = "http" + "://" + mDeviceIP + "/httpapi.asp?command=reboot";
		Tools.sendHttpRequest(url);
		Log.i("sendRestartCMD", "发送重启url= " + url);
	
	}
	
	/**
	 * Single callback instances created with the activity, so they already exist when onCreate's
	 * listeners and the worker threads pass them on.
	 */
	private MyIWiFiUpdateCallback myIWiFiUpdateCallback = new MyIWiFiUpdateCallback();
	private MyISoftUpdateCallback myISoftUpdateCallback = new MyISoftUpdateCallback();
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
	private MyIWiFiAudioCallback myIWiFiAudioCallback = new MyIWiFiAudioCallback();

	/**
	 * Receives Wi-Fi manager results: -200 (connected) triggers the version and firmware queries,
	 * and 1, 6 and 13 forward battery, version and Wi-Fi info to getversionHandler under the
	 * matching msgType. Failures are ignored.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {
		@Override
		public void fail(int i, String errMsg) {
		}

		@Override
		public void success(int i, Map<String, String> map) {
			Message msg = new Message();
			Bundle data = new Bundle();
			switch (i) {

				case -200:
					System.out.println("-----------connect ok---------------");
					MyBluetoothManager.getInstance().getWifiMCUManager().getVersion(myIWiFiMCUCallback);
					MyBluetoothManager.getInstance().getWifiMCUManager().WIFIAudioInfo(mDeviceIP, myIWiFiAudioCallback);
					break;
				case 1:
					String batterystr = map.get("0102");
					System.out.println("BATTERY=" + batterystr);
					data.putInt("msgType", 1);
					data.putInt("msgState", 1);
					byte[] batterybyte = IhaveBTControl.hexStringToBytes(batterystr);
					// Masking with 0xff reads the byte as unsigned, e.g. a byte of -100 becomes
					// 156, so the charge compares correctly against 20.
					int battery = (int)batterybyte[0] & 0x000000ff;
					data.putInt("battery", battery);
					msg.setData(data);
					getversionHandler.sendMessage(msg);
					break;
				case 6:
					String versionstr = map.get("0108");
					System.out.println("WIFIGETVERSION=" + versionstr);
					byte[] versionbyte = IhaveBTControl.hexStringToBytes(versionstr);
					data.putInt("msgType", 6);
					data.putInt("msgState", 1);
					// Bytes 0 to 2 are the MCU, Wi-Fi and BT version numbers, read unsigned.
					int mcu_version = (int)versionbyte[0] & 0x000000ff;
					data.putInt("MCU", mcu_version);
					int wifi_version = (int)versionbyte[1] & 0x000000ff;
					data.putInt("WIFI", wifi_version);
					int bt_version = (int)versionbyte[2] & 0x000000ff;
					data.putInt("BT", bt_version);
					// Bytes 3 to 10 form the display name as 4, 2 and 2 digits joined by dots,
					// e.g. bytes 1,2,3,4,5,6,7,8 give "V1234.56.78"; the reply must hold at least
					// 11 bytes.
					String showVersionname = "V"+ ((int)versionbyte[3] & 0x000000ff)+ ((int)versionbyte[4] & 0x000000ff)+ ((int)versionbyte[5] & 0x000000ff)+ ((int)versionbyte[6] & 0x000000ff) 
							+"." + ((int)versionbyte[7] & 0x000000ff)+ ((int)versionbyte[8] & 0x000000ff)+"." + ((int)versionbyte[9] & 0x000000ff)+((int)versionbyte[10] & 0x000000ff);
					data.putString("showVersionname", showVersionname);					
					msg.setData(data);
					getversionHandler.sendMessage(msg);
					System.out.println("---------------MCU版本(" + mcu_version + ") WIFI版本(" + wifi_version + ") BT版本(" + bt_version +")");
					break;
				case 13:
					String wifiinfostr = map.get("010D");
					System.out.println("------test-d------------------------WIFIGETWIFIINFO=" + wifiinfostr);
					byte[] wifiInfoBytes = IhaveBTControl.hexStringToBytes(wifiinfostr);
					// Only this case checks the conversion result; an empty reply is dropped
					// without posting.
					if (wifiInfoBytes == null) {
						break;
					}
					data.putInt("msgType", 13);
					data.putInt("msgState", 1);
					data.putString("WiFiInfo", new String(wifiInfoBytes));
					msg.setData(data);
					getversionHandler.sendMessage(msg);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Receives the device's audio info; success 5 is turned into the same msgType 13 Bundle that
	 * the Bluetooth path produces.
	 */
	private class MyIWiFiAudioCallback implements IWiFiAudioCallback {
		@Override
		public void fail(int i, String errMsg) {
			switch (i) {
				case 5:
					System.out.println("------fail WIFIAudio_INFO---------");
					break;
				default:
					break;
			}
		}

		@Override
		public void success(int i, Map<String, String> map) {
			Message msg = new Message();
			Bundle data = new Bundle();
			switch (i) {
				case 5:
					data.putInt("msgType", 13);
					data.putInt("msgState", 1);
					// Two fixed leading fields put the firmware at index 2, where
					// getversionHandler reads it.
					data.putString("WiFiInfo", "123" + ";" + "456" + ";" + map.get("firmware"));					
					msg.setData(data);
					getversionHandler.sendMessage(msg);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Main-thread handler for device data. msgType 1 checks the charge and starts a download, 6
	 * shows the MCU and BT versions and starts the MCU server check, and 13 shows the Wi-Fi
	 * firmware and starts the Wi-Fi server check.
	 */
	private final Handler getversionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int msgType = bundle.getInt("msgType", -1);
			switch (msgType) {
				case 1:
					int msgState = bundle.getInt("msgState", 0);
					if(msgState == 1){
						battery = bundle.getInt("battery");
						System.out.println("当前电量battery = "+ battery);
						// Below 20 the upgrade is refused, e.g. 19 is refused and 20 proceeds.
						if(battery < 20){
							String upgradefailed_electricity = getResources().getString(R.string.upgradefailed_electricity);
							Toast.makeText(getApplicationContext(), upgradefailed_electricity, Toast.LENGTH_LONG).show();
						}else{
							// When MusicApp.bWifiLoad is set and Tools.isWifi reports false, the
							// user is asked first. Close type 1 clears that flag, stores 0 under
							// "wifiload" in the "ihavespeaker" preferences, and then runs the same
							// start logic as the else branch.
							if(MusicApp.bWifiLoad && !Tools.isWifi(VersionHardware.this)){
								wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(VersionHardware.this, R.style.musicFolderDialogstyle);
								wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
								wifiLoadNoticeDialog.setCancelable(false);
								wifiLoadNoticeDialog.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback() {
									@Override
									public void onClose(int type) {
										switch (type) {
											case 1:
												MusicApp.bWifiLoad = false;
												SharedPreferences settings = getSharedPreferences("ihavespeaker", 0);
												settings.edit().putInt("wifiload", 0).commit();
												// Only one upgrade at a time: clickable becomes 1
												// and the back arrow is disabled. A pending, not yet
												// pushed Wi-Fi package wins, e.g. with both new the
												// Wi-Fi download starts first.
												if (clickable == 0) {
													buttonbc_hardware.setClickable(false);
													String firmware_upgrade_unexit = getResources().getString(R.string.firmware_upgrade_unexit);
													Toast.makeText(getApplicationContext(), firmware_upgrade_unexit, Toast.LENGTH_LONG).show();
													clickable = 1;
													if(wifihasNew == 1 && !wifiUpdate){	
														new DownloadwifiThread(VersionHardware.this).start();
													}else if(mcuhasNew == 1 && !mcuUpdate){
														new DownloadmcuThread(VersionHardware.this).start();
													}
												} else {
													String firmware_upgrade = getResources().getString(R.string.firmware_upgrade);
													Toast.makeText(getApplicationContext(), firmware_upgrade, Toast.LENGTH_LONG).show();
												}
												break;
										}
									}
								});

								Window window = wifiLoadNoticeDialog.getWindow();
								window.setGravity(Gravity.CENTER);
								window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								wifiLoadNoticeDialog.show();
							} else {
								if (clickable == 0) {
									buttonbc_hardware.setClickable(false);
									String firmware_upgrade_unexit = getResources().getString(R.string.firmware_upgrade_unexit);
									Toast.makeText(getApplicationContext(), firmware_upgrade_unexit, Toast.LENGTH_LONG).show();
									clickable = 1;
									if(wifihasNew == 1 && !wifiUpdate){	
										new DownloadwifiThread(VersionHardware.this).start();
									}else if(mcuhasNew == 1 && !mcuUpdate){
										new DownloadmcuThread(VersionHardware.this).start();
									}
								} else {
									String firmware_upgrade = getResources().getString(R.string.firmware_upgrade);
									Toast.makeText(getApplicationContext(), firmware_upgrade, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					break;
				case 6:
					int mcu_version1 = bundle.getInt("MCU");
					int bt_version = bundle.getInt("BT");
					String showVersionname = bundle.getString("showVersionname");
					hardware_version_date_num.setText(showVersionname);
					System.out.println("!!!!test-a!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!MCU:" + mcu_version1 + ",BT:" + bt_version);
					// mcu_version_name is assigned before the thread starts because
					// doGetMcuVersion sends it as the version parameter.
					mcu_version_name = mcu_version1 + "";
					// A reported MCU version of 0 skips the server check and leaves the version
					// labels unchanged.
					if (mcu_version1 != 0) {
						now_mcu_hardware_version_num.setText(mcu_version1 + "");
						now_bt_hardware_version_num.setText(bt_version + "");
						
						new GetMcuVersionThread(VersionHardware.this).start();
					}else {
						System.out.println("````````````````````````````````wifi空");
					}
					break;
				case 13:
					System.out.println("```````````````test-c```````````data.getInt('msgState'):" + bundle.getInt("msgState"));
					if(bundle.getInt("msgState") == 1){
						bundle.getString("WiFiInfo");
						// The info string is split on ";" and index 2 is taken, so it needs at
						// least three fields or an ArrayIndexOutOfBoundsException is thrown.
						String[] wifistrArray = bundle.getString("WiFiInfo").split(";");
						wifi_version_name = wifistrArray[2];
						System.out.println("--------------device wifi_version_name=" + wifi_version_name);
						// The six-character prefix checked here is cut off for display only;
						// wifi_version_name keeps it for the server query.
						if(wifi_version_name.startsWith("WiiMu.")){
							now_wifi_hardware_version_num.setText(wifi_version_name.substring(6));
						}else{
							now_wifi_hardware_version_num.setText(wifi_version_name);
						}
						if(wifi_version_name != null){						
							new GetWifiVersionThread(VersionHardware.this).start();
						}
					}
					break;
				default:
					break;
			}
		}
	};
}
