/*
 * Drives the startup screen that looks for WiFi speakers and Bluetooth speakers at the same time,
 * then leaves for the music screen once the user picks one or skips. A background thread polls the
 * shared MusicApp.wifiDeviceInfolist about once a second and posts typed Bundle messages to
 * searchhandler. A broadcast receiver and a Bluetooth watcher thread post the same kind of
 * messages, and only the handler changes the views. Choosing a WiFi speaker while a Rock Bluetooth
 * speaker is connected first drops the A2DP link through a WorkingDialog task, then connects over
 * WiFi. The connect result comes back through the shared myIWiFiMCUCallback as message -200 or
 * -100. MusicApp.bSearchDeviceExit is the shared stop flag for the search loop.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.BluetoothDeviceAdapter;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.TaskResultInfo;
import com.dorvarex.ihavespeaker.service.BluetoothConnectedLongThread;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiConnectManager;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.BluetoothNoticeDialog;
import com.dorvarex.ihavespeaker.view.SearchDevicesView;
import com.dorvarex.ihavespeaker.view.SelectBluetoothDialog;
import com.dorvarex.ihavespeaker.view.WiFiNoticeDialog;
import com.dorvarex.ihavespeaker.view.WorkingDialog;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设备搜索页面
 */
public class DeviceSearchActivity extends BaseActivity {
	/**
	 * Its searching flag gates the inner polling loop of doSearch. Turning it off pauses polling
	 * without ending the thread, and message -100 turns it back on.
	 */
	SearchDevicesView search_device_view;

	/**
	 * The five WiFi slots show the list in order: slot N shows wifiDeviceInfolist index N-1 and is
	 * filled by handler cases 1 to 5. A click on slot N connects to the same index.
	 */
	TextView searchdevice1; // 设备1
	TextView searchdevice2; // 设备2
	TextView searchdevice3; // 设备3
	TextView searchdevice4; // 设备4
	TextView searchdevice5; // 设备5
	TextView opconnect; // 选择蓝牙设备
	TextView nodeviceuse; // 不使用音箱
	/**
	 * Status text that the handler switches between the searching text (message 0) and the
	 * nothing-found text (message -1).
	 */
	TextView searchdevicename;

	/**
	 * These three Bluetooth rows are filled by handler messages -5 (the currently connected
	 * speaker), -6 (first unpaired speaker found) and -7 (second unpaired speaker found).
	 */
	TextView bluetooth_searchdevice; // 蓝牙音箱1
	TextView bluetooth_searchdevice1; // 蓝牙音箱2
	TextView bluetooth_searchdevice2; // 蓝牙音箱3
	private WorkingDialog workingDialog; // 等待栏
	private WorkingWaitDialog workingWaitDialog; // 等待栏(找到设备后，连接)
	private SharedPreferences settings; // 配置信息

	private WiFiNoticeDialog wiFiNoticeDialog;
	private BluetoothNoticeDialog bluetoothNoticeDialog;

	// 选择蓝牙
	private SelectBluetoothDialog selectBluetoothDialog;
	/**
	 * Cleared and refilled with bonded Rock speakers on each opconnect click. The dialog's adapter
	 * and the onSelect position both index into this same list.
	 */
	private List<DeviceInfo> pairlstBluetooth = new ArrayList<DeviceInfo>();
	private BluetoothDeviceAdapter bluetoothDeviceAdapter;

	/**
	 * Watches the Bluetooth connection and reports through onConnected. Each path that leaves this
	 * screen calls setExit(true) on it first.
	 */
	private BluetoothConnectedLongThread bluetoothConnectedLongThread;
	/**
	 * Set only by the watcher callback for connect states 1 or 2. When it is non-null and a Rock
	 * name, a WiFi connect is preceded by an A2DP disconnect.
	 */
	private String bluetoothConnectDeviceName = null;
	/**
	 * The address looked for among the A2DP proxy's connected devices, and the device passed to
	 * the reflected disconnect.
	 */
	private String bluetoothConnectAddress = null;
	/**
	 * Becomes true once any WiFi or Bluetooth device has been shown and is never cleared here.
	 * After that, doSearch no longer posts the not-found message.
	 */
	private boolean bDeviceExsit = false;
	/**
	 * Volatile because the search thread reads it and sets it to true, while the handler clears it
	 * on message -100. This keeps one auto-connect attempt in flight at a time.
	 */
	private volatile boolean bAutoConnecting = false;
	private SearchThread searchThread;

	/**
	 * Runs doSearch off the UI thread. The activity is held weakly until run starts, but doSearch
	 * then runs as an instance method until its loop ends.
	 */
	private static class SearchThread extends Thread{
		WeakReference<DeviceSearchActivity> mThreadActivityRef;
		
		public SearchThread(DeviceSearchActivity activity)
		{
			mThreadActivityRef = new WeakReference<DeviceSearchActivity>(activity);
		}
		
		@Override
		public void run() {
			super.run();
			
			// The activity may already be collected before the thread gets to run, so both checks
			// return quietly instead of failing.
			if(mThreadActivityRef == null)
				return;
			if(mThreadActivityRef.get() == null)
				return;
			
			mThreadActivityRef.get().doSearch();
		}
	}
	
