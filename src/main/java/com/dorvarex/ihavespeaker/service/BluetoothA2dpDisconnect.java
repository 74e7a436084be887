/*
 * Runs on its own thread and disconnects the given device from A2DP, reporting through mHandler.
 * run requests an A2DP proxy and, if the request is accepted, returns at once.
 * mA2dpProfileListener then finishes the job: it looks for the device's address among the
 * connected devices. If found, it calls the hidden disconnect method by reflection and closes the
 * proxy. A device that is not connected is treated as success. Messages carry "msgtype" 11 on
 * success and -11 on failure. Every path that obtains a proxy closes it.
 */
package com.dorvarex.ihavespeaker.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("NewApi")
public class BluetoothA2dpDisconnect extends Thread {

	private Context mContext;
	private BluetoothA2dp mBluetoothA2dp;
	private BluetoothDevice mDevice;
	/**
	 * Receives the 11 or -11 result; it is used without a null check.
	 */
	private Handler mHandler;

	BluetoothA2dpDisconnect(Context context, BluetoothDevice device,
			Handler handle) {
		mContext = context;
		mDevice = device;
		mHandler = handle;
	}

	public void run() {
		if (mDevice != null && mContext != null) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				// getProfileProxy returns true when the bind has started, so the result is left to
				// the listener.
				if (mBluetoothAdapter.getProfileProxy(mContext,
						mA2dpProfileListener, BluetoothProfile.A2DP)) {
					return;
				}
			}
		}

		// Reached only when no proxy was requested or getProfileProxy refused it; mBluetoothA2dp,
		// assigned only in mA2dpProfileListener, is then null and -11 is sent.
		if (mBluetoothA2dp != null && mDevice != null) {
			try {
				disconnect(mBluetoothA2dp.getClass(), mBluetoothA2dp, mDevice);
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.closeProfileProxy(
							BluetoothProfile.A2DP, mBluetoothA2dp);
				} 
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("msgtype", 11);
				data.putString("msgdata", "disconnect a2dp(" + mDevice.getName()+") OK");
				msg.setData(data);
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				Log.e("BluetoothA2dpDisconnect", "close A2dp failed!!!");
				e.printStackTrace();
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("msgtype", -11);
				data.putString("msgdata", "disconnect a2dp(" + mDevice.getName()+") fail:"+e.toString());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else {
			Log.e("BluetoothA2dpDisconnect",
					"mBluetoothA2dp ==null || mDevice == null || mBluetoothAdapter == null");
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("msgtype", -11);
			data.putString("msgdata",
					"mBluetoothA2dp ==null || mDevice == null || mBluetoothAdapter == null");
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("NewApi")
	private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			// True only when mDevice's address is among the currently connected A2DP devices.
			boolean bConnected = false;
			Log.d("BluetoothA2dpConnect", "BluetoothProfile profile: " + profile);
			if (null != proxy) {
				List<BluetoothDevice> cd = proxy.getConnectedDevices();
				if (null != cd) {
					Log.d("BluetoothA2dpConnect", "BluetoothDevice size: "
							+ cd.size());
					for (int i = 0; i < cd.size(); i++) {
						BluetoothDevice t = cd.get(i);
						Log.d("BluetoothA2dpConnect", "BluetoothDevice : "
								+ t.getName() + "|" + t.getAddress()
								+ " request address=" + mDevice.getAddress());
						if (mDevice.getAddress().equals(t.getAddress())) {
							Log.d("BluetoothA2dpConnect",
									"select BluetoothDevice : " + t.getName()
											+ "|" + t.getAddress()
											+ " connect sucess");
							bConnected = true;
							break;
						}
					}
				}
			}

			// The disconnect is attempted only for a device that is connected right now.
			if (bConnected) {
				if (profile == BluetoothProfile.A2DP) {
					mBluetoothA2dp = (BluetoothA2dp) proxy;
					try {

						// A false result is turned into an exception so that it takes the same -11
						// path as a reflection failure.
						if (!disconnect(mBluetoothA2dp.getClass(),
								mBluetoothA2dp, mDevice)) {
							throw new Exception("A2DP disconnect returned false");
						}
						// On success the proxy is closed here, and control falls through to the
						// msgtype-11 message at the end.
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter();
						if (mBluetoothAdapter != null) {
							mBluetoothAdapter.closeProfileProxy(
									BluetoothProfile.A2DP, mBluetoothA2dp);
						}
					} catch (Exception e) {
						Log.e("BluetoothA2dpConnect",
								"connect to A2dp failed!!!");
						e.printStackTrace();
						// The proxy is closed on failure too. The msgdata sent here is the same
						// fixed text that run uses, not the exception message.
						BluetoothAdapter adapter = BluetoothAdapter
								.getDefaultAdapter();
						if (adapter != null) {
							adapter.closeProfileProxy(
									BluetoothProfile.A2DP, mBluetoothA2dp);
						}

						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("msgtype", -11);
						data.putString(
								"msgdata",
								"mBluetoothA2dp ==null || mDevice == null || mBluetoothAdapter == null");
						msg.setData(data);
						mHandler.sendMessage(msg);
						// Returning here keeps the msgtype-11 message below from also being sent
						// after a failure.
						return;
					}
				}

			} else if (null != proxy) {
				BluetoothAdapter adapter = BluetoothAdapter
						.getDefaultAdapter();
				if (adapter != null) {
					adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
				}
			}
			// Reached after a successful disconnect or when the device was not connected. In both
			// cases "OK" is reported.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("msgtype", 11);
			data.putString("msgdata", "disconnect a2dp(" + mDevice.getName()+") OK");
			msg.setData(data);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.A2DP) {
				mBluetoothA2dp = null;
			}
		}
	};

	// The profile's disconnect method is hidden, so it is invoked via reflection
	private boolean disconnect(Class btClass, BluetoothProfile proxy,
			BluetoothDevice btDevice) throws Exception {

		// getDeclaredMethod searches only the proxy's runtime class. A null Boolean from invoke
		// would throw when it is unboxed on return.
		Method disconnectMethod = btClass.getDeclaredMethod("disconnect",
				BluetoothDevice.class);

		disconnectMethod.setAccessible(true);

		Boolean returnValue = (Boolean) disconnectMethod.invoke(proxy, btDevice);

		return returnValue;
	}

}
