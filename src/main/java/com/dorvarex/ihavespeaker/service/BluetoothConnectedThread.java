/*
 * Checks for up to about sixteen seconds whether an A2DP device accepted by Tools.isRockBT is
 * connected, then reports the outcome once through OnConnectedCallback. Once a second, run asks
 * for an A2DP profile proxy. The listener stores the matching device's address and updates
 * connectState via connectStateOp, and run reports on the pass after it sees state 1. If no match
 * appears, run reports whatever state it holds when the pass count runs out, and -1 when no
 * Context was given.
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
public class BluetoothConnectedThread extends Thread {

	/**
	 * Counts one-second polls. It is never reset, so the limit covers the whole life of the
	 * thread.
	 */
	private int iNum = 0;

	/**
	 * Written by the listener and read by run; run sets it back to -1 when it starts.
	 */
	private volatile int connectState = -1;

	private volatile String address = "";

	private Context mContext;

	private OnConnectedCallback onConnectedCallback;

	public interface OnConnectedCallback {
		public void onConnected(int connectState, String address);
	}

	public BluetoothConnectedThread(Context c) {
		mContext = c;
	}

	public void setOnConnectedCallback(OnConnectedCallback onConnectedCallback) {
		this.onConnectedCallback = onConnectedCallback;
	}

	/**
	 * Runs on this thread; without a callback set, the outcome is lost.
	 */
	private void setConnectState(int state, String address) {
		if (onConnectedCallback != null) {
			onConnectedCallback.onConnected(state, address);
		}
	}

	@Override
	public void run() {
		try {
			connectState = -1;
			while (true) {
				// iNum rises by one after each sleep, so this limit trips when iNum reaches 16,
				// after sixteen polls of roughly a second. The state reported then is -1 unless a
				// match was stored.
				if (iNum > 15 || connectState == 1) {// 已经连接或超过查询次数
					setConnectState(connectState, address);
					break;
				}
				if (mContext == null) {// 连接失败
					setConnectState(-1, address);
					break;
				}
				BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
				// No request is made once the state is 1 or 2; each answer arrives later through
				// the listener.
				if (connectState != 2 && connectState != 1) {
					if (mAdapter != null) {
						mAdapter.getProfileProxy(mContext,
								mA2dpProfileListener,
								BluetoothProfile.A2DP);
					}
				}
				Thread.sleep(1000);
				iNum++;
			}
			// After reporting, the thread waits one more second before it ends.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {

		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d("BluetoothConnected", "BluetoothProfile profile: " + profile);
			if (null != proxy) {
				List<BluetoothDevice> tmp = proxy.getConnectedDevices();
				// The device list is read first, because the proxy is closed here, before the
				// loop.
				BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
				if (null != tmp) {
					Log.d("BluetoothConnected", "BluetoothDevice size: " + tmp.size());
					for (int i = 0; i < tmp.size(); i++) {
						BluetoothDevice t = tmp.get(i);
						Log.e("BluetoothConnected", "BluetoothDevice : " + t.getName()
								+ "|" + t.getAddress());
						if (Tools.isRockBT(t.getName())) {
							Log.d("BluetoothConnected",
									"select BluetoothDevice : " + t.getName()
											+ "|" + t.getAddress()
											+ " connect sucess");
							// address is set before connectStateOp, so run finds it filled when it
							// sees state 1.
							address = t.getAddress();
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
		// Combines a profile result under the lock. A2DP (1) ends at 1, because the last
		// assignment sets 1 whichever branch ran. Headset (2) gives 1 after an earlier state of 2
		// or 1, else 3.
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