	/**
	 * Every message carries an int "type" in its Bundle. Non-negative types 0 to 5 update the
	 * search display, and negative types signal connect steps and Bluetooth finds. Because it is
	 * created during field setup of the activity, it handles messages on the main thread, which is
	 * why all worker threads post here rather than touching views.
	 */
	private Handler searchhandler = new Handler() {
		@Override
		@SuppressLint("UseValueOf")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// A Bundle without "type" falls back to -2 and would be treated as an auto-connect
			// request. Every sender in this class sets the key.
			int type = data.getInt("type", -2);
			switch (type) {
			case 0: { // 正在搜索...
				searchdevicename.setText(R.string.searchdevicename);
				if (search_device_view.isSearching() == false) {
					search_device_view.setSearching(true);
				}
			}
				break;
			case -1: { // 未找到可用设备
				searchdevicename.setText(R.string.searchdevicenameno);
			}
				break;
			case -2: {
				// Case -2 is posted only by doSearch's auto-connect for the saved UUID. It carries
				// the device IP and its list position.
				String connectIP = data.getString("ip");
				// 已连接Rock蓝牙时，先断开A2DP蓝牙再连接WiFi
				if (bluetoothConnectDeviceName != null
						&& (Tools.isRockBT(bluetoothConnectDeviceName))) {
					workingDialog = new WorkingDialog(DeviceSearchActivity.this,
							R.style.TiYanDialog);
					workingDialog.setCanceledOnTouchOutside(false);
					workingDialog.setTaskInfo("正在断开蓝牙");
					workingDialog.setTaskTime(30);
					workingDialog
							.setOnTaskListener(new WorkingDialog.OnTaskListener() {

								@Override
								public void onTaskOver(TaskResultInfo taskinfo) {
									switch (taskinfo.resultCode) {
									case 0:
										Toast.makeText(DeviceSearchActivity.this,
												"断开蓝牙处理超时，请重试!",
												Toast.LENGTH_SHORT).show();
										break;
									case -1:
										Toast.makeText(DeviceSearchActivity.this,
												"断开蓝牙失败",
												Toast.LENGTH_SHORT).show();
										break;
									case 1:
										Toast.makeText(DeviceSearchActivity.this,
												"断开蓝牙成功",
												Toast.LENGTH_SHORT).show();
										// 连接WiFi开始
										myIWiFiMCUCallback.setPosition(data.getInt("position"));
										WiFiConnectManager wifiConnectManager = new WiFiConnectManager(
												connectIP, myIWiFiMCUCallback);
										wifiConnectManager.connect();
										break;
									default:
										break;
									}
								}
								@SuppressLint("NewApi")
								@Override
								public TaskResultInfo onDoTask() {
									TaskResultInfo taskResultInfo = new TaskResultInfo();
									// -100 is a sentinel meaning "listener not called yet". The
									// polling loop below waits until the profile listener or an
									// interrupt replaces it.
									taskResultInfo.resultCode = -100;

									// 停止服务
									MusicApp.mServiceManager.stop();
									// 断开A2DP蓝牙
									BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
											.getDefaultAdapter();
									if (mBluetoothAdapter != null) {
										// getProfileProxy returns at once, and the proxy arrives
										// later in onServiceConnected. That is why onDoTask has to
										// poll instead of reading a result directly.
										mBluetoothAdapter.getProfileProxy(
												DeviceSearchActivity.this,
												new BluetoothProfile.ServiceListener() {

													@Override
													public void onServiceDisconnected(
															int arg0) {
													}

													@Override
													public void onServiceConnected(
															int profile,
															BluetoothProfile proxy) {
														Log.e("BluetoothA2dpConnect", "BluetoothProfile profile: " + profile);
														boolean bConnected = false;
														if (proxy != null) {
															List<BluetoothDevice> cd = proxy
																	.getConnectedDevices();
															if (cd != null) {
																Log.d("BluetoothA2dpConnect", "BluetoothDevice size: " + cd.size());
																for (int i = 0; i < cd
																		.size(); i++) {
																	BluetoothDevice t = cd
																			.get(i);
																	Log.e("BluetoothA2dpConnect", "BluetoothDevice : " + t.getName() + "|" + t.getAddress() + " request address=" + bluetoothConnectAddress);
																	// Only the device recorded by the watcher is
																	// disconnected. Other A2DP devices on the proxy are
																	// left alone.
																	if (t.getAddress().equals(bluetoothConnectAddress)) {
																		Log.d("BluetoothA2dpConnect", "select BluetoothDevice : " + t.getName() + "|" + t.getAddress() + " connect sucess");
																		
																		bConnected = true;
																		break;
																	}
																}
															}
														}
														
														if(bConnected){
															// Profile 2 is the value of BluetoothProfile.A2DP,
															// so the cast to BluetoothA2dp matches the requested
															// profile.
															if (profile == 2) {
																BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
																try {
																	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
																			.getDefaultAdapter();
																	if (mBluetoothAdapter != null) {
																		// 通过反射调用隐藏的disconnect方法
																		Method m = bluetoothA2dp
																				.getClass()
																				.getDeclaredMethod(
																						"disconnect",
																						new Class[] { BluetoothDevice.class });
																		// The disconnect method is looked up and invoked
																		// reflectively on the proxy's class with the remote
																		// device for bluetoothConnectAddress. The Boolean it
																		// returns is only logged and does not change the
																		// result code.
																		m.setAccessible(true);
																		Boolean returnValue = (Boolean) m
																				.invoke(proxy, mBluetoothAdapter.getRemoteDevice(bluetoothConnectAddress));
																		Log.e("BluetoothA2dpConnect", "disconnect A2dp=" + returnValue.booleanValue());
																		// On the successful disconnect path the proxy
																		// is closed here.
																		mBluetoothAdapter
																				.closeProfileProxy(
																						2,
																						bluetoothA2dp);
																	}
																} catch (Exception e) {
																	
																	Log.e("BluetoothA2dpConnect", "disconnect A2dp failed!!!");
																	e.printStackTrace();
																	// A failure during lookup or invoke ends the task as
																	// -1 with the exception text, closes the proxy and
																	// returns before the success code below is set.
																	taskResultInfo.resultCode = -1;
																	taskResultInfo.resultMsg = e.toString();
																	BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
																	return;
																}
															}
														}
														// When the wanted device is not connected there is
														// nothing to disconnect. The proxy is released and
														// the task still counts as success, so the WiFi
														// connect goes ahead.
														if (!bConnected && proxy != null) {
															BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
														}
														taskResultInfo.resultCode = 1;
													}
												}, BluetoothProfile.A2DP);
									}

									// Polls once a second. For example, if the listener fires 2.5
									// s after the request, the loop wakes three times and returns
									// with code 1. An interrupt stops the wait with -1.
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

					workingDialog.show();
				} else {
					// 普通处理
					myIWiFiMCUCallback.setPosition(data.getInt("position"));
					WiFiConnectManager wifiConnectManager = new WiFiConnectManager(
							connectIP, myIWiFiMCUCallback);
					wifiConnectManager.connect();
				}
			}
				break;
			// 搜索到设备
			case 1: // 一个
				// Case N reads indices 0 to N-1, so the list must hold at least N entries. For
				// example, type 3 with only 2 entries left makes no change. doSearch posts 1 to N
				// in order, and the last one leaves all N slots shown.
				if (MusicApp.wifiDeviceInfolist.size() >= type) {
					// 设备1
					searchdevice1
							.setText(MusicApp.wifiDeviceInfolist.get(0).devicename);
					searchdevice1.setVisibility(View.VISIBLE);

					// 设备2
					searchdevice2.setVisibility(View.GONE);
					// 设备3
					searchdevice3.setVisibility(View.GONE);
					// 设备4
					searchdevice4.setVisibility(View.GONE);
					// 设备5
					searchdevice5.setVisibility(View.GONE);
				}
				break;
			case 2: // 两个
				if (MusicApp.wifiDeviceInfolist.size() >= type) {
					// 设备1
					searchdevice1
							.setText(MusicApp.wifiDeviceInfolist.get(0).devicename);
					searchdevice1.setVisibility(View.VISIBLE);

					// 设备2
					searchdevice2
							.setText(MusicApp.wifiDeviceInfolist.get(1).devicename);
					searchdevice2.setVisibility(View.VISIBLE);

					// 设备3
					searchdevice3.setVisibility(View.GONE);
					// 设备4
					searchdevice4.setVisibility(View.GONE);
					// 设备5
					searchdevice5.setVisibility(View.GONE);
				}
				break;
			case 3: // 三个
				if (MusicApp.wifiDeviceInfolist.size() >= type) {
					// 设备1
					searchdevice1
							.setText(MusicApp.wifiDeviceInfolist.get(0).devicename);
					searchdevice1.setVisibility(View.VISIBLE);

					// 设备2
					searchdevice2
							.setText(MusicApp.wifiDeviceInfolist.get(1).devicename);
					searchdevice2.setVisibility(View.VISIBLE);

					// 设备3
					searchdevice3
							.setText(MusicApp.wifiDeviceInfolist.get(2).devicename);
					searchdevice3.setVisibility(View.VISIBLE);

					// 设备4
					searchdevice4.setVisibility(View.GONE);
					// 设备5
					searchdevice5.setVisibility(View.GONE);
				}
				break;
			case 4: // 四个
				if (MusicApp.wifiDeviceInfolist.size() >= type) {
					// 设备1
					searchdevice1
							.setText(MusicApp.wifiDeviceInfolist.get(0).devicename);
					searchdevice1.setVisibility(View.VISIBLE);

					// 设备2
					searchdevice2
							.setText(MusicApp.wifiDeviceInfolist.get(1).devicename);
					searchdevice2.setVisibility(View.VISIBLE);

					// 设备3
					searchdevice3
							.setText(MusicApp.wifiDeviceInfolist.get(2).devicename);
					searchdevice3.setVisibility(View.VISIBLE);

					// 设备4
					searchdevice4
							.setText(MusicApp.wifiDeviceInfolist.get(3).devicename);
					searchdevice4.setVisibility(View.VISIBLE);

					// 设备5
					searchdevice5.setVisibility(View.GONE);
				}
				break;
			case 5: // 五个
				if (MusicApp.wifiDeviceInfolist.size() >= type) {
					// 设备1
					searchdevice1
							.setText(MusicApp.wifiDeviceInfolist.get(0).devicename);
					searchdevice1.setVisibility(View.VISIBLE);

					// 设备2
					searchdevice2
							.setText(MusicApp.wifiDeviceInfolist.get(1).devicename);
					searchdevice2.setVisibility(View.VISIBLE);

					// 设备3
					searchdevice3
							.setText(MusicApp.wifiDeviceInfolist.get(2).devicename);
					searchdevice3.setVisibility(View.VISIBLE);

					// 设备4
					searchdevice4
							.setText(MusicApp.wifiDeviceInfolist.get(3).devicename);
					searchdevice4.setVisibility(View.VISIBLE);

					// 设备5
					searchdevice5
							.setText(MusicApp.wifiDeviceInfolist.get(4).devicename);
					searchdevice5.setVisibility(View.VISIBLE);
				}
				break;
			// Connect failure: clears the auto-connect guard so the next poll can try again,
			// restarts the searching state the inner loop needs, and closes the wait dialog.
			case -100:
				bAutoConnecting = false;
				search_device_view.setSearching(true);
				if (workingWaitDialog != null) {
					workingWaitDialog.dismiss();
				}
				break;
			// Connect success: closes both dialogs, stops the Bluetooth watcher and switches the
			// app to WiFi output before opening the music screen.
			case -200: // 连接成功
				if (workingWaitDialog != null) {
					workingWaitDialog.dismiss();
				}
				if (workingDialog != null) {
					workingDialog.cancel();
					workingDialog = null;
				}
		
				if (bluetoothConnectedLongThread != null) {
					bluetoothConnectedLongThread.setExit(true);
				}
				
				MusicApp.useBluetooth = false;	
				
				// The position comes from the callback's setPosition. If the list changed since
				// the connect started, this index may now point at another entry.
				MusicApp.wifiDeviceInfo = MusicApp.wifiDeviceInfolist
						.get(data.getInt("position"));
				if(MusicApp.wifiDeviceInfo != null){
					
					// Saves the UUID of the connected device so later runs can match it against
					// MusicApp.lastDeviceWiFiUUID for auto-connect. commit writes synchronously on
					// this thread.
					if(MusicApp.wifiDeviceInfo.device.getDetails().getUuid() != null){
						settings.edit().putString("lastDeviceWiFiUUID",
								MusicApp.wifiDeviceInfo.device.getDetails()
								.getUuid()).commit();
					}
					
					// Setting the shared flag makes doSearch leave both loops before goMusicPlay
					// finishes this activity.
					MusicApp.bSearchDeviceExit = true;
					goMusicPlay();
				}
				break;
			case -7: // 搜索到的未配对蓝牙（第二个）
				bDeviceExsit = true;

				// With both unpaired slots filled, no further find can be shown, so discovery is
				// cancelled here.
				if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				}

				bluetooth_searchdevice2.setText(data.getString("deviceName"));
				bluetooth_searchdevice2.setVisibility(View.VISIBLE);
				break;
			case -6: // 搜索到的未配对蓝牙（第一个）
				bDeviceExsit = true;
				bluetooth_searchdevice1.setText(data.getString("deviceName"));
				bluetooth_searchdevice1.setVisibility(View.VISIBLE);
				break;
			case -5: // Bluetooth已经连接上
				bDeviceExsit = true;
				bluetooth_searchdevice.setText(data.getString("deviceName"));
				bluetooth_searchdevice.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏代码
		setContentView(R.layout.activity_device_search);

		// Cleared on each creation so the search thread started below keeps running. A stale true
		// left by an earlier screen would end it at once.
		MusicApp.bSearchDeviceExit = false;
		// 注册广播以查找蓝牙设备
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		// ACTION_FOUND results from the startDiscovery call below arrive here. onDestroy
		// unregisters this same receiver object.
		registerReceiver(searchBluetoothDevices, intentFilter);

		// Mode 0 is Context.MODE_PRIVATE. The same preference file holds the first-run flag, the
		// version and the last WiFi UUID.
		settings = getSharedPreferences("ihavespeaker", 0);
		
		// 如果是程序第一次启动或版本变化，显示程序说明页面
		int firstflag = settings.getInt("firstflag", 0);
		System.out.println("firstflag=" + firstflag);
		int ihave_version = settings.getInt("ihaveVersion", -1);
		// The intro screen is shown unless firstflag is 1 and the stored version equals the
		// running one. For example, a stored version 3 with versionCode 4 shows it. The rest of
		// onCreate still runs, but the stop flag set here makes the search thread return at once.
		if (firstflag != 1 || ihave_version != MusicApp.versionCode) {
			// 停止搜索线程
			MusicApp.bSearchDeviceExit = true;

			Intent intent2 = new Intent(DeviceSearchActivity.this,
					Description.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent2);
			finish();
		}

		// 检测网络，提示开启
		if (Tools.isNetworkAvailable(this) == false) {
			wiFiNoticeDialog = new WiFiNoticeDialog(DeviceSearchActivity.this,
					R.style.musicFolderDialogstyle);
			wiFiNoticeDialog.setCanceledOnTouchOutside(false);
			Window window = wiFiNoticeDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			wiFiNoticeDialog.show();
		}

		// 通知查找需查蓝牙设备开始
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			// Finds come in through searchBluetoothDevices. Only unbonded Rock devices are shown,
			// in at most two rows.
			mBluetoothAdapter.startDiscovery();
		}

		search_device_view = (SearchDevicesView) findViewById(R.id.search_device_view);
		// A view that does not draw itself skips onDraw by default, so this is needed for the
		// search animation to be painted.
		search_device_view.setWillNotDraw(false);// 使paint起作用
		// 搜索到的WiFi设备
		searchdevice1 = (TextView) findViewById(R.id.searchdevice1);
		searchdevice2 = (TextView) findViewById(R.id.searchdevice2);
		searchdevice3 = (TextView) findViewById(R.id.searchdevice3);
		searchdevice4 = (TextView) findViewById(R.id.searchdevice4);
		searchdevice5 = (TextView) findViewById(R.id.searchdevice5);

		opconnect = (TextView) findViewById(R.id.opconnect);
		// With Bluetooth on, lists bonded Rock speakers for selection. With it off, shows a
		// notice. If the device has no adapter, the click does nothing.
		opconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 先检测BT
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (mBluetoothAdapter != null) {
					if (mBluetoothAdapter.isEnabled()) {
						// 取消查找先
						if (mBluetoothAdapter.isDiscovering()) {
							// Discovery is stopped before any connect step is offered, so an
							// ongoing scan does not run alongside the connect screen.
							mBluetoothAdapter.cancelDiscovery();
						}

						// 再收集一遍已配对的
						Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
								.getBondedDevices();
						// Rebuilt from scratch on every click so speakers paired or removed since
						// the last open are reflected, with no duplicates.
						pairlstBluetooth.clear();
						if (pairedDevices.size() > 0) {
							for (BluetoothDevice device : pairedDevices) {
								if (Tools.isRockBT(device.getName())) {
									DeviceInfo bi = new DeviceInfo();
									bi.address = device.getAddress();
									bi.devicename = device.getName();
									// Marks these entries as Bluetooth devices.
									bi.devicetype = 1;
									pairlstBluetooth.add(bi);
								}
							}
						}

						// 显示可连接蓝牙列表窗口，供选择去连接
						selectBluetoothDialog = new SelectBluetoothDialog(
								DeviceSearchActivity.this,
								R.style.musicFolderDialogstyle);
						bluetoothDeviceAdapter = new BluetoothDeviceAdapter(
								DeviceSearchActivity.this, pairlstBluetooth);
						selectBluetoothDialog.setBluetoothDeviceAdapter(1,
								bluetoothDeviceAdapter);
						selectBluetoothDialog.setCanceledOnTouchOutside(false);
						Window window = selectBluetoothDialog.getWindow();
						window.setGravity(Gravity.CENTER);
						window.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						selectBluetoothDialog.show();

						// 选择后，跳转至连接页面，去连接
						selectBluetoothDialog
								.setOnSelectCallback(new SelectBluetoothDialog.OnSelectCallback() {

									@Override
									public void onSelect(int pos) {
										// connectType 0 connects to the chosen bonded address. pos
										// indexes pairlstBluetooth, which the adapter was built
										// from.
										Intent intent = new Intent(
												DeviceSearchActivity.this,
												DeviceConnectActivity.class);
										intent.putExtra("connectType", 0);// 指定连接
										intent.putExtra("bluetoothAddress",
												pairlstBluetooth.get(pos).address);
										intent.putExtra("sourceType", 1);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									}
								});

						// 关闭时选择直接连接，跳转至连接页面
						selectBluetoothDialog
								.setOnCloseCallback(new SelectBluetoothDialog.OnCloseCallback() {

									@Override
									public void onClose(int type) {
										// Only close type 1 opens the connect screen, with
										// connectType 1 and no address. Other close types just
										// dismiss the dialog.
										if (type == 1) {
											Intent intent = new Intent(
													DeviceSearchActivity.this,
													DeviceConnectActivity.class);
											intent.putExtra("connectType", 1);// 直接连接
											intent.putExtra("sourceType", 1);
											intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											startActivity(intent);
										}
									}
								});
					} else {
						bluetoothNoticeDialog = new BluetoothNoticeDialog(
								DeviceSearchActivity.this,
								R.style.musicFolderDialogstyle);
						bluetoothNoticeDialog.setCanceledOnTouchOutside(false);
						Window window = bluetoothNoticeDialog.getWindow();
						window.setGravity(Gravity.CENTER);
						window.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						bluetoothNoticeDialog.show();
					}
				}
			}
		});

