/*
 * Runs a step-by-step speaker setup screen: find nearby unbonded speakers over Bluetooth, connect
 * to one through MyBluetoothManager, then send a Wi-Fi SSID and password to it and leave once the
 * device reports it joined. Each step is a panel (connect_op through connect_op6, with the Wi-Fi
 * form inside scrollView), and every transition sets the visibility of the whole set. Timers and
 * background threads never touch views; they post integer codes to mHandler, while Bluetooth
 * results and Wi-Fi replies arrive on mConnectHandler and device Wi-Fi state arrives through
 * WiFiStateBroadcast. Plain fields such as bExit, bSearchExit, bWiFiConnectPre, opType and the
 * animation counters are shared between these paths and decide which later messages still have an
 * effect.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.BluetoothDeviceAdapter;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.BluetoothNoticeDialog;
import com.dorvarex.ihavespeaker.view.DeviceWiFiPairDialog;
import com.dorvarex.ihavespeaker.view.KeyboardListenRelativeLayout;
import com.dorvarex.ihavespeaker.view.SelectBluetoothDialog;
import com.dorvarex.ihavespeaker.view.WiFiNoticeDialog;
import com.dorvarex.ihavespeaker.view.WiFiSelectDialog;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceConnectActivity extends BaseActivity {
	//定义broadcast
	private WiFiStateBroadcast wifiStateBroadcast;
	
	//定义屏幕键盘弹出事件接收
	private KeyboardListenRelativeLayout root_layout;
	
	//scrollView
	private ScrollView scrollView;
	
	// WiFi是否设定
	private boolean bDeviceConnectWiFi = false;

	// 开始面板
	private RelativeLayout connect_op;
	
	// 提示
	private TextView notice_yes, notice_no;
	
	// 取消、配对面板、配对开始
	private TextView connect_cancel, connect_ihave_msg, connect_op1_next,
			connect_op2_next,connect_op4_next,connect_op6_next;
	// 蓝牙没有打开提示
	private BluetoothNoticeDialog bluetoothNoticeDialog;

	// 开始搜索附近蓝牙设备
	private int iTimeNum = 0;
	// 连接蓝牙等待画面
	private int iConnectTimeNum = 0;
	/**
	 * connect_info_* are three progress dots stepped by -11 ticks while connecting;
	 * search_connect_info_* are stepped by -12 ticks while scanning.
	 */
	private ImageView connect_info_1, connect_info_2, connect_info_3,search_connect_info_1,search_connect_info_2,search_connect_info_3;
	private WorkingWaitDialog bluetoothConnectWaitDialog;
	/**
	 * Sends a -11 animation tick every 300 ms once BluetoothConnectOp starts it; onDestroy cancels
	 * it so no task keeps posting after the screen is gone.
	 */
	private Timer connectTimer;
	private ConnectBluetoothMsgThread connectBluetoothMsgThread;
	// 准备页面
	private RelativeLayout connect_op1;
	// 搜索蓝牙配置页面
	private RelativeLayout connect_op2;
	/**
	 * Sends a -12 animation tick every 500 ms during discovery; it is replaced, not reused, each
	 * time a scan starts.
	 */
	private Timer searchTimer;
	// 连接蓝牙中
	private RelativeLayout connect_op3;
	
	// 蓝牙连接成功，下一步
	private RelativeLayout connect_op4;
	// 音箱WiFi设置窗口
	private LinearLayout connect_op5;
	private LinearLayout wifi_setting;
	private WorkingWaitDialog workingWaitDialog;
	/**
	 * A new instance is made for each send of credentials, and every success or failure path
	 * cancels whichever one is current.
	 */
	private DeviceWiFiPairDialog deviceWiFiPairDialog;

	// WiFi设置完成面板
	private RelativeLayout connect_op6;
	private WiFiSelectDialog wiFiSelectDialog;
	private WiFiNoticeDialog wiFiNoticeDialog;

	private TextView wifissid;
	private boolean mbDisplayFlg = false;// 当前输入框的密码是否处于显示状态，初始设置为不显示状态
	private EditText wifipassword;
	private ImageView passwordshow;

	
	private BluetoothDeviceAdapter bluetoothDeviceAdapter;
	/**
	 * The same list object is handed to bluetoothDeviceAdapter, so list positions and adapter
	 * positions match. The ACTION_FOUND receiver fills it on the main thread, and
	 * doSearchBluetooth reads its size from a worker thread.
	 */
	private List<DeviceInfo> pairingbluetoothList = new ArrayList<DeviceInfo>();
	private SelectBluetoothDialog selectBluetoothDialog;
	
	/**
	 * Target of BluetoothConnectOp, set from the launching intent, from the row picked in
	 * SelectBluetoothDialog, or from index 0 when the search auto-picks a single device.
	 */
	private String bluetoothAddress;

	// 连接来源
	private int sourceType = 1;
	// 连接类型：1以外时直接连接传入的蓝牙地址
	private int connectType = 1;
	
	/**
	 * Step marker: 2 scan started, 3 device list shown, 4 connecting, 5 Wi-Fi step. It is only
	 * read in mConnectHandler case 6, where value 5 makes later connect-success reports do
	 * nothing.
	 */
	private int opType = 1;
		
	/**
	 * Time of the last -11 animation step; used to throttle ticks that arrive less than 300 ms
	 * apart.
	 */
	private long connectTime = 0L;
	/**
	 * Start time of doWiFiConnectPre; -8 messages only advance to the Wi-Fi step once more than
	 * 1000 ms have passed since it.
	 */
	private long wifiConnectTime = 0L;
	
	/**
	 * Hidden together with connect_op4_next when sourceType is 3, because in that case the Wi-Fi
	 * step goes straight to the device detail screen.
	 */
	private TextView next_wifi_pair;
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered unconditionally in onCreate, so they are always
		// unregistered here.
		if(wifiStateBroadcast != null){
			unregisterReceiver(wifiStateBroadcast);
		}
		if(searchBluetoothDevices != null){
			unregisterReceiver(searchBluetoothDevices);
		}
		// Cancelling the timers stops their tasks from posting animation messages to a destroyed
		// activity's handler.
		if(connectTimer != null){
			connectTimer.cancel();
			connectTimer = null;
		}
		if(searchTimer != null){
			searchTimer.cancel();
			searchTimer = null;
		}
		
		BluetoothAdapter defaultBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		
		// Discovery is a system-wide adapter operation and would keep running after this screen
		// closes unless it is cancelled here.
		if (defaultBluetoothAdapter != null
				&& defaultBluetoothAdapter.isDiscovering()) {
			defaultBluetoothAdapter.cancelDiscovery();		
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_connect);
		
		wifiStateBroadcast = new WiFiStateBroadcast();
		// Two custom actions are registered, but WiFiStateBroadcast only acts on the Wi-Fi state
		// action.
		IntentFilter filter = new IntentFilter("com.dorvarex.music.broadcast");
		filter.addAction("com.dorvarex.wifistate.broadcast");
		registerReceiver(wifiStateBroadcast, filter);
		
		Bundle bundle = getIntent().getExtras();
		// sourceType picks where the flow ends (1 and 2 go to MusicPlay, 3 goes to
		// DeviceDetailActivity). Any connectType other than 1 skips the search and connects to the
		// address passed in the extras.
		sourceType = bundle.getInt("sourceType", 1);
		connectType = bundle.getInt("connectType", 1);
		
		bluetoothDeviceAdapter = new BluetoothDeviceAdapter(DeviceConnectActivity.this,pairingbluetoothList);
		
		// 蓝牙未打开
		BluetoothAdapter defaultBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// When the adapter exists but is off, only a notice is shown; setup below continues
		// regardless.
		if (defaultBluetoothAdapter != null
				&& !defaultBluetoothAdapter.isEnabled()) {
			bluetoothNoticeDialog = new BluetoothNoticeDialog(
					DeviceConnectActivity.this, R.style.musicFolderDialogstyle);
			bluetoothNoticeDialog.setCanceledOnTouchOutside(false);
			Window noticeWindow = bluetoothNoticeDialog.getWindow();
			noticeWindow.setGravity(Gravity.CENTER);
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			noticeWindow.setLayout(-1, -2);
			// 弹出对话框
			bluetoothNoticeDialog.show();
		}

		// 准备开始
		connect_op = (RelativeLayout) findViewById(R.id.connect_op);

		notice_yes = (TextView) findViewById(R.id.notice_yes);
		notice_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts a fresh scan, cancelling any running one first, and switches to the
				// searching panel with its next button hidden until the search thread posts -10.
				opType = 2;
				
				BluetoothAdapter defaultBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (defaultBluetoothAdapter != null) {

					if (defaultBluetoothAdapter.isDiscovering()) {
						defaultBluetoothAdapter.cancelDiscovery();		
					}				
					defaultBluetoothAdapter.startDiscovery();					

					// Resetting the counter makes the dot animation start from the all-hidden
					// phase.
					iTimeNum = 0;
					// 搜索中动画
					if (searchTimer != null) {
						searchTimer.cancel();
					}
					SearchBluetoothTimerTask searchBluetoothTimerTask = new SearchBluetoothTimerTask(0);
					searchTimer = new Timer();
					searchTimer.schedule(searchBluetoothTimerTask, 0, 500);

					connect_op.setVisibility(View.GONE);
					connect_op1.setVisibility(View.INVISIBLE);
					connect_op1_next.setVisibility(View.GONE);
					connect_op2.setVisibility(View.VISIBLE);
					connect_op3.setVisibility(View.INVISIBLE);
					connect_op4.setVisibility(View.INVISIBLE);
					scrollView.setVisibility(View.GONE);
					connect_op6.setVisibility(View.INVISIBLE);
					connect_op2_next.setVisibility(View.INVISIBLE);
					
					// The worker decides when the search ends, either by auto-picking a single
					// device or by revealing the next button after 15 s.
					SearchBluetoothThread searchBluetoothThread = new SearchBluetoothThread(DeviceConnectActivity.this);
					searchBluetoothThread.start();
				}
			}
		});
		
		notice_no = (TextView) findViewById(R.id.notice_no);
		notice_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Goes back to the preparation panel and its next button.
				connect_op1.setVisibility(View.VISIBLE);
				connect_op1_next.setVisibility(View.VISIBLE);
				connect_op.setVisibility(View.GONE);
			}
		});


		connect_cancel = (TextView) findViewById(R.id.connect_cancel);
		connect_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags stop the background loops and freeze the search animation before the
				// screen is left.
				bSearchExit = true;
				bExit = true;
				
				if (connect_cancel.getText().toString()
						.equals(getResources().getString(R.string.cancel))) {
					
				}
				
				// sourceType 1 and 2 both go to MusicPlay; any other value only finishes this
				// screen.
				switch (sourceType) {
				case 1:
					goMusicPlay();
					break;
				case 2:
					goMusicPlay();
					break;
				}
				
				finish();
			}
		});

		// 第一次使用，打开iHave，准备连接蓝牙
		connect_op1 = (RelativeLayout) findViewById(R.id.connect_op1);

		connect_op1_next = (TextView) findViewById(R.id.connect_op1_next);
		connect_op1_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns from the preparation panel to the start panel.
				connect_op1.setVisibility(View.GONE);
				connect_op1_next.setVisibility(View.GONE);
				connect_op.setVisibility(View.VISIBLE);
			}
		});
		// 搜索蓝牙设备中
		connect_op2 = (RelativeLayout) findViewById(R.id.connect_op2);
		
		search_connect_info_1 = (ImageView) findViewById(R.id.search_connect_info_1);
		search_connect_info_2 = (ImageView) findViewById(R.id.search_connect_info_2);
		search_connect_info_3 = (ImageView) findViewById(R.id.search_connect_info_3);
		
		connect_op2_next = (TextView) findViewById(R.id.connect_op2_next);
		connect_op2_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is bound to the live adapter, so devices found while it is open still
				// appear in it.
				opType = 3;
				System.out.println("------------pairingbluetoothList.size="+pairingbluetoothList.size());
				
				selectBluetoothDialog = new SelectBluetoothDialog(DeviceConnectActivity.this,
						R.style.musicFolderDialogstyle);
				selectBluetoothDialog
						.setBluetoothDeviceAdapter(0,bluetoothDeviceAdapter);
				selectBluetoothDialog.setCanceledOnTouchOutside(false);
				Window noticeWindow = selectBluetoothDialog
						.getWindow();
				noticeWindow.setGravity(Gravity.CENTER);
				noticeWindow.setLayout(-1, -2);
				// 弹出对话框
				selectBluetoothDialog.show();

				selectBluetoothDialog
						.setOnSelectCallback(new SelectBluetoothDialog.OnSelectCallback() {
							@Override
							public void onSelect(int position) {
								
								opType = 4;

								// The position indexes pairingbluetoothList directly, which works
								// because the adapter shows that same list in the same order.
								bluetoothAddress = pairingbluetoothList.get(position).address;
								
								BluetoothConnectOp();
							}
							
						});
				
				selectBluetoothDialog
				.setOnCloseCallback(new SelectBluetoothDialog.OnCloseCallback() {
					@Override
					public void onClose(int type) {
						// Closing the list restarts discovery so the search keeps adding devices
						// for a later open of the dialog.
						BluetoothAdapter defaultBluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter();
						if (defaultBluetoothAdapter != null) {

							if (defaultBluetoothAdapter.isDiscovering()) {
								defaultBluetoothAdapter.cancelDiscovery();		
							}
							
							defaultBluetoothAdapter.startDiscovery();
						}	
					}
				});
			}
		});

		// 配置中
		connect_op3 = (RelativeLayout) findViewById(R.id.connect_op3);
		
		connect_ihave_msg = (TextView) findViewById(R.id.connect_ihave_msg);
		connect_info_1 = (ImageView) findViewById(R.id.connect_info_1);
		connect_info_2 = (ImageView) findViewById(R.id.connect_info_2);
		connect_info_3 = (ImageView) findViewById(R.id.connect_info_3);


		// 蓝牙已经配对，点击 下一步
		connect_op4 = (RelativeLayout) findViewById(R.id.connect_op4);
		
		connect_op4_next = (TextView) findViewById(R.id.connect_op4_next);
		connect_op4_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Manual way into the Wi-Fi step; doWiFiConnectPre can also reach it through -8.
				opType = 5;
				
				WiFiConnectOp();
				
			}
		});
		
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		connect_op5 = (LinearLayout) findViewById(R.id.connect_op5);

		wifissid = (TextView) findViewById(R.id.wifissid);
		wifissid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen network name from the selection dialog replaces the SSID text when
				// the dialog closes.
				wiFiSelectDialog = new WiFiSelectDialog(
						DeviceConnectActivity.this, R.style.wifisetdialogstyle);
				wiFiSelectDialog.setCanceledOnTouchOutside(true);
				wiFiSelectDialog
						.setOnCloseCallback(new WiFiSelectDialog.OnCloseCallback() {
							public void onDismiss(String t_ssid) {
								wifissid.setText(t_ssid);
							}
						});
				wiFiSelectDialog.show();

			}
		});

		wifipassword = (EditText) findViewById(R.id.wifipassword);
		
		wifi_setting = (LinearLayout) findViewById(R.id.wifi_setting);
		wifi_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only an SSID that is blank after trimming is rejected; an empty password is
				// still sent.
				if(wifissid.getText().toString().trim().equals("")){
					new AlertDialog.Builder(DeviceConnectActivity.this)
					.setTitle(getResources().getString(R.string.wifi_input_notice))
					.setMessage(getResources().getString(R.string.wifi_ssid_null))
					.setPositiveButton(getResources().getString(R.string.ok), null)
					.show();
				}else{

					// SSID and password are both trimmed before sending, so leading or trailing
					// spaces in a password are not sent. Replies come back to mConnectHandler
					// (cases 104, 8 and -2).
					MyBluetoothManager.getInstance().setWifiByBlueTooth(mConnectHandler, wifissid.getText().toString().trim(), wifipassword.getText().toString().trim());
					
					deviceWiFiPairDialog = new DeviceWiFiPairDialog(DeviceConnectActivity.this,R.style.musicFolderDialogstyle);
					deviceWiFiPairDialog.setMsg(getResources().getString(R.string.device_wifi_set));
					deviceWiFiPairDialog.setTime(60);
					deviceWiFiPairDialog.setCanceledOnTouchOutside(false);
					deviceWiFiPairDialog.setCancelable(false);
					deviceWiFiPairDialog.show();
				}
			}

		});
		
		passwordshow = (ImageView) findViewById(R.id.passwordshow);
		passwordshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching the transformation method moves the cursor, so setSelection puts it
				// back at the end of the current text; the flag is flipped only after the icon is
				// swapped.
				String regpsd = wifipassword.getText().toString();
				if (!mbDisplayFlg) {

					wifipassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					wifipassword.setSelection(regpsd.length());

					passwordshow.setBackgroundResource(R.drawable.btn_sees);

				} else {

					wifipassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					wifipassword.setSelection(regpsd.length());

					passwordshow.setBackgroundResource(R.drawable.btn_see);

				}

				mbDisplayFlg = !mbDisplayFlg;
				wifipassword.postInvalidate();
			}
		});

		// WiFi设置完成面板
		connect_op6 = (RelativeLayout) findViewById(R.id.connect_op6);
		
		connect_op6_next = (TextView) findViewById(R.id.connect_op6_next);
		connect_op6_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit path as the cancel button, with the extra case that sourceType 3
				// brings DeviceDetailActivity to the front.
				bSearchExit = true;
				bExit = true;
				
				if (connect_cancel.getText().toString()
						.equals(getResources().getString(R.string.cancel))) {
					
				}
				
				switch (sourceType) {
				
				case 1:
					goMusicPlay();
					break;
				case 2:
					goMusicPlay();
					break;
				case 3:					
					Intent intent = new Intent(DeviceConnectActivity.this, DeviceDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);	
					break;
				}
				
				finish();
				
			}
		});
		
		// Direct-connect mode: an address is required, otherwise a toast is shown and the screen
		// closes.
		if(connectType != 1){
			bluetoothAddress = bundle.getString("bluetoothAddress");
			
			if(bluetoothAddress == null || bluetoothAddress.equals("")){
				String tips = getResources().getString(R.string.bluetoothaddressincorrect);
				Toast.makeText(DeviceConnectActivity.this, tips,
						Toast.LENGTH_SHORT).show();
				// finish() only schedules the close, so the rest of onCreate still runs and
				// registers the second receiver, which onDestroy then unregisters.
				DeviceConnectActivity.this.finish();
			}else{
				opType = 4;
				
				BluetoothConnectOp();
			}
		}
		
		// ACTION_FOUND results reach the list only while this receiver is registered, i.e. for the
		// life of the activity.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		registerReceiver(searchBluetoothDevices, intent);
		
		root_layout = (KeyboardListenRelativeLayout) findViewById(R.id.root_layout);
		root_layout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			public void onKeyboardStateChanged(int state) {

				switch (state) {
				// 软键盘弹出
				case -3:
					System.out.println(" 软键盘已弹出  ");
					// When the keyboard appears, the form is scrolled to vertical offset 350;
					// codes -3 and -2 come from KeyboardListenRelativeLayout.
					scrollView.scrollTo(0, 350);
					break;
				// 软键盘隐藏
				case -2:
					System.out.println("----------软键盘未弹出" );
					break;
				}
			}
		});
		
		next_wifi_pair = (TextView)findViewById(R.id.next_wifi_pair);
	}

	/**
	 * Keeps only devices that are not bonded, have a name and pass the Tools name filter, and adds
	 * each address once. Example: the same speaker reported twice adds one row and calls
	 * notifyDataSetChanged once.
	 */
	private final BroadcastReceiver searchBluetoothDevices = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only devices that are not bonded are listed
				if (device.getBondState() == BluetoothDevice.BOND_NONE
						&& device.getName() != null) {						
					System.out.println("           未配对|" + device.getName()+"|"+device.getAddress());
					
					if(Tools.isRockBT(device.getName()) ){
						boolean bAdd = true;
						// Linear scan by address; the list stays small, so duplicates are caught
						// without a map.
						for(int i = 0;i<pairingbluetoothList.size();i++){
							if(pairingbluetoothList.get(i).address.equals(device.getAddress())){
								bAdd = false;
							}
						}
						if(bAdd){
							DeviceInfo de = new DeviceInfo();
							de.address = device.getAddress();
							de.devicename = device.getName();
							de.devicetype = 1;
							pairingbluetoothList.add(de);
							bluetoothDeviceAdapter.notifyDataSetChanged();
						}
					}					
				}
			}
		}
	};
	
	/**
	 * 蓝牙搜索线程
	 */
	private static class SearchBluetoothThread extends Thread {
		/**
		 * A weak reference means a thread still sleeping does not hold the activity after it is
		 * destroyed; if the activity has already been collected, run does nothing.
		 */
		WeakReference<DeviceConnectActivity> mThreadActivityRef;
		public SearchBluetoothThread(DeviceConnectActivity activity) {
			mThreadActivityRef = new WeakReference<DeviceConnectActivity>(activity);
         }
         public void run() {
        	 super.run();
          if (mThreadActivityRef == null) {
              return;
          }
          if (mThreadActivityRef.get() != null) {
        	  mThreadActivityRef.get().doSearchBluetooth();
          }
         }
	}
	
	/**
	 * Polls once a second for up to 15 ticks. From the sixth tick on, exactly one found device
	 * triggers -9 (auto-connect) and ends the loop early; -10 is posted in every case. Example:
	 * one speaker found at 2 s gives -9 at about 6 s; two speakers mean no auto-pick, and -10
	 * arrives at about 15 s for the user to choose.
	 */
	private void doSearchBluetooth(){
		int iNum = 0;
		while (iNum < 15) {

			iNum++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(iNum > 5){
				if(pairingbluetoothList.size() == 1){
					
					Message connectmsg = new Message();
					Bundle connectdata = new Bundle();
					connectdata.putInt("deviceConnectMsgType", -9);
					connectmsg.setData(connectdata);
					mHandler.sendMessage(connectmsg);
					
					break;
				}
			}
		}
		
		Message connectmsg = new Message();
		Bundle connectdata = new Bundle();
		connectdata.putInt("deviceConnectMsgType", -10);
		connectmsg.setData(connectdata);
		mHandler.sendMessage(connectmsg);
	}
	
	/**
	 * Runs on the Timer thread, so it only posts -12 and leaves the view changes to mHandler on
	 * the main thread.
	 */
	private class SearchBluetoothTimerTask extends TimerTask {
		private int iNum = 0;
		
		SearchBluetoothTimerTask(int iNum){
			this.iNum = iNum;
		}

		public void run() {
			Message connectmsg = new Message();
			Bundle connectdata = new Bundle();
			connectdata.putInt("deviceConnectMsgType", -12);
			connectmsg.setData(connectdata);
			mHandler.sendMessage(connectmsg);
		}
	}

	/**
	 * Counts mConnectHandler case 8 replies for the life of the activity; it is checked before it
	 * is incremented.
	 */
	int iNum = 0;

	/**
	 * Dispatches on "deviceConnectMsgType"; a message without it reads as -1 and matches no case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (bundle.getInt("deviceConnectMsgType", -1)) {
			case -11: 
				
				// Both ConnectBluetoothTimerTask and doConnectBluetoothMsg post -11 every 300 ms,
				// so any tick within 300 ms of the last step is dropped. The phase is
				// iConnectTimeNum % 4: 0 hides all dots, 1 to 3 show that many; e.g. a count of 5
				// shows only the first dot.
				if(connectTime != 0 && System.currentTimeMillis() - connectTime<=300) {
					
				}else {
					connectTime = System.currentTimeMillis();
					switch (iConnectTimeNum % 4) {
					case 0:
						connect_info_1.setVisibility(View.INVISIBLE);
						connect_info_2.setVisibility(View.INVISIBLE);
						connect_info_3.setVisibility(View.INVISIBLE);

						break;
					case 1:
						connect_info_1.setVisibility(View.VISIBLE);
						connect_info_2.setVisibility(View.INVISIBLE);
						connect_info_3.setVisibility(View.INVISIBLE);

						break;
					case 2:
						connect_info_1.setVisibility(View.VISIBLE);
						connect_info_2.setVisibility(View.VISIBLE);
						connect_info_3.setVisibility(View.INVISIBLE);

						break;
					case 3:
						connect_info_1.setVisibility(View.VISIBLE);
						connect_info_2.setVisibility(View.VISIBLE);
						connect_info_3.setVisibility(View.VISIBLE);

						break;
					}
					iConnectTimeNum++;
					
				}

				break;
			case -10:
				// Search is over: the next button appears and all three dots stay lit.
				connect_op2_next.setVisibility(View.VISIBLE);
				
				search_connect_info_1.setVisibility(View.VISIBLE);
				search_connect_info_2.setVisibility(View.VISIBLE);
				search_connect_info_3.setVisibility(View.VISIBLE);
				
				break;
			case -12:
				// Once bSearchExit is set (on connecting or leaving), ticks still arrive but the
				// dots stop changing.
				if (!bSearchExit) {
					switch (iTimeNum % 4) {
						case 0:
							search_connect_info_1.setVisibility(View.INVISIBLE);
							search_connect_info_2.setVisibility(View.INVISIBLE);
							search_connect_info_3.setVisibility(View.INVISIBLE);
		
							break;
						case 1:
							search_connect_info_1.setVisibility(View.VISIBLE);
							search_connect_info_2.setVisibility(View.INVISIBLE);
							search_connect_info_3.setVisibility(View.INVISIBLE);
		
							break;
						case 2:
							search_connect_info_1.setVisibility(View.VISIBLE);
							search_connect_info_2.setVisibility(View.VISIBLE);
							search_connect_info_3.setVisibility(View.INVISIBLE);
		
							break;
						case 3:
							search_connect_info_1.setVisibility(View.VISIBLE);
							search_connect_info_2.setVisibility(View.VISIBLE);
							search_connect_info_3.setVisibility(View.VISIBLE);
		
							break;
					}
					iTimeNum++;
				}

				break;
			case -9:
				opType = 4;
				
				// Only posted when the list held exactly one device, so index 0 is that device.
				bluetoothAddress = pairingbluetoothList.get(0).address;
				
				BluetoothConnectOp();

				break;
			case -8:
				// Acts on the first -8 arriving more than 1000 ms after doWiFiConnectPre started,
				// which is usually the second or third one. Setting bWiFiConnectPre ends the
				// worker loop, and any -8 already queued is ignored.
				if(System.currentTimeMillis() - wifiConnectTime > 1000
						&& !bWiFiConnectPre ) {
					Log.e("wificonnect", "---------------wifi connect-----------------------");
					
					bWiFiConnectPre = true;
					
					opType = 5;
					
					WiFiConnectOp();
					
				}
				break;
			}
		}
	};
	
	/**
	 * sourceType 3 skips the Wi-Fi form entirely. Otherwise the cancel button is relabelled and
	 * the form is shown; the SSID is filled from the phone's current Wi-Fi, immediately when Tools
	 * reports a network, or after the notice dialog closes when it does not.
	 */
	private void WiFiConnectOp(){
		if(sourceType == 3){
			Intent intent = new Intent(this, DeviceDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}else{
			connect_cancel.setVisibility(View.VISIBLE);
			if (!Tools.isNetworkAvailable(DeviceConnectActivity.this)) {
				wiFiNoticeDialog = new WiFiNoticeDialog(
						DeviceConnectActivity.this,R.style.musicFolderDialogstyle);
				wiFiNoticeDialog.setCanceledOnTouchOutside(false);
				Window noticeWindow = wiFiNoticeDialog
						.getWindow();
				noticeWindow.setGravity(Gravity.CENTER);
				noticeWindow.setLayout(-1, -2);
				// 弹出对话框
				wiFiNoticeDialog.show();

				wiFiNoticeDialog
						.setOnCloseCallback(new WiFiNoticeDialog.OnCloseCallback() {
							public void onDismiss(int dismissPosition) {

								WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
								// A non-null BSSID is used as the test that the phone is
								// associated with an access point before reading the SSID.
								if (wifiManager.getConnectionInfo().getBSSID() != null) {
									// 获得当前连接的wifi的SSID
									String WifiSSID = wifiManager
											.getConnectionInfo().getSSID();
									 // Android returns UTF-8 SSIDs wrapped in double quotes, so
									 // the quotes are stripped: "\"Home\"" becomes Home, while an
									 // unquoted value is shown as is.
									 if ((WifiSSID.startsWith("\"") &&
									 WifiSSID.startsWith("\"",
									 WifiSSID.length() - 1))) {
										 if(WifiSSID.subSequence(
										 1, WifiSSID.length() - 1)!=null){
										 wifissid.setText(WifiSSID.subSequence(
										 1, WifiSSID.length() - 1));
										 }
									 } else {
										 wifissid.setText(WifiSSID);

									 }
								}
							}
						});
				connect_cancel.setText(R.string.strip);
				connect_op1.setVisibility(View.INVISIBLE);
				connect_op1_next.setVisibility(View.GONE);
				connect_op2.setVisibility(View.INVISIBLE);
				connect_op3.setVisibility(View.INVISIBLE);
				connect_op4.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				connect_op6.setVisibility(View.INVISIBLE);
			} else {
				// 获得当前wifi连接的wifi热点SSID
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.getConnectionInfo().getBSSID() != null) {
					// 获得当前连接的wifi的SSID
					String WifiSSID = wifiManager.getConnectionInfo().getSSID();
					 // Same quote stripping as in the dismiss callback above.
					 if ((WifiSSID.startsWith("\"") &&
					 WifiSSID.startsWith("\"", WifiSSID.length() - 1))) {
						 if(WifiSSID.subSequence(1, WifiSSID.length() - 1)!=null){
						 wifissid.setText(WifiSSID.subSequence(1, WifiSSID.length() - 1));
						 }
					 } else {
						 wifissid.setText(WifiSSID);

					 }
				}
				connect_cancel.setText(R.string.strip);
				connect_op1.setVisibility(View.INVISIBLE);
				connect_op1_next.setVisibility(View.GONE);
				connect_op2.setVisibility(View.INVISIBLE);
				connect_op3.setVisibility(View.INVISIBLE);
				connect_op4.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				connect_op6.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * Loop-stop flag for doWiFiConnectPre; set by the -8 handler on the main thread and read by
	 * the worker.
	 */
	private boolean bWiFiConnectPre = false;
	/**
	 * Shows the connecting panel, stops the search animation, and restarts the 300 ms connect
	 * animation from a fresh Timer. It then hands the address to MyBluetoothManager, whose result
	 * arrives through myOnConnectCallback; with no adapter the failure path is taken directly.
	 */
	private void BluetoothConnectOp(){
		
		connect_op.setVisibility(View.INVISIBLE);
		connect_op1.setVisibility(View.INVISIBLE);
		connect_op1_next.setVisibility(View.GONE);
		connect_op2.setVisibility(View.INVISIBLE);
		connect_op3.setVisibility(View.VISIBLE);
		connect_op4.setVisibility(View.INVISIBLE);
		scrollView.setVisibility(View.GONE);
		connect_op6.setVisibility(View.INVISIBLE);
		
		bSearchExit = true;
		iTimeNum = 0;
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
		connectTimer = new Timer();
		connectTimer.schedule(new ConnectBluetoothTimerTask(), 0, 300);
				
		BluetoothAdapter defaultBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		
		if (defaultBluetoothAdapter == null) {	
			myOnConnectCallback.onConnect(-6);
		}else{
			// getRemoteDevice throws for a string that is not a valid Bluetooth address, so
			// bluetoothAddress must hold a well-formed address here.
			BluetoothDevice bluetoothDevice = defaultBluetoothAdapter
					.getRemoteDevice(bluetoothAddress);
			
			if(bluetoothDevice == null){
				myOnConnectCallback.onConnect(-6);
			}else{
				// The device name is read before connecting and may print as "null" for a device
				// with no cached name.
				connect_ihave_msg.setText(getResources().getString(R.string.connect_ihave) + bluetoothDevice.getName()+"...");
				
				MyBluetoothManager.getInstance().setOnConnectCallback(myOnConnectCallback);
				MyBluetoothManager.getInstance().connect(bluetoothAddress);
			}
		}
	}
	
	/**
	 * Timer-thread tick that only posts -11 for mHandler to animate on the main thread.
	 */
	private class ConnectBluetoothTimerTask extends TimerTask {
		public void run() {
			Message connectmsg = new Message();
			Bundle connectdata = new Bundle();
			connectdata.putInt("deviceConnectMsgType", -11);
			connectmsg.setData(connectdata);
			mHandler.sendMessage(connectmsg);
		}
	}

	private MyOnConnectCallback myOnConnectCallback = new MyOnConnectCallback();
	/**
	 * Turns MyBluetoothManager results into mConnectHandler messages so the UI changes run on the
	 * main thread, whatever thread the manager calls back on. States other than -6 and 6 are
	 * ignored.
	 */
	private class MyOnConnectCallback implements MyBluetoothManager.OnConnectCallback {
		@Override
		public void onConnect(int connectState) {
			switch(connectState){
			// 连接失败
			case -6: {
				Message connectmsg = new Message();
				Bundle connectdata = new Bundle();
				connectdata.putInt("msgType", -6);
				connectdata.putString("msg", getResources().getString(R.string.bluetooth_connect_fail));
				connectmsg.setData(connectdata);
				mConnectHandler.sendMessage(connectmsg);
				
				break;
			}
			// 连接成功
			case 6: {
				Message connectmsg = new Message();
				Bundle connectdata = new Bundle();
				connectdata.putInt("msgType", 6);
				connectdata.putString("msg", getResources().getString(R.string.bluetooth_connect_ok));
				connectmsg.setData(connectdata);
				mConnectHandler.sendMessage(connectmsg);
				
				break;
			}
			}
		}
	}

	/**
	 * Dispatches on "msgType": 6 connected, -6 connect failed, 8 device Wi-Fi state reply, 104
	 * reply to sending credentials, -2 device not reached. A message without the key falls to
	 * default.
	 */
	private Handler mConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String showMsg = "";
			switch (bundle.getInt("msgType", -1)) {
			case 6:
				if (bluetoothConnectWaitDialog != null) {
					bluetoothConnectWaitDialog.cancel();
					bluetoothConnectWaitDialog = null;
				}
				
				// Runs the success setup once; after it sets opType to 5, repeated success
				// reports, or ones arriving after the user already pressed next, are ignored.
				if(opType != 5){
					Log.e("bluetoothconnect", "---------bluetoothconnect ok-----------");
					
					if(sourceType == 3){
						connect_op4_next.setVisibility(View.INVISIBLE);
						next_wifi_pair.setVisibility(View.INVISIBLE);
					}
					
					// Ends the doConnectBluetoothMsg loop if it is running.
					bExit = true;
					
					connect_cancel.setVisibility(View.INVISIBLE);
					connect_op1.setVisibility(View.INVISIBLE);
					connect_op1_next.setVisibility(View.GONE);
					connect_op2.setVisibility(View.INVISIBLE);
					connect_op3.setVisibility(View.INVISIBLE);
					connect_op4.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					connect_op6.setVisibility(View.INVISIBLE);
					
					opType = 5;
						
					// Switches the app-wide player state to Bluetooth mode and clears the device
					// playlist and position so no earlier Wi-Fi device state survives.
					MusicApp.useBluetooth = true;									
					MusicApp.devicePlaylist.clear();
					MusicApp.mDeviceMusicIndex = -1;
					MusicApp.mDeviceMusicSourceName = 0;
					MusicApp.wifiDeviceInfo = null;
					
					// Auto-advances to the Wi-Fi step about a second later via -8, with no need to
					// press connect_op4_next.
					WiFiConnectPreThread wiFiConnectPreThread = new WiFiConnectPreThread(DeviceConnectActivity.this);
					wiFiConnectPreThread.start();
				}

				break;
			case 8:
				// Accepts replies while fewer than 10 have been counted. With msgState 1, state 0
				// (also used when the key is missing) asks the device again, and any other state
				// counts as joined. A reply with another msgState is only counted. Example: ten
				// replies reporting 0 each trigger another request; the eleventh reply, seen with
				// the count at 10, shows the failure toast.
				if(iNum < 10){
					
					if(bundle.getInt("msgState", 0) == 1){
						int wifiState = bundle.getInt("wifiState", 0);
						
						switch(wifiState){
						case 0:
							MyBluetoothManager.getInstance().getDeviceDataByBlueTooth(mConnectHandler, 8);
							
							break;
						default:
							if (workingWaitDialog != null) {
								workingWaitDialog.cancel();
							}
							if (deviceWiFiPairDialog != null) {
								deviceWiFiPairDialog.cancel();
							}
							
							connect_cancel.setVisibility(View.INVISIBLE);
							connect_op1.setVisibility(View.INVISIBLE);
							connect_op1_next.setVisibility(View.GONE);
							connect_op2.setVisibility(View.INVISIBLE);
							connect_op3.setVisibility(View.INVISIBLE);
							connect_op4.setVisibility(View.INVISIBLE);
							scrollView.setVisibility(View.GONE);							
							connect_op6.setVisibility(View.VISIBLE);
							
							// the finish panel shows for two seconds before the screen leaves
							connect_op6.postDelayed(new Runnable() {
								@Override
								public void run() {
									bSearchExit = true;
									bExit = true;
							
									if (connect_cancel.getText().toString()
											.equals(getResources().getString(R.string.cancel))) {
								
									}
							
									switch (sourceType) {
							
									case 1:
										goMusicPlay();
										break;
									case 2:
										goMusicPlay();
										break;
									case 3:					
										Intent intent = new Intent(DeviceConnectActivity.this, DeviceDetailActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);	
										break;
									}
							
									finish();
								}
							}, 2000);
							
							break;
						}
					}
				}else {
					if (workingWaitDialog != null) {
						workingWaitDialog.cancel();
					}
					if (deviceWiFiPairDialog != null) {
						deviceWiFiPairDialog.cancel();
					}
					showMsg = getResources().getString(R.string.setdevicewififailed);	
					Toast.makeText(DeviceConnectActivity.this, showMsg,
							Toast.LENGTH_SHORT).show();
				}
				
				iNum++;
				
				break;
			case -6:
				// On failure, sourceType 2 resets the flags and returns to the preparation panel
				// so a new search can run; every other source closes the screen.
				if (bluetoothConnectWaitDialog != null) {
					bluetoothConnectWaitDialog.cancel();
					bluetoothConnectWaitDialog = null;
				}
				connect_cancel.setVisibility(View.VISIBLE);				
				showMsg = getResources().getString(R.string.bluetooth_connect_fail);		
				Toast.makeText(DeviceConnectActivity.this, showMsg,
						Toast.LENGTH_SHORT).show();
				
				if (sourceType == 2) {
					bSearchExit = false;
					bExit = false;
					connect_cancel.setVisibility(View.VISIBLE);
					connect_op1.setVisibility(View.VISIBLE);
					connect_op1_next.setVisibility(View.VISIBLE);
					connect_op2.setVisibility(View.INVISIBLE);
					connect_op3.setVisibility(View.INVISIBLE);
					connect_op4.setVisibility(View.INVISIBLE);
					scrollView.setVisibility(View.GONE);
					connect_op6.setVisibility(View.INVISIBLE);
				} else {
					DeviceConnectActivity.this.finish();
				}
				break;
			case 104:
				
				// Only a failed or missing msgState is handled; success waits for the state poll
				// or the Wi-Fi broadcast to confirm the join.
				if(bundle.getInt("msgState", 0) != 1) {
					if (workingWaitDialog != null) {
						workingWaitDialog.cancel();
					}
					if (deviceWiFiPairDialog != null) {
						deviceWiFiPairDialog.cancel();
					}
					showMsg = getResources().getString(R.string.setdevicewififailed);	
					Toast.makeText(DeviceConnectActivity.this, showMsg,
							Toast.LENGTH_SHORT).show();
				}					
				
				break;
			// The device could not be reached; the dialogs close and the form stays on screen for
			// another try.
			case -2:
				if (workingWaitDialog != null) {
					workingWaitDialog.cancel();
				}
				if (deviceWiFiPairDialog != null) {
					deviceWiFiPairDialog.cancel();
				}
				showMsg = getResources().getString(R.string.failedconnectdevice);	
				Toast.makeText(DeviceConnectActivity.this, showMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same weak-reference pattern as SearchBluetoothThread; it drives the delayed move to the
	 * Wi-Fi step.
	 */
	private static class WiFiConnectPreThread extends Thread {
		WeakReference<DeviceConnectActivity> mThreadActivityRef;
		public WiFiConnectPreThread(DeviceConnectActivity activity) {
			mThreadActivityRef = new WeakReference<DeviceConnectActivity>(activity);
         }
         public void run() {
        	 super.run();
          if (mThreadActivityRef == null) {
              return;
          }
          if (mThreadActivityRef.get() != null) {
        	  mThreadActivityRef.get().doWiFiConnectPre();
          }
         }
	}
	
	/**
	 * Records the start time and clears the flag before looping, then posts -8 every 500 ms until
	 * the -8 handler sets bWiFiConnectPre. One extra -8 can be posted after that, which the
	 * handler ignores.
	 */
	private void doWiFiConnectPre(){
		wifiConnectTime = System.currentTimeMillis();
		bWiFiConnectPre = false;
		
		while (!bWiFiConnectPre) {
			try {
				Thread.sleep(500);			
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Message exitmsg = new Message();
			Bundle exitdata = new Bundle();
			exitdata.putInt("deviceConnectMsgType", -8);
			exitmsg.setData(exitdata);
			mHandler.sendMessage(exitmsg);
		}
	}
	

	/**
	 * Same weak-reference pattern; its loop posts connect-animation ticks until bExit is set.
	 */
	private static class ConnectBluetoothMsgThread extends Thread {
		WeakReference<DeviceConnectActivity> mThreadActivityRef;
		public ConnectBluetoothMsgThread(DeviceConnectActivity activity) {
			mThreadActivityRef = new WeakReference<DeviceConnectActivity>(activity);
         }
         public void run() {
        	 super.run();
          if (mThreadActivityRef == null) {
              return;
          }
          if (mThreadActivityRef.get() != null) {
        	  mThreadActivityRef.get().doConnectBluetoothMsg();
          }
         }
	}
	
	/**
	 * bExit ends the -11 loop; bSearchExit freezes the -12 dots. Both are written on the main
	 * thread and read by the workers and timer-driven handlers.
	 */
	private boolean bExit = false;
	private boolean bSearchExit = false;
	private void doConnectBluetoothMsg(){
		bSearchExit = true;
		
		// Posts -11 every 300 ms; the -11 throttle keeps this from doubling the speed of the
		// timer-driven animation.
		while (!bExit) {
			try {
				Thread.sleep(300);			
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Message exitmsg = new Message();
			Bundle exitdata = new Bundle();
			exitdata.putInt("deviceConnectMsgType", -11);
			exitmsg.setData(exitdata);
			mHandler.sendMessage(exitmsg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed, so the screen can only be left through its buttons or the success
			// and failure paths.
			return true;
		} else {
			
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * mContext comes from BaseActivity. REORDER_TO_FRONT brings an existing MusicPlay in the task
	 * forward instead of stacking a new one.
	 */
	private void goMusicPlay(){	
    	Intent intent = new Intent(mContext, MusicPlay.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	mContext.startActivity(intent);    	
    	finish();
	}
	
	// ---------WiFi设定结果
	private class WiFiStateBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String receiverAction = intent.getAction();
			
			// The music action registered in onCreate also reaches this receiver but is ignored
			// here.
			if (receiverAction.equals("com.dorvarex.wifistate.broadcast")) {
				String wifiSsid = "";
				String showMsg = "";

				// 模式
				int BROADCAST_MODEL = intent.getIntExtra("BROADCAST_MODEL", -1);
				switch (BROADCAST_MODEL) {
				// WiFi状态
				case 1:
					/*
					 * <item>000 模块没有连接路由器（或者主音箱）</item> <item>001
					 * 模块已经连接路由器（或者主音箱）</item> <item>002 模块正在连接路由器（或者主音箱）</item> <item>003
					 * 连接失败</item> <item>004 密码错误</item> <item>005 不支持的路由器</item>
					 * <item>006 没有搜索到路由器</item> <item>007 DHCP失败</item>
					 */
					int wifiState = intent.getIntExtra("WIFI_STATE_INDEX", -1);

					switch (wifiState) {
					case 0:
						System.out
								.println("---------000 模块没有连接路由器（或者主音箱）---------");
						showMsg = getResources().getString(
								R.string.devicefailedconnectwifi);
						Toast.makeText(getApplicationContext(), showMsg,
								Toast.LENGTH_SHORT).show();

						bDeviceConnectWiFi = false;
						if (workingWaitDialog != null) {
							workingWaitDialog.cancel();
						}
						if (deviceWiFiPairDialog != null) {
							deviceWiFiPairDialog.cancel();
						}
						break;
					case 1:
						System.out
								.println("---------001 模块已经连接路由器（或者主音箱）-------------");
						bDeviceConnectWiFi = true;
						
						break;
					case 2:
						System.out
								.println("---------002 模块正在连接路由器（或者主音箱）-----------");
						showMsg = getResources().getString(
								R.string.deviceisconnectingrouter);
						Toast.makeText(getApplicationContext(), showMsg,
								Toast.LENGTH_SHORT).show();
						
						bDeviceConnectWiFi = false;

						break;
					case 3:
						System.out
								.println("---------003 连接失败-------------------------");

						bDeviceConnectWiFi = false;
						if (workingWaitDialog != null) {
							workingWaitDialog.cancel();
						}
						if (deviceWiFiPairDialog != null) {
							deviceWiFiPairDialog.cancel();
						}
						break;
					case 4:
						System.out.println("---------004 密码错误------------");
						showMsg = getResources()
								.getString(R.string.passworderror);
						Toast.makeText(getApplicationContext(), showMsg,
								Toast.LENGTH_SHORT).show();

						bDeviceConnectWiFi = false;
						if (workingWaitDialog != null) {
							workingWaitDialog.cancel();
						}
						if (deviceWiFiPairDialog != null) {
							deviceWiFiPairDialog.cancel();
						}
						break;
					case 5:
						System.out.println("---------005 不支持的路由器----------");

						showMsg = getResources().getString(
								R.string.devicefailedconnectwifi);
						Toast.makeText(getApplicationContext(), showMsg,
								Toast.LENGTH_SHORT).show();

						bDeviceConnectWiFi = false;
						if (workingWaitDialog != null) {
							workingWaitDialog.cancel();
						}
						if (deviceWiFiPairDialog != null) {
							deviceWiFiPairDialog.cancel();
						}
						break;
					case 6:
						System.out.println("---------006  没有搜索到路由器-----------");

						showMsg = getResources().getString(
								R.string.devicefailedsearchthewifi);
						Toast.makeText(getApplicationContext(), showMsg,
								Toast.LENGTH_SHORT).show();

						bDeviceConnectWiFi = false;
						if (workingWaitDialog != null) {
							workingWaitDialog.cancel();
						}
						if (deviceWiFiPairDialog != null) {
							deviceWiFiPairDialog.cancel();
						}
						break;
					case 7:
						System.out.println("---------007  DHCP失败-----------------");
						
						showMsg = getResources().getString(
								R.string.dhcpfailed);
						Toast.makeText(getApplicationContext(), showMsg,
								Toast.LENGTH_SHORT).show();
						
						bDeviceConnectWiFi = false;
						if (workingWaitDialog != null) {
							workingWaitDialog.cancel();
						}
						if (deviceWiFiPairDialog != null) {
							deviceWiFiPairDialog.cancel();
						}
						break;
					default:
						break;
					}
					break;
				// SSID
				case 2:
					wifiSsid = intent.getStringExtra("WIFI_SSID");					
					
					// Success needs both an earlier state 1 and a reported SSID exactly equal to
					// the SSID text. That text is compared untrimmed, while the value sent was
					// trimmed.
					if (bDeviceConnectWiFi) {
						if (wifiSsid != null && wifissid.getText().toString().equals(wifiSsid)) {
							
							showMsg = getResources().getString(
									R.string.deviceconnectwifi);
							Toast.makeText(getApplicationContext(), showMsg,
									Toast.LENGTH_SHORT).show();

							if (workingWaitDialog != null) {
								workingWaitDialog.cancel();
							}
							if (deviceWiFiPairDialog != null) {
								deviceWiFiPairDialog.cancel();
							}
							
							connect_cancel.setVisibility(View.INVISIBLE);
							connect_op1.setVisibility(View.INVISIBLE);
							connect_op1_next.setVisibility(View.GONE);
							connect_op2.setVisibility(View.INVISIBLE);
							connect_op3.setVisibility(View.INVISIBLE);
							connect_op4.setVisibility(View.INVISIBLE);
							scrollView.setVisibility(View.GONE);							
							connect_op6.setVisibility(View.VISIBLE);
							
							// the finish panel shows for two seconds before the screen leaves
							connect_op6.postDelayed(new Runnable() {
								@Override
								public void run() {
									bSearchExit = true;
									bExit = true;
							
									if (connect_cancel.getText().toString()
											.equals(getResources().getString(R.string.cancel))) {
								
									}
							
									// Same destinations as the connect_op6_next button: MusicPlay
									// for sources 1 and 2, device detail for 3.
									switch (sourceType) {
							
									case 1:
										goMusicPlay();
										break;
									case 2:
										goMusicPlay();
										break;
									case 3:					
										Intent intentDetail = new Intent(DeviceConnectActivity.this, DeviceDetailActivity.class);
										intentDetail.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intentDetail);	
										break;
									}
							
									finish();
								}
							}, 2000);
							
						} else {
							if (workingWaitDialog != null) {
								workingWaitDialog.cancel();
							}
							if (deviceWiFiPairDialog != null) {
								deviceWiFiPairDialog.cancel();
							}
							showMsg = getResources().getString(
									R.string.devicefailedconnectwifi);
							Toast.makeText(getApplicationContext(), showMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (workingWaitDialog != null) {
							workingWaitDialog.cancel();
						}
						if (deviceWiFiPairDialog != null) {
							deviceWiFiPairDialog.cancel();
						}
						showMsg = getResources().getString(
								R.string.devicefailedconnectwifi);
						Toast.makeText(getApplicationContext(), showMsg,
								Toast.LENGTH_SHORT).show();
					}

					break;
				}
			}
		}
	}
}
