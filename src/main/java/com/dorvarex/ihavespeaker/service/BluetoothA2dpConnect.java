/*
 * Runs on its own thread and makes sure the given device is connected over A2DP. run only asks the
 * default adapter for an A2DP profile proxy. The real work happens later, in mA2dpProfileListener,
 * when the system delivers that proxy. The listener checks whether the device's address is already
 * among the connected devices. If it is not, the listener calls the profile's hidden connect
 * method through reflection. The result is only logged, and the proxy is then closed.
 */
package com.dorvarex.ihavespeaker.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("NewApi")
public class BluetoothA2dpConnect extends Thread {

	private Context mContext;
	private BluetoothA2dp mBluetoothA2dp;
	/**
	 * The target device; mBluetoothA2dp is set only by the listener, never by run.
	 */
	private BluetoothDevice mDevice;

	BluetoothA2dpConnect(Context context, BluetoothDevice device) {
		mContext = context;
		mDevice = device;
	}

	/**
	 * Returns as soon as the proxy is requested, before any connect attempt. If the device,
	 * context or adapter is null, nothing happens and nothing is logged.
	 */
	public void run() {
		if (mDevice != null && mContext != null) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.getProfileProxy(mContext,
						mA2dpProfileListener, BluetoothProfile.A2DP);
			}
		}
	}

	@SuppressLint("NewApi")
	private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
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
						// Devices are matched by address string, so a device already connected
						// over A2DP is left alone and no connect call is made.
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

			// The connect call is made only when no connected device matched, for example when the
			// list is empty or holds only other addresses.
			if (!bConnected) {
				if (profile == BluetoothProfile.A2DP) {
					mBluetoothA2dp = (BluetoothA2dp) proxy;
					try {
						boolean ret = connect(mBluetoothA2dp.getClass(),
								mBluetoothA2dp, mDevice);
						if (ret) {
							Log.d("BluetoothA2dpConnect",
									"connect to A2dp OK!=" + mDevice.getName());
						} else {
							Log.e("BluetoothA2dpConnect",
									"connect to A2dp failed!="
											+ mDevice.getName());
						}
					} catch (Exception e) {
						Log.e("BluetoothA2dpConnect", "connect to A2dp failed!!!");
						e.printStackTrace();
					}
				}
			}
			// The proxy is closed after the connect attempt, whatever its outcome, so each proxy
			// obtained in run is released once.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (null != proxy && null != adapter) {
				adapter.closeProfileProxy(profile, proxy);
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.A2DP) {
				mBluetoothA2dp = null;
			}
		}
	};

	// The profile's connect method is hidden, so it is invoked via reflection
	private boolean connect(Class btClass, BluetoothProfile proxy,
			BluetoothDevice btDevice) throws Exception {

		// getDeclaredMethod looks only at the proxy's runtime class. If the method is missing it
		// throws NoSuchMethodException, which reaches the catch in the listener.
		Method connectMethod = btClass.getDeclaredMethod("connect",
				BluetoothDevice.class);

		connectMethod.setAccessible(true);

		// invoke wraps any exception from the target in InvocationTargetException. A null result
		// would throw NullPointerException when it is unboxed on return.
		Boolean returnValue = (Boolean) connectMethod.invoke(proxy, btDevice);

		return returnValue;
	}
}
