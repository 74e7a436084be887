/*
 * Runs on its own thread and reports through mHandler whether any device connected over A2DP
 * satisfies Tools.isRockBT. run requests the A2DP profile proxy, and mA2dpProfileListener then
 * scans the connected devices. Each result is a Message whose Bundle holds "msgtype" 4 and a
 * "state" key. State 1 carries the matching device's address, and state 0 carries an empty
 * "msgdata". If there is no context or adapter, run instead sends msgtype -4 and never requests a
 * proxy.
 */
package com.dorvarex.ihavespeaker.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvarex.ihavespeaker.util.Tools;

import java.util.List;

@SuppressLint("NewApi")
public class BluetoothA2dpConnected extends Thread {
	private Context mContext;
	/**
	 * Receives every result message; it is dereferenced without a check.
	 */
	private Handler mHandler;

	BluetoothA2dpConnected(Context context, Handler handle) {
		mContext = context;
		mHandler = handle;
	}

	public void run() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mContext != null && mBluetoothAdapter != null) {
			mBluetoothAdapter.getProfileProxy(mContext,
					mA2dpProfileListener, BluetoothProfile.A2DP);
		} else {
			// A null context or adapter is reported as msgtype -4; mHandler must be non-null here
			// and in the listener.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("msgtype", -4);
			data.putString("msgdata",
					"mBluetoothAdapter == null || mContext == null");
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("NewApi")
	private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			boolean bConnected = false;
			Log.d("BluetoothA2dpConnected", "BluetoothProfile profile: "
					+ profile);
			// With a null proxy nothing is scanned, and control falls to the state-0 message
			// below.
			if (null != proxy) {
				List<BluetoothDevice> cd = proxy.getConnectedDevices();
				if (null != cd) {
					Log.d("BluetoothA2dpConnected",
							"BluetoothDevice size: " + cd.size());
					for (int i = 0; i < cd.size(); i++) {
						BluetoothDevice t = cd.get(i);
						Log.d("BluetoothA2dpConnected", "BluetoothDevice : "
								+ t.getName() + "|" + t.getAddress());
						// The first matching device wins. The break keeps the count of state-1
						// messages at one, even if several devices match.
						if (Tools.isRockBT(t.getName())) {
							Log.d("BluetoothA2dpConnected",
									"select BluetoothDevice : " + t.getName()
											+ "|" + t.getAddress()
											+ " connect sucess");
							bConnected = true;
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putInt("msgtype", 4);
							data.putInt("state", 1);
							data.putString("msgdata", t.getAddress());
							msg.setData(data);
							mHandler.sendMessage(msg);
							break;
						}
					}
				}
				BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile,
						proxy);
			}

			// Reached when the proxy or device list is null, when the list is empty, or when no
			// name matched. Each callback therefore sends exactly one msgtype-4 message.
			if (!bConnected) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("msgtype", 4);
				data.putInt("state", 0);
				data.putString("msgdata", "");
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}

		// A lost A2DP service sends no message.
		@Override
		public void onServiceDisconnected(int profile) {

		}
	};
}
