package com.dorvarex.ihavespeaker.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing calls made by reflection on BluetoothDevice, as on the phones the app was
 * written for, where they were hidden.
 */
public class ClsUtils {

	/** Starts pairing with the device; true when the pairing was started. */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	/** Answers a pairing request with the PIN; true when the PIN was accepted for sending. */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", new Class[] { byte[].class });
		Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[] { str.getBytes() });
		return returnValue.booleanValue();
	}
}
