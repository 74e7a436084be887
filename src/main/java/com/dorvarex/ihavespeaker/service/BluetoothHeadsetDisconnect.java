/*
 * Disconnects a device from an already obtained headset proxy on this thread and reports the
 * outcome through the Handler. run calls the proxy's hidden disconnect(BluetoothDevice) through
 * reflection, closes the proxy and sends msgtype 12. Any exception sends msgtype -12 with the
 * error text, and so does a null headset or device.
 */
package com.dorvarex.ihavespeaker.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class BluetoothHeadsetDisconnect extends Thread{
	
	private Handler mHandler;
	private BluetoothHeadset mBluetoothHeadset;
	private BluetoothDevice mDevice;
	
	/**
	 * On success run closes the proxy passed in, so the caller should not use it afterwards.
	 */
	BluetoothHeadsetDisconnect(BluetoothHeadset b, BluetoothDevice d, Handler h)
	{
		mBluetoothHeadset = b;
		mDevice = d;
		mHandler = h;
	}
	
	@Override
	public void run()
	{
        if (mBluetoothHeadset != null && mDevice != null)
        {  
            try
            {
                // The Boolean result is not checked: msgtype 12 follows any call that returns
                // without throwing, including one that returns false.
                disconnect(mBluetoothHeadset.getClass(), mBluetoothHeadset, mDevice);
                
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mAdapter != null)
				{
					mAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
				}
                
                Message msg = new Message();
			    Bundle  data = new Bundle();

			    data.putInt("msgtype", 12);			    
			    data.putString("msgdata", "disconnect headset("+mDevice.getName()+") OK");
			
			    msg.setData(data);
				 mHandler.sendMessage(msg);  
            
            }
            catch (Exception e)
            {
                // A null Boolean from invoke fails to unbox and lands here as well; on this path
                // the proxy stays open.
                Log.e("BluetoothHeadsetDisconnect", "close headset failed!!!");
                e.printStackTrace();
                
                Message msg = new Message();
			    Bundle  data = new Bundle();

			    data.putInt("msgtype", -12);	
			    data.putString("msgdata", "disconnect headset("+mDevice.getName()+") fail:"+e.toString());
			
			    msg.setData(data);
				 mHandler.sendMessage(msg);       
            } 
            
        }
        else
        {
        	Log.e("BluetoothHeadsetDisconnect", "mBluetoothHeadset ==null || mDevice == null || mBluetoothAdapter == null");
        	
        	 Message msg = new Message();
		     Bundle  data = new Bundle();

		     data.putInt("msgtype", -12);	
		     data.putString("msgdata", "mBluetoothHeadset ==null || mDevice == null || mBluetoothAdapter == null");
			
		     msg.setData(data);
			 mHandler.sendMessage(msg);
        }  
        
	}
	


    /**
     * getDeclaredMethod looks only at methods declared on the proxy's runtime class, and
     * setAccessible allows the call even when the method is not public.
     */
    private boolean disconnect(Class btClass, BluetoothProfile proxy, BluetoothDevice btDevice) throws Exception
    {
        Method disconnectMethod = btClass.getDeclaredMethod("disconnect", BluetoothDevice.class);
        disconnectMethod.setAccessible(true);
        Boolean returnValue = (Boolean)disconnectMethod.invoke(proxy, btDevice);
        return returnValue;
    }
    
}
