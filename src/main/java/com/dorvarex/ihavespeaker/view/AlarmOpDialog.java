/*
 * Offers two actions on one alarm: opening it for editing, which is handed back through
 * OnAlarmClickCallback, and deleting it on the speaker, whose result comes back through
 * OnDeleteAlarmCallback. Delete builds a 12-byte frame and sends it over Bluetooth when that is in
 * use and a device is connected, and otherwise over the WiFi link. Bluetooth replies arrive as
 * Messages on mHandler, and WiFi replies arrive through MyIWiFiMCUCallback. Both can report after
 * the dialog has closed, because cancel() runs before the send. setAlarmInfo must be called before
 * either row is tapped.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.AlarmInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;

import java.util.Map;

//闹钟修改、删除的对话框
public class AlarmOpDialog extends Dialog {
	private LinearLayout alarmdetaildelete, alarmdetailop;
	/**
	 * Shared with MyIWiFiMCUCallback, which sends this same array once a reconnect to a changed
	 * address completes.
	 */
	private byte[] btByte;
	Context context;
	AlarmInfo alarminfo;
	private OnAlarmClickCallback onAlarmClickCallback;


	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created the dialog; the WiFi callback also posts through it to send the frame on that
	 * thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			int msgtype = bundle.getInt("msgType", -1);
			switch (msgtype) {
				// The -2 and -1 codes, and a missing msgType (read as -1), only show a toast; the
				// delete callback is not called for them.
				case -2:
					Toast.makeText(context, context.getString(R.string.devicenotreturndata), Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(context, context.getString(R.string.devicenamechangefailed), Toast.LENGTH_SHORT).show();
					break;

				case 105:
					int msgState = bundle.getInt("msgState", 0);
					// A missing msgState reads as 0, so a 105 reply without a state is shown as a
					// toast and reported to the caller as failure (state 0).
					if (msgState == 0) {
						Toast.makeText(context, context.getString(R.string.delete_alarm_fail), Toast.LENGTH_SHORT).show();
						if (onDeleteAlarmCallback != null) {
							onDeleteAlarmCallback.onDeleteAlarm(0, alarminfo);
						}
					} else {
						if (onDeleteAlarmCallback != null) {
							onDeleteAlarmCallback.onDeleteAlarm(1, alarminfo);
						}
					}
					break;

			}
		}

	};
	private OnDeleteAlarmCallback onDeleteAlarmCallback;
	/**
	 * WiFi数据回调处理
	 */
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();

	public AlarmOpDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AlarmOpDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}




	public void setAlarmInfo(AlarmInfo alarminfo) {
		this.alarminfo = alarminfo;
	}

	public void setOnDeleteAlarmCallback(OnDeleteAlarmCallback onDeleteAlarmCallback) {
		this.onDeleteAlarmCallback = onDeleteAlarmCallback;
	}

	public void setOnAlarmClickCallback(OnAlarmClickCallback onAlarmClickCallback) {
		this.onAlarmClickCallback = onAlarmClickCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarmop_layout);
		alarmdetaildelete = (LinearLayout) findViewById(R.id.alarmdetaildelete);
		alarmdetaildelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alarminfo.getId();
				cancel();
				// Byte 0 takes element 3 of the array IhaveBTControl.intToBytes2 returns for the
				// alarm id; bytes 1 to 11 are all zero.
				btByte = new byte[12];
				btByte[0] = IhaveBTControl.intToBytes2(alarminfo.getId())[3];
				btByte[1] = 0;
				btByte[2] = 0;
				btByte[3] = 0;
				btByte[4] = 0;
				btByte[4] = 0;
				btByte[5] = 0;
				btByte[6] = 0;
				btByte[7] = 0;
				btByte[8] = 0;
				btByte[9] = 0;
				btByte[10] = 0;
				btByte[11] = 0;
				// Bluetooth is chosen only when MusicApp.useBluetooth is set and a device is
				// connected. Otherwise WiFi is tried. When wifiDeviceInfo is null or the WiFi
				// manager is not connected, nothing is sent and no callback fires.
				if (MusicApp.useBluetooth&&MyBluetoothManager.getInstance().getConnectedDevice()!=null){
					MyBluetoothManager.getInstance().setAlarmInfoByBlueTooth(mHandler, btByte);
				}else {
					if (MusicApp.wifiDeviceInfo != null && MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
						// When the manager points at another IP, this tap only retargets and
						// reconnects; the frame is sent once connected (-200).
						if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
							MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
							MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
						} else {
							MyBluetoothManager.getInstance().getWifiMCUManager().setAlarm(btByte, myIWiFiMCUCallback);
						}
					}
				}
			}
		});

		alarmdetailop = (LinearLayout) findViewById(R.id.alarmdetailop);
		alarmdetailop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the current alarminfo unchanged and then closes this dialog; the caller
				// does the editing.
				if (onAlarmClickCallback!=null){
					onAlarmClickCallback.onAlarmClick(alarminfo);
				}
				cancel();
			}
		});
	}

	/**
	 * Over WiFi only a type-105 success is reported, as state 1. Failures are ignored, so state 0
	 * never comes from this path. -200, the connection to a changed address, sends the frame.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback {

		@Override
		public void success(int type, Map<String, String> map) {
			switch (type) {
				case -200: // connected to the speaker's new address: the frame goes out now
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							MyBluetoothManager.getInstance().getWifiMCUManager().setAlarm(btByte, myIWiFiMCUCallback);
						}
					});
					break;
				// A reply of type 105 is taken as success without looking at map, and is reported
				// as state 1.
				case 105:
					if (onDeleteAlarmCallback != null) {
						onDeleteAlarmCallback.onDeleteAlarm(1, alarminfo);
					}
					break;
			}
		}

		@Override
		public void fail(int type, String errMsg) {
			switch (type) {

				default:
					break;
			}
		}
	}


	public interface OnDeleteAlarmCallback{
		void onDeleteAlarm(int state,AlarmInfo alarminfo);
	}

	public interface  OnAlarmClickCallback{
		void onAlarmClick(AlarmInfo alarminfo);
	}
}
