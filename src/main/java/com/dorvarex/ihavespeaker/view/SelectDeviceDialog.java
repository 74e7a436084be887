/*
 * Shows a pick list of bonded Bluetooth speakers plus known Wi-Fi devices and reports the user's
 * choice. onCreate wires the views and calls init, which rebuilds devicezjList from the bonded set
 * and MusicApp.wifiDeviceInfolist, leaving out the device currently in use. A Bluetooth row goes
 * to OnSelectCallback with its address. A Wi-Fi row either closes at once when its IP is already
 * connected, or starts a connect through the shared WiFi MCU manager, whose result comes back to
 * MyIWiFiMCUCallback. Close codes passed to OnCloseCallback are 0 for cancel, 2 for a Wi-Fi device
 * now in use and -2 for a failed connect.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.adapter.DeviceAdapter;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectDeviceDialog extends Dialog{
	private TextView select_device_cancel;
	private TextView select_device_adddevice;
	/**
	 * Backing list shared with devicezjAdapter; init clears and refills it, the click handler
	 * indexes it by position, and the Wi-Fi callback searches it by ip.
	 */
	private List<DeviceInfo> devicezjList = new ArrayList<DeviceInfo>();
	private ListView deviceListView;
	private DeviceAdapter devicezjAdapter;
	private OnSelectCallback onSelectCallback;
	private OnCloseCallback onCloseCallback;
	private WorkingWaitDialog workingWaitDialog;
	Context context;
	
	public SelectDeviceDialog(Context context) {
		super(context);
		this.context=context;
	}
	public SelectDeviceDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	/**
	 * Notifies the close listener before dismissing, so the listener runs while the dialog is
	 * still showing; the add-device button and Bluetooth rows dismiss without passing through
	 * here.
	 */
	public void Close(int type){
		if(onCloseCallback != null)
			onCloseCallback.onClose(type);
		dismiss();
	}
	
	public interface OnCloseCallback{
		public void onClose(int type);
	}
	public void setOnCloseCallback(OnCloseCallback onCloseCallback){
		this.onCloseCallback = onCloseCallback;
	}
	
	public interface OnSelectCallback{
		public void onSelect(String address);
	}
	public void setOnSelectCallback(OnSelectCallback onSelectCallback){
		this.onSelectCallback = onSelectCallback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_device_dialog);
		select_device_cancel = (TextView) this.findViewById(R.id.select_device_cancel);
		select_device_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Close(0);
			}
		});
		select_device_adddevice = (TextView) this.findViewById(R.id.select_device_adddevice);
		select_device_adddevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null address tells the select listener that the user wants to add a new device
				// rather than pick a listed one.
				if(onSelectCallback!=null)
					onSelectCallback.onSelect(null);
				dismiss();
			}
		});
		deviceListView = (ListView) this.findViewById(R.id.deviceListView);
		devicezjAdapter = new DeviceAdapter(context,devicezjList);
		deviceListView.setAdapter(devicezjAdapter);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// devicetype 1 marks rows that init built from bonded Bluetooth devices; any other
				// type is handled as a Wi-Fi device with an ip.
				if(devicezjList.get(position).devicetype == 1){
					if(onSelectCallback!=null)
						onSelectCallback.onSelect(devicezjList.get(position).address);
					dismiss();
				}else{
						// When the manager is already connected to this row's IP, no reconnect
						// happens: the row becomes the active Wi-Fi device and the dialog closes
						// with type 2.
						if(MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()&&devicezjList.get(position).ip.equals(MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP())){
								MusicApp.useBluetooth = false;
								MusicApp.wifiDeviceInfo = devicezjList.get(position);
								Close(2);
						}else{
							// Tapping outside cannot dismiss the wait dialog, so it stays up until
							// MyIWiFiMCUCallback cancels it.
							workingWaitDialog = new WorkingWaitDialog(context,R.style.TiYanDialog);
							workingWaitDialog.setCanceledOnTouchOutside(false);
							workingWaitDialog.setWorkInfo("正在连接...");
							workingWaitDialog.show();
							// The callback is primed with this row's IP before connect because
							// success looks the device up again by that IP.
							MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(devicezjList.get(position).ip);
							myIWiFiMCUCallback.setPosition(position);
							myIWiFiMCUCallback.setIP(devicezjList.get(position).ip);
							MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
						}
				}
			}});
		init();
	}

	/**
	 * One callback instance serves every connect attempt; each tap overwrites its stored position
	 * and IP, so success matches against the latest tap's IP.
	 */
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback{
		private int position;
		private String ip;
		
		public void setPosition(int position){
			this.position = position;
		}
		public void setIP(String ip){
			this.ip = ip;
		}
		@Override
		public void success(int code, Map<String, String> data) {
			switch(code){
				case -200:
					if(workingWaitDialog != null){
						workingWaitDialog.cancel();
						workingWaitDialog = null;
					}
					MusicApp.useBluetooth = false;
					// Scans Wi-Fi rows for the one whose ip equals the stored IP; if several
					// match, the last one wins.
					for(int i = 0;i< devicezjList.size();i++){
						if(devicezjList.get(i).devicetype == 2){
							if(ip.equals(devicezjList.get(i).ip)){
								MusicApp.wifiDeviceInfo = devicezjList.get(i);
							}
						}
					}
					/*记录所选设备的uuid*/
					SharedPreferences settings = context.getSharedPreferences("ihavespeaker", Context.MODE_PRIVATE);
					// commit writes the UUID synchronously; it reads MusicApp.wifiDeviceInfo,
					// which the scan above sets when a row matched.
					settings.edit().putString("lastDeviceWiFiUUID", MusicApp.wifiDeviceInfo.device.getDetails().getUuid()).commit();
					// Pauses playback and hands the service an empty music list before reporting
					// close type 2.
					MusicApp.mServiceManager.pause();
    				List<MusicInfo> musicList = new ArrayList<MusicInfo>();
    				MusicApp.mServiceManager.refreshMusicList(musicList);
					Close(2);
					if(workingWaitDialog != null){
						workingWaitDialog.cancel();
						workingWaitDialog = null;
					}
					break;
			}
		}
		@Override
		public void fail(int code, String data) {
			switch(code){
				case -200:
					// A -200 failure closes with type -2; for any failure code the wait dialog is
					// cancelled below.
					Close(-2);
					break;
			}
			if(workingWaitDialog != null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}
		}
	}
	
	private void init(){
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		devicezjList.clear();
        // Example: bonded speakers A and B both pass isRockBT, B is the connected device and
        // useBluetooth is true, so only A is added; an address already in the list is skipped.
        if(pairedDevices.size() > 0){
            for(BluetoothDevice bluetoothDevice : pairedDevices){
	        	if(Tools.isRockBT(bluetoothDevice.getName()) && 
	        			!(MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null && bluetoothDevice.getAddress().equals(MyBluetoothManager.getInstance().getConnectedDevice().getAddress()))){
	        		boolean isadd = true;
					for(int i = 0;i< devicezjList.size();i++){
						if(bluetoothDevice.getAddress().equals(devicezjList.get(i).address)){
							isadd = false;
							break;
						}
					}					
					if(isadd){
		        		DeviceInfo deviceInfo = new DeviceInfo();
		        		deviceInfo._id = 0;
		        		deviceInfo.address = bluetoothDevice.getAddress();
		        		deviceInfo.devicename = bluetoothDevice.getName();
		        		deviceInfo.devicestate = 0;
		        		deviceInfo.devicetype = 1;
		        		devicezjList.add(deviceInfo);
					}
	        	}
            }
        }
        
        // While Wi-Fi is in use, the active device is left out by matching ip; otherwise every
        // entry of wifiDeviceInfolist is appended after the Bluetooth rows.
        if(!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null){
        	for(int i = 0;i<MusicApp.wifiDeviceInfolist.size();i++){
        		if(!MusicApp.wifiDeviceInfo.ip.equals(MusicApp.wifiDeviceInfolist.get(i).ip)){
        			devicezjList.add(MusicApp.wifiDeviceInfolist.get(i));
        		}
        	}
        }else{
        	devicezjList.addAll(MusicApp.wifiDeviceInfolist);
        }
        devicezjAdapter.refresh(devicezjList);
        devicezjAdapter.notifyDataSetChanged();
	}
}
