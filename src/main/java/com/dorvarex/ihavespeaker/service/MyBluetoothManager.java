/*
 * Keeps one shared manager that pairs with a speaker, opens its audio and data links, and then
 * runs one short worker thread per request to read or change the speaker's settings over the data
 * link. setContext must run first: it creates the BluetoothDataManager and WifiMCUManager and
 * registers a broadcast receiver. That receiver's bond and link events update pairstate and
 * connectedDevice, which connect's background thread and the request methods read. Each public
 * ...ByBlueTooth method checks connectedDevice and the static BluetoothDataManager.connectFlag,
 * reconnecting up to ten times, and then starts a worker that posts its outcome to the caller's
 * Handler as a Bundle with msgType and msgState. Connect attempts report through OnConnectCallback
 * with 6 or -6.
 */
package com.dorvarex.ihavespeaker.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.util.ClsUtils;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.MusicUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Singleton reached through getInstance. Its fields are shared between the caller's thread, the
 * broadcast receiver and the worker threads started below; of them only pairstate is declared
 * volatile.
 */
public class MyBluetoothManager {
	/**
	 * Created lazily by getInstance and never reset, so it lives for the rest of the process.
	 */
	private static MyBluetoothManager instance;
	/**
	 * Set by setContext. Used to register and unregister the receiver and handed to the audio and
	 * data connection helpers in ConnectedThread.
	 */
	private Context context;
	/**
	 * Set by setBluetoothDevice, by connect's success callback and by ACL_CONNECTED for the
	 * requested address; cleared by disconnect and by a matching ACL_DISCONNECTED. Every request
	 * method checks it first and reports msgType -1 when it is null.
	 */
	private BluetoothDevice connectedDevice;
	/**
	 * Null until setContext and again after onDestroy. Each worker thread gets this reference when
	 * it is constructed, so a later setContext does not change the manager that a running worker
	 * uses.
	 */
	private BluetoothDataManager bluetoothDataManager = null;
	private WifiMCUManager wifiMCUManager = null;
	/**
	 * Read by ConnectedThread and again by the success callbacks when they fire. A later connect
	 * call therefore changes which address those pending callbacks bind to.
	 */
	private String requestAddress;// 将要连接的目标的地址
    private Handler mHandler;
	/**
	 * Device that ConnectedThread resolved for the pending connect. The receiver compares each
	 * event's address with it to decide whether a bond or link event belongs to this attempt.
	 * While it is null, which is the case before the first connect, those events are ignored.
	 */
	private BluetoothDevice requestConnectbtDev;
	/**
	 * Single listener; setOnConnectCallback replaces it. Every report checks it for null first, so
	 * results are dropped while no listener is set.
	 */
	private OnConnectCallback onConnectCallback;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private MyBluetoothManager() {}
	
	/**
	 * Unregisters the receiver that setContext registered, so it needs a prior setContext. It also
	 * drops both managers, so setContext has to run again before disconnect, setBluetoothDevice or
	 * any request method is used.
	 */
	public void onDestroy() {
		// 反注册广播接收者
		context.unregisterReceiver(searchDevices);
		
		// The stop call is skipped when there is no manager; the fields are cleared either way.
		if(bluetoothDataManager != null)
			bluetoothDataManager.stop();
		bluetoothDataManager = null;
		wifiMCUManager = null;
	}
	
	public BluetoothDataManager getBluetoothDataManager(){
		return bluetoothDataManager;
	}
	
	public WifiMCUManager getWifiMCUManager(){
		return wifiMCUManager;
	}
	
    public synchronized Handler getHandler() {
    	return mHandler;
    }
    
	/**
	 * Returns the same object on every call after the first. Creating it does not touch Bluetooth;
	 * setContext does that.
	 */
	public static MyBluetoothManager getInstance() {
		if (instance == null) {
			instance = new MyBluetoothManager();
		}
		return instance;
	}
	
	public BluetoothDevice getConnectedDevice(){
		return connectedDevice;
	}
	
	// 断开连接
	public void disconnect() {
		bluetoothDataManager.stop();
		connectedDevice = null;
	}

