/*
 * Connects the phone to a speaker over Bluetooth and then sends the speaker Wi-Fi credentials over
 * that link. Four panels (connect_op1 to connect_op4) are shown in turn as each step succeeds. A
 * background thread picks the target device from the launch extras: a bonded device, an address
 * taken directly, or a discovered device that Tools.isRockBT accepts. It then asks
 * MyBluetoothManager to connect. Manager results come back as state codes 6, 7, -6 and -7 through
 * myOnConnectCallback, which posts them to connectDataHandler so all panel and dialog changes run
 * there, while mHandler polls the speaker's Wi-Fi state after the credentials are sent.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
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
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.BluetoothInfomation;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager.OnConnectCallback;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.WiFiPairSelectDialog;
import com.dorvarex.ihavespeaker.view.WiFiSelectDialog;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothWifiConnectActivity extends BaseActivity
{
	// 当前Mac地址,BluetoothAddress
	private String bluetoothAddress;
	/**
	 * Unbonded, named devices reported by searchBluetoothDevices during discovery, one entry per
	 * address; newDeviceConnect reads it from the connect thread, and both sides reach it only
	 * through getSearchBluetoothList.
	 */
	private List<BluetoothInfomation> lstBluetooth = new ArrayList<BluetoothInfomation>();
	/**
	 * Bonded devices gathered by init; only the "pair" path reads it, to check that the requested
	 * address is bonded.
	 */
	private List<BluetoothInfomation> pairlstBluetooth = new ArrayList<BluetoothInfomation>();

	// 需要连接的蓝牙设备
	private BluetoothDevice requestconnectDevice;
	/**
	 * Null until a search and connect run has been started; onStart and onActivityResult both
	 * check it, so each activity instance starts at most one run even when onStart repeats.
	 */
	private Thread connectThread;
	private boolean bStartEasyLink = false;
	
	/**
	 * First panel, shown while Bluetooth connects; a horizontal swipe on it toggles the two hint
	 * pages bluetooth_connect1 and bluetooth_connect2.
	 */
	private LinearLayout connect_op1;
	private LinearLayout bluetooth_connect1;
	private LinearLayout bluetooth_connect2;
	private GestureDetector mGestureDetector;
	
	/**
	 * connect_op2 shows for one second after Bluetooth succeeds, connect_op3 holds the Wi-Fi form,
	 * and connect_op4 shows for one second after Wi-Fi succeeds.
	 */
	private LinearLayout connect_op2;
	private LinearLayout connect_op3;
	private TextView wifissid;
	private EditText wifipassword;
	private LinearLayout wifi_setting;
	private TextView wificonnect_cancel;
	
	private LinearLayout connect_op4;
	private TextView connect_wifi_ssid;
	
	private WiFiSelectDialog wiFiSelectDialog;
	private WiFiPairSelectDialog wiFiPairSelectDialog;
	private WorkingWaitDialog workingWaitDialog;
	/**
	 * 1, the default, returns the user to DeviceActivity; any other value returns to MusicPlay
	 * through goMusicPlay.
	 */
	private int sourceType = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bluetooth_wifi_connect);

		// The receiver is registered before the connect thread can start discovery, so every
		// ACTION_FOUND broadcast during newDeviceConnect reaches lstBluetooth; onDestroy
		// unregisters it.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		registerReceiver(searchBluetoothDevices, intent);

		// The launching intent must carry extras, and "control" must be present because init calls
		// control.equals on it.
		Bundle bundle = getIntent().getExtras();
		sourceType = bundle.getInt("sourceType", 1);
		control = bundle.getString("control");
		bluetoothAddress = bundle.getString("address");
		System.out.println("---------------control=" + control);
		connect_op1 = (LinearLayout) findViewById(R.id.connect_op1);
		bluetooth_connect1 = (LinearLayout) findViewById(R.id.bluetooth_connect1);
		bluetooth_connect2 = (LinearLayout) findViewById(R.id.bluetooth_connect2);
		mGestureDetector = new GestureDetector(this, new BluetoothConnectGestureListener());
		// Returning true keeps the whole gesture (down, moves, up) on this panel, which the
		// detector needs in order to report scrolls.
		connect_op1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		connect_op2 = (LinearLayout) findViewById(R.id.connect_op2);
		connect_op3 = (LinearLayout) findViewById(R.id.connect_op3);
		wifissid = (TextView)findViewById(R.id.wifissid);
		wifipassword = (EditText)findViewById(R.id.wifipassword);
		wifi_setting = (LinearLayout)findViewById(R.id.wifi_setting);
		wificonnect_cancel = (TextView)findViewById(R.id.wificonnect_cancel);
		wificonnect_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Cancelling the Wi-Fi step leaves the page the same way a successful Wi-Fi
				// connection does, only without waiting.
				if(sourceType == 1)
				{
					Intent intent = new Intent(BluetoothWifiConnectActivity.this,DeviceActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
				else
				{
					goMusicPlay();
				}

			}
		});
		
		connect_op4 = (LinearLayout) findViewById(R.id.connect_op4);
		connect_wifi_ssid = (TextView)findViewById(R.id.connect_wifi_ssid);

		// The SSID field is filled only from the selection dialog's result; onDismiss writes the
		// chosen name back into it.
		wifissid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				wiFiSelectDialog = new WiFiSelectDialog(BluetoothWifiConnectActivity.this);
				wiFiSelectDialog.setCanceledOnTouchOutside(true);
				wiFiSelectDialog.setOnCloseCallback(new WiFiSelectDialog.OnCloseCallback() {
					@Override
					public void onDismiss(String t_ssid)
					{
						wifissid.setText(t_ssid);
					}
				});
				wiFiSelectDialog.show();
			}
		});
		
		wifi_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Only the SSID is required; an empty password is passed on as it is.
				if (wifissid.getText().toString().trim().equals(""))
				{
					new AlertDialog.Builder(BluetoothWifiConnectActivity.this)
					.setTitle(getResources().getString(R.string.wifi_input_notice))
					.setMessage(getResources().getString(R.string.wifi_ssid_null))
					.setPositiveButton(getResources().getString(R.string.ok), null).show();
				}
				else
				{
					wiFiPairSelectDialog = new WiFiPairSelectDialog(BluetoothWifiConnectActivity.this,R.style.musicFolderDialogstyle);
					wiFiPairSelectDialog.setCanceledOnTouchOutside(true);
					
					// The choice dialog is pinned to the bottom edge at full width with its own
					// animation.
					Window window = wiFiPairSelectDialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.musicFolderDialogstyle);
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
					
					wiFiPairSelectDialog.setOnCloseCallback(new WiFiPairSelectDialog.OnCloseCallback() {
						
						@Override
						public void onDismiss(int dismiss)
						{
							// 1 sends the credentials over Bluetooth and 2 starts pairing; any
							// other dismiss code does nothing.
							switch (dismiss)
							{
								// 通过蓝牙设置wifi
								case 1:
									// Resets the reply counter so the status polling in mHandler
									// gets a fresh budget for this attempt.
									iNum = 0;
									// The speaker's answer to this request arrives on mHandler as
									// msgType 104, which then starts the status polling.
									MyBluetoothManager.getInstance().setWifiByBlueTooth(mHandler, wifissid.getText().toString().trim(),
											wifipassword.getText().toString().trim());
									// The wait dialog cannot be closed by an outside touch;
									// connectDataHandler dismisses it on code 7 or -7.
									workingWaitDialog = new WorkingWaitDialog(BluetoothWifiConnectActivity.this, R.style.musicFolderDialogstyle);
									workingWaitDialog.setCanceledOnTouchOutside(false);
									
									Window window = workingWaitDialog.getWindow();
									window.setGravity(Gravity.CENTER);
									window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
									workingWaitDialog.setWorkInfo(getResources().getString(R.string.working_info));
									workingWaitDialog.show();
									break;
								// 配对
								case 2:
									bStartEasyLink = true;    
									startLink(wifipassword.getText().toString().trim());				
									workingWaitDialog = new WorkingWaitDialog(BluetoothWifiConnectActivity.this, R.style.musicFolderDialogstyle);
									workingWaitDialog.setCanceledOnTouchOutside(false);
									
									Window window1 = workingWaitDialog.getWindow();
									window1.setGravity(Gravity.CENTER);
									window1.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
									workingWaitDialog.setWorkInfo(getResources().getString(R.string.working_info));
									workingWaitDialog.show();
									break;
								default:break;
							}
						}
					});
					wiFiPairSelectDialog.show();
				}
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// If Bluetooth is off, the system is asked to enable it under request code 3, and the
		// connect thread waits for RESULT_OK in onActivityResult.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 3);
		}
		else
		{
			if (connectThread == null)
			{
				connectThread = new Thread(connectRunnable);
				connectThread.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 3, the enable-Bluetooth request from onStart, is handled here.
		if (requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				Toast.makeText(BluetoothWifiConnectActivity.this, getString(R.string.bluetooth_opend), Toast.LENGTH_SHORT).show();
				if (connectThread == null)
				{
					connectThread = new Thread(connectRunnable);
					connectThread.start();
				}
			}
			else if (resultCode == RESULT_CANCELED)
			{
				Toast.makeText(BluetoothWifiConnectActivity.this, getString(R.string.bluetooth_disallowed_open), Toast.LENGTH_SHORT).show();
				System.out.println("------不允许蓝牙开启-------");
				// Refusing to enable Bluetooth ends the page, since no connection can be made.
				finish();
			}
		}
	}

	/**
	 * Runs on connectThread and may block for about eleven seconds in newDeviceConnect. Every
	 * outcome ends either in connectDevice or in a -6 code sent to myOnConnectCallback.
	 */
	private void init()
	{

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null)
		{

			// 获取配对过的蓝牙设备
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			// Copies each bonded device's address, bond state and name into pairlstBluetooth.
			if (pairedDevices.size() > 0)
			{
				for (BluetoothDevice device : pairedDevices)
				{
					BluetoothInfomation bi = new BluetoothInfomation();
					bi.setAddress(device.getAddress());
					bi.setBondState(device.getBondState());
					bi.setName(device.getName());

					pairlstBluetooth.add(bi);
			
				}
			}
		}

		// 如果指定蓝牙配对过
		if (control.equals("pair"))
		{
			System.out.println("---------连接已配对过的设备-------address=" + bluetoothAddress);
			requestconnectDevice = null;
			for(int i=0 ; i< pairlstBluetooth.size() ; i++)
			{
				if(pairlstBluetooth.get(i).getAddress().equals(bluetoothAddress))
				{
					requestconnectDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothAddress);
					break;
				}
			}
			if(requestconnectDevice == null)
			{
				// 蓝牙连接失败
				myOnConnectCallback.onConnect(-6);
				return;
			}
			connectDevice();
			return;
		}
		else if (control.equals("indexNew"))
		{

			System.out.println("---------首次app进入 连接设备-------address=" + bluetoothAddress);
			requestconnectDevice = null;
			requestconnectDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothAddress);
			if(requestconnectDevice == null)
			{
				myOnConnectCallback.onConnect(-6);
			}
			connectDevice();

		}
		else
		{
			// Any other control value searches for a new device and connects to it, or reports -6
			// if none is found.
			if (newDeviceConnect())
				connectDevice();
			else
			{
				myOnConnectCallback.onConnect(-6);
			}
		}
	}

	Runnable connectRunnable = new Runnable() {
		public void run()
		{
			init();
		}
	};

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(searchBluetoothDevices);
		connectThread = null;
		super.onDestroy();
	}

	// 搜索到蓝牙设备的通知
	private final BroadcastReceiver searchBluetoothDevices = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// 找到设备后获取其设备
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() == BluetoothDevice.BOND_NONE && device.getName() != null)
				{
					String info = "           未配对|" + device.getName() + "|" + device.getAddress();
					System.out.println(info);
					BluetoothInfomation bi = new BluetoothInfomation();
					bi.setAddress(device.getAddress());
					bi.setBondState(device.getBondState());
					bi.setName(device.getName());
					boolean isadd = true;
					for (int i = 0; i < getSearchBluetoothList().size(); i++)
					{
						if (getSearchBluetoothList().get(i).getAddress().equals(bi.getAddress()))
						{
							isadd = false;
							break;
						}
					}
					// 列入列表当中
					if (isadd)
						getSearchBluetoothList().add(bi);
				}
			}
		}
	};

	/**
	 * Synchronized on the activity, so each list access from the receiver and from the connect
	 * thread goes through this one locked getter.
	 */
	private synchronized List<BluetoothInfomation> getSearchBluetoothList()
	{
		return lstBluetooth;
	}

	// 搜索新设备，找到后作为要连接的设备
	private boolean newDeviceConnect()
	{
		int i = 0;
		String deviceName = null;
		String address = null;
		boolean bNewDevice = false;
		boolean isexit = false;
		int num = 0;

		if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
		{
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		}

		BluetoothAdapter.getDefaultAdapter().startDiscovery();
		while (!isexit)
		{
			for (i = 0; i < getSearchBluetoothList().size(); i++)
			{
				// Names are lowercased before Tools.isRockBT checks them; the receiver adds only
				// devices whose name is not null.
				deviceName = getSearchBluetoothList().get(i).getName().toLowerCase();
				address = getSearchBluetoothList().get(i).getAddress();
				System.out.println("-----------------i=" + getSearchBluetoothList().size() + " deviceName=" + deviceName);
				if(deviceName ==null || address == null)
				{
					System.out.println("------------------------device name null------------");
					continue;
				}

				// The scan does not stop at a match, so a later matching device in the same pass
				// replaces requestconnectDevice.
				if (Tools.isRockBT(deviceName))
				{
					try {
						requestconnectDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
						// 找到设备后，关闭蓝牙的搜索
						if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
						{
							BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
						}
						bNewDevice = true;
						isexit = true;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			num++;

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (num > 10)
				isexit = true;
		}
		// Discovery is cancelled on either outcome so it does not keep running after the search.
		if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
		{
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		}
		return bNewDevice;
	}

	/**
	 * The callback is registered before connect is called so the result code reaches
	 * myOnConnectCallback; requestconnectDevice must be set first.
	 */
	private void connectDevice()
	{
		// 发送蓝牙登陆设备
		MyBluetoothManager.getInstance().setOnConnectCallback(myOnConnectCallback);
		MyBluetoothManager.getInstance().connect(requestconnectDevice.getAddress());
	}
	
	private void startLink(String password)
	{
	}
	
	/**
	 * Used only for log text; any action other than down, up and move gives an empty string.
	 */
	private String getActionName(int action)
	{
		String name = "";
		switch (action)
		{
			case MotionEvent.ACTION_DOWN :
				name = "ACTION_DOWN";
				break;
			case MotionEvent.ACTION_UP :
				name = "ACTION_UP";
				break;
			case MotionEvent.ACTION_MOVE :
				name = "ACTION_MOVE";
				break;
		}
		return name;
	}
	
	/**
	 * Of these overrides, only onScroll changes the screen; the others only log or return false.
	 */
	class BluetoothConnectGestureListener extends SimpleOnGestureListener
	{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			Log.i(getClass().getName(), "onFling-----" + getActionName(e2.getAction())+",("+e1.getX()+","+e1.getY()+") ,("+e2.getX()+","+e2.getY()+")");
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// 向左滑动超过50像素时切换提示页
			if (e1.getX() - e2.getX() > 50)
			{
				bluetooth_connect1.setVisibility(View.GONE);
				bluetooth_connect2.setVisibility(View.VISIBLE);
			}
			else
			{
				bluetooth_connect1.setVisibility(View.VISIBLE);
				bluetooth_connect2.setVisibility(View.GONE);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			Log.i(getClass().getName(), "onSingleTapUp-----" + getActionName(e.getAction()));
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			Log.i(getClass().getName(), "onLongPress-----" + getActionName(e.getAction()));
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			Log.i(getClass().getName(), "onDoubleTap-----" + getActionName(e.getAction()));
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			Log.i(getClass().getName(), "onDoubleTapEvent-----" + getActionName(e.getAction()));
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return false;
		}

	}
	

	/**
	 * Counts the Wi-Fi status replies (msgType 8) received since the last credential send; case 2
	 * does not reset it.
	 */
	private int iNum = 0;
	/** 数据响应Handler */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			switch (data.getInt("msgType", -1))
			{
					// 查询wifi状态的响应
					case 8:
						// A reply with msgState 1 and wifiState 0 triggers another query one
						// second later. With the Wi-Fi state staying 0, replies with iNum 0
						// through 9 each send a new query, and the eleventh reply (iNum 10)
						// reports -7, so polling lasts about ten seconds. A reply whose msgState
						// is not 1 sends no new query and reports nothing, and polling stops.
						if(iNum < 10)
						{
							int msgstate = data.getInt("msgState",0);
							if(msgstate == 1)
							{
								// wifi尚未连接时继续查询: a second later, so the speaker has time to join
								if(data.getInt("wifiState",0) == 0)
								{
									postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 8);
										}
									}, 1000);
								}
								else
								{
									myOnConnectCallback.onConnect(7);
								}
							}
						}
						else
						{
							myOnConnectCallback.onConnect(-7);
						}
						iNum++ ;
						break;
						
					// 设置wifi的响应
					case 104 :
						// A successful set answer starts the polling loop with the first status
						// query.
						if(data.getInt("msgState",0) == 1)
							MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mHandler, 8);
						else
							myOnConnectCallback.onConnect(-7);
						break;
					// the query or the setting got no answer from the speaker
					case -1:
					case -2:
						myOnConnectCallback.onConnect(-7);
						break;
					default:break;
			}
		}
	};
	
	/**
	 * Called from the connect thread (by init) and from mHandler. It only turns codes 6, 7, -6 and
	 * -7 into messages for connectDataHandler, so the screen changes happen on that handler's
	 * thread; any other code is dropped.
	 */
	private class MyOnConnectCallback implements OnConnectCallback
	{

		@Override
		public void onConnect(int connectState)
		{
			switch(connectState)
			{
				// 蓝牙连接成功
				case 6:
					Message connectmsg = new Message();
					Bundle connectdata = new Bundle();
					connectdata.putInt("msgType", 6);
					connectdata.putString("msg", getResources().getString(R.string.bluetooth_connect_ok));
					connectmsg.setData(connectdata);
					connectDataHandler.sendMessage(connectmsg);
					
					break;
				// wifi连接成功
				case 7:
					Message connectmsg1 = new Message();
					Bundle connectdata1 = new Bundle();
					connectdata1.putInt("msgType", 7);
					connectdata1.putString("msg", getResources().getString(R.string.wifi_connect_ok));
					connectmsg1.setData(connectdata1);
					connectDataHandler.sendMessage(connectmsg1);
					
					break;
				// 蓝牙连接失败
				case -6:
					Message connectmsg2 = new Message();
					Bundle connectdata2 = new Bundle();
					connectdata2.putInt("msgType", -6);
					connectdata2.putString("msg", getResources().getString(R.string.bluetooth_connect_fail));
					connectmsg2.setData(connectdata2);
					connectDataHandler.sendMessage(connectmsg2);
					break;
				// wifi连接失败
				case -7:
					Message connectmsg3 = new Message();
					Bundle connectdata3 = new Bundle();
					connectdata3.putInt("msgType", -7);
					connectdata3.putString("msg", getResources().getString(R.string.wifi_connect_fail));
					connectmsg3.setData(connectdata3);
					connectDataHandler.sendMessage(connectmsg3);
					break;
			}

		}
		
	}
	
	private MyOnConnectCallback myOnConnectCallback = new MyOnConnectCallback();
	
	// 连接结果的处理
	private boolean connectolddevice = false;
	/**
	 * Applies each connection result to the screen: it moves between panels, closes the wait
	 * dialog, or leaves the page.
	 */
	private final Handler connectDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			switch (data.getInt("msgType", 0))
			{
				case 6:
					// Records app-wide that the speaker is now reached over Bluetooth, and clears
					// any stored Wi-Fi device.
					MusicApp.useBluetooth = true;
					MusicApp.wifiDeviceInfo = null;
					Toast.makeText(BluetoothWifiConnectActivity.this, R.string.bluetooth_connect_ok, Toast.LENGTH_SHORT).show();
					connect_op1.setVisibility(View.GONE);
					connect_op2.setVisibility(View.VISIBLE);
					
			        //延时: the panel shows for a second
					connect_op2.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							connect_op2.setVisibility(View.GONE);
							connect_op3.setVisibility(View.VISIBLE);
						}
					}, 1000);
					break;
				case 7:
					Toast.makeText(BluetoothWifiConnectActivity.this, R.string.wifi_connect_ok, Toast.LENGTH_SHORT).show();
					if(workingWaitDialog != null)
					{
						workingWaitDialog.dismiss();
						workingWaitDialog = null;
					}
					connect_op3.setVisibility(View.GONE);
					connect_op4.setVisibility(View.VISIBLE);
					
			        //延时: the panel shows for a second before the page leaves
					connect_op4.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if(sourceType == 1)
							{
								Intent intent = new Intent(BluetoothWifiConnectActivity.this,DeviceActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							}
							else
							{
								goMusicPlay();
							}
							finish();
						}
					}, 1000);
					break;
				// A Bluetooth failure leaves the page. Only sourceType 1 reopens DeviceActivity;
				// other sources just finish, without going to MusicPlay.
				case -6:
					Toast.makeText(BluetoothWifiConnectActivity.this, R.string.bluetooth_connect_fail, Toast.LENGTH_SHORT).show();
					if(sourceType == 1)
					{
						Intent intent = new Intent(BluetoothWifiConnectActivity.this,DeviceActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					finish();
					break;
				// A Wi-Fi failure keeps the Wi-Fi form on screen, so the user can change the SSID
				// or password and try again.
				case -7:
					Toast.makeText(BluetoothWifiConnectActivity.this, R.string.wifi_connect_fail, Toast.LENGTH_SHORT).show();
					if(workingWaitDialog != null)
					{
						workingWaitDialog.dismiss();
						workingWaitDialog = null;
					}
					break;
			}
		}
	};
	
	/**
	 * Brings MusicPlay to the front through the mContext field, reusing an existing instance, and
	 * closes this page.
	 */
	private void goMusicPlay()
	{
		Intent intent = new Intent(mContext,MusicPlay.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);
		finish();
	}
	
	/**
	 * The connect mode from the launch extras: "pair", "indexNew", or anything else to search;
	 * read by init.
	 */
	private String control;
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed, so the page can be left only through the cancel button or a
		// connection result.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
