/*
 * Handles Bluetooth pairing-request broadcasts by passing the fixed strPsw value as a PIN to
 * ClsUtils.setPin. This happens only for an unbonded device whose name contains one of three fixed
 * substrings, and the outcome is shown to the user in a long Toast.
 */
package com.dorvarex.ihavespeaker;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.util.ClsUtils;

public class PairingRequest extends BroadcastReceiver
{
	final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	String strPsw = "0000";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals(ACTION_PAIRING_REQUEST)){
			
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			System.out.println("------------------- 配对请求  name="+device.getName());
			// 判断蓝牙是否匹配，只匹配蓝牙名中包含‘Bose’、‘HFX’、‘S-35’的蓝牙设备
			if(device.getName() != null && (device.getName().indexOf("Bose") != -1 
					|| device.getName().indexOf("HFX") != -1
					|| device.getName().indexOf("S-35") != -1)
					&& (device.getBondState() != BluetoothDevice.BOND_BONDED)){
				// A null name or an already bonded device skips pairing; the null test comes
				// first, so indexOf is never called on null.
				try
				{
					// 调用setPin方法进行配对
					ClsUtils.setPin(device.getClass(), device, strPsw); // 手机和蓝牙塞的配对
					String info = context.getString(R.string.pairing_information) + device.getName();
					Toast.makeText(context, info,Toast.LENGTH_LONG).show();
				} catch (Exception e)
				{
					// An exception from setPin is caught here and shown as the request_error1
					// message in place of the pairing message.
					Toast.makeText(context, context.getString(R.string.request_error1), Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}
}
