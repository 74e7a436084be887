/*
 * Polls for an A2DP-connected device that satisfies Tools.isRockBT and reports the outcome through
 * an optional OnConnectedCallback. run requests a fresh A2DP proxy once per second for up to 16
 * rounds. mA2dpProfileListener sets connectState to 1 on a match, through connectStateOp, and this
 * ends the loop. The two threads share connectState, which is volatile and written only through
 * the synchronized connectStateOp. After the loop, the callback receives the final state. With no
 * context, it receives -1 at once.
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
public class BluetoothConnected extends Thread {

	private Context mContext;

	/**
	 * Counts poll rounds. Starting at 0 with the bound "<= 15", the loop runs 16 times: after the
	 * 16th round iNum is 16 and the loop stops.
	 */
	private int iNum = 0;

	/**
	 * -1 means not found. 1 means found, which stops the loop. 2 and 3 come only from
	 * connectStateOp(2).
	 */
	private volatile int connectState = -1;

	// 连接状态回调
	public interface OnConnectedCallback {
		 void onConnected(int state);
	}

	/**
	 * May be null, in which case results are dropped.
	 */
	private OnConnectedCallback onConnectedCallback;

	public void setOnConnectedCallback(OnConnectedCallback onConnectedCallback) {
		this.onConnectedCallback = onConnectedCallback;
	}

	BluetoothConnected(Context context) {
		mContext = context;
	}

	/**
	 * Only forwards the value to the callback; the connectState field is not changed here.
	 */
	private void setConnectState(int connectState) {
		if (onConnectedCallback != null) {
			onConnectedCallback.onConnected(connectState);
		}
	}

	@Override
	public void run() {
		try {
			connectState = -1;
			while (iNum <= 15 && connectState != 1) {
				if (mContext == null) {
					setConnectState(-1);
					Thread.sleep(1000);
					return;
				}
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				// No new proxy is requested once the state is 1 or 2. In state 2 the loop still
				// runs until the round limit.
				if (connectState != 2 && connectState != 1
						&& mBluetoothAdapter != null)
					mBluetoothAdapter.getProfileProxy(mContext,
							mA2dpProfileListener, BluetoothProfile.A2DP);

				Thread.sleep(1000);
				iNum += 1;
			}
			// Sends 1 if a device was found in time; otherwise it sends whatever state the field
			// last held, -1 unless connectStateOp(2) has changed it.
			setConnectState(connectState);
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d("BluetoothConnected", "BluetoothProfile profile: " + profile);
			if (null != proxy) {
				List<BluetoothDevice> cd = proxy.getConnectedDevices();
				if (null != cd) {
					Log.d("BluetoothConnected",
							"BluetoothConnected size: " + cd.size());
					for (int i = 0; i < cd.size(); i++) {
						BluetoothDevice t = cd.get(i);
						// String.valueOf turns a null name into "null", so toLowerCase cannot
						// throw here.
						Log.e("BluetoothConnected",
								"BluetoothConnected : "
										+ String.valueOf(t.getName()).toLowerCase() + "|"
										+ t.getAddress() + " test_user");
						if (Tools.isRockBT(t.getName())) {
							Log.d("BluetoothConnected",
									"select BluetoothDevice : " + t.getName()
											+ "|" + t.getAddress()
											+ " connect sucess");
							connectStateOp(1);
							break;
						}
					}
				}
				// Each poll opens a new proxy, so each callback closes the one it received.
				BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
		}
	};

	/**
	 * Reports a match through connectStateOp(2) instead of setting the state to 1 directly.
	 */
	private BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d("BluetoothConnected", "headset BluetoothProfile profile: "
					+ profile);
			if (null != proxy) {
				List<BluetoothDevice> cd = proxy.getConnectedDevices();
				if (null != cd) {
					Log.d("BluetoothConnected",
							"BluetoothDevice size: " + cd.size());
					for (int i = 0; i < cd.size(); i++) {
						BluetoothDevice t = cd.get(i);
						Log.d("BluetoothConnected",
								"BluetoothConnected : "
										+ t.getName().toLowerCase() + "|"
										+ t.getAddress() + " test_user");
						if (Tools.isRockBT(t.getName())) {
							Log.d("BluetoothConnected",
									"select BluetoothDevice : " + t.getName()
											+ "|" + t.getAddress()
											+ " connect sucess");
							connectStateOp(2);
							break;
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
		}
	};

	/**
	 * Synchronized so that updates from the listener callbacks do not interleave. Type 1 always
	 * leaves the state at 1. Type 2 moves 1 or 2 to 1 and anything else to 3. For example, -1
	 * becomes 3 after type 2, then 1 after type 1.
	 */
	private synchronized void connectStateOp(int type) {
		switch (type) {
		case 1:
			if (connectState == 3 || connectState == 1)
				connectState = 1;
			else
				connectState = 2;
			connectState = 1;
			break;
		case 2:
			if (connectState == 2 || connectState == 1)
				connectState = 1;
			else
				connectState = 3;
			break;
		}
	}
}