		nodeviceuse = (TextView) findViewById(R.id.nodeviceuse);
		// Skips all devices: stops the Bluetooth watcher and the search polling, then opens the
		// music screen.
		nodeviceuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不使用任何设备，直接进入Music页面
				// 关掉蓝牙连接，不连接蓝牙
				if (bluetoothConnectedLongThread != null) {
					bluetoothConnectedLongThread.setExit(true);
				}

				search_device_view.setSearching(false);
				goMusicPlay();
			}
		});

		searchdevicename = (TextView) findViewById(R.id.searchdevicename);
		// 正在搜索
		search_device_view.setSearching(true);
		// 查找WIFI设备开始
		searchThread = new SearchThread(this);
		searchThread.start();

		// 连接设备
		// 设备1
		WiFiOnClickListener wiFiOnClickListener = new WiFiOnClickListener();
		// Each listener holds a fixed list index from 0 to 4, matching slots 1 to 5.
		wiFiOnClickListener.setType(0);
		searchdevice1.setOnClickListener(wiFiOnClickListener);
		// 设备2
		WiFiOnClickListener wiFiOnClickListener1 = new WiFiOnClickListener();
		wiFiOnClickListener1.setType(1);
		searchdevice2.setOnClickListener(wiFiOnClickListener1);
		// 设备3
		WiFiOnClickListener wiFiOnClickListener2 = new WiFiOnClickListener();
		wiFiOnClickListener2.setType(2);
		searchdevice3.setOnClickListener(wiFiOnClickListener2);
		// 设备4
		WiFiOnClickListener wiFiOnClickListener3 = new WiFiOnClickListener();
		wiFiOnClickListener3.setType(3);
		searchdevice4.setOnClickListener(wiFiOnClickListener3);
		// 设备5
		WiFiOnClickListener wiFiOnClickListener4 = new WiFiOnClickListener();
		wiFiOnClickListener4.setType(4);
		searchdevice5.setOnClickListener(wiFiOnClickListener4);

		// 当前已连接的蓝牙音箱
		bluetooth_searchdevice = (TextView) findViewById(R.id.bluetooth_searchdevice);
		// Uses the address last reported by the watcher. It sets Bluetooth as the output and stops
		// the search loop before leaving.
		bluetooth_searchdevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bluetoothConnectedLongThread != null) {
					bluetoothConnectedLongThread.setExit(true);
				}

				MusicApp.useBluetooth = true;
				MusicApp.bSearchDeviceExit = true;

				System.out.println("---------------connected ok------------------address="
						+ bluetooth_address);
				MyBluetoothManager.getInstance().setBluetoothDevice(
						bluetooth_address);

				goMusicPlay();
			}
		});

		// 搜索到的蓝牙音箱1
		bluetooth_searchdevice1 = (TextView) findViewById(R.id.bluetooth_searchdevice1);
		// Unpaired speakers are not connected from this screen. The connect screen gets
		// connectType 1 and no address, the same as both of the two unpaired rows.
		bluetooth_searchdevice1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bluetoothConnectedLongThread != null) {
					bluetoothConnectedLongThread.setExit(true);
				}
				Intent intent = new Intent(DeviceSearchActivity.this,
						DeviceConnectActivity.class);
				intent.putExtra("connectType", 1);// 直接连接
				intent.putExtra("sourceType", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		// 搜索到的蓝牙音箱2
		bluetooth_searchdevice2 = (TextView) findViewById(R.id.bluetooth_searchdevice2);
		bluetooth_searchdevice2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bluetoothConnectedLongThread != null) {
					bluetoothConnectedLongThread.setExit(true);
				}
				Intent intent = new Intent(DeviceSearchActivity.this,
						DeviceConnectActivity.class);
				intent.putExtra("connectType", 1);// 直接连接
				intent.putExtra("sourceType", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});


		// 监听蓝牙连接情况
		bluetoothConnectedLongThread = new BluetoothConnectedLongThread(
				getApplicationContext());
		bluetoothConnectedLongThread.start();
		bluetoothConnectedLongThread
				.setOnConnectedCallback(new BluetoothConnectedLongThread.OnConnectedCallback() {

					@Override
					public void onConnected(int connectState, String address,
							String deviceName) {

						System.out.println("--------bluetooth_address="
								+ address);

						// Only states 1 and 2 are shown. Any other state leaves the stored name,
						// address and row unchanged.
						if (connectState != 1 && connectState != 2) {
							return;
						}

						// 更新deviceName
						bluetoothConnectDeviceName = deviceName;
						bluetoothConnectAddress = address;

						System.out.println("--------bluetooth_address="
								+ address);
						bluetooth_address = address;

						// The callback does not touch views. It hands the name to the handler as
						// message -5.
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("type", -5);
						data.putString("deviceName", deviceName);
						msg.setData(data);
						searchhandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Runs on SearchThread until MusicApp.bSearchDeviceExit is set. The inner loop polls about
	 * once a second while search_device_view is searching. Otherwise the outer loop idles in 1 s
	 * steps until searching resumes.
	 */
	private void doSearch() {
		while (MusicApp.bSearchDeviceExit == false) {
			System.out.println("-------自动连接--------------");
			// 搜索计数
			int searchNum = 0;

			// 刷新正常页面
			while (search_device_view.isSearching()
					&& MusicApp.bSearchDeviceExit == false) {
				// 自动连接上次的WiFi设备
				if (MusicApp.autoConnectDevice && (!MusicApp.isFromChangeDevice) && !bAutoConnecting) {
					// A -2 message is posted for the first matching entry. No other is posted until
					// a connect failure (-100) allows auto-connect again.
					for (int i = 0; i < MusicApp.wifiDeviceInfolist.size(); i++) {
						if (MusicApp.lastDeviceWiFiUUID != null
								&& MusicApp.lastDeviceWiFiUUID
										.equals(MusicApp.wifiDeviceInfolist.get(i).device.getDetails().getUuid())) {
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putInt("type", -2);
							data.putString("ip",
									MusicApp.wifiDeviceInfolist.get(i).ip);
							data.putInt("position", i);
							msg.setData(data);
							bAutoConnecting = true;
							searchhandler.sendMessage(msg);
							break;
						}
					}
				}

				// After more than 30 passes, about 31 seconds, with nothing seen, the watcher is
				// stopped and -1 is posted on every later pass until a device appears.
				if (searchNum > 30 && bDeviceExsit == false) {
					// 关掉蓝牙连接，不连接蓝牙
					bluetoothConnectedLongThread.setExit(true);

					// 未找到设备，等待设备加入，继续轮询
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("type", -1);
					msg.setData(data);
					searchhandler.sendMessage(msg);
				} else if (searchNum == 0) {
					// 正在搜索
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("type", 0);
					msg.setData(data);
					searchhandler.sendMessage(msg);
				}

				searchNum++;
				System.out.println("------------search device size="
						+ MusicApp.getWifiDevices().size());

				// 显示搜索到的设备信息
				for (int i = 0; i < MusicApp.wifiDeviceInfolist.size(); i++) {
					bDeviceExsit = true;
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("type", i + 1);
					msg.setData(data);
					searchhandler.sendMessage(msg);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Keeps the outer loop from spinning while searching is off.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	// 回调类，点击设备名开始连接后，处理连接结果
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();

	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {
		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void success(int type, Map<String, String> map) {
			switch (type) {
			case -200: { // connected
				System.out.println("-----------connect ok---------------");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("type", -200);
				data.putInt("position", position);
				msg.setData(data);
				searchhandler.sendMessage(msg);
				break;
			}

			default:
				break;
			}
		}

		@Override
		public void fail(int type, String errMsg) {
			switch (type) {
			case -1: { // connect fail
				System.out.println("-----------connect fail---------------");
				break;
			}

			default:
				break;
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("type", -100);
			msg.setData(data);
			searchhandler.sendMessage(msg);
		}
	}

	// 查找未配对的蓝牙设备
	private final BroadcastReceiver searchBluetoothDevices = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device;
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if ((device.getBondState() == BluetoothDevice.BOND_NONE)
						&& (device.getName() != null)) {

					System.out.println("           未配对|" + device.getName() + "|" + device.getAddress());

					if (Tools.isRockBT(device.getName())) {
						// The first find fills slot 1. A different later address fills slot 2, and
						// any further finds are ignored. A repeat of an address already shown adds
						// nothing, because both slot checks fail.
						if (address_bluetooth_searchdevice1 == null) {
							address_bluetooth_searchdevice1 = device
									.getAddress();

							Message msg = new Message();
							Bundle data = new Bundle();
							data.putInt("type", -6);
							data.putString("deviceName", device.getName());
							msg.setData(data);
							searchhandler.sendMessage(msg);
						} else if (address_bluetooth_searchdevice2 == null
								&& (address_bluetooth_searchdevice1
										.equals(device.getAddress()) == false)) {
							address_bluetooth_searchdevice2 = device
									.getAddress();
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putInt("type", -7);
							data.putString("deviceName", device.getName());
							msg.setData(data);
							searchhandler.sendMessage(msg);
						}
					}
				}
			}
		}
	};

	/**
	 * Addresses already shown in the two unpaired rows, used to skip repeat finds.
	 * bluetooth_address is the address from the watcher, used by the connected row's click.
	 */
	private String address_bluetooth_searchdevice1;
	private String address_bluetooth_searchdevice2;
	private String bluetooth_address;

	/** 点击WiFi设备后连接 **/
	private class WiFiOnClickListener implements View.OnClickListener {
		private int type;

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// If this entry's IP is already the WiFi server IP, it goes straight to music without
			// reconnecting. The size check keeps the get call in range.
			if (MusicApp.wifiDeviceInfolist.size() > type
					&& MusicApp.wifiDeviceInfolist.get(type).ip
							.equals(MyBluetoothManager.getInstance()
									.getWifiMCUManager().getServerIP())) {
				goMusicPlay();
			} else {
				// 停止服务
				if (MusicApp.mServiceManager != null) {
					MusicApp.mServiceManager.stop();
				}
				
				// A connected Rock Bluetooth speaker is dropped over A2DP first, and the WiFi
				// connect only starts in onTaskOver after a result of 1.
				if (bluetoothConnectDeviceName != null && (Tools.isRockBT(bluetoothConnectDeviceName))) {
					// 断开A2DP蓝牙
					workingDialog = new WorkingDialog(DeviceSearchActivity.this,
							R.style.TiYanDialog);
					workingDialog.setCanceledOnTouchOutside(false);
					workingDialog.setTaskInfo("正在断开蓝牙");
					workingDialog.setTaskTime(30);
					workingDialog
							.setOnTaskListener(new WorkingDialog.OnTaskListener() {

								@SuppressLint("NewApi")
								@Override
								public TaskResultInfo onDoTask() {
									TaskResultInfo taskResultInfo = new TaskResultInfo();
									// Same sentinel-and-poll pattern as the auto-connect path:
									// -100 until the profile listener or an interrupt sets the
									// result.
									taskResultInfo.resultCode = -100;
									
									// 停止服务
									MusicApp.mServiceManager.stop();

									// 断开A2DP蓝牙
									BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
											.getDefaultAdapter();
									if (mBluetoothAdapter != null) {
										mBluetoothAdapter
												.getProfileProxy(
														DeviceSearchActivity.this,
														new BluetoothProfile.ServiceListener() {

															@Override
															public void onServiceDisconnected(
																	int arg0) {
															}

															@Override
															public void onServiceConnected(
																	int profile,
																	BluetoothProfile proxy) {
																Log.e("BluetoothA2dpConnect",
																		"BluetoothProfile profile: "
																				+ profile);
																boolean bConnected = false;
																if (proxy != null) {
																	List<BluetoothDevice> cd = proxy
																			.getConnectedDevices();
																	if (cd != null) {
																		Log.d("BluetoothA2dpConnect",
																				"BluetoothDevice size: "
																						+ cd.size());
																		for (int i = 0; i < cd
																				.size(); i++) {
																			BluetoothDevice t = cd
																					.get(i);
																			Log.e("BluetoothA2dpConnect",
																					"BluetoothDevice : "
																							+ t.getName()
																							+ "|"
																							+ t.getAddress()
																							+ " request address="
																							+ bluetoothConnectAddress);
																			if (t.getAddress()
																					.equals(bluetoothConnectAddress)) {
																				Log.d("BluetoothA2dpConnect",
																						"select BluetoothDevice : "
																								+ t.getName()
																								+ "|"
																								+ t.getAddress()
																								+ " connect sucess");
																				
																				bConnected = true;
																				break;
																			}
																		}
																	}
																}

																if (bConnected) {
																	if (profile == 2) {
																		BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
																		try {
																			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
																					.getDefaultAdapter();
																			if (mBluetoothAdapter != null) {
																				// 通过反射调用隐藏的disconnect方法
																				Method m = bluetoothA2dp
																						.getClass()
																						.getDeclaredMethod(
																								"disconnect",
																								new Class[] { BluetoothDevice.class });
																				m.setAccessible(true);
																				Boolean returnValue = (Boolean) m
																						.invoke(proxy,
																								mBluetoothAdapter
																										.getRemoteDevice(bluetoothConnectAddress));
																				Log.e("BluetoothA2dpConnect", "disconnect A2dp=" + returnValue.booleanValue());
																				mBluetoothAdapter
																						.closeProfileProxy(
																								2,
																								bluetoothA2dp);
																			}
																		} catch (Exception e) {
																			Log.e(
																					"BluetoothA2dpConnect",
																					"disconnect A2dp failed!!!");
																			e.printStackTrace();
																			taskResultInfo.resultCode = -1;
																			taskResultInfo.resultMsg = e
																					.toString();
																			BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
																			return;
																		}
																	}
																}
																if (!bConnected && proxy != null) {
																	BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
																}
																taskResultInfo.resultCode = 1;
															}
														}, BluetoothProfile.A2DP);
									}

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

								@Override
								public void onTaskOver(TaskResultInfo taskinfo) {

									// 0 is handled as the dialog's timeout, -1 as a failed
									// disconnect, and 1 continues to the WiFi connect.
									switch (taskinfo.resultCode) {
									case 0:
										Toast.makeText(DeviceSearchActivity.this,
												"断开蓝牙处理超时，请重试!",
												Toast.LENGTH_SHORT).show();
										break;
									case -1:
										Toast.makeText(DeviceSearchActivity.this,
												"断开蓝牙失败",
												Toast.LENGTH_SHORT).show();
										break;
									case 1:
										Toast.makeText(DeviceSearchActivity.this,
												"断开蓝牙成功",
												Toast.LENGTH_SHORT).show();

										// 连接WiFi开始
										if (MusicApp.wifiDeviceInfolist.size() > type) {
											workingWaitDialog = new WorkingWaitDialog(
													DeviceSearchActivity.this,
													R.style.TiYanDialog);
											workingWaitDialog
													.setCanceledOnTouchOutside(false);
											workingWaitDialog
													.setWorkInfo(getString(R.string.connecting));
											workingWaitDialog.show();

											// 判断是否已经连接上，如果已经连接上，不处理
											boolean bAlreadyConnect = false;
											if (MyBluetoothManager.getInstance()
													.getWifiMCUManager()
													.getConnectState()) {
												if (MusicApp.wifiDeviceInfolist
														.get(type).ip
														.equals(MyBluetoothManager
																.getInstance()
																.getWifiMCUManager()
																.getServerIP())) {
													bAlreadyConnect = true;
												}
											}

											if (bAlreadyConnect == false) {
												DeviceInfo deviceInfo = MusicApp.wifiDeviceInfolist
														.get(type);
												if (deviceInfo != null) {
													myIWiFiMCUCallback
															.setPosition(type);
													WiFiConnectManager wifiConnectManager = new WiFiConnectManager(
															deviceInfo.ip,
															myIWiFiMCUCallback);
													wifiConnectManager.connect();
												}
											}
										}
										break;
									default:
										break;
									}
								}
							});
					workingDialog.show();
				} else {
					// 连接WiFi开始
					if (MusicApp.wifiDeviceInfolist.size() > type) {
						workingWaitDialog = new WorkingWaitDialog(
								DeviceSearchActivity.this, R.style.TiYanDialog);
						workingWaitDialog.setCanceledOnTouchOutside(false);
						workingWaitDialog.setWorkInfo(getString(R.string.connecting));
						workingWaitDialog.show();

						// 判断是否已经连接上，如果已经连接上，不处理
						boolean bAlreadyConnect = false;
						if (MyBluetoothManager.getInstance().getWifiMCUManager()
								.getConnectState()) {
							if (MusicApp.wifiDeviceInfolist.get(type).ip
									.equals(MyBluetoothManager.getInstance()
											.getWifiMCUManager().getServerIP())) {
								bAlreadyConnect = true;
							}
						}

						if (bAlreadyConnect == false) {
							DeviceInfo deviceInfo = MusicApp.wifiDeviceInfolist
									.get(type);
							if (deviceInfo != null) {
								myIWiFiMCUCallback.setPosition(type);
								WiFiConnectManager wifiConnectManager = new WiFiConnectManager(
										deviceInfo.ip, myIWiFiMCUCallback);
								wifiConnectManager.connect();
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		settings = null;
		MusicApp.bSearchDeviceExit = true;

		System.out.println("-----------onDestroy---------------");
		// 取消所有蓝牙广播
		unregisterReceiver(searchBluetoothDevices);

		// 关掉蓝牙连接，不连接蓝牙
		if (bluetoothConnectedLongThread != null) {
			System.out
					.println("-----------bluetoothConnectedLongThread exit---------------");
			bluetoothConnectedLongThread.setExit(true);
		}

		search_device_view.setDrawRecycle();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true tells the framework the key was handled.
		boolean result = true;
		switch (keyCode) {
		// Back is consumed here: it stops the search and the Bluetooth watcher and then exits the
		// whole app through MusicApp.exit(), whose finish leads to onDestroy, where the Bluetooth
		// receiver is unregistered (once). Other keys go to the default handling.
		case KeyEvent.KEYCODE_BACK:
			settings = null;
			MusicApp.bSearchDeviceExit = true;

			System.out.println("-----------onDestroy---------------");

			// 关掉蓝牙连接，不连接蓝牙
			if (bluetoothConnectedLongThread != null) {
				System.out
						.println("-----------bluetoothConnectedLongThread exit---------------");
				bluetoothConnectedLongThread.setExit(true);
			}

			// 退出所有程序
			MusicApp.exit();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * REORDER_TO_FRONT brings an existing music screen instance forward instead of stacking a new
	 * one. finish then removes this screen from the back stack.
	 */
	private void goMusicPlay() {
		Intent intent = new Intent(mContext, MusicPlay.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);

		finish();
	}
}
