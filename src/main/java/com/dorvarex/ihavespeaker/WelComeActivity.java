/*
 * Splash screen that either reconnects to the last-used Wi-Fi speaker or sends the user to device
 * search. init runs only when MusicApp.autoConnectDevice is on, the stored firstflag is 1 and the
 * stored ihaveVersion equals MusicApp.versionCode; otherwise GO_SEARCH is posted after the splash
 * delay. init starts a Bluetooth watcher thread and a search thread. The search thread polls
 * MusicApp.wifiDeviceInfolist about once a second for MusicApp.lastDeviceWiFiUUID, and on a match
 * starts a Wi-Fi connect whose callback posts GO_NEXT or GO_SEARCH. MusicApp.bSearchDeviceExit is
 * the shared flag that stops the loop.
 */
package com.dorvarex.ihavespeaker;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.service.BluetoothConnectedLongThread;
import com.dorvarex.ihavespeaker.service.WiFiConnectManager;
import com.dorvarex.ihavespeaker.util.Tools;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class WelComeActivity extends BaseActivity {
	/**
	 * Three seconds, used only when the auto-connect path is not taken.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;

	private static final int GO_SEARCH = 1000;
	private static final int GO_NEXT = 1001;

	private String bluetoothConnectDeviceName=null;
	private String bluetoothConnectAddress=null;

	private BluetoothConnectedLongThread bluetoothConnectedLongThread;

	private SearchThread searchThread;
	private String connectIP=null;

	// 定义一个配置文件对象
	private SharedPreferences settings;

	/**
	 * Navigation requests from the search thread and the Wi-Fi callback are routed through this
	 * Handler, created on the main thread, so the activity switch happens there whichever thread
	 * posts them.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GO_SEARCH:
					goSearch();
					break;
				case GO_NEXT:
					goMusicPlay();
					break;
			}

			super.handleMessage(msg);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		if( MusicApp.autoConnectDevice ) {
			// settings is assigned only on this branch. The success callback writes through it,
			// and connect attempts start only from init, which runs only here.
			settings = getSharedPreferences("ihavespeaker", 0);
			int firstflag = settings.getInt("firstflag", 0);
			System.out.println("firstflag=" + firstflag);
			int ihave_version = settings.getInt("ihaveVersion", -1);
			// Both conditions must hold, so after an app update changes versionCode, the stored
			// ihaveVersion no longer matches and the user goes to search.
			if ((firstflag == 1) && (ihave_version == MusicApp.versionCode)) {
				init();
			} else {
				mHandler.sendEmptyMessageDelayed(GO_SEARCH, SPLASH_DELAY_MILLIS);
			}
		}
		else{
			mHandler.sendEmptyMessageDelayed(GO_SEARCH, SPLASH_DELAY_MILLIS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the shared flag makes doSearch leave its loop at the next check once the splash
		// is gone.
		MusicApp.bSearchDeviceExit = true;

		Log.i("WelComeActivity", "-----------onDestroy---------------");

		if( bluetoothConnectedLongThread != null){
			Log.i("WelComeActivity","-----------bluetoothConnectedLongThread exit---------------");
			bluetoothConnectedLongThread.setExit(true);
		}
	}

	private void init() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null){
			// Discovery starts only when the device has a Bluetooth adapter.
			mBluetoothAdapter.startDiscovery();
		}

		bluetoothConnectedLongThread = new BluetoothConnectedLongThread(getApplicationContext());
		bluetoothConnectedLongThread.setOnConnectedCallback(new BluetoothConnectedLongThread.OnConnectedCallback() {
			@Override
			public void onConnected(int connectState, String bluetoothaddress, String devicename) {
				Log.i("WelComeActivity","--------bluetooth_address="+bluetoothaddress);
				// Only connect states 1 and 2 record the device name and address; tryConnect and
				// disConnectBT read them later.
				if (( connectState == 1)
						|| (connectState == 2)) {
					bluetoothConnectDeviceName=devicename;
					bluetoothConnectAddress = bluetoothaddress;
				}
			}
		});
		bluetoothConnectedLongThread.start();

		// Cleared as the device search does: a screen that closed before (in this process) left
		// it set, and doSearch would return at once, leaving the splash open.
		MusicApp.bSearchDeviceExit = false;
		searchThread = new SearchThread(this);
		searchThread.start();
	}

	private void goSearch() {
		MusicApp.isFromChangeDevice = false;
		Intent intent = new Intent(mContext, DeviceSearchActivity.class);
		mContext.startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	private void goMusicPlay() {
		MusicApp.isFromChangeDevice = false;
		Intent intent = new Intent(mContext, MusicPlay.class);
		mContext.startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true swallows Back, so the user cannot leave the splash before it
			// navigates.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static class SearchThread extends Thread {
		WeakReference<WelComeActivity> mThreadActivityRef;

		public SearchThread(WelComeActivity activity) {
			mThreadActivityRef = new WeakReference<WelComeActivity>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null && mThreadActivityRef.get() != null){
				mThreadActivityRef.get().doSearch();
			}
		}
	}

	/**
	 * searchNum starts at 0 and grows after each pass that does not give up. Passes with searchNum
	 * 0 to 5 each sleep one second, so the seventh pass, at searchNum 6, gives up after roughly
	 * six seconds.
	 */
	private void doSearch(){
		int searchNum = 0;
		while (!MusicApp.bSearchDeviceExit) {
			//自动连接
			Log.i("WelComeActivity","-------自动连接--------------");
			//按上次连接设备的UUID查找，再根据IP连接
			for (int i = 0; i < MusicApp.wifiDeviceInfolist.size(); i++) {
				// With no stored UUID, nothing matches. A match starts one connect attempt;
				// connectIP then stays set, so later passes start no other.
				if (connectIP == null && MusicApp.lastDeviceWiFiUUID!=null && MusicApp.lastDeviceWiFiUUID.equals(MusicApp.wifiDeviceInfolist.get(i).device.getDetails().getUuid())) {
					connectIP = MusicApp.wifiDeviceInfolist.get(i).ip;
					tryConnect(i);
					break;
				}
			}

			if(searchNum > 5) {
				// bluetoothConnectedLongThread is never null here, because init creates it before
				// starting this thread.
				bluetoothConnectedLongThread.setExit(true);
				MusicApp.bSearchDeviceExit = true;
				mHandler.sendEmptyMessage(GO_SEARCH);
				return;
			}
			searchNum++;

			try {
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				// The exit flag is set here too, so the while check ends the loop after an
				// interrupt instead of polling on.
				bluetoothConnectedLongThread.setExit(true);
				MusicApp.bSearchDeviceExit = true;
				mHandler.sendEmptyMessage(GO_SEARCH);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops MusicApp.mServiceManager, then asks asynchronously for the A2DP proxy. In
	 * onServiceConnected it disconnects the device whose address the watcher recorded, and only if
	 * that address is among the connected devices.
	 */
	private void disConnectBT(){
		MusicApp.mServiceManager.stop();

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null) {
			mBluetoothAdapter.getProfileProxy(mContext,
					new BluetoothProfile.ServiceListener() {
						public void onServiceConnected(int profile, BluetoothProfile proxy) {
							Log.i("WelComeActivity","BluetoothProfile profile: "+profile);
							boolean bConnected = false;
							if(proxy == null ){
								bConnected = false;
							}
							else {
								List<BluetoothDevice> cd = proxy.getConnectedDevices();
								if( cd != null )
								{
									Log.e("WelComeActivity","BluetoothDevice size: "+cd.size());
									for( int i=0; i<cd.size(); i++ ){
										BluetoothDevice t = cd.get(i);
										Log.i("WelComeActivity", "BluetoothDevice : "+t.getName()+"|"+t.getAddress()+" request address="+bluetoothConnectAddress);
										// A null bluetoothConnectAddress never matches, so nothing
										// is disconnected.
										if( t.getAddress().equals(bluetoothConnectAddress)){
											Log.i("WelComeActivity", "select BluetoothDevice : "+t.getName()+"|"+t.getAddress()+" connect sucess");
											bConnected = true;
											break;
										}
									}
								}
								else
								{
									bConnected = false;
								}
							}

							if(bConnected) {
                                if(profile == BluetoothProfile.A2DP){
                                    BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
                                    try{
                                        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                                        if (btAdapter != null) {
                                            // A2DP disconnect is hidden API, invoke it via reflection
                                            Method  disconnectMethod = bluetoothA2dp.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
                                            disconnectMethod.setAccessible(true);
                                            Boolean returnValue = (Boolean) disconnectMethod.invoke(proxy, btAdapter.getRemoteDevice(bluetoothConnectAddress));
                                            Log.e("WelComeActivity","disconnect A2dp="+returnValue.booleanValue());
                                        }
                                    }
                                    catch(Exception e){
                                        Log.e("WelComeActivity","disconnect A2dp failed!!!");
                                        e.printStackTrace();
                                    }
                                }
							}

							// The proxy is released whenever one was delivered, whether or not a
							// disconnect was attempted.
							BluetoothAdapter closeAdapter = BluetoothAdapter.getDefaultAdapter();
							if (proxy != null && closeAdapter != null) {
								closeAdapter.closeProfileProxy(profile, proxy);
							}
						}

						public void onServiceDisconnected(int apiType) {
							Log.e("WelComeActivity", "BT onServiceDisconnected");
						}
					}, BluetoothProfile.A2DP);
		}
	}

	private void tryConnect(final int position) {
		// A missing or empty IP starts no connection.
		if(connectIP == null || connectIP.equals(""))
			return;

		// Bluetooth is dropped only when the watcher recorded a device name and Tools.isRockBT
		// accepts it.
		if(bluetoothConnectDeviceName != null && Tools.isRockBT(bluetoothConnectDeviceName)){
			Log.i("WelComeActivity", "bluetoothConnectDeviceName="+bluetoothConnectDeviceName);
			//解除蓝牙连接
			disConnectBT();
		}

		Log.i("WelComeActivity ", "connectIP=" + connectIP);

		WiFiConnectManager wifiConnectManager = new WiFiConnectManager(connectIP, myIWiFiMCUCallback);
		// One callback instance is shared, so position must be set before connect for success to
		// pick the matching list entry.
		myIWiFiMCUCallback.setPosition(position);
		wifiConnectManager.connect();
	}

	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();

	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {

		private int position;
		public void setPosition(int position){
			this.position = position;
		}

		@Override
		public void success(int type, Map<String, String> map) {
			switch (type){
				// Only type -200 is acted on; other success types are ignored.
				case -200:
					Log.e("WelComeActivity", "-----------connect ok---------------");
					if( bluetoothConnectedLongThread != null)
						bluetoothConnectedLongThread.setExit(true);
					MusicApp.useBluetooth=false;


					MusicApp.wifiDeviceInfo = MusicApp.wifiDeviceInfolist.get(position);
					if( MusicApp.wifiDeviceInfo != null && MusicApp.wifiDeviceInfo.device.getDetails().getUuid() != null ) {
						// Saving the UUID under lastDeviceWiFiUUID lets a later launch look for
						// the same speaker.
						settings.edit().putString("lastDeviceWiFiUUID", MusicApp.wifiDeviceInfo.device.getDetails().getUuid()).commit();
					}
					// The exit flag is set before GO_NEXT is posted so the search loop stops
					// polling.
					MusicApp.bSearchDeviceExit = true;

					mHandler.sendEmptyMessage(GO_NEXT);
					break;
				default:
					break;
			}
		}

		@Override
		public void fail(int type, String errMsg) {
			switch (type){
				case -1:
					Log.e("WelComeActivity", "-----------connect fail---------------");
					// Checking the flag first stops a failure that arrives after a timeout or
					// onDestroy from posting a second GO_SEARCH.
					if (!MusicApp.bSearchDeviceExit) {
						MusicApp.bSearchDeviceExit = true;
						if( bluetoothConnectedLongThread != null)
							bluetoothConnectedLongThread.setExit(true);
						mHandler.sendEmptyMessage(GO_SEARCH);
					}
					break;
				default:
					break;
			}
		}
	}

}
