/*
 * Shows Wi-Fi networks that a speaker device can join, and sends the chosen name and password to
 * the device through MyBluetoothManager. The phone's own scan results fill wiFiList, which
 * WiFiAdapter displays, and the network shown in the current-network panel is left out of that
 * list. A one-shot background thread asks the device for its Wi-Fi state, name and info, either
 * over Bluetooth or through the Wi-Fi MCU manager. Replies come back as messages to mHandler on
 * the main thread. Two receivers keep the list and panel current: one for the phone's Wi-Fi
 * switching on or off, registered from onResume to onPause, and one for the app's device-state
 * broadcasts, registered in onCreate and dropped in onDestroy.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.WiFiAdapter;
import com.dorvarex.ihavespeaker.adapter.WiFiInfo;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.view.HeadFooterListView;
import com.dorvarex.ihavespeaker.view.SwitchButton;
import com.dorvarex.ihavespeaker.view.WiFiDialog;
import com.dorvarex.ihavespeaker.view.WiFiPairSelectDialog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WifiSet extends BaseActivity
{
	private ImageView wifisetting_back;
	private ImageView wifisettingplayimg;
	private HeadFooterListView wifiListView;
	private SwitchButton wifi_state_switch;
	private boolean bStartEasyLink = false;
	private Boolean Bset = true;
	private ImageView cur_locked_img;
	private ImageView cur_wifi_level_img;
	private TextView cur_wifissid;
	private WifiInfo cur_wifiInfo;
	private LinearLayout wifiinfo_layout;
	/**
	 * Created once in onCreate and handed to WiFiAdapter, so every later refresh empties and
	 * refills this same object instead of replacing it; a new list would not be seen by the
	 * adapter.
	 */
	private List<WiFiInfo> wiFiList;

	private WiFiPairSelectDialog wiFiPairSelectDialog;

	private GetDeviceWiFiThread getDeviceWiFiThread;//获取WiFi状态线程
	private WiFiStateBroadcast wifiStateBroadcast;
	/**
	 * Written by WiFiStateBroadcast: true only for device state 1. It is read by freshWiFiList and
	 * by the SSID broadcast to decide whether the current network is shown and excluded from the
	 * list.
	 */
	private boolean bDeviceConnectWiFi=false;

	private WifiManager wifiManager;

	private WiFiDialog wiFiDialog;

	private WiFiAdapter wiFiAdapter;

	/**
	 * Last name and password returned by a WiFiDialog; both dialog callbacks overwrite them before
	 * sending.
	 */
	private String ssid;
	private String password;

	/**
	 * Stays true until the footer dialog is submitted; while true, SSID broadcasts update the
	 * panel without a toast.
	 */
	private boolean bFirst=true;

	/**
	 * Registered for both network-state and Wi-Fi-state actions, but only the Wi-Fi-state action
	 * changes anything here.
	 */
	public BroadcastReceiver wifiReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			int wifi;
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				// A missing extra falls back to 0, which is WIFI_STATE_DISABLING, so no case below
				// matches and the list is left as it is.
				wifi = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

				switch (wifi)
				{
					case WifiManager.WIFI_STATE_DISABLED:
						System.out.println("----disconn-------");
						// Removing the list from itself empties it but keeps the object the
						// adapter holds.
						wiFiList.removeAll(wiFiList);
						wiFiAdapter.notifyDataSetChanged();
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						System.out.println("----conn-------");
						wiFiList.removeAll(wiFiList);

						List<ScanResult> scanResults = wifiManager.getScanResults();
						for (ScanResult scanResult : scanResults)
						{
							// Hidden networks with blank names are skipped, as is the network
							// already shown in the panel.
							if (scanResult.SSID != null && !scanResult.SSID.trim().equals(""))
							{
								if (!scanResult.SSID.equals(cur_wifissid.getText().toString()))
								{
									WiFiInfo wiFiInfo1 = new WiFiInfo();

									System.out.println("----mac=" + scanResult.BSSID);
									wiFiInfo1.setSsid(scanResult.SSID);
									wiFiInfo1.setLevel(WifiManager.calculateSignalLevel(scanResult.level, 4));

									String capabilities = scanResult.capabilities;
									// The capability string is lower-cased first, so
									// "[WPA2-PSK-CCMP][ESS]" counts as locked, and "[ESS]" alone
									// counts as open.
									if (capabilities.toLowerCase().indexOf("wep") != -1 || capabilities.toLowerCase().startsWith("[wpa"))
									{
										wiFiInfo1.setLocked(true);
									} else
									{
										wiFiInfo1.setLocked(false);
									}

									wiFiList.add(wiFiInfo1);
								}
							}
						}
						wiFiAdapter.notifyDataSetChanged();
						break;
				}
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Only the device-state receiver is unregistered here; wifiReceiver is already dropped in
		// onPause.
		super.onDestroy();
		if(this.wifiStateBroadcast != null){
			this.unregisterReceiver(this.wifiStateBroadcast);
		}
		// Nulled so that a second onDestroy cannot unregister it twice.
		this.wifiStateBroadcast = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_wifiset);

		// Registered before the views are looked up, but its onReceive runs on the main thread,
		// which is still busy in onCreate, so the views exist by the time it runs.
		this.wifiStateBroadcast=new WiFiStateBroadcast();
		IntentFilter intentFilter=new IntentFilter("com.dorvarex.music.broadcast");
		intentFilter.addAction("com.dorvarex.wifistate.broadcast");

		//注册广播
		registerReceiver(this.wifiStateBroadcast,intentFilter);

		if(this.getDeviceWiFiThread!=null)
		{
			this.getDeviceWiFiThread=null;
		}
		// The thread may post replies to mHandler at once; those are also handled on the main
		// thread only after onCreate returns.
		this.getDeviceWiFiThread=new GetDeviceWiFiThread(this);
		this.getDeviceWiFiThread.start();		//启动子线程


		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		cur_wifissid=(TextView)findViewById(R.id.cur_wifissid);
		cur_locked_img=(ImageView)findViewById(R.id.cur_locked_img);
		cur_wifi_level_img=(ImageView)findViewById(R.id.cur_wifi_level_img);
		wifiinfo_layout=(LinearLayout)findViewById(R.id.wifiinfo_layout);

		// The panel is filled from the phone's own connection only in Wi-Fi mode with a known
		// device; in Bluetooth mode it stays hidden until a msgType 9 reply shows it.
		if(MusicApp.useBluetooth==false && MusicApp.wifiDeviceInfo!=null)
		{
			// 获取当前已经连接wifi信息
			this.cur_wifiInfo = wifiManager.getConnectionInfo();
			if (cur_wifiInfo.getBSSID() != null)
			{
				// 信号强度
				int level = WifiManager.calculateSignalLevel(cur_wifiInfo.getRssi(), 5);
				if (level == 1)
				{
					cur_wifi_level_img.setImageResource(R.drawable.icon_wifi01);
				} else if (level == 2)
				{
					cur_wifi_level_img.setImageResource(R.drawable.icon_wifi02);
				} else if (level == 3)
				{
					cur_wifi_level_img.setImageResource(R.drawable.icon_wifi03);
				} else if (level == 4)
				{
					cur_wifi_level_img.setImageResource(R.drawable.icon_wifi04);
				}

				// 连接速度
				cur_wifiInfo.getLinkSpeed();
				// Wifi源名称
				String ssid = cur_wifiInfo.getSSID();

				// 去掉ssid两端的引号
				if (ssid.startsWith("\"") && ssid.startsWith("\"", ssid.length() - 1))
				{
					if(ssid.subSequence(1, ssid.length()-1)!=null){
						cur_wifissid.setText(ssid.subSequence(1, ssid.length()-1));
					}
				}else{
					cur_wifissid.setText(ssid);
				}

			} else
			{
				wifiinfo_layout.setVisibility(View.GONE);
			}
		}else{
			wifiinfo_layout.setVisibility(View.GONE);
		}



		// When the panel is hidden its text is empty, and blank names are already skipped, so the
		// exclusion test then removes nothing.
		wiFiList = new ArrayList<WiFiInfo>();
        List<ScanResult> scanResults = wifiManager.getScanResults();

		for (ScanResult scanResult : scanResults) {
			System.out.println("ssid="+cur_wifissid.getText().toString()+" ssid="+scanResult.SSID);
			if (scanResult.SSID != null && !scanResult.SSID.trim().equals("")) {
				if(!scanResult.SSID.equals(this.cur_wifissid.getText().toString())){
					WiFiInfo wiFiInfo = new WiFiInfo();
					wiFiInfo.setSsid(scanResult.SSID);
					wiFiInfo.setLevel(WifiManager.calculateSignalLevel(scanResult.level, 4));

					String capabilities=scanResult.capabilities;
					System.out.println("---------capabilities="+capabilities);
					if(capabilities.toLowerCase().indexOf("wep")!=-1 || capabilities.toLowerCase().startsWith("[wpa")){
						System.out.println("---------lock---------------ssid="+scanResult.SSID);
						wiFiInfo.setLocked(true);
					}else{
						wiFiInfo.setLocked(false);
					}

					wiFiList.add(wiFiInfo);
				}
			}

		}

		wifisetting_back=(ImageView)this.findViewById(R.id.wifisetting_back);
		wifisetting_back.setOnClickListener(new MyButtonListener());
		wifisettingplayimg=(ImageView)findViewById(R.id.wifisettingplayimg);
		wifisettingplayimg.setOnClickListener(new MyImageViewListener());

		wifiListView=(HeadFooterListView)findViewById(R.id.wifiListView);
		wifi_state_switch=(SwitchButton)this.findViewById(R.id.wifi_state_switch);

		if(MusicApp.useBluetooth==false && MusicApp.wifiDeviceInfo!=null)
		{
			wifi_state_switch.setChecked(true);
		}

		this.wiFiAdapter=new WiFiAdapter(this,this.wiFiList);
		wifiListView.setAdapter(wiFiAdapter);

		// 监听listview的单击事件
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
			{
				wiFiDialog = new WiFiDialog(WifiSet.this, R.style.wifisetdialogstyle, 0);
				wiFiDialog.setCanceledOnTouchOutside(true);
				// The clicked position is shifted down by one before indexing wiFiList, so
				// position 1 opens the first network.
				wiFiDialog.setWifiSSID(wiFiList.get(position - 1).getSsid());
				wiFiDialog.setOnCloseCallback(new WiFiDialog.OnCloseCallback() {
					@Override
					public void onDismiss(int dismissposition, String t_ssid, String t_password) {
						ssid=t_ssid;
						password=t_password;
						// An empty name only raises an alert; nothing is sent to the device.
						if(ssid.equals("")){
							new AlertDialog.Builder(WifiSet.this).setTitle(
									WifiSet.this.getResources().getString(R.string.wifi_input_notice))
									.setMessage(WifiSet.this.getResources().getString(R.string.wifi_ssid_null))
									.setPositiveButton(WifiSet.this.getResources().getString(R.string.ok), null).show();

						}else{
							// The request goes out over Bluetooth with mHandler as the reply
							// target, whichever mode the activity opened in.
							MyBluetoothManager.getInstance().setWifiByBlueTooth(mHandler,ssid, password);
							Log.i(this.getClass().getName(),"设置蓝牙配置wifi");
						}
					}
				});
				wiFiDialog.show();
			}
		});

		wifiListView.setonFooterClickListener(new HeadFooterListView.OnFooterClickListener() {
			@Override
			public void onFooterClick() {
				System.out.println("----footer click");
				// Mode 1 is the footer's manual-entry dialog. Unlike the item dialog, it sends
				// whatever it returns, even an empty name.
				wiFiDialog = new WiFiDialog(WifiSet.this, R.style.musicFolderEditDialog, 1);
				wiFiDialog.setCanceledOnTouchOutside(true);
				wiFiDialog.setOnCloseCallback(new WiFiDialog.OnCloseCallback() {
					@Override
					public void onDismiss(int dismissposition, String t_ssid, String t_password) {
						ssid=t_ssid;
						password=t_password;
						// Turns on the toast that later SSID broadcasts show on a device
						// connection.
						bFirst=false;
						MyBluetoothManager.getInstance().setWifiByBlueTooth(mHandler,ssid, password);
					}
				});
				wiFiDialog.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Only the first back-key event closes the page; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK // 拦截"返回"按钮,直接关闭页面
				&& event.getRepeatCount() == 0) {
			finish();
			b=true;
		}else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}

	// 打开 wifi
	public void openWifi() {
		// Checking first means a call only goes to WifiManager when the state actually changes.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}
	// 关闭wifi
	public void closeWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}
	// 检查当前wifi状态
	public int checkState() {
		// Returns one of WifiManager's WIFI_STATE_* constants.
		return wifiManager.getWifiState();
	}

	/**
	 * 监听返回按钮
	 */
	class MyButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same receiver object is registered for two actions and unregistered once in onPause.
		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		registerReceiver(wifiReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(wifiReceiver);
	}

	/**
	 * 监听跳转到播放页面
	 */
	class MyImageViewListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent =new Intent(WifiSet.this,MusicPlay.class);
			// Together these flags bring an existing MusicPlay in the task to the front and finish
			// the activities above it, this one included, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		}
	}

 	private void startLink(String pstr){

 	}

	/**
	 * Created while the activity is being built on the main thread, so every reply, including
	 * those posted from the background thread or callbacks, is handled on the main thread. what 1
	 * and 10 are checked first; any other message is dispatched on its bundle's msgType.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){

			if(msg.what==1)
			{
				//刷新列表
				wiFiAdapter.notifyDataSetChanged();
				return;
			}
			else if(msg.what==10)
			{
				//连接结果提示
				Bundle data = msg.getData();
				String dstrMsg = data.getString("msg");
				int iType = data.getInt("opType", -1);
				// opType 2 is success and -2 is failure; a supplied "msg" string replaces the
				// default text, and any other opType shows nothing.
				if(iType==2)
				{
					//连接成功
					if(dstrMsg != null)
					{
						Toast.makeText(WifiSet.this,dstrMsg,Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(WifiSet.this,R.string.wifi_connect_ok,Toast.LENGTH_SHORT).show();
					}
				}
				else if(iType==-2)
				{
					//连接失败
					if(dstrMsg != null)
					{
						Toast.makeText(WifiSet.this,dstrMsg,Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(WifiSet.this,R.string.wifi_connect_fail,Toast.LENGTH_SHORT).show();
					}
				}
				return;
			}
			Bundle data = msg.getData();
			int msgType;					//消息类型
			int iState;						//状态
			switch (msgType=data.getInt("msgType", -1))
			{
				case 8: //连接状态
				{
					int wifiState;
					// iNum counts every msgType 8 reply for the life of the activity. Replies 0 to
					// 9 may trigger another query; from the eleventh on, the switch is turned off
					// and a what 10 failure is posted.
					if(iNum<10)
					{
						iState=data.getInt("msgState",0);
						if(iState==1)
						{
							wifiState=data.getInt("wifiState",0);
							// A state of 0 unchecks the switch and asks again over Bluetooth, so
							// the query repeats until the device reports a connection or the count
							// reaches 10.
							if(wifiState==0)
							{
								//未连接则再次查询
								Bset=false;
								wifi_state_switch.setChecked(false);
								MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 8);
							}
							else
							{
								Bset=false;
								wifi_state_switch.setChecked(true);
							}
						}
					}
					else
					{
						Bset=false;
						wifi_state_switch.setChecked(false);
						//无网络
						Message message = new Message();
						Bundle mdata = new Bundle();
						message.what = 10;
						mdata.putInt("opType", -2);
						mdata.putString("msg",getResources().getString(R.string.wifi_connect_fail));
						message.setData(mdata);
						// Sent to this same handler, so the failure toast comes from the what 10
						// branch above.
						mHandler.sendMessage(message);
					}
					iNum++;
					break;
				}
				case 9:	//wifi ssid
				{
					if(data.getString("wifiSSID")!=null)
					{
						// A reported SSID is always shown with the strongest icon, since no signal
						// level comes with it.
						cur_wifi_level_img.setImageResource(R.drawable.icon_wifi04);
						cur_wifissid.setText(data.getString("wifiSSID"));
						wifiinfo_layout.setVisibility(View.VISIBLE);
						// The panel text is set first, so the rebuilt list leaves out the network
						// the device reports. The temp list is then copied into wiFiList to keep
						// the adapter's list object.
						List<WiFiInfo> temp = new ArrayList<WiFiInfo>();
						List<ScanResult> scanResults = wifiManager.getScanResults();
						for (ScanResult scanResult : scanResults)
						{
							if (scanResult.SSID != null && !scanResult.SSID.trim().equals(""))
							{
								if (!scanResult.SSID.equals(cur_wifissid.getText().toString()))
								{
									WiFiInfo wiFiInfo = new WiFiInfo();
									wiFiInfo.setSsid(scanResult.SSID);
									wiFiInfo.setLevel(WifiManager.calculateSignalLevel(scanResult.level, 4));

									String capabilities = scanResult.capabilities;
									if (capabilities.toLowerCase().indexOf("wep") != -1 || capabilities.toLowerCase().startsWith("[wpa"))
									{
										wiFiInfo.setLocked(true);
									} else
									{
										wiFiInfo.setLocked(false);
									}

									temp.add(wiFiInfo);
								}
							}
						}
						wiFiList.clear();
						wiFiList.addAll(temp);
						wiFiAdapter.notifyDataSetChanged();
					}else{
						wifiinfo_layout.setVisibility(View.GONE);
					}
					break;
				}

				case 104://设置wifi
				{
					iState=data.getInt("msgState",0);
					if(iState==1)
					{
						Toast.makeText(getApplicationContext(),getString(R.string.wait_connectwifi),Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(WifiSet.this,R.string.wifi_connect_fail,Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 107://开启关闭wifi
				{
					iState=data.getInt("msgState",0);
					if(iState==0)
					{
						Toast.makeText(WifiSet.this,getString(R.string.device_wifi_modifyfails),Toast.LENGTH_SHORT).show();
						// On a failed on/off request the switch is flipped back to undo the user's
						// toggle.
						wifi_state_switch.setChecked(!wifi_state_switch.isChecked());
					}
					break;
				}
				case 13://wifi info
				{
					iState=data.getInt("msgState",0);
					if(iState==1)
					{
						String str=data.getString("WiFiInfo");
						// Fields are semicolon-separated and are only logged. With more than five
						// fields, the fifth one loses its last character, so "abcd" becomes "abc".
						String strs[]=str.split(";");
						if(strs.length>2)
						{
							System.out.println("wifi ssid="+strs[0]+" "+strs[1]);
						}
						if(strs.length>5)
						{
							str=strs[4].substring(0,strs[4].length()-1);
							System.out.println("--------------ip="+str);
						}
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}
	};
	/**
	 * Read and incremented only in case 8 of mHandler.
	 */
	private int iNum=0;

	private MyIWiFiMCUCallback myIWiFiMCUCallback=new MyIWiFiMCUCallback();
	/**
	 * Turns replies from the Wi-Fi MCU manager into mHandler messages that use the same msgType
	 * keys as the Bluetooth path. Types other than -200, 8 and 13 are ignored, and failures do
	 * nothing.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback
	{
		@Override
		public void success(int type, Map<String, String> map)
		{
			Message msg = new Message();
			Bundle data = new Bundle();

			switch (type)
			{
				case -200://wifi连接
				{
					//获取wifi状态，wifi名
					MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiState(myIWiFiMCUCallback);
					MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiSSID(myIWiFiMCUCallback);
					break;
				}
				case 8:
				{
					//0109
					//收到wifi只有1个字节，0:断开 1:已连接
					byte[] recvWiFiState = IhaveBTControl.hexStringToBytes(map.get("0109"));
					data.putInt("msgType", 8);
					data.putInt("msgState", 1);
					// Masking with 0xFF turns the signed byte into 0 to 255, so a byte of -1 is
					// sent as 255 rather than -1.
					data.putInt("wifiState",recvWiFiState[0]&0xFF);
					msg.setData(data);
					mHandler.sendMessage(msg);
					System.out.println("wifi状态("+(recvWiFiState[0]&0xFF)+")");
					break;
				}
				case 13:
				{
					//010A
					//收到wifi信息，以;分隔
					byte[] recvWiFiInfo = IhaveBTControl.hexStringToBytes(map.get("010A"));
					String wifiInfoHex = null;
					try
					{
						// The decoded text becomes the semicolon-separated string that case 13 of
						// mHandler splits.
						wifiInfoHex = new String(recvWiFiInfo,"UTF-8");
						System.out.println("wifiinfo="+wifiInfoHex);
						data.putInt("msgType", 13);
						data.putInt("msgState", 1);
						data.putString("WiFiInfo",wifiInfoHex);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
		}

		@Override
		public void fail(int type, String errMsg)
		{

		}
	}


	/**
	 * Runs on the background thread. In Bluetooth mode with a connected device it requests types
	 * 8, 9 and 13, with replies going to mHandler. In Wi-Fi mode it needs the MCU manager to point
	 * at the device's IP: when it already does, it connects or, if already connected, queries
	 * state and SSID. Otherwise it only sets the IP, and nothing is queried on this run.
	 */
	private void doGetDeviceWiFi()
	{
		if(MusicApp.useBluetooth==true && MyBluetoothManager.getInstance().getConnectedDevice()!=null)
		{
			MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 8);
			MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 9);
			MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 13);
		}else if(MusicApp.wifiDeviceInfo!=null){
			if (MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip))
			{
				if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState() == false)
				{
					MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
				} else
				{
					MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiState(myIWiFiMCUCallback);
					MyBluetoothManager.getInstance().getWifiMCUManager().getWiFiSSID(myIWiFiMCUCallback);
				}
			} else
			{
				MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
			}
		}

	}

	/**
	 * 获取WiFi设备状态线程
	 */
	private static class GetDeviceWiFiThread extends Thread{
		/**
		 * A weak reference, so the thread does not keep a closed activity alive; once the activity
		 * is collected, run() does nothing.
		 */
		WeakReference<WifiSet> mThreadActivityRef;
		public GetDeviceWiFiThread(WifiSet activity) {
			mThreadActivityRef = new WeakReference<WifiSet>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null) {
				return;
			}
			if (mThreadActivityRef.get() != null) {
				// Called once per thread start; the thread does not loop or retry.
				mThreadActivityRef.get().doGetDeviceWiFi();
			}
		}
	}

	/**
	 * Rebuilds wiFiList from the latest scan results but does not notify the adapter, so callers
	 * must call notifyDataSetChanged afterwards.
	 */
	private void freshWiFiList()
	{
		List<WiFiInfo> temp = new ArrayList<WiFiInfo>();
		List<ScanResult> scanResults = wifiManager.getScanResults();
		for (ScanResult scanResult : scanResults)
		{
			// The panel's network is left out only while the device is marked connected; otherwise
			// it stays in the list.
			if(bDeviceConnectWiFi)
			{
				if (!scanResult.SSID.trim().equals(""))
				{
					if (scanResult.SSID.equals(cur_wifissid.getText().toString()))
					{
						continue;
					}
				}
			}
			if (scanResult.SSID == null || scanResult.SSID.trim().equals(""))
			{
				continue;
			}
			WiFiInfo wiFiInfo = new WiFiInfo();
			wiFiInfo.setSsid(scanResult.SSID);
			wiFiInfo.setLevel(WifiManager.calculateSignalLevel(scanResult.level, 4));

			String capabilities = scanResult.capabilities;
			if (capabilities.toLowerCase().indexOf("wep") != -1 || capabilities.toLowerCase().startsWith("[wpa"))
			{
				wiFiInfo.setLocked(true);
			} else
			{
				wiFiInfo.setLocked(false);
			}

			temp.add(wiFiInfo);
		}
		this.wiFiList.clear();
		this.wiFiList.addAll(temp);
	}

	/**
	 * wifi状态广播
	 */
	private class WiFiStateBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also admits "com.dorvarex.music.broadcast", which this receiver ignores.
			if(intent.getAction().equals("com.dorvarex.wifistate.broadcast")){
				int broadcastModel=intent.getIntExtra("BROADCAST_MODEL",-1);
				switch (broadcastModel){
					case 1://wifi状态
						int wifiState=intent.getIntExtra("WIFI_STATE_INDEX",-1);
						switch (wifiState){
							case 0: //0 模块没有连接路由器（或者主音箱）
								System.out.println("---------000 模块没有连接路由器（或者主音箱）---------");
								// Only state 1 sets the connected flag; every other listed state
								// clears it, hides the panel and refreshes the list, and state 2
								// also shows a toast.
								bDeviceConnectWiFi=false;
								wifiinfo_layout.setVisibility(View.GONE);
								freshWiFiList();
								wiFiAdapter.notifyDataSetChanged();
								break;
							case 1://1 模块已经连接路由器（或者主音箱）
								System.out.println("---------001 模块已经连接路由器（或者主音箱）-------------");
								bDeviceConnectWiFi=true;
								// The panel stays hidden even when connected; it only becomes
								// visible when the model 2 broadcast supplies the name.
								wifiinfo_layout.setVisibility(View.GONE);
								freshWiFiList();
								wiFiAdapter.notifyDataSetChanged();
								break;
							case 2:	//2 模块正在连接路由器（或者主音箱）
								System.out.println("---------002 模块正在连接路由器（或者主音箱）-----------");
								Toast.makeText(getApplicationContext(),getString(R.string.deviceisconnectingrouter),Toast.LENGTH_SHORT).show();
								bDeviceConnectWiFi=false;
								wifiinfo_layout.setVisibility(View.GONE);
								freshWiFiList();
								wiFiAdapter.notifyDataSetChanged();
								break;
							case 3://3 连接失败
								System.out.println("---------003 连接失败-------------------------");
								bDeviceConnectWiFi=false;
								wifiinfo_layout.setVisibility(View.GONE);
								freshWiFiList();
								wiFiAdapter.notifyDataSetChanged();
								break;
							case 4://4 密码错误
								System.out.println("---------004 密码错误------------");
								bDeviceConnectWiFi=false;
								wifiinfo_layout.setVisibility(View.GONE);
								freshWiFiList();
								wiFiAdapter.notifyDataSetChanged();
								break;
							case 5:	//5 不支持的路由器
								System.out.println("---------005 不支持的路由器----------");
								bDeviceConnectWiFi=false;
								wifiinfo_layout.setVisibility(View.GONE);
								freshWiFiList();
								wiFiAdapter.notifyDataSetChanged();
								break;
							case 6:	//6  没有搜索到路由器
								System.out.println("---------006  没有搜索到路由器-----------");
								bDeviceConnectWiFi=false;
								wifiinfo_layout.setVisibility(View.GONE);
								freshWiFiList();
								wiFiAdapter.notifyDataSetChanged();
								break;
							case 7://7  DHCP失败
								System.out.println("---------007  DHCP失败-----------------");
								bDeviceConnectWiFi=false;
								wifiinfo_layout.setVisibility(View.GONE);
								freshWiFiList();
								wiFiAdapter.notifyDataSetChanged();
								break;
						}
						break;
					case 2:
						String wifi_ssid=intent.getStringExtra("WIFI_SSID");
						// The name is shown only when the last state broadcast marked the device
						// connected; otherwise this broadcast is dropped.
						if(bDeviceConnectWiFi)
						{
							if(bFirst==false)
							{
								String info=getString(R.string.device_connect);
								// The resource text is expected to open a parenthesis, which this
								// closing character completes around the SSID.
								info+=wifi_ssid+")";
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
							}
							// Set before freshWiFiList so that the rebuilt list leaves out this
							// network.
							cur_wifissid.setText(wifi_ssid);
							wifiinfo_layout.setVisibility(View.VISIBLE);
							freshWiFiList();
							wiFiAdapter.notifyDataSetChanged();
						}
						break;
				}
			}
		}
	}
}