	// 连接
	public void setBluetoothDevice(String address) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			connectedDevice = bluetoothAdapter.getRemoteDevice(address);
			bluetoothDataManager.Connect(connectedDevice);
		}
	}

	// 初始化数据管理器并注册蓝牙广播接收者
	public void setContext(Context context) {
		// Each call builds fresh managers and registers the receiver again. Managers created by an
		// earlier call are replaced without being stopped here.
		this.context = context;
		bluetoothDataManager = new BluetoothDataManager(this.context, null);
		wifiMCUManager = new WifiMCUManager();
		
        // 设置广播信息过滤
        IntentFilter intent = new IntentFilter();
        // Of these actions the receiver acts on bond changes and ACL connect and disconnect, and
        // only logs ACTION_CONNECTION_STATE_CHANGED. Scan-mode and adapter-state events reach it
        // only for the extras dump.
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 用BroadcastReceiver来取得结果
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        
        context.registerReceiver(searchDevices, intent);
	}
	
	// 新开启一个线程，进行配对和连接
    public void connect(String address){
    	// Returns at once and does not cancel a thread started by an earlier call. The outcome
    	// arrives later through OnConnectCallback.
    	requestAddress = new String(address);
        ConnectedThread connectedThread = new ConnectedThread();
        connectedThread.start();
    }
	
	/**
	 * Pairs if needed, then starts the audio link and the data channel for requestAddress. It
	 * reports 6 only after BluetoothConnected says it connected and the data manager's Connect was
	 * called; every failure path reports -6.
	 */
	private class ConnectedThread extends Thread{
		public void run(){
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter != null){
				// The device is resolved once here and kept in the shared field, so the receiver
				// can match incoming bond and link events against its address.
				requestConnectbtDev= bluetoothAdapter.getRemoteDevice(requestAddress);
				// Cleared before bonding so that a 1 or -1 left over from an earlier attempt
				// cannot end the wait below at once.
				pairstate = 0;
				
				// The old data link is closed before pairing, so the Connect call in the success
				// callback starts from a closed state.
				if(bluetoothDataManager != null)
					bluetoothDataManager.stop();
				
				try{
					if(requestConnectbtDev.getBondState()==BluetoothDevice.BOND_NONE){
						// Bonding runs asynchronously. Its result reaches this thread only through
						// the receiver writing pairstate.
						ClsUtils.createBond(requestConnectbtDev.getClass(), requestConnectbtDev);
						
						int iNum = 0;
						
						// Polls at one-second steps for at most 20 steps, about 20 seconds. For
						// example, if bonding completes 3.5 s in, the receiver sets pairstate to 1
						// during the fourth sleep and the loop ends with iNum 4. If no bond event
						// arrives, pairstate stays 0.
						while((pairstate == 0) && (iNum < 20)){
							System.out.println("----pairstate----------------");
							Thread.sleep(1000);
							iNum ++;
						}
						System.out.println("----pairstate="+pairstate);
						// Only 1 continues. A -1 from a removed bond or a 0 from a timeout both
						// report -6.
						if(pairstate == 1){
					        // 音响
							BluetoothA2dpConnect bluetoothA2dpConnect = new BluetoothA2dpConnect(context, requestConnectbtDev);
					        bluetoothA2dpConnect.start();
					        
					        // 数据
					        BluetoothConnected bluetoothConnected = new BluetoothConnected(context);
					        bluetoothConnected.setOnConnectedCallback(new BluetoothConnected.OnConnectedCallback() {
								
								@Override
								public void onConnected(int connectState) {
									// Connection states 1 and 2 both count as connected; any other
									// value reports -6.
									if((connectState == 1) || (connectState == 2)){
										// 连接成功
										BluetoothAdapter bluetoothAdapter = BluetoothAdapter
												.getDefaultAdapter();
										if (bluetoothAdapter != null) {
											// The device is resolved again from requestAddress as
											// it stands when the callback fires, not taken from
											// requestConnectbtDev.
											connectedDevice = bluetoothAdapter.getRemoteDevice(requestAddress);
											bluetoothDataManager.Connect(connectedDevice);
				
											if(onConnectCallback != null){
												// Sent after Connect returns; the data link's own
												// flag is checked later by each request method.
												onConnectCallback.onConnect(6);
											}
										}else{
											if(onConnectCallback != null){
												onConnectCallback.onConnect(-6);
											}
										}
									}else{
										// 连接失败
										if(onConnectCallback != null){
											onConnectCallback.onConnect(-6);
										}
									}
								}
							});
					        bluetoothConnected.start();
						}else{
							if(onConnectCallback != null){
								onConnectCallback.onConnect(-6);
							}
						}
					}else if(requestConnectbtDev.getBondState()==BluetoothDevice.BOND_BONDED){
						pairstate = 1;
						
				        // 音响
						BluetoothA2dpConnect bluetoothA2dpConnect = new BluetoothA2dpConnect(context, requestConnectbtDev);
				        bluetoothA2dpConnect.start();
				        
				        // 数据
				        System.out.println("------------create BluetoothConnected------------");
				        BluetoothConnected bluetoothConnected = new BluetoothConnected(context);
				        // Same handling as the freshly paired branch above: states 1 and 2 lead to
				        // Connect and a 6, anything else to -6.
				        bluetoothConnected.setOnConnectedCallback(new BluetoothConnected.OnConnectedCallback() {
							
							@Override
							public void onConnected(int connectState) {
								System.out.println("------------connect callback------------");
								if((connectState == 1) || (connectState == 2)){
									// 连接成功
									BluetoothAdapter bluetoothAdapter = BluetoothAdapter
											.getDefaultAdapter();
									if (bluetoothAdapter != null) {
										connectedDevice = bluetoothAdapter.getRemoteDevice(requestAddress);
										bluetoothDataManager.Connect(connectedDevice);
			
										if(onConnectCallback != null){
											onConnectCallback.onConnect(6);
										}
									}else{
										if(onConnectCallback != null){
											onConnectCallback.onConnect(-6);
										}
									}
								}else{
									// 连接失败
									if(onConnectCallback != null){
										onConnectCallback.onConnect(-6);
									}
								}
							}
						});
				        bluetoothConnected.start();
					}
				}catch(Exception e){
					e.printStackTrace();
					if(onConnectCallback != null){
						onConnectCallback.onConnect(-6);
					}
				}
			}else{
				// No Bluetooth adapter: -6 is reported without resolving a device.
				if(onConnectCallback != null){
					onConnectCallback.onConnect(-6);
				}
			}
		}
	}
	
	public void setOnConnectCallback(OnConnectCallback onConnectCallback) {
		// Replaces any earlier listener. Results already in flight go to whichever listener is set
		// when they fire.
		this.onConnectCallback = onConnectCallback;
	}
	
	/**
	 * Receives 6 when the data link was connected and -6 for each failure path in ConnectedThread;
	 * the shown code passes no other values.
	 */
	public interface OnConnectCallback{
		public void onConnect(int state);
	}

	/**
	 * Runs on the thread the platform uses for registered receivers. It writes pairstate and
	 * connectedDevice for the connect thread and the request methods, and keeps the saved device
	 * list in step with link events.
	 */
	private final BroadcastReceiver searchDevices = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Every received action first has all of its extras logged, each under its key as the
			// log tag.
			Bundle b = intent.getExtras();
			Object[] lstName = b.keySet().toArray(); 

			// 显示所有收到的消息及其细节
			for (int i = 0; i < lstName.length; i++) {
				String keyName = lstName[i].toString();
				Log.e(keyName, String.valueOf(b.get(keyName)));
			}
			BluetoothDevice device = null;
			// Only events whose device address equals requestConnectbtDev's change pairstate. Bond
			// events for other devices are just logged.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				switch (device.getBondState()) {
				// Bonding in progress only logs; the address comparison below has no body.
				case BluetoothDevice.BOND_BONDING:// 正在配对
					System.out.println("正在配对" + device.getName());
					if(requestConnectbtDev != null){
						if(device.getAddress().equals(requestConnectbtDev.getAddress())){
						}
					}
					break;
				case BluetoothDevice.BOND_BONDED:// 配对结束
					if(requestConnectbtDev != null){
						if(device.getAddress().equals(requestConnectbtDev.getAddress())){
							// Ends the connect thread's wait within one sleep step, so it proceeds
							// to the audio and data connections.
							pairstate = 1;
						}
					}
					break;
				case BluetoothDevice.BOND_NONE:// 取消配对/未配对
					System.out.println(device.getName() + "取消配对"
							+ ", 请重新操作");
					if(requestConnectbtDev != null){
						if(device.getAddress().equals(requestConnectbtDev.getAddress())){
							// Ends the wait early with failure, so the connect thread reports -6.
							// This case continues into the empty default case.
							pairstate = -1;
						}
					}
				default:
					break;
				}
			}else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
				// For the requested address only, the device becomes connectedDevice and gets an
				// entry with devicetype 1 in the saved device list.
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(requestConnectbtDev != null){
					if(device.getAddress().equals(requestConnectbtDev.getAddress())){
						System.out.println("-------已配对的蓝牙连接成功"
								+ "---------mac=" + device.getAddress()  + " name="+device.getName());
						connectedDevice = device;
							
						// Stays true unless a devicetype-1 entry with the same address is found.
						// That entry is passed to update unchanged; otherwise a new entry holding
						// only the address and devicetype 1 is saved. This keeps one devicetype-1
						// entry per address among those getDeviceInfo returns.
						boolean bAdd = true ;
						List<DeviceInfo> devicelist = MusicUtils.mDeviceInfoDao.getDeviceInfo();
						for(int i=0;i<devicelist.size();i++){
							if(devicelist.get(i).devicetype==1){
								if(devicelist.get(i).address.equals(device.getAddress())){
									MusicUtils.mDeviceInfoDao.update(devicelist.get(i));
									bAdd = false;
									break;
								}
							}
						}
						if(bAdd){
							DeviceInfo deviceInfo = new DeviceInfo();
							deviceInfo.address = device.getAddress();
							deviceInfo.devicetype = 1 ;
							MusicUtils.mDeviceInfoDao.saveDeviceInfo(deviceInfo);
						}
					}
				}
			}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
				// connectedDevice is cleared only when the address matches it. The broadcast and
				// the list update below run for any device that drops its link.
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(connectedDevice != null){
					if(device.getAddress().equals(connectedDevice.getAddress())){
						connectedDevice = null;
					}
				}
				// tells the device screen which speaker went away (DeviceActivity, cmd 20)
				Intent gone = new Intent("android.intent.action.devicedata");
				gone.putExtra("cmd", 20);
				gone.putExtra("msg", device.getAddress());
				context.sendBroadcast(gone);
				{
					// Sets devicestate to 0 on the matching devicetype-1 object in the list just
					// returned; no save or update call follows in this block.
					List<DeviceInfo> devicelist = MusicUtils.mDeviceInfoDao.getDeviceInfo();
					for(int i=0;i<devicelist.size();i++){
						if(devicelist.get(i).devicetype==1){
							if(devicelist.get(i).address.equals(device.getAddress())){
								devicelist.get(i).devicestate = 0 ;
								break;
							}
						}
					}
				}
			}else if(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
				// This action is only logged.
				System.out.println("-----BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED-------");
			}
		}
	};
	
	/**
	 * 0 while waiting, 1 once bonded, -1 once the bond is removed. Written by the receiver and
	 * polled by ConnectedThread on another thread, hence volatile.
	 */
	private volatile int pairstate = 0;
    /**
     * 取得蓝牙的配对和连接状态
     */
    private final Handler connectEdHandler = new Handler(){
        // Reads the key "msgtype" in lower case, unlike the "msgType" key in every Bundle this
        // class sends. For types 4 and 5 it only logs whether "state" is 1; other types are
        // ignored.
        public void handleMessage(Message msg){
            Bundle data = msg.getData();
            switch (data.getInt("msgtype", 0)) {
            case 4:
            	if(data.getInt("state", 0) == 1){
            		System.out.println("-------------------a2dp connected ok------------");
            	}else{
            		System.out.println("-------------------a2dp connected no------------");
            	}
            	break;
            case 5:
            	if(data.getInt("state", 0) == 1){
            		System.out.println("-------------------headset connected ok------------");
            	}else{
            		System.out.println("-------------------headset connected no------------");
            	}
            	break;
            }
        }
    };

    // 重复执行的次数
    private int repeatNum = 1;

	// 获取闹钟列表
	public boolean getAllAlarmDataByBlueTooth(Handler handler, int begin, int end) {
		// Returns true only when the worker thread was started; otherwise exactly one failure
		// message goes to handler, which must be non-null. The flag is checked up to ten times,
		// and each failed check stops and reconnects the data link before the next one. For
		// example, if the flag is false at checks 1 to 3 and true at check 4, the worker starts
		// after three reconnects.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					// begin and end are passed as ints; the worker reduces each to a single byte
					// before sending.
					GetAllAlarmInfoThread getAllAlarmInfoThread = new GetAllAlarmInfoThread(begin, end, bluetoothDataManager);
					getAllAlarmInfoThread.setHandler(handler);
					getAllAlarmInfoThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			// Reached after ten failed checks. -2 means the flag became true only after the tenth
			// reconnect; -1 means the link is still down. Either way the method returns false.
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			// No device has been recorded, so -1 is sent without any reconnect attempt.
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	

	// 获取设备信息
	public boolean getDeviceDataByBlueTooth(Handler handler, int type) {
		// Same gate and retry rule as getAllAlarmDataByBlueTooth. type selects the read the worker
		// runs: 0, 1, 2, 3, 5, 6, 7, 8, 9, 12, 13 or 14. Any other value still starts a thread and
		// returns true, but that thread posts no message.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					BluetoothDataGetThread bluetoothDataGetThread = new BluetoothDataGetThread(type, bluetoothDataManager);
					bluetoothDataGetThread.setHandler(handler);
					bluetoothDataGetThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	// 设置定时关闭参数
	public boolean setTimeCloseByBlueTooth(Handler handler, byte timeCloseState, byte timeCloseH, byte timeCloseM, byte timeCloseS) {
		// Same gate and retry rule. The four bytes are handed to the worker unchanged, and it
		// posts msgType 100 with msgState 1 on any reply.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					SetTimeCloseThread setTimeCloseThread = new SetTimeCloseThread(bluetoothDataManager);
					setTimeCloseThread.setHandler(handler);
					setTimeCloseThread.setTimeClose(timeCloseState, timeCloseH, timeCloseM, timeCloseS);
					setTimeCloseThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	// 设置eq参数
	public boolean setEqByBlueTooth(Handler handler, byte[] eqValue) {
		// Same gate and retry rule. The worker keeps the array reference itself, so changes the
		// caller makes before the request is sent reach the device. Success posts msgType 101.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					SetEqThread setEqThread = new SetEqThread(bluetoothDataManager);
					setEqThread.setHandler(handler);
					setEqThread.setEq(eqValue);
					setEqThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	// 设置eq效果参数
	public boolean setEqEffectByBlueTooth(Handler handler, byte modelvalue, byte lowvalue, byte threeddvalue, byte defaultvalue) {
		// Same gate and retry rule. The four bytes are sent in this argument order, and success
		// posts msgType 106.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					SetEqEffectThread setEqEffectThread = new SetEqEffectThread(bluetoothDataManager);
					setEqEffectThread.setHandler(handler);
					setEqEffectThread.setEqEffect(modelvalue, lowvalue, threeddvalue, defaultvalue);
					setEqEffectThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	// 设置音量参数
	public boolean setVolByBlueTooth(Handler handler, byte volValue) {
		// Same gate and retry rule. One volume byte is sent, and success posts msgType 102.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					SetVolThread setVolThread = new SetVolThread(bluetoothDataManager);
					setVolThread.setHandler(handler);
					setVolThread.setVol(volValue);
					setVolThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	// 设置音响名称
	public boolean setDeviceNameByBlueTooth(Handler handler, String deviceName) {
		// Same gate and retry rule. The worker hex-encodes the name before sending, and success
		// posts msgType 103.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					SetDeviceNameThread setDeviceNameThread = new SetDeviceNameThread(bluetoothDataManager);
					setDeviceNameThread.setHandler(handler);
					setDeviceNameThread.setDeviceName(deviceName);
					setDeviceNameThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	// 设置WIFI参数
	public boolean setWifiByBlueTooth(Handler handler, String ssid, String password) {  		
		// Same gate and retry rule. The worker hex-encodes ssid and password into one payload, and
		// success posts msgType 104.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					SetWifiThread setWifiThread = new SetWifiThread(bluetoothDataManager);
					setWifiThread.setHandler(handler);
					setWifiThread.setWifiInfo(ssid, password);
					setWifiThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	// 设置指定闹钟参数
	public boolean setAlarmInfoByBlueTooth(Handler handler, byte[] alarmInfo) {
		// Same gate and retry rule. alarmInfo needs at least 13 elements: setAlarmInfo copies them
		// on this thread before start, so a shorter array throws ArrayIndexOutOfBoundsException
		// here. Success posts msgType 105.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					SetAlarmInfoThread setAlarmInfoThread = new SetAlarmInfoThread(bluetoothDataManager);
					setAlarmInfoThread.setHandler(handler);
					setAlarmInfoThread.setAlarmInfo(alarmInfo);
					setAlarmInfoThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	
	// 设置WIFI状态参数
	public boolean setWifiStateByBlueTooth(Handler handler, byte flag) {
		// Same gate and retry rule. The flag byte goes to the device unchanged, and success posts
		// msgType 107.
		boolean result = false;
		if(connectedDevice != null){
			for(int iNum = 0; iNum <10; iNum++){
				if(BluetoothDataManager.connectFlag){
					SetWifiStateThread setWifiStateThread = new SetWifiStateThread(bluetoothDataManager); 
					setWifiStateThread.setHandler(handler);
					setWifiStateThread.setFlag(flag);
					setWifiStateThread.start();
					result = true;
					return result;
				}else{
					bluetoothDataManager.stop();
					bluetoothDataManager.Connect(connectedDevice);
				}
			}
			
			System.out.println("-------------music bluetooth ok but data bluetooth fail");
			
			if(BluetoothDataManager.connectFlag){
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -2);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", -1);
				data.putInt("msgState", -1);
				message.setData(data);
				handler.sendMessage(message);
			}
		}else{
			Message message = new Message();
			Bundle data = new Bundle();
			data.putInt("msgType", -1);
			data.putInt("msgState", -1);
			message.setData(data);
			handler.sendMessage(message);
		}
		return result;
	}
	
	
	/**
	 * Sends ssid and password as one hex-text payload and posts msgType 104. The reply content is
	 * not inspected; non-null means success.
	 */
	private class SetWifiThread extends Thread{		
		private String ssid ;
		private String password ;
		private Handler mHandler;
		private BluetoothDataManager bluetoothDataManager;
		
		SetWifiThread(BluetoothDataManager bluetoothDataManager){
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		public void setWifiInfo(String ssid, String password){
			this.ssid = ssid;
			this.password = password;
		}
		
		/**
		 * The loop runs repeatNum times, and that field holds 1, so a single request is made.
		 */
		public void run(){
			int iNum = 0;
			System.out.println("wifi设置("+ssid+")");
			for(; iNum < repeatNum; iNum++){
				try {
					 // The payload is built as follows. ssid's ISO8859-1 bytes are turned into
					 // text by printHexString, a ':' is appended, then the password's bytes in the
					 // same form follow, and the whole text is encoded again as ISO8859-1. The
					 // device therefore receives hex text, not the raw strings. Characters with no
					 // ISO8859-1 mapping become '?' under Java's getBytes.
					 byte[] wifiInfoByte = ssid.getBytes("ISO8859-1");

					 String hex = IhaveBTControl.printHexString(wifiInfoByte);
					 wifiInfoByte = password.getBytes("ISO8859-1");
					 hex = hex + ":";
					 hex = hex + IhaveBTControl.printHexString(wifiInfoByte);
					 wifiInfoByte = hex.getBytes("ISO8859-1");
					
					 byte[] recv = bluetoothDataManager.getWiFiSet(wifiInfoByte);
					 
						// Any non-null reply counts as success; break leaves the loop before iNum
						// reaches repeatNum, so the closing failure block is skipped.
						if(recv != null){
							Message message = new Message();
							Bundle data = new Bundle();
							data.putInt("msgType", 104);
							data.putInt("msgState", 1);
							message.setData(data);
							mHandler.sendMessage(message);
							System.out.println("设备wifi设置OK");
							break;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 104);
						data.putInt("msgState", 0);
						message.setData(data);
						mHandler.sendMessage(message);
					}
			}
			
			// No reply was received. While the link is flagged up, this worker reports msgType 104
			// with msgState 0 instead of the -2 the other workers use; otherwise it reports -1.
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", 104);
					data.putInt("msgState", 0);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("----------------设备wifi设置 fail");
			}
		}
	}
	
	
	/**
	 * Sends one Wi-Fi state flag and posts msgType 107 on any non-null reply. Otherwise it falls
	 * back to -2 or -1 by connectFlag.
	 */
	private class SetWifiStateThread extends Thread{
		private byte flag;

		private Handler mHandler;
		private BluetoothDataManager bluetoothDataManager;
		
		SetWifiStateThread(BluetoothDataManager bluetoothDataManager){
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		public void setFlag(byte flag){
			this.flag = flag;
		}
		
		public void run(){
			int iNum = 0;
			for(; iNum < repeatNum; iNum++){
				byte[] recv = bluetoothDataManager.getWiFiStateSet(flag);
				if(recv != null){
					
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", 107);
					data.putInt("msgState", 1);
					message.setData(data);
					mHandler.sendMessage(message);
					System.out.println("----------wifi state设置OK");
					break;
				}
			}
			
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -2);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("-------------音量设置 fail");
			}
		}
	}
	
	/**
	 * Requests a range of alarms in a single reply and turns the valid entries into one text
	 * string posted as msgType 11.
	 */
	private class GetAllAlarmInfoThread extends Thread{
		private byte begin, end;
		private Handler mHandler;
		private BluetoothDataManager bluetoothDataManager;
		
		GetAllAlarmInfoThread(int begin, int end, BluetoothDataManager bluetoothDataManager){
			// Only element 3 of each array from intToBytes2 is kept, so just one byte of each int
			// travels in the request.
			this.begin = IhaveBTControl.intToBytes2(begin)[3];
			this.end = IhaveBTControl.intToBytes2(end)[3];
			
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		public void run(){
			int iNum = 0;
			for(; iNum < repeatNum; iNum++){
				byte[] recv = bluetoothDataManager.getAllAlarmInfo(begin, end);
				if(recv != null){
					Message message = new Message();
					Bundle data = new Bundle();
					// Only a reply of exactly 131 bytes is parsed. Any other length posts msgType
					// 11 with msgState 0, and the raw bytes go to the log.
					if(recv.length == (131)){
						data.putInt("msgType", 11);
						data.putInt("msgState", 1);
						// 每个闹钟占13个字节，从第9个字节开始
						StringBuffer alarmInfo = new StringBuffer("{alarmInfo:[");
						int i = 0;
						boolean bFirst = true;
						// Entry i starts at byte 9+13i. The bound 13i+20 < 129 holds for i from 0
						// to 8, so nine entries are read, and the last one ends at byte 125. An
						// entry whose byte at 20+13i, the one output as alarmDel, is zero is
						// skipped.
						while(i*13+20 < (recv.length - 2)){
							if (recv[i*13+20] == 0) {
								i++;
								continue;
							}
							// A comma precedes every entry but the first. The result looks like
							// {alarmInfo:[{alarmIndex:3,alarmState:1,...},{...}]} with unquoted
							// keys, and with a space before alarmDel and bellTime.
							if(bFirst){
			                	alarmInfo.append("{alarmIndex:");
			                	bFirst = false;
			                }else{
			                	
			                	alarmInfo.append(",{alarmIndex:");
			                }
							// Each field is masked with 0xff, so values are written as 0 to 255; a
							// raw byte -1 appears as 255.
							alarmInfo.append(recv[(i*13+9)]&0xff);
							System.out.println("-------------闹钟="+(recv[i*13+9]&0xff));
							alarmInfo.append(",alarmState:");
							alarmInfo.append(recv[(i*13+10)]&0xff);
							alarmInfo.append(",alarmH:");
							alarmInfo.append(recv[(i*13+11)]&0xff);
							alarmInfo.append(",alarmM:");
							alarmInfo.append(recv[(i*13+12)]&0xff);
							System.out.println("-------------闹钟运行时间("+(recv[i*13+11]&0xff)+":"+(recv[i*13+12]&0xff)+")");
							alarmInfo.append(",alarmD:");
							alarmInfo.append(recv[(i*13+13)]&0xff);
							System.out.println("-------------星期="+(recv[i*13+13]&0xff));
							alarmInfo.append(",alarmRepeat:");
							alarmInfo.append(recv[(i*13+14)]&0xff);
							// These checks compare the signed byte and only choose log text; the
							// string above already holds the value.
							if(recv[i*13+14] == 0){
								System.out.println("-------------repeat关闭");
							}else if(recv[i*13+14] == 1){
								System.out.println("-------------repeat开启");
							}
							alarmInfo.append(",alarmLanRen:");
							alarmInfo.append(recv[(i*13+15)]&0xff);
							if(recv[i*13+15] == 0){
								System.out.println("-------------懒人模式关闭");
							}else if(recv[i*13+15] == 1){
								System.out.println("-------------懒人模式开启");
							}
							alarmInfo.append(",alarmLanRenM:");
							alarmInfo.append(recv[(i*13+16)]&0xff);
							System.out.println("-------------懒人模式分钟="+(recv[i*13+16]&0xff));
							alarmInfo.append(",alarmVolM:");
							alarmInfo.append(recv[(i*13+17)]&0xff);
							System.out.println("-------------最大音量="+(recv[i*13+17]&0xff));
							alarmInfo.append(",alarmVolChangeModel:");
							alarmInfo.append(recv[(i*13+18)]&0xff);
							System.out.println("-------------音量渐变设置="+(recv[i*13+18]&0xff));
							alarmInfo.append(",alarmVolType:");
							alarmInfo.append(recv[(i*13+19)]&0xff);
							System.out.println("-------------闹铃类型="+(recv[i*13+19]&0xff));
							// 闹钟状态，闹钟是否删除的标识位
							alarmInfo.append(", alarmDel:");
							alarmInfo.append(recv[i*13+20]&0xff);
							alarmInfo.append(", bellTime:");
							alarmInfo.append(recv[i*13+21]&0xff);
							alarmInfo.append("}");
							
							i++;
	                	}
						alarmInfo.append("]}");
						System.out.println("---------alarmInfo="+alarmInfo.toString());
						// When all nine entries are skipped, the posted string is {alarmInfo:[]}
						// and msgState is still 1.
						data.putString("alarmInfo", alarmInfo.toString());
						
					}else{
						System.out.println("-------------get 闹钟-------------" + IhaveBTControl.printHexString(recv));
						data.putInt("msgType", 11);
						data.putInt("msgState", 0);
					}
					message.setData(data);
					mHandler.sendMessage(message);
					break;
				}
			}
			
			// Reached only when every attempt returned null.
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -2);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("-------------get 闹铃 fail");
			}
		}
	}

	/**
	 * Runs one read chosen by type. On success it posts a message whose msgType equals type and
	 * whose msgState is 1; case 3 also posts types 4 and 10. Field values are read from fixed
	 * reply offsets starting at byte 9.
	 */
	private class BluetoothDataGetThread extends Thread{
		private int type;
		private Handler mHandler;
		private BluetoothDataManager bluetoothDataManager;
		
		BluetoothDataGetThread(int type, BluetoothDataManager bluetoothDataManager){
			this.type = type;
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		public void run(){
			// Left uninitialised here; each case's loop sets it, so the check iNum == repeatNum
			// after the loop is always defined.
			int iNum;
			switch(type){
			case 0:
				System.out.println("-------------get eq-------------");
				for(iNum = 0; iNum < repeatNum; iNum++){
					// Byte 9 is the EQ model and bytes 10 to 16 are seven band values, each posted
					// as an unsigned int under eqmodel and eq1 to eq7.
					byte[] recv = bluetoothDataManager.getEq();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 0);
						data.putInt("msgState", 1);
						data.putInt("eqmodel", recv[9]&0xff);
						data.putInt("eq1", recv[10]&0xff);
						data.putInt("eq2", recv[11]&0xff);
						data.putInt("eq3", recv[12]&0xff);
						data.putInt("eq4", recv[13]&0xff);
						data.putInt("eq5", recv[14]&0xff);
						data.putInt("eq6", recv[15]&0xff);
						data.putInt("eq7", recv[16]&0xff);
						message.setData(data);
						System.out.println("-------------get eqmodel="+(recv[9]&0xff));
						System.out.println("-------------get eq1="+(recv[10]&0xff));
						System.out.println("-------------get eq2="+(recv[11]&0xff));
						System.out.println("-------------get eq3="+(recv[12]&0xff));
						System.out.println("-------------get eq4="+(recv[13]&0xff));
						System.out.println("-------------get eq5="+(recv[14]&0xff));
						System.out.println("-------------get eq6="+(recv[15]&0xff));
						System.out.println("-------------get eq7="+(recv[16]&0xff));
						mHandler.sendMessage(message);
						break;
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get eq fail");
				}
				break;
			case 1:
				System.out.println("-------------get 电量-------------");
				for(iNum = 0; iNum < repeatNum; iNum++){
					// The battery value is byte 9, posted unsigned under battery.
					byte[] recv = bluetoothDataManager.getBattery();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 1);
						data.putInt("msgState", 1);
						data.putInt("battery", recv[9]&0xff);
						message.setData(data);
						System.out.println("-------------get 电量="+(recv[9]&0xff));
						mHandler.sendMessage(message);
						break;
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get 电量 fial");
				}
				break;
			case 2:
				System.out.println("-------------get 音量-------------");
				for(iNum = 0; iNum < repeatNum; iNum++){
					// The volume is byte 9, posted unsigned under vol.
					byte[] recv = bluetoothDataManager.getVOL();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 2);
						data.putInt("msgState", 1);
						data.putInt("vol", recv[9]&0xff);
						message.setData(data);
						System.out.println("-------------get 音量="+(recv[9]&0xff));
						mHandler.sendMessage(message);
						break;
					}
				}

				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get 音量 fail");
				}
				break;
			case 3:
				for(iNum = 0; iNum < repeatNum; iNum++){
					byte[] recv = bluetoothDataManager.getAlarm();
					if(recv != null){
						// The count from byte 9 is posted as msgType 3 before the per-alarm
						// queries. The loop below still asks for indices 1 to 10 whatever this
						// count is.
						byte alarmNum = recv[9];
						
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 3);
						data.putInt("msgState", 1);
						data.putInt("alarmNum", (alarmNum&0xff));
						message.setData(data);
						System.out.println("-------------get 闹钟个数="+(recv[9]&0xff));
						mHandler.sendMessage(message);
						
						
						// The index is incremented before each query, so indices 1 to 10 are
						// requested.
						byte alarmIndex = 0;
						for(int i=0; i<10; i++){
							alarmIndex++;
							recv = bluetoothDataManager.getAlarmInfo(alarmIndex);
							if(recv != null){
								// An entry whose byte 19, posted as alarmDel, is zero is skipped
								// with no message.
								if(recv[19] != 0){
									message = new Message();
									data = new Bundle();
									data.putInt("msgType", 4);
									data.putInt("msgState", 1);
									data.putInt("alarmIndex", alarmIndex);
									System.out.println("-------------闹钟开关="+(recv[9]&0xff));
									data.putInt("alarmState", recv[9]&0xff);
									data.putInt("alarmH", recv[10]&0xff);
									data.putInt("alarmM", recv[11]&0xff);
									System.out.println("-------------闹钟运行时间("+(recv[10]&0xff)+":"+(recv[11]&0xff)+")");
									// alarmD is stored with putByte, so readers must use getByte
									// for it; every other field here is an int.
									data.putByte("alarmD", recv[12]);
									System.out.println("-------------星期="+(recv[12]&0xff));
									data.putInt("alarmRepeat", recv[13]&0xff);
									if(recv[13] == 0){
										System.out.println("-------------repeat关闭");
									}else if(recv[13] == 1){
										System.out.println("-------------repeat开启");
									}
									data.putInt("alarmLanRen", recv[14]&0xff);
									if(recv[14] == 0){
										System.out.println("-------------懒人模式关闭");
									}else if(recv[14] == 1){
										System.out.println("-------------懒人模式开启");
									}
									data.putInt("alarmLanRenM", recv[15]&0xff);
									System.out.println("-------------懒人模式分钟="+(recv[15]&0xff));
									data.putInt("alarmVolM", recv[16]&0xff);
									System.out.println("-------------最大音量="+(recv[16]&0xff));
									data.putInt("alarmVolChangeModel", recv[17]&0xff);
									System.out.println("-------------音量渐变设置="+(recv[17]&0xff));
									data.putInt("alarmVolType", recv[18]&0xff);
									System.out.println("-------------闹铃类型="+(recv[18]&0xff));
									data.putInt("alarmDel", recv[19]&0xff);
									data.putInt("bellTime", recv[20]&0xff);
									message.setData(data);
									// The message is built but not posted when bytes 9 to 18 are
									// all zero.
									if((recv[9]==0)&&(recv[10]==0)&&(recv[11]==0)
											&&(recv[12]==0)&&(recv[13]==0)
											&&(recv[14]==0)&&(recv[15]==0)
											&&(recv[16]==0)&&(recv[17]==0)
											&&(recv[18]==0)){
									}else{
										mHandler.sendMessage(message);
									}
								}
							}else{
								// A null reply for one index posts msgType 4 with msgState 0 and
								// that index; the loop then moves on to the next index.
								message = new Message();
								data = new Bundle();
								data.putInt("msgType", 4);
								data.putInt("msgState", 0);
								data.putInt("alarmIndex", alarmIndex);
								message.setData(data);
								mHandler.sendMessage(message);
							}
						}
						
						// msgType 10 closes the list after all ten indices, even when some of them
						// failed.
						message = new Message();
						data = new Bundle();
						data.putInt("msgType", 10);
						data.putInt("msgState", 1);
						message.setData(data);
						mHandler.sendMessage(message);
						
						// Leaves the retry loop, so the failure block below runs only when
						// getAlarm returned null on every attempt.
						break;
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get 闹铃 fail");
				}
				break;
			case 5:
				for(iNum = 0; iNum < repeatNum; iNum++){
					// Byte 9 is the on/off state and bytes 10 to 12 are hours, minutes and
					// seconds, in the same order as setTimeCloseByBlueTooth's arguments.
					byte[] recv = bluetoothDataManager.getTimeClose();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 5);
						data.putInt("msgState", 1);
						data.putInt("TimeCloseState", recv[9] & 0xff);
						if(recv[9]==0){
							System.out.println("-------------定时关闭功能关闭");
						}else if(recv[9]==1){
							System.out.println("-------------定时关闭功能开启");
						}
						data.putInt("TimeCloseH", recv[10] & 0xff);
						data.putInt("TimeCloseM", recv[11] & 0xff);
						data.putInt("TimeCloseS", recv[12] & 0xff);
						System.out.println("-------------定时关闭时间("+(recv[10]&0xff)+":"+(recv[11]&0xff)+":"+(recv[12]&0xff)+")");
						
						
						message.setData(data);
						mHandler.sendMessage(message);
						break;
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get 定时关闭 fail");
				}
				break;
			case 6:
				for(iNum = 0; iNum < repeatNum; iNum++){
					byte[] recv = bluetoothDataManager.getVersion();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 6);
						data.putInt("msgState", 1);
						// Bytes 9 to 11 are posted as the MCU, WIFI and BT values.
						data.putInt("MCU", recv[9] & 0xff);
						data.putInt("WIFI", recv[10] & 0xff);
						data.putInt("BT", recv[11] & 0xff);
						
			            // Each byte is printed in decimal with no padding. Bytes 12 to 19 of
			            // 1,0,2,3,0,5,1,2 give "V1023.05.12". Because there is no padding, 12,3
			            // and 1,23 both print as "123".
			            String showVersionname = "V" + (recv[12] & 0xff) + (recv[13] & 0xff) + (recv[14] & 0xff) + (recv[15] & 0xff) + "." + (recv[16] & 0xff) + (recv[17] & 0xff) + "." + (recv[18] & 0xff) + (recv[19] & 0xff);
			            data.putString("showVersionname", showVersionname);
						

						message.setData(data);
						mHandler.sendMessage(message);
						System.out.println("-----test--test----------MCU版本("+(recv[9]&0xff)+") WIFI版本("+(recv[10]&0xff) + ") BT版本("+(recv[11]&0xff) + ")");
						break;
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get Version fail");
				}
				break;
			case 7:
				System.out.println("----------get 设备名称--------");
				for(iNum = 0; iNum < repeatNum; iNum++){
					byte[] recv = bluetoothDataManager.getDeviceName();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 7);
						
						// dataLen comes from bytesToInt2 at offset 3. The payload length is
						// dataLen-2, capped by the bytes available after byte 9 and floored at 0.
						// For example, dataLen 10 with a 30-byte reply gives min(8, 21), so 8
						// bytes are copied from bytes 9 to 16; dataLen 1 gives an empty payload.
						int dataLen = IhaveBTControl.bytesToInt2(recv, 3);
						int payloadLen = Math.max(0, Math.min(dataLen - 2, recv.length - 9));
						byte[] bTdata = new byte[payloadLen];
						for(int i=0;i<payloadLen;i++){
							bTdata[i] = recv[i+9];
						}
						try {
							 System.out.println("设备名称byte="+IhaveBTControl.printHexString(bTdata));
							// The payload is hex text, the form SetDeviceNameThread sends. It is
							// read as text, turned back into bytes by hexStringToBytes and decoded
							// as UTF-8 to get the name.
							String hex = new String(bTdata, "UTF-8");
							System.out.println("设备名称hex="+hex);
							data.putInt("msgState", 1);
							
							byte[] deviceNameByte = IhaveBTControl.hexStringToBytes(hex);
							String deviceName = new String(deviceNameByte, "UTF-8");
							System.out.println("设备名称="+deviceName);
							data.putString("deviceName", deviceName);
							System.out.println("----------get 设备名称="+hex);
							
							message.setData(data);
							mHandler.sendMessage(message);
							break;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							data.putInt("msgState", 0);
							message.setData(data);
							mHandler.sendMessage(message);
							break;
						}
						
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get DeviceName fail");
				}
				break;
			case 8:
				for(iNum = 0; iNum < repeatNum; iNum++){
					byte[] recv = bluetoothDataManager.getWiFiState();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 8);
						data.putInt("msgState", 1);				
						data.putInt("wifiState", recv[9] & 0xff);
						
						message.setData(data);
						mHandler.sendMessage(message);
						System.out.println("wifi状态("+ (recv[9] & 0xff)+")");
						break;
					}
				}

				// Unlike the other cases, this failure is always -1, whatever connectFlag says.
				if(iNum == repeatNum){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					System.out.println("-------------get wifi state fail");
					mHandler.sendMessage(message);
				}
				break;
			case 9:
				for(iNum = 0; iNum < repeatNum; iNum++){
					byte[] recv = bluetoothDataManager.getWiFiSSID();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 9);
						
						// Same payload length rule as case 7: dataLen-2, capped by the bytes after
						// byte 9 and floored at 0.
						int dataLen = IhaveBTControl.bytesToInt2(recv, 3);
						int payloadLen = Math.max(0, Math.min(dataLen - 2, recv.length - 9));
						byte[] btdata = new byte[payloadLen];
						for(int i=0;i<payloadLen;i++){
							btdata[i] = recv[i+9];
						}
						try {
							data.putInt("msgState", 1);
							System.out.println("wifiSSIDbyte="+IhaveBTControl.printHexString(btdata));
							String hex = new String(btdata, "UTF-8");
							System.out.println("wifiSSIDhex="+hex);
							
							// The SSID is decoded only when the payload text is non-empty;
							// otherwise msgState 1 is posted without a wifiSSID key. Decoding uses
							// ISO-8859-1, matching how SetWifiThread encodes the SSID.
							if(hex != null && (!hex.equals(""))){
								byte[] wifi = IhaveBTControl.hexStringToBytes(hex);
								String wifiSSID = new String(wifi, "ISO-8859-1");
								System.out.println("wifiSSID="+wifiSSID);
								data.putString("wifiSSID", wifiSSID);
							}
							message.setData(data);
							mHandler.sendMessage(message);
							break;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							data.putInt("msgState", 0);
							message.setData(data);
							mHandler.sendMessage(message);
							break;
						}
						
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get wifi fail");
				}
				break;
			case 12:
				System.out.println("-------------get eq effect-------------");
				for(iNum = 0; iNum < repeatNum; iNum++){
					byte[] recv = bluetoothDataManager.getEqEffect();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 12);
						data.putInt("msgState", 1);
						// Bytes 9 to 12 are posted as musicmodel, musiclow, music3d and
						// musicdefault, in the same order setEqEffectByBlueTooth sends them.
						data.putInt("musicmodel", recv[9]&0xff);
						data.putInt("musiclow", recv[10]&0xff);
						data.putInt("music3d", recv[11]&0xff);
						data.putInt("musicdefault", recv[12]&0xff);
						message.setData(data);
						System.out.println("-------------get musicmodel="+(recv[9]&0xff));
						System.out.println("-------------get musiclow="+(recv[10]&0xff));
						System.out.println("-------------get music3d="+(recv[11]&0xff));
						System.out.println("-------------get musicdefault="+(recv[12]&0xff));
						mHandler.sendMessage(message);
						break;
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get eq effect fail");
				}
				break;
			case 13:
				System.out.println("----------get wifi info--------");
				for(iNum = 0; iNum < repeatNum; iNum++){
					byte[] recv = bluetoothDataManager.getWiFiInfo();
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 13);
						
						int dataLen = IhaveBTControl.bytesToInt2(recv, 3);
						int payloadLen = Math.max(0, Math.min(dataLen - 2, recv.length - 9));
						byte[] bTdata = new byte[payloadLen];
						for(int i=0;i<payloadLen;i++){
							bTdata[i] = recv[i+9];
						}
						try {
							 System.out.println("wifiinfo byte="+IhaveBTControl.printHexString(bTdata));
							String hex = new String(bTdata, "UTF-8");
							System.out.println("wifiinfo="+hex);
							data.putInt("msgState", 1);							
							// The decoded string is only logged; the Bundle carries the raw hex
							// text under WiFiInfo, so readers have to decode it themselves.
							byte[] deviceNameByte = IhaveBTControl.hexStringToBytes(hex);
							String deviceName = new String(deviceNameByte, "UTF-8");
							System.out.println("wifiinfo="+deviceName);
							data.putString("WiFiInfo", hex);
							System.out.println("----------get wifiinfo="+deviceName);
							
							message.setData(data);
							mHandler.sendMessage(message);
							break;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							data.putInt("msgState", 0);
							message.setData(data);
							mHandler.sendMessage(message);
							break;
						}
						
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get DeviceName fail");
				}
				break;
			case 14:
				for(iNum = 0; iNum < repeatNum; iNum++){
					// A single combined reply: bytes 9 to 12 are time-close, 14 is the EQ model,
					// 16 to 19 the effect, 21 the battery, 23 to 25 the versions and 26 to 33 the
					// version digits. Bytes 13, 15, 20 and 22 are not read. A reply shorter than
					// 34 bytes throws ArrayIndexOutOfBoundsException and ends the thread without
					// posting.
					byte[] recv = bluetoothDataManager.getDeviceAll();
					if(recv != null){
						System.out.println("-------------get device all-------------recv="+IhaveBTControl.printHexString(recv));
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 14);
						data.putInt("msgState", 1);
						data.putInt("TimeCloseState", recv[9] & 0xff);
						if(recv[9]==0){
							System.out.println("-------------定时关闭功能关闭");
						}else if(recv[9]==1){
							System.out.println("-------------定时关闭功能开启");
						}
						data.putInt("TimeCloseH", recv[10] & 0xff);
						data.putInt("TimeCloseM", recv[11] & 0xff);
						data.putInt("TimeCloseS", recv[12] & 0xff);

						data.putInt("eqmodel", recv[14]&0xff);
						data.putInt("musicmodel", recv[16]&0xff);
						data.putInt("musiclow", recv[17]&0xff);
						data.putInt("music3d", recv[18]&0xff);
						data.putInt("musicdefault", recv[19]&0xff);
						data.putInt("battery", recv[21]&0xff);
						data.putInt("MCU", recv[23] & 0xff);
						data.putInt("WIFI", recv[24] & 0xff);
						data.putInt("BT", recv[25] & 0xff);
						
			            // Same digit layout as case 6, shifted to bytes 26 to 33.
			            String showVersionname = "V" + (recv[26] & 0xff) + (recv[27] & 0xff) + (recv[28] & 0xff) + (recv[29] & 0xff) + "." + (recv[30] & 0xff) + (recv[31] & 0xff) + "." + (recv[32] & 0xff) + (recv[33] & 0xff);
			            data.putString("showVersionname", showVersionname);						

						message.setData(data);						
						mHandler.sendMessage(message);
						break;
					}
				}
				
				if(iNum == repeatNum){
					if(BluetoothDataManager.connectFlag){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -2);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", -1);
						data.putInt("msgState", -1);
						message.setData(data);
						mHandler.sendMessage(message);
					}
					System.out.println("-------------get device all fail");
				}
				break;
			}
		}
	}
	
	
	/**
	 * Sends the four time-close bytes as given and posts msgType 100 on any non-null reply;
	 * otherwise -2 or -1 by connectFlag.
	 */
	private class SetTimeCloseThread extends Thread{
		private byte timeCloseState;
		private byte timeCloseH;
		private byte timeCloseM;
		private byte timeCloseS;
		
		private BluetoothDataManager bluetoothDataManager;
		private Handler mHandler;
		
		SetTimeCloseThread(BluetoothDataManager bluetoothDataManager){
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		/**
		 * Must be called before start, because run reads these fields with no further check.
		 */
		public void setTimeClose(byte timeCloseState, byte timeCloseH, byte timeCloseM, byte timeCloseS){
			this.timeCloseState = timeCloseState;
			this.timeCloseH = timeCloseH;
			this.timeCloseM = timeCloseM;
			this.timeCloseS = timeCloseS;
		}
		
		public void run(){
			int iNum = 0;
			for(; iNum < repeatNum; iNum++){
				byte[] recv = bluetoothDataManager.getTimeCloseSet(timeCloseState, timeCloseH, timeCloseM, timeCloseS);
				if(recv != null){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", 100);
					data.putInt("msgState", 1);
					System.out.println("-------------定时关闭设置OK");
					
					message.setData(data);
					mHandler.sendMessage(message);
					break;
				}
			}
			
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -2);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("-------------定时关闭设置fail");
			}
		}
	}
	
	/**
	 * Sends the EQ array it was given and posts msgType 101 on any non-null reply.
	 */
	private class SetEqThread extends Thread{
		private byte[] eqValue;
		private BluetoothDataManager bluetoothDataManager;
		private Handler mHandler;
		
		SetEqThread(BluetoothDataManager bluetoothDataManager){
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		public void setEq(byte[] eqValue){
			this.eqValue = eqValue;
		}
		
		public void run(){
			int iNum = 0;
			for(; iNum < repeatNum; iNum++){
				// eqValue is the caller's own array; its length and contents go to getEqSet as
				// they are at this moment.
				byte[] recv = bluetoothDataManager.getEqSet(eqValue);
				if(recv != null){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", 101);
					data.putInt("msgState", 1);
					System.out.println("-------------EQ设置OK");
					
					message.setData(data);
					mHandler.sendMessage(message);
					break;
				}
			}
			
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -2);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("-------------EQ设置 fail");
			}
		}
	}
	
	/**
	 * Sends the four effect bytes and posts msgType 106 on any non-null reply; otherwise -2 or -1
	 * by connectFlag.
	 */
	private class SetEqEffectThread extends Thread{
		private byte modelvalue;
		private byte lowvalue;
		private byte threeddvalue;
		private byte defaultvalue;
		private BluetoothDataManager bluetoothDataManager;
		private Handler mHandler;
		
		SetEqEffectThread(BluetoothDataManager bluetoothDataManager){
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		public void setEqEffect(byte modelvalue, byte lowvalue, byte threeddvalue, byte defaultvalue){
			this.modelvalue = modelvalue;
			this.lowvalue = lowvalue;
			this.threeddvalue = threeddvalue;
			this.defaultvalue = defaultvalue;
		}
		
		public void run(){
			int iNum = 0;
			for(; iNum < repeatNum; iNum++){
				byte[] recv = bluetoothDataManager.getEqEffectSet(modelvalue,lowvalue,threeddvalue,defaultvalue);
				if(recv != null){
					
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", 106);
					data.putInt("msgState", 1);
					System.out.println("-------------EQ Effect设置OK");

					message.setData(data);
					mHandler.sendMessage(message);
					break;
				}
			}
			
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -2);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("-------------EQ设置 fail");
			}
		}
	}
	
	/**
	 * Sends one volume byte and posts msgType 102 on any non-null reply.
	 */
	private class SetVolThread extends Thread{
		private byte volValue;
		private BluetoothDataManager bluetoothDataManager;
		private Handler mHandler;
		
		SetVolThread(BluetoothDataManager bluetoothDataManager){
			this.bluetoothDataManager = bluetoothDataManager;
		}
	
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		public void setVol(byte volValue){
			this.volValue = volValue;
		}
		
		public void run(){
			int iNum = 0;
			for(; iNum < repeatNum; iNum++){
				byte[] recv = bluetoothDataManager.getVOLSet(volValue);
				if(recv != null){
					
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", 102);
					data.putInt("msgState", 1);
					message.setData(data);
					mHandler.sendMessage(message);
					System.out.println("----------音量设置OK");
					break;
				}
			}
			
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -2);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("-------------音量设置 fail");
			}
		}
	}
	
	/**
	 * Sends the device name as hex text and posts msgType 103 on any non-null reply.
	 */
	private class SetDeviceNameThread extends Thread{
		private String deviceName;
		private BluetoothDataManager bluetoothDataManager;
		private Handler mHandler;
		
		SetDeviceNameThread(BluetoothDataManager bluetoothDataManager){
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		public void setDeviceName(String deviceName){
			this.deviceName = deviceName;
		}
		
		public void run(){
			int iNum = 0;
			System.out.println("----------设备名称设置("+deviceName+")");
			for(; iNum < repeatNum; iNum++){
				try {
					// The name's UTF-8 bytes become printHexString text, and that text's UTF-8
					// bytes are sent. This is the reverse of the decoding in case 7 of
					// BluetoothDataGetThread.
					byte[] deviceNameByte = deviceName.getBytes("UTF-8");
					 String hex = IhaveBTControl.printHexString(deviceNameByte);
					 System.out.println(" hex=" + hex);
					deviceNameByte = hex.getBytes("UTF-8");
					
					byte[] recv = bluetoothDataManager.getDeviceNameSet(deviceNameByte);
					 
					if(recv != null){
						Message message = new Message();
						Bundle data = new Bundle();
						data.putInt("msgType", 103);
						data.putInt("msgState", 1);
						message.setData(data);
						mHandler.sendMessage(message);
						System.out.println("----------设备名称设置OK");
						break;
					}
				} catch (UnsupportedEncodingException e) {
					// As in SetWifiThread, the loop continues after this message, so the closing
					// block also posts -2 or -1.
					e.printStackTrace();
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", 103);
					data.putInt("msgState", 0);
					message.setData(data);
					mHandler.sendMessage(message);
				}
			}
			
			// No reply: -2 while the link is flagged up, -1 when it is down.
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -2);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("-------------设备名称设置 fail");
			}
		}
	}
	
	/**
	 * Sends one 13-byte alarm record and posts msgType 105 on any non-null reply.
	 */
	private class SetAlarmInfoThread extends Thread{		
		/**
		 * A private buffer. setAlarmInfo copies into it, so later changes to the caller's array do
		 * not reach the request, and elements past index 12 are ignored.
		 */
		private byte[] alarmInfo = new byte[13];
		private BluetoothDataManager bluetoothDataManager;
		private Handler mHandler;
		
		SetAlarmInfoThread(BluetoothDataManager bluetoothDataManager){
			this.bluetoothDataManager = bluetoothDataManager;
		}
		
		public void setHandler(Handler handler){
			this.mHandler = handler;
		}
		
		public void setAlarmInfo(byte[] alarmInfo){
			this.alarmInfo[0] = alarmInfo[0];
			this.alarmInfo[1] = alarmInfo[1];
			this.alarmInfo[2] = alarmInfo[2];
			this.alarmInfo[3] = alarmInfo[3];
			this.alarmInfo[4] = alarmInfo[4];
			this.alarmInfo[5] = alarmInfo[5];
			this.alarmInfo[6] = alarmInfo[6];
			this.alarmInfo[7] = alarmInfo[7];
			this.alarmInfo[8] = alarmInfo[8];
			this.alarmInfo[9] = alarmInfo[9];
			this.alarmInfo[10] = alarmInfo[10];
			this.alarmInfo[11] = alarmInfo[11];
			this.alarmInfo[12] = alarmInfo[12];
		}
		
		public void run(){
			int iNum = 0;
			for(; iNum < repeatNum; iNum++){
				
				// The buffer holds zeros unless setAlarmInfo ran before start.
				byte[] recv = bluetoothDataManager.getAlarmInfoSet(alarmInfo);
				if(recv != null){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", 105);
					data.putInt("msgState", 1);
					message.setData(data);
					mHandler.sendMessage(message);
					System.out.println("---------------设置闹钟ok");
					break;
				}
			}
			
			if(iNum == repeatNum){
				if(BluetoothDataManager.connectFlag){
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -2);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					data.putInt("msgState", -1);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				System.out.println("------------设置闹钟fail");
			}
		}
	}

}
