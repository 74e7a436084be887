/*
 * Shows the speaker in use, Bluetooth or WiFi, in a top row and lists the other speakers the app
 * can switch to: bonded Bluetooth devices whose names pass Tools.isRockBT, plus the WiFi devices
 * held in MusicApp.wifiDeviceInfolist. Choosing a Bluetooth entry hands off to
 * DeviceConnectActivity. Choosing a WiFi entry stops playback and disconnects any A2DP speaker
 * first, then either adopts an existing WiFi MCU link or connects through MyIWiFiMCUCallback. A
 * completed switch clears MusicApp.useBluetooth, stores MusicApp.wifiDeviceInfo, fetches the
 * speaker's current queue over UPnP on a background thread and opens DeviceDetailActivity. Two
 * broadcast receivers, registered in onCreate and removed in onDestroy, rebuild the list as
 * devices change.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.bravevan.library.utils.WiimuDeviceUtils;
import com.dorvarex.ihavespeaker.adapter.DeviceAdapter;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.TaskResultInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.StringHelper;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.WorkingDialog;
import com.dorvarex.ihavespeaker.view.WorkingDialog.OnTaskListener;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.teleal.cling.model.meta.Device;

public class DeviceActivity extends BaseActivity{
	
	private RelativeLayout adddevice;
	/**
	 * Top row for the active device; it is hidden when there is none, and tapping it opens
	 * DeviceDetailActivity with its label text.
	 */
	private RelativeLayout deviceylListView;
	/**
	 * Lists the other selectable devices from devicezjList; entries with devicetype 1 are
	 * Bluetooth, and the rest are handled as WiFi.
	 */
	private ListView devicezjListView;
	private ImageView deviceplayimg;
	private ImageView device_back;
	private ImageView  image_device_item;
	private TextView device_item_info;
	private DeviceAdapter devicezjAdapter;
	/**
	 * Backing list for devicezjAdapter, rebuilt in place by init(), MyReceiver and
	 * WiFiDeviceBroadcast; the item click listener indexes into it by position, so it must match
	 * what the adapter shows.
	 */
	private List<DeviceInfo> devicezjList;
	private MyReceiver receiver;
	private WorkingDialog dialog;
  
	/**
	 * Registered in onCreate and unregistered in onDestroy, together with receiver.
	 */
	private  WiFiDeviceBroadcast mWiFiDeviceBroadcast;
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("-----------------restart-------------------");
		if(MusicApp.useBluetooth){
			image_device_item.setImageResource(R.drawable.icon_lanyabig);
			if(MyBluetoothManager.getInstance().getConnectedDevice() == null){
				deviceylListView.setVisibility(View.GONE);
			}else{
				deviceylListView.setVisibility(View.VISIBLE);
				MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 7);
			}
		}else{
			image_device_item.setImageResource(R.drawable.icon_wifibig);
			if(MusicApp.wifiDeviceInfo != null){
				deviceylListView.setVisibility(View.VISIBLE);
				device_item_info.setText(MusicApp.wifiDeviceInfo.devicename);
			}else{
				deviceylListView.setVisibility(View.GONE);
			}
		}
	}
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_device);

		mWiFiDeviceBroadcast = new WiFiDeviceBroadcast();
		IntentFilter localIntentFilter = new IntentFilter("com.dorvarex.music.wifidevice.broadcast");
		localIntentFilter.addAction("com.dorvarex.music.wifidevice.broadcast");
		registerReceiver(mWiFiDeviceBroadcast,  localIntentFilter);
		
		devicezjList = new ArrayList<DeviceInfo>();
		deviceylListView = (RelativeLayout)findViewById(R.id.deviceyllistView);
		device_item_info = (TextView)findViewById(R.id.device_item_info);
		image_device_item = (ImageView)findViewById(R.id.image_device_item);
		// In Bluetooth mode the row shows the Bluetooth icon and the connected device's name;
		// otherwise it shows the WiFi icon and MusicApp.wifiDeviceInfo's name. With no active
		// device of the current kind, the row is hidden.
		if(MusicApp.useBluetooth){
			System.out.println("-------------bluetooth conected-------------");
			image_device_item.setImageResource(R.drawable.icon_lanyabig);
			if(MyBluetoothManager.getInstance().getConnectedDevice() == null){
				deviceylListView.setVisibility(View.GONE);
			}else{
				deviceylListView.setVisibility(View.VISIBLE);
				device_item_info.setText(MyBluetoothManager.getInstance().getConnectedDevice().getName());
			}
		}else{
			image_device_item.setImageResource(R.drawable.icon_wifibig);
			if(MusicApp.wifiDeviceInfo != null){
				device_item_info.setText(MusicApp.wifiDeviceInfo.devicename);
			}else{
				deviceylListView.setVisibility(View.GONE);
			}
		}
		deviceylListView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (DeviceActivity.this,DeviceDetailActivity.class);
				// The label text is passed on as the device name, so whatever the row currently
				// shows is what DeviceDetailActivity receives.
				String devicename = (String) device_item_info.getText();
				intent.putExtra("devicename", devicename);
  	     	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});
		devicezjListView = (ListView)findViewById(R.id.devicezuijyllistView);
		device_back = (ImageView)findViewById(R.id.device_back);
		devicezjAdapter = new DeviceAdapter(this, devicezjList);
		devicezjListView.setAdapter(devicezjAdapter);
		device_back.setOnClickListener(new MyButtonBackListener());
		
		devicezjListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					final int position, long arg3) {
				// devicetype 1 marks a bonded Bluetooth entry added by init(); it is connected in
				// DeviceConnectActivity by its address, with connectType 0 and sourceType 3.
				if(devicezjList.get(position).devicetype==1){
					
					Intent intent = new Intent (DeviceActivity.this,DeviceConnectActivity.class);
					intent.putExtra("connectType",0);
					intent.putExtra("bluetoothAddress",devicezjList.get(position).address);
					intent.putExtra("sourceType", 3);
	  	     	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}else{
					// Any other type is a WiFi device, so local playback is stopped before the
					// output is switched.
					MusicApp.mServiceManager.stop();
					// An active Bluetooth speaker must be disconnected first; the WiFi switch then
					// continues in onTaskOver only when the disconnect task returns 1.
					if(MyBluetoothManager.getInstance().getConnectedDevice() != null && MusicApp.useBluetooth){
						dialog = new WorkingDialog(DeviceActivity.this, R.style.TiYanDialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setTaskInfo("正在断开蓝牙");
						dialog.setTaskTime(30);
						dialog.setOnTaskListener(new OnTaskListener() {
							@Override
							public void onTaskOver(TaskResultInfo taskinfo) {
								// resultCode 1 means onDoTask finished the disconnect, 0 is
								// reported as a timeout and -1 as a failure; any other code shows
								// nothing.
								switch (taskinfo.resultCode) {
								case 1:
									Toast.makeText(DeviceActivity.this, "断开蓝牙成功", Toast.LENGTH_SHORT).show();
									// If the WiFi MCU manager is already connected to this entry's
									// IP, the switch completes at once without reconnecting.
									// Otherwise a wait dialog is shown and connect() reports to
									// myIWiFiMCUCallback, which needs the IP set first so it can
									// find the entry again.
									if(MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState() && 
											devicezjList.get(position).ip.equals(MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP())){
										MusicApp.useBluetooth = false;
										MusicApp.wifiDeviceInfo = devicezjList.get(position);
										
										GetCurrentQueueThread getCurrentQueueThread =  new GetCurrentQueueThread(DeviceActivity.this);
										getCurrentQueueThread.start();
										Intent intent = new Intent (DeviceActivity.this,DeviceDetailActivity.class);
										String devicename = (String) device_item_info.getText();
										intent.putExtra("devicename", devicename);
						  	     	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
										finish();
										
									}else{
										workingWaitDialog = new WorkingWaitDialog(DeviceActivity.this, R.style.TiYanDialog);
										workingWaitDialog.setCanceledOnTouchOutside(false);
										workingWaitDialog.setWorkInfo(getResources().getString(R.string.connecting));
										workingWaitDialog.show();
										MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(devicezjList.get(position).ip);//设置要连接的设备
										myIWiFiMCUCallback.setPosition(position);
										myIWiFiMCUCallback.setIP(devicezjList.get(position).ip);
										MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);//连接设备
										
									}
									break;
								case 0:
									Toast.makeText(DeviceActivity.this, "断开蓝牙处理超时，请重试!", Toast.LENGTH_SHORT).show();
									break;
								case -1:
									Toast.makeText(DeviceActivity.this, "断开蓝牙失败", Toast.LENGTH_SHORT).show();
									break;
								default:break;
								}
							}
							@SuppressLint("NewApi")
							@Override
							public TaskResultInfo onDoTask() {
								final TaskResultInfo taskResultInfo = new TaskResultInfo();
								taskResultInfo.resultCode = -100;
								MusicApp.mServiceManager.stop();
								BluetoothAdapter mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
								if (mbluetoothAdapter != null) {
									mbluetoothAdapter.getProfileProxy(DeviceActivity.this, new ServiceListener() {
								           @Override
										public void onServiceDisconnected(int arg0) {									
								           }
								           @Override
										public void onServiceConnected(int profile, BluetoothProfile proxy) {
								        	   Log.e("BluetoothA2dpConnect", "BluetoothProfile profile: " + profile);
											boolean bConnected = false;
											// Checks whether the device recorded in
											// MyBluetoothManager is among the proxy's connected
											// devices, matching by address.
											if(proxy != null){
												List<BluetoothDevice> cd= proxy.getConnectedDevices();
												if (null != cd) {
													Log.d("BluetoothA2dpConnect", "BluetoothDevice size: " + cd.size());
													for (int i = 0; i < cd.size(); i++) {
														BluetoothDevice t = cd.get(i);
														Log.e("BluetoothA2dpConnect", "BluetoothDevice : " + t.getName() + "|" + t.getAddress() + " request address=" + MyBluetoothManager.getInstance().getConnectedDevice().getAddress());
														if (MyBluetoothManager.getInstance().getConnectedDevice().getAddress().equals(t.getAddress())) {
															Log.d("BluetoothA2dpConnect", "select BluetoothDevice : " + t.getName() + "|" + t.getAddress() + " connect sucess");
															bConnected = true;
															break;
														}
													}
												}
											}
											// Only an A2DP proxy with the matching device
											// connected is disconnected. Otherwise the proxy is
											// just closed and the task still ends with 1, since
											// there is nothing to disconnect.
											if (bConnected && profile == BluetoothProfile.A2DP) {
												BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
												Method mbd = null;
												try {
													// disconnect() is hidden, so it is called by reflection
													mbd = a2dp.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
													mbd.setAccessible(true);
													// invoke returns the hidden method's boolean result,
													// which is only logged; the task result does not
													// depend on it.
													Boolean returnValue = (Boolean) mbd.invoke(proxy,MyBluetoothManager.getInstance().getConnectedDevice());											
													Log.e("BluetoothA2dpConnect", "disconnect A2dp=" + returnValue);
													BluetoothAdapter mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
													if (mbluetoothAdapter != null){
														// Closing the proxy releases the profile connection
														// that getProfileProxy opened.
														mbluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
													}
												} catch (Exception e) {
													Log.e("BluetoothA2dpConnect", "disconnect A2dp failed!!!");
													e.printStackTrace();
													BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP, a2dp);
													// A reflection failure is recorded as -1 with the
													// exception text, and the return skips the success
													// code below.
													taskResultInfo.resultCode = -1;
													taskResultInfo.resultMsg = e.toString();
													return;
												}				
											} else if (proxy != null) {
												BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
											}
											taskResultInfo.resultCode = 1;
								           }
									},
									BluetoothProfile.A2DP);
								}
								// wait until the profile callback has set a result
								while (taskResultInfo.resultCode == -100) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
										taskResultInfo.resultCode = -1;
										taskResultInfo.resultMsg = e.toString();
									}
								}
								return taskResultInfo;
							}
						});
						dialog.show();
					}else if(MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState() && 
							devicezjList.get(position).ip.equals(MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP())){
						MusicApp.useBluetooth = false;
						MusicApp.wifiDeviceInfo = devicezjList.get(position);
						
						// The queue is fetched on its own thread because doGetCurrentQueue makes a
						// network request; the thread holds the activity only weakly because
						// finish() follows right away.
						GetCurrentQueueThread getCurrentQueueThread =  new GetCurrentQueueThread(DeviceActivity.this);
						getCurrentQueueThread.start();
						Intent intent = new Intent (DeviceActivity.this,DeviceDetailActivity.class);
						String devicename = (String) device_item_info.getText();
						intent.putExtra("devicename", devicename);
		      	     	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						finish();
						
					}else{
						workingWaitDialog = new WorkingWaitDialog(DeviceActivity.this, R.style.TiYanDialog);
						workingWaitDialog.setCanceledOnTouchOutside(false);
						workingWaitDialog.setWorkInfo(getResources().getString(R.string.connecting));
						workingWaitDialog.show();
						MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(devicezjList.get(position).ip);//设置要连接的设备
						myIWiFiMCUCallback.setPosition(position);
						myIWiFiMCUCallback.setIP(devicezjList.get(position).ip);
						MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);//连接设备
						
					}
				}
			}
		});
		
		deviceplayimg = (ImageView)findViewById(R.id.deviceplayimg);
		deviceplayimg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the pressed and normal backgrounds by hand; returning false lets the click
				// listener below still receive the tap.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					((ImageView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_homec));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					((ImageView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_home));
				}
				return false;
			}
		});
		deviceplayimg.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent(DeviceActivity.this, MusicPlay.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MusicPlay instance and finishes
				// the activities above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
            }
        });
		
		adddevice = (RelativeLayout)findViewById(R.id.adddevice);
		
		adddevice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DeviceActivity.this, DeviceConnectActivity.class);
				// connectType 1 with sourceType 0 opens DeviceConnectActivity with no address
				// passed, unlike the type 0 path used for a listed Bluetooth entry.
				intent.putExtra("connectType",1);
				intent.putExtra("sourceType", 0);
	  	     	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
			}
		});
		// MyReceiver handles the devicedata action and reacts to cmd 19 and cmd 20.
		receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.devicedata");
        registerReceiver(receiver,  filter);
        
	}
	
	@Override
	public void onStart() {
		// Rebuilds the list each time the activity becomes visible, so device changes made in
		// other screens show up on return.
		super.onStart();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is handled as the Bluetooth enable request: on RESULT_OK the list is
		// rebuilt, and on RESULT_CANCELED the screen closes.
		if (requestCode == 3) {
			if(resultCode == Activity.RESULT_OK){
				System.out.println("蓝牙已经开启");
				init();
			}else if(resultCode == Activity.RESULT_CANCELED){
				System.out.println("不允许蓝牙开启");
				finish();
			}
		}
	}
	/**
	 * Rebuilds devicezjList from scratch: first bonded Bluetooth devices that pass Tools.isRockBT,
	 * then WiFi devices, then refreshes the adapter. The device shown in the top row for the
	 * current mode is left out of the list.
	 */
	private void init(){
		BluetoothAdapter mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		devicezjList.clear();
		int i=0;
		if (mbluetoothAdapter != null) {
			// getBondedDevices returns paired devices, not only those that are connected or in
			// range.
			Set<BluetoothDevice> pairedDevices = mbluetoothAdapter
					.getBondedDevices();
			// If there are paired devices
			if (pairedDevices.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices) {
					if (device != null ) {
						System.out.println("-----------device.getAddress()=" + device.getAddress()+" name=" +device.getName());
						// In Bluetooth mode the connected speaker is already shown in the top row,
						// so it is skipped here.
						if(Tools.isRockBT(device.getName())){
							if(MusicApp.useBluetooth == true && MyBluetoothManager.getInstance().getConnectedDevice()!=null){
								System.out.println("-----------device.getAddress()=" + device.getAddress()+" conn=" +MyBluetoothManager.getInstance().getConnectedDevice().getAddress());
								if(device.getAddress().equals(MyBluetoothManager.getInstance().getConnectedDevice().getAddress()))
									continue;
							}
							
							// A linear scan keeps each address once; if address A is already
							// listed, a second A is not added. The list was cleared above, so this
							// only guards against repeats within the bonded set.
							boolean isadd = true;
							for(i=0;i<devicezjList.size(); i++){
								if(device.getAddress().equals(devicezjList.get(i).address)){
									isadd = false;
									break;
								}
							}
							if(isadd){
								DeviceInfo di = new DeviceInfo();
								// New Bluetooth entries get id 0, state 0 and type 1; type 1 is
								// how onItemClick and WiFiDeviceBroadcast tell Bluetooth entries
								// apart.
								di._id=0;
								di.address=device.getAddress();
								di.devicename=device.getName();
								di.devicestate=0;
								di.devicetype=1;
								devicezjList.add(di);
								
							}
						}
					}
					
				}
			}
		}
		// In Bluetooth mode, or with no WiFi device chosen, every WiFi device is listed. Otherwise
		// the entry whose IP matches MusicApp.wifiDeviceInfo is dropped: with list IPs a and b
		// where a is current, only b is added.
		if(MusicApp.useBluetooth || MusicApp.wifiDeviceInfo == null){
			devicezjList.addAll(MusicApp.wifiDeviceInfolist);
		}else{
			for(i=0; i<MusicApp.wifiDeviceInfolist.size(); i++){
				if(!MusicApp.wifiDeviceInfo.ip.equals( MusicApp.wifiDeviceInfolist.get(i).ip)){
					devicezjList.add(MusicApp.wifiDeviceInfolist.get(i));
				}
			}
		}
		
		// refresh receives the same list object the adapter was built with, and
		// notifyDataSetChanged then redraws the rows.
		devicezjAdapter.refresh(devicezjList);
		devicezjAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MusicPlay, reusing its existing instance, and the key is still passed
		// to super for default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this, MusicPlay.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(intent);
		}	
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * On-screen back button. With no active device of the current kind it opens MusicPlay with
	 * musicid "user"; with an active device it just finishes.
	 */
	class MyButtonBackListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			if(MusicApp.useBluetooth){
				if(MyBluetoothManager.getInstance().getConnectedDevice() == null){
					Intent intent=new Intent(DeviceActivity.this, MusicPlay.class);
					intent.putExtra("musicid", "user");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}else{
					finish();
				}
				
			}else{
				if(MusicApp.wifiDeviceInfo != null){
					finish();
				}else{
					
					Intent intent=new Intent(DeviceActivity.this, MusicPlay.class);
					intent.putExtra("musicid", "user");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 10){
				String s = getResources().getString(R.string.failedconnectdevice);
		    	Toast.makeText(DeviceActivity.this, s, Toast.LENGTH_SHORT).show();
			}else{
				Bundle bundle;
				bundle = msg.getData();
				int msgType = bundle.getInt("msgType", -1);
				switch (msgType) {
					case 7:
				    	// Only msgState 1 carries a device name to show; other states leave the
				    	// label unchanged.
				    	int getstate= bundle.getInt("msgState");
				    	if(getstate==1){
				    		String deviceName = bundle.getString("deviceName");
					    	device_item_info.setText(deviceName);
				    	}
				    	break;
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are removed here because onCreate registered them for the activity's
		// whole life.
		unregisterReceiver(receiver);
		unregisterReceiver(mWiFiDeviceBroadcast);
	}
	/**
	 * Keeps the top row and the list in step with Bluetooth connection changes, which arrive as
	 * the devicedata action with an int cmd extra.
	 */
	public class MyReceiver extends BroadcastReceiver
    {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals("android.intent.action.devicedata"))
    		{
        		Bundle bundle = intent.getExtras();
    	    	int cmd = bundle.getInt("cmd");
    	    	switch (cmd) {
    	    	// cmd 19 shows the newly connected Bluetooth device in the top row and rebuilds
    	    	// the list through init(), which then hides that device from the list in Bluetooth
    	    	// mode.
    	    	case 19://蓝牙连接成功						
					System.out.println("-----------name=" + MyBluetoothManager.getInstance().getConnectedDevice().getName());
					deviceylListView.setVisibility(View.VISIBLE);
					device_item_info.setText(MyBluetoothManager.getInstance().getConnectedDevice().getName());
					String s = context.getResources().getString(R.string.connect);
		        	Toast.makeText(DeviceActivity.this, s + MyBluetoothManager.getInstance().getConnectedDevice().getName() + " ok", Toast.LENGTH_LONG).show();
		        	init();
					break;
				// cmd 20 carries a device address in msg. The screen resets only if no device is
				// recorded as connected or the recorded device has that address, so news about any
				// other device is ignored.
				case 20:
					String msg = bundle.getString("msg");
					if(MyBluetoothManager.getInstance().getConnectedDevice() == null || MyBluetoothManager.getInstance().getConnectedDevice().getAddress().equals(msg)){
					deviceylListView.setVisibility(View.GONE);
					BluetoothAdapter mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					Set<BluetoothDevice> pairedDevices = mbluetoothAdapter
							.getBondedDevices();
					
					// Repeats init()'s rebuild, except that every WiFi device is listed only when
					// no WiFi device is chosen, whatever the Bluetooth mode.
					devicezjList.clear();
					int i;
					// If there are paired devices
					if (pairedDevices.size() > 0) {
						// Loop through paired devices
						for (BluetoothDevice device : pairedDevices) {
							System.out.println("-----------device.getAddress()=" + device.getAddress()+" name=" +device.getName());
							if (Tools.isRockBT(device.getName())) {	
								if(MusicApp.useBluetooth == true  && MyBluetoothManager.getInstance().getConnectedDevice()!=null){
									System.out.println("-----------device.getAddress()=" + device.getAddress()+" conn=" +MyBluetoothManager.getInstance().getConnectedDevice().getAddress());
									if(device.getAddress().equals(MyBluetoothManager.getInstance().getConnectedDevice().getAddress()))
										continue;
								}
								boolean isadd = true;
								for(i=0;i<devicezjList.size(); i++){
									if(device.getAddress().equals(devicezjList.get(i).address)){
										isadd = false;
										break;
									}
								}
								if(isadd){
									DeviceInfo di = new DeviceInfo();
									di._id=0;
									di.address=device.getAddress();
									di.devicename=device.getName();
									di.devicestate=0;
									di.devicetype=1;
									devicezjList.add(di);
								}
							}
							
						}
					}
						if(MusicApp.wifiDeviceInfo == null){
							devicezjList.addAll(MusicApp.wifiDeviceInfolist);
						}else{
							for(i=0; i<MusicApp.wifiDeviceInfolist.size(); i++){
								if(!MusicApp.wifiDeviceInfo.ip.equals( MusicApp.wifiDeviceInfolist.get(i).ip)){
									devicezjList.add(MusicApp.wifiDeviceInfolist.get(i));
								}
							}
						}
						
						devicezjAdapter.refresh(devicezjList);
						devicezjAdapter.notifyDataSetChanged();
					}
				}
    	    	
    		}
    	}    	
    }
	
	/**
	 * Rebuilds the list when the WiFi device set changes: Bluetooth entries (type 1) are kept in
	 * their order, and every entry of MusicApp.wifiDeviceInfolist is appended after them. Unlike
	 * init(), the current WiFi device is not filtered out.
	 */
	private class WiFiDeviceBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			if (paramIntent.getAction().equals("com.dorvarex.music.wifidevice.broadcast")){
				Log.e("DeviceActivity", "WiFiDeviceBroadcast");
				String type = paramIntent.getStringExtra("type");
				if ("REMOVE".equals(type)) {
					
				}		
				// keep the Bluetooth entries and replace the WiFi entries with the current list
				List<DeviceInfo> temp = new ArrayList<DeviceInfo>();
				int i;
				for(i=0; i<devicezjList.size(); i++){
					if(devicezjList.get(i).devicetype == 1){				
						temp.add(devicezjList.get(i));
					}
				}

				for(i=0; i<MusicApp.wifiDeviceInfolist.size(); i++){
					 temp.add(MusicApp.wifiDeviceInfolist.get(i));
				}
				
				// temp is built first so devicezjList can be cleared and refilled in one step;
				// with Bluetooth entries B1, B2 and WiFi list W1, the result is B1, B2, W1.
				devicezjList.clear();
				devicezjList.addAll(temp);
				
				devicezjAdapter.refresh(devicezjList);
				devicezjAdapter.notifyDataSetChanged();
			}

		}
	}
	
	/**
	 * Wait dialog shown during a WiFi connect; the callback cancels it and sets it to null on both
	 * success and failure.
	 */
	private WorkingWaitDialog workingWaitDialog;
	/**
	 * One callback instance serves every connect, so setIP must be called before each connect for
	 * success to find the chosen entry.
	 */
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
	/**
	 * Receives the result of the WiFi MCU manager's connect; both methods act only on type -200.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {
		private int position;
		private String ip;
		
		public void setPosition(int position){
			this.position = position;
		}
		public void setIP(String ip){
			this.ip = ip;
		}
		@Override
		public void success(int type, Map<String, String> map) {
			switch (type) {
			case -200:
				 if(workingWaitDialog!=null){
						workingWaitDialog.cancel();
		          		workingWaitDialog = null;
		          }
				 System.out.println("-----------connect ok---------------");
				 MusicApp.useBluetooth = false;
				 // Picks the type 2 entry with the connected IP as the current WiFi device. If
				 // several match, the last one wins; if none match, wifiDeviceInfo keeps its
				 // earlier value.
				 for(int i = 0; i < devicezjList.size(); i++){
					 if(devicezjList.get(i).devicetype == 2 && ip.equals(devicezjList.get(i).ip)){
		    		   MusicApp.wifiDeviceInfo = devicezjList.get(i);
					 }
			     }
				 SharedPreferences settings =getSharedPreferences("ihavespeaker", 0);
			     // Stores the chosen device's UPnP UUID under lastDeviceWiFiUUID in the
			     // ihavespeaker preferences; commit writes synchronously.
			     settings.edit().putString("lastDeviceWiFiUUID", MusicApp.wifiDeviceInfo.device.getDetails().getUuid()).commit();
			     List<MusicInfo> musicList = new ArrayList<MusicInfo>();
			     // The service manager is given an empty music list before the device queue is
			     // fetched.
			     MusicApp.mServiceManager.refreshMusicList(musicList);
			     GetCurrentQueueThread getCurrentQueueThread =  new GetCurrentQueueThread(DeviceActivity.this);
				 getCurrentQueueThread.start();
				 
				 Intent intent = new Intent (DeviceActivity.this,DeviceDetailActivity.class);
				 String devicename = (String) device_item_info.getText();
				 intent.putExtra("devicename", devicename);
	  	     	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				 startActivity(intent);
				 finish();
		        break;
			}
		}

		@Override
		public void fail(int type, String errMsg) {
			if(workingWaitDialog!=null){
				workingWaitDialog.cancel();
          		workingWaitDialog = null;
            }
			switch (type) {
			case -200:
				System.out.println("-----------connect fail---------------");
			    // Sent through mHandler so that the toast is shown on the main thread.
			    mHandler.sendEmptyMessage(10);
				break;
			}
		}
	}
	
	/**
	 * Runs on GetCurrentQueueThread. Pauses local playback, then asks each UPnP renderer from
	 * MusicApp.getWifiDevices whose IP equals the chosen device's IP to browse CurrentQueue.
	 * Results reach the shared MusicApp playlist fields through mHandler.
	 */
	private void doGetCurrentQueue(){
		MusicApp.mServiceManager.pause();
		if (MusicApp.wifiDeviceInfo != null) {
			StringBuffer baseUrl = new StringBuffer("http://");
			baseUrl.append(getLocalIpAddress());
			baseUrl.append(":");
			baseUrl.append(7766);
			for (Device mediaRender : MusicApp.getWifiDevices()) {
					if(MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(mediaRender))){
						try {
							WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("CurrentQueue", mediaRender,
									new IWiimuActionCallback() {
	
										@Override
										public void failure(Exception error) {
											Message msg = new Message();
							             	Bundle data = new Bundle();
							             	data.putInt("msgType",-1);
							             	data.putString("msgdata", "设备返回wifi方式获取播放列表失败");
								          	Log.e(getClass().getName(), "获取设备播放列表fail");
							             	// On failure the device play list is emptied and the
							             	// index is set to -1, meaning there is no current
							             	// track, on the UI thread, where the list is read.
							             	mHandler.post(new Runnable() {
							             		@Override
							             		public void run() {
							             			MusicApp.devicePlaylist.clear();
							             			MusicApp.mDeviceMusicIndex = -1;
							             		}
							             	});
								         	msg.setData(data);
							             	mHandler.sendMessage(msg);
										}
	
										@Override
										public void success(Map dataMap) {
											Log.e(getClass().getName(), "设备播放列表获取OK");
											System.out.println("QueueContext=" + dataMap.get("QueueContext"));
											String xml = "";
											// Without a QueueContext entry, a success reply
											// changes nothing.
											if( dataMap.get("QueueContext")!=null){
												 xml = dataMap.get("QueueContext").toString();
												System.out.println("QueueContext=" + xml);
												String testxml = xml;
									            // LastPlayIndex is shifted down by one, so 1 becomes
									            // index 0 and 3 becomes 2; the text must be a whole
									            // number, or parseInt throws.
									            final int lastPlayIndex = Integer.parseInt(StringHelper.getMatchString(testxml, "<LastPlayIndex>", "</LastPlayIndex>", false))-1;
									            final String listName = StringHelper.getMatchString(testxml, "<ListName>", "</ListName>", true);
									            String sourceName = StringHelper.getMatchString(testxml, "<SourceName>", "</SourceName>", true);
								                com.dorvarex.ihavespeaker.util.Tools.setSourceName(sourceName);
								             	final List<MusicInfo> list = Tools.getMusicList(testxml, MusicApp.mDeviceMusicSourceName);
								             	// The shared playlist is emptied and refilled on the UI
								             	// thread, where it is also read.
								             	mHandler.post(new Runnable() {
								             		@Override
								             		public void run() {
								             			MusicApp.devicePlaylist.clear();
								             			MusicApp.mDeviceMusicIndex = lastPlayIndex;
								             			MusicApp.mDeviceListName = listName;
								             			MusicApp.devicePlaylist.addAll(list);
								             		}
								             	});
											}
										}
	
								});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
		}
	}
	/**
	 * Static, so it holds no implicit reference to the activity. The weak reference lets a
	 * finished activity be collected, and run() does nothing if it already has been.
	 */
	private static class GetCurrentQueueThread extends Thread{
		WeakReference<DeviceActivity> mThreadActivityRef;
		
		public GetCurrentQueueThread(DeviceActivity activity){
			mThreadActivityRef=new WeakReference<DeviceActivity>(activity);
		}
		public void run() {
			super.run();
			if (mThreadActivityRef == null || mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doGetCurrentQueue();
		}
	}
	private String getLocalIpAddress() {
		WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress(); 
		return String.format("%d.%d.%d.%d",
		        (ipAddress & 0xff),
		        (ipAddress >> 8 & 0xff),
		        (ipAddress >> 16 & 0xff),
		        (ipAddress >> 24 & 0xff));
	}
	
}
