/*
 * Makes sure the given device is connected on the Bluetooth headset profile. run asks the default
 * adapter for a headset proxy and returns. The listener then checks whether the device's address
 * is among the proxy's connected devices. If it is not, the listener calls the proxy's hidden
 * connect(BluetoothDevice) method through reflection. The outcome is only logged, and the proxy is
 * closed at the end of the callback either way.
 */
package com.dorvarex.ihavespeaker.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("NewApi")
public class BluetoothHeadsetConnect extends Thread{
	
	private Context mContext;
	private BluetoothDevice mDevice;
	private BluetoothHeadset mBluetoothHeadset;
	
	/**
	 * Package-private. A null device or Context makes run return without asking for a proxy.
	 */
	BluetoothHeadsetConnect(Context c, BluetoothDevice d)
	{
		mContext = c;
		mDevice = d;
		
	}
	
	@Override
	public void run()
	{
		if(mDevice == null || mContext == null)
		{
			return;
		}
		
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter != null)
        {
            // getProfileProxy answers later through the listener, so this thread usually ends
            // before the callback runs.
            mAdapter.getProfileProxy(mContext, mHeadsetProfileListener, BluetoothProfile.HEADSET);
        }
	}
	
    private BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener()
    {
        public void onServiceConnected(int profile, BluetoothProfile proxy)
        {
        	boolean bConnected = false;
        	
            Log.d("BluetoothHeadsetConnect", "headset BluetoothProfile profile: " + profile);
            if (null != proxy)
            {
                List<BluetoothDevice> tmp = proxy.getConnectedDevices();
                if (null != tmp)
                {
                    Log.d("BluetoothHeadsetConnect", "BluetoothDevice size: " + tmp.size());
                    for (int i = 0; i < tmp.size(); i++)
                    {
                        BluetoothDevice t = tmp.get(i);
                        Log.d("BluetoothHeadsetConnect", "BluetoothDevice : " + t.getName() + "|" + t.getAddress());
                        // Devices are matched by address, not by name.
                        if (mDevice.getAddress().equals(t.getAddress()))
                        {
                            Log.d("BluetoothHeadsetConnect", "select BluetoothDevice : " + t.getName() + "|" + t.getAddress() + " connect sucess");
                            
                            bConnected = true;
                            break;
                        }
                    }
                }
            }
            
            if( !bConnected )
	        {
	            // The cast to BluetoothHeadset is made only when the callback is for the headset
	            // profile.
	            if (profile == BluetoothProfile.HEADSET)
	            {  
	                mBluetoothHeadset = (BluetoothHeadset)proxy;  
	                // Any reflection error, or a null return that fails to unbox, lands in the
	                // catch and is only logged.
	                try
	                {
	                	if (connect(mBluetoothHeadset.getClass(), mBluetoothHeadset, mDevice))  
	                	{  
			                Log.d("BluetoothHeadsetConnect", "connect to Headset OK!");
		                } else {  
		                Log.e("BluetoothHeadsetConnect", "connect to Headset failed!!!");
		                
		            }  
	            } catch (Exception e)
	            {            	
		                   Log.e("BluetoothHeadsetConnect", "connect to Headset failed!!!");
			      
		                   e.printStackTrace();
	                }  
	          }    
	     }
            // Runs after both paths, so the proxy is released whether or not a connect was
            // attempted.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null)
            {
                adapter.closeProfileProxy(profile, proxy);
            }
       }

        public void onServiceDisconnected(int profile)
        {
            if (profile == BluetoothProfile.HEADSET)
            {  
                mBluetoothHeadset  = null;  
      
           }  
        }
    };
   
    
    /**
     * Looks up connect(BluetoothDevice) on the proxy's runtime class, makes it accessible and
     * invokes it. getDeclaredMethod finds only a method declared on that exact class, not an
     * inherited one. The Boolean result is unboxed, so a null return throws.
     */
    private boolean connect(Class btClass, BluetoothProfile proxy, BluetoothDevice btDevice) throws Exception {  
         Method connectMethod = btClass.getDeclaredMethod("connect", BluetoothDevice.class);  
         connectMethod.setAccessible(true);  
         Boolean returnValue = (Boolean) connectMethod.invoke(proxy, btDevice);  

         return returnValue.booleanValue();  
    }  

}
