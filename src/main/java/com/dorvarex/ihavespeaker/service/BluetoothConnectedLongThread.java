/*
 * Polls once a second for a connected A2DP device whose name Tools.isRockBT accepts, and reports
 * it once through OnConnectedCallback. On each pass, run requests an A2DP profile proxy. The
 * listener reads the proxy's connected devices, closes the proxy, stores the match's address and
 * name, and moves connectState through connectStateOp. On its next pass, run sees state 1, calls
 * back with the stored address and name, and ends. It stops without a callback when setExit(true)
 * is called or the thread is interrupted, and reports -1 when no Context was given.
 */
package com.dorvarex.ihavespeaker.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.dorvarex.ihavespeaker.util.Tools;

import java.util.List;

@SuppressLint("NewApi")
public class BluetoothConnectedLongThread extends Thread {

	/**
	 * Checked at the top of each pass, so setExit(true) ends the loop within about one second.
	 */
	private volatile boolean mBexit = false;

	/**
	 * Shared between run and the listener callback. -1 means nothing found and 1 means connected;
	 * connectStateOp can also write the partial values 2 and 3.
	 */
	private volatile int connectState = -1;

	/**
	 * The listener fills these before it moves connectState to 1, so run reads them already set
	 * when it reports.
	 */
	private String address = "";
	private String deviceName = "";

	private Context mContext;

	private OnConnectedCallback onConnectedCallback;

	public interface OnConnectedCallback {
		public void onConnected(int connectState, String address,String name);
	}

	public BluetoothConnectedLongThread(Context c) {
		mContext = c;
	}

	public void setExit(boolean bExit) {
		this.mBexit = bExit;
	}

	public void setOnConnectedCallback(OnConnectedCallback onConnectedCallback) {
		this.onConnectedCallback = onConnectedCallback;
	}

	/**
	 * Calls the callback on the polling thread; with no callback set, the result is dropped.
	 */
	private void setConnectState(int state, String address,String deviceName) {
		if (onConnectedCallback != null) {
			onConnectedCallback.onConnected(state, address,deviceName);
		}
	}

	@Override
	public void run() {
		try {
			connectState = -1;
			while (!mBexit) {
				if (connectState == 1) {// 已经连接
					/**
					 * 一连接 立即通知后退出线程
					 */
					setConnectState(connectState, address,deviceName);
					break;
				}
				if (mContext == null) {// 连接失败
					setConnectState(-1, address,deviceName);
					break;
				}
				BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
				// A new proxy request is made only while no match is recorded. Each request is
				// answered later, so several may be pending before one of them reports a match.
				if (connectState != 2 && connectState != 1) {
					if (mAdapter != null) {
						mAdapter.getProfileProxy(mContext,
								mA2dpProfileListener,
								BluetoothProfile.A2DP);
					}
				}
				// An interrupt during this sleep ends run through the catch, without any callback.
				Thread.sleep(1000);// 每秒查询一次

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {

		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d("BluetoothConnected", "BluetoothProfile profile: " + profile);
			if (null != proxy) {
				// The device list is taken out before the proxy is closed on the next line.
				List<BluetoothDevice> tmp = proxy.getConnectedDevices();
				BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
				if (null != tmp) {
					Log.d("BluetoothConnected", "BluetoothDevice size: " + tmp.size());
					for (int i = 0; i < tmp.size(); i++) {
						BluetoothDevice t = tmp.get(i);
						Log.e("BluetoothConnected", "BluetoothDevice : " + t.getName()
								+ "|" + t.getAddress());
						// Only the first accepted device in list order is taken, because the
						// return skips the rest.
						if (Tools.isRockBT(t.getName())) {
							Log.d("BluetoothConnected",
									"select BluetoothDevice : " + t.getName()
											+ "|" + t.getAddress()
											+ " connect sucess");
							address = t.getAddress();
							deviceName = t.getName();
							connectStateOp(1);
							return;
						}
					}
				}
			}
		}

		public void onServiceDisconnected(int profile) {
		}
	};

	private BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d("BluetoothConnected", "headset BluetoothProfile profile: " + profile);
			if (null != proxy) {
				List<BluetoothDevice> tmp = proxy.getConnectedDevices();
				if (null != tmp) {
					Log.d("BluetoothConnected", "BluetoothDevice size: " + tmp.size());
					for (int i = 0; i < tmp.size(); i++) {
						BluetoothDevice t = tmp.get(i);
						Log.d("BluetoothConnected", "BluetoothDevice : " + t.getName()
								+ "|" + t.getAddress());
						if (Tools.isRockBT(t.getName())) {
							address = t.getAddress();
							deviceName = t.getName();
							Log.d("BluetoothConnected",
									"select BluetoothDevice : " + t.getName()
											+ "|" + t.getAddress()
											+ " connect sucess");
							// 连接成功
							connectStateOp(2);
							return;
						}
					}
				}
			}
		}

		public void onServiceDisconnected(int profile) {
		}
	};

	/**
	 * 保存连接信息
	 * 
	 * @param connectState
	 */
	private synchronized void connectStateOp(int connectState) {
		// Merges one profile result into connectState under the object lock. An A2DP result (1)
		// ends at 1 whichever branch ran, since the last assignment sets 1. A headset result (2)
		// gives 1 if the state was already 2 or 1, else 3. Example: from -1, result 2 gives 3, and
		// a later result 1 gives 1.
		switch (connectState) {
		case 1:// a2dp
			if (this.connectState == 3 || this.connectState == 1) {
				this.connectState = 1;
			} else {
				this.connectState = 2;
			}
			this.connectState = 1;
			break;
		case 2:// hf
			if (this.connectState == 2 || this.connectState == 1) {
				this.connectState = 1;
			} else {
				this.connectState = 3;
			}
			break;
		}
	}

}
