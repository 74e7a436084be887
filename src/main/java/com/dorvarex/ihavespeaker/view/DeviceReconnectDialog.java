/*
 * Shows a countdown dialog that tries to reconnect to the last-used WiFi device once the remaining
 * seconds drop below a wait threshold. It can then ask the device for its WiFi info and report the
 * version. A Timer thread decrements time every second and posts a tick to mHandler. mHandler
 * updates the view, starts connection attempts and acts on MyIWiFiMCUCallback results, which are
 * also posted to it. A failed attempt clears bConnect, so the next tick retries. The dialog closes
 * with type 0 on timeout, 1 after connecting, or -1 when a failure arrives as the countdown ends.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiConnectManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//设备断开连接后，等待重新连接
public class DeviceReconnectDialog extends Dialog {
	/**
	 * Called by GetVersion with the third semicolon-separated field of the device's WiFi info, or
	 * an empty string when that request fails.
	 */
	private OnGetVersionCallback onGetVersionCallback;
	public interface OnGetVersionCallback {
		public void onGetVersion(String version);
	}
	/**
	 * When false, a successful connection closes the dialog with type 1 straight away and no
	 * WiFi-info request is made.
	 */
	private boolean bGetVersion = false;
	private String workingTitle = "";
	private boolean isSetTitle =  false;
	private Timer timer;
	private TextView timeView;
	/**
	 * Seconds left, decremented before each tick is posted. With the default 120, the dialog times
	 * out on tick 121, when time reaches -1.
	 */
	private int time = 120;//等待时间
	/**
	 * Attempts start only while time is below this value. With time 120 and waittime 80, tick 41,
	 * about 40 seconds in since the first tick is immediate, is the first attempt.
	 */
	private int waittime =80;
	/**
	 * Set before an attempt so later ticks don't start another; the fail callback clears it so a
	 * later tick can retry.
	 */
	private boolean bConnect = false;
	/**
	 * Stays null when connecting by ip, so a success then leaves MusicApp.wifiDeviceInfo as it
	 * was.
	 */
	private DeviceInfo mDeviceInfo=null;
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
	private Context context;
	private WiFiConnectManager wifiConnectManager;
	private OnCloseCallback onCloseCallback;
    /**
     * Fallback address used when no listed device matches MusicApp.lastDeviceWiFiUUID.
     */
    private String ip;
	public DeviceReconnectDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DeviceReconnectDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public void setWorkingTitle(String Title) {
		workingTitle = Title;
        isSetTitle = true;   
	}
	public void setTime(int time)
	{
		this.time = time;
	}
	public void setWaitTime(int waittime)
	{
		this.waittime = waittime;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}
	public void setGetVersion(boolean bVersion)
	{
		bGetVersion = bVersion;
	}
	/**
	 * Reports the type to the close callback, then dismisses; it does not cancel the timer, so
	 * callers cancel it themselves.
	 */
	public void Close(int type)
	{
		if(onCloseCallback!=null)
			onCloseCallback.onClose(type);
		this.dismiss();
	}
	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}
	public interface OnCloseCallback {
		public void onClose(int msg);
	}
	public void setOnGetVersionCallback(
			OnGetVersionCallback onGetVersionCallback) {
		this.onGetVersionCallback = onGetVersionCallback;
	}
	public void GetVersion(String version) {
		timer.cancel();
		if (onGetVersionCallback != null)
			onGetVersionCallback.onGetVersion(version);
		this.dismiss();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_reconnect_dialog);
		// The title is read only here, so setWorkingTitle has to be called before the dialog is
		// first shown.
		if (!isSetTitle) {
			workingTitle = context.getResources().getString(
					R.string.connecting);
		}
		connect_msg = (TextView) findViewById(R.id.connect_msg);
		connect_msg.setText(workingTitle);
		timeView = (TextView)findViewById(R.id.timeView);
		timer = new Timer();
		// The first run is immediate (delay 0), and then it runs every 1000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				msg.what = 1;
				b.putInt("type", 0);
				msg.setData(b);
				// time is written on the Timer thread but read in mHandler.
				time--;
				mHandler.sendMessage(msg);
			}
		}, 0, 1000);

	}
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// This check runs before any message type is looked at, so once time is negative a
			// queued connect result is dropped and the close type is 0.
			if (time < 0) {
				timer.cancel();
				// Guards against closing again when further queued ticks arrive after the dialog
				// was dismissed.
				if (isShowing())
					Close(0);
				return;
			} else {
				timeView.setText(time + "");
			}
			switch (msg.what) {
			case 1:
				int type = msg.getData().getInt("type");
				switch (type) {
				case 0:
					if (!bConnect) {
						if (time < waittime) {
							boolean bfound = false;
							for (int i = 0; i < MusicApp.wifiDeviceInfolist
									.size(); i++) {
								// A null UUID matches nothing, so the search falls through to the
								// stored ip.
								if (MusicApp.lastDeviceWiFiUUID != null) {
									if (MusicApp.lastDeviceWiFiUUID
											.equals(MusicApp.wifiDeviceInfolist
													.get(i).device.getDetails()
													.getUuid())) {
										bConnect = true;
										mDeviceInfo = MusicApp.wifiDeviceInfolist.get(i);
										System.out
												.println("-------自动连接--------------");
										wifiConnectManager = new WiFiConnectManager(
												MusicApp.wifiDeviceInfolist.get(
														i).ip, myIWiFiMCUCallback);
										wifiConnectManager.connect();
										bfound = true;
										break;
									}
								}
							}
							if (!bfound) {
								System.out
										.println("------- 通过原来IP 自动连接--------------");
								wifiConnectManager = new WiFiConnectManager(
										ip, myIWiFiMCUCallback);
								wifiConnectManager.connect();
								bConnect = true;
							}
						}
					}
					break;
				// Posted by the connect-success callback.
				case 1:
					if (bGetVersion)
						MyBluetoothManager.getInstance().getWifiMCUManager()
								.getWifiInfo(myIWiFiMCUCallback);
					else {
						timer.cancel();
						Close(1);
					}
					break;
				// Posted on connect failure; before the countdown ends this does nothing, and a
				// later tick retries.
				case -1:
					if(time<=0)
					{
						timer.cancel();
						Close(-1);
					}
					
					break;
				}
				break;
			case 2:
				Bundle data = msg.getData();
				int msgType = data.getInt("msgType", -1);
				switch (msgType) {
				case 0x0D:// 设备系统状态信息
					int msgState = data.getInt("msgState");
					if (msgState == 1) {
						String wifiInfo = data.getString("WiFiInfo");
						// Index 2 of the ';'-split info is taken as the version, so the info needs
						// at least three fields.
						String[] b = wifiInfo.split(";");
						System.out.println("--------------device wifi version="+ b[2]);
						timer.cancel();
						GetVersion(b[2]);
						Close(1);
					} else if (msgState == -1) {
						System.out.println("--------------已连接设备，但是取版本wifi失败");
						timer.cancel();
						GetVersion("");
						Close(1);
					}
					
					break;
				}
				break;
			}
		}

	};
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {

		@Override
		public void success(int mcuCmd, Map<String, String> map) {
			switch (mcuCmd) {
			case -0xC8:// 连接成功
				System.out.println("-----------connect ok---------------");
				if(mDeviceInfo!=null)
				MusicApp.wifiDeviceInfo = mDeviceInfo;
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				msg.what = 1;
				b.putInt("type", 1);// 正常取版本
				msg.setData(b);
				mHandler.sendMessage(msg);
				break;
			case 0x0D:// get wifi info
				System.out
						.println("-----------------------WIFIGETWIFIINFO="
								+ map.get("010D"));
				byte[] wifiInfoBytes = IhaveBTControl.hexStringToBytes(map.get("010D"));
				// A failed hex decode is routed to fail, which ends with an empty version.
				if (wifiInfoBytes == null) {
					fail(0x0D, null);
					break;
				}
				Message msg2 = new Message();
				Bundle b2 = new Bundle();// 存放数据
				msg2.what = 2;
				b2.putInt("msgType", 0x0D);
				b2.putInt("msgState", 1);
				b2.putString("WiFiInfo", new String(wifiInfoBytes));
				msg2.setData(b2);
				mHandler.sendMessage(msg2);
				break;
			}
		}

		@Override
		public void fail(int mcuCmd, String errMsg) {
			switch (mcuCmd) {
			case -1:// 连接失败
				bConnect = false;
				System.out.println("-----------connect fail---------------");
				MusicApp.wifiDeviceInfo=null;
				 Message msg = new Message();
				 Bundle b = new Bundle();// 存放数据
				 msg.what = 1;
				 b.putInt("type", -1);
				 msg.setData(b);
				 mHandler.sendMessage(msg);
				break;
			case 0x0D:// get wifi info
				System.out.println("-----------get wifi fail---------------");
				Message msg2 = new Message();
				Bundle b2 = new Bundle();// 存放数据
				msg2.what = 2;
				b2.putInt("msgType", 0x0D);
				b2.putInt("msgState", -1);
				b2.putString("WiFiInfo", "获取wifi信息失败");
				msg2.setData(b2);
				mHandler.sendMessage(msg2);
				break;
			}
		}

	}
	private TextView connect_msg;
	

}
