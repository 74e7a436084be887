/*
 * Reports through the given Handler whether a device accepted by Tools.isRockBT is connected on
 * the headset profile. run requests a headset proxy, or sends msgtype -5 at once when the Context
 * or adapter is missing. For each callback, the listener sends exactly one msgtype 5 message and
 * then closes the proxy. That message is state 1 with the first matching device's address, or
 * state 0 with an empty string.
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
public class BluetoothHeadsetConnected extends Thread{
	
	private Context mContext;
	private Handler mHandler;
	
	/**
	 * The Handler is used without a null check, so it must be non-null for any result to be sent.
	 */
	BluetoothHeadsetConnected(Context c, Handler h)
	{
		mContext = c;
		mHandler = h;
	}
	
	@Override
	public void run()
	{	
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mContext != null && mAdapter != null)
		{
			if (mAdapter != null)
	        {
	            mAdapter.getProfileProxy(mContext, mHeadsetProfileListener, BluetoothProfile.HEADSET);
	        }
		}
		else
		{
			 // msgtype -5 means there is no context or no adapter, and no proxy is requested.
			 Message msg = new Message();
		     Bundle  data = new Bundle();

		     data.putInt("msgtype", -5);
		     data.putString("msgdata", "mBluetoothAdapter == null || mContext == null");
			
		     msg.setData(data);
			 // Sent from this thread; the Handler delivers it on its own Looper.
			 mHandler.sendMessage(msg);  
		}
	}
	
    private BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener()
    {
        public void onServiceConnected(int profile, BluetoothProfile proxy)
        {
        	boolean bConnected = false;
        	
            Log.d("BluetoothHeadsetConnected", "headset BluetoothProfile profile: " + profile);
            if (null != proxy)
            {
                List<BluetoothDevice> tmp = proxy.getConnectedDevices();
                if (null != tmp)
                {
                    Log.d("BluetoothHeadsetConnected", "BluetoothDevice size: " + tmp.size());
                    for (int i = 0; i < tmp.size(); i++)
                    {
                        BluetoothDevice t = tmp.get(i);
                        Log.d("BluetoothHeadsetConnected", "BluetoothDevice : " + t.getName() + "|" + t.getAddress());
                        // The first accepted device wins, and the break keeps the state 1 message
                        // from being followed by a state 0 one.
                        if (Tools.isRockBT(t.getName()))
                        {
                            Log.d("BluetoothHeadsetConnected", "select BluetoothDevice : " + t.getName() + "|" + t.getAddress() + " connect sucess");
                            
                            Message msg = new Message();
						    Bundle  data = new Bundle();

						    data.putInt("msgtype", 5);
						    data.putInt("state", 1);
						    data.putString("msgdata", t.getAddress());
						
						    msg.setData(data);
							 mHandler.sendMessage(msg);
                            
                            bConnected = true;
                            break;
                        }
                    }
                }
            }
            
            // Also taken when the proxy or its device list is null, so the receiver still gets a
            // state 0 answer.
            if( !bConnected )
	        {
	            Message msg = new Message();
			    Bundle  data = new Bundle();

			    data.putInt("msgtype", 5);
			    data.putInt("state", 0);
			    data.putString("msgdata", "");
			
			    msg.setData(data);
				 mHandler.sendMessage(msg);
	        }
            
            // The proxy is closed only after the message has been sent.
            if (null != proxy)
            {
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            }
       
        }

        public void onServiceDisconnected(int profile)
        {
        }
    };
   
}
