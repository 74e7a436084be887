/*
 * Background thread that sends a song list to a WiFi speaker as a UPnP play queue and starts
 * playback at a chosen position. The constructor normalises the list and position through
 * Tools.getPlayMusicList. run posts a start message, builds the queue XML and asks the device to
 * create it. A single callback instance then acts as a two-step state machine: when creation
 * succeeds it switches to type 9 and requests playback from the index, and when that succeeds it
 * copies the list into MusicApp's device playlist state. Every outcome is posted to mHandler,
 * which turns msgType into show or dismiss dialog broadcasts.
 */
package com.dorvarex.ihavespeaker.service;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.QueueContext;
import com.dorvarex.ihavespeaker.util.Tools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class WiFiMusicThread extends Thread {
	
	private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
	
	private int position;
	private int SourceName;
	
	private IWifiMusicQueueActionCallback iQueueActionCallback = new IWifiMusicQueueActionCallback();
	
	public WiFiMusicThread(List<MusicInfo> musicList, int position, int SourceName) {
		// The map supplies the list under MUSICLIST and the start index under PLAYPOS. The list is
		// copied into this thread's own ArrayList.
		EnumMap<Tools.PlayMusicListEnum, Object> retMap = Tools.getPlayMusicList(musicList, position);
		List<MusicInfo> list = (List<MusicInfo>) retMap.get(Tools.PlayMusicListEnum.MUSICLIST);
		this.musicList.addAll(list);
		this.position = (Integer)retMap.get(Tools.PlayMusicListEnum.PLAYPOS);
		this.SourceName = SourceName;
	}
	
	/**
	 * The start message is posted first. The queue work runs only when Bluetooth is off or no
	 * Bluetooth device is connected, and a WiFi device is known; otherwise no dismiss broadcast
	 * follows.
	 */
	public void run() {
		
		// msgType: 0 = start, -1 = fail, 1 = done
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("msgType", 0);
		msg.setData(data);
		mHandler.sendMessage(msg);
		
		if (!MusicApp.useBluetooth || MyBluetoothManager.getInstance().getConnectedDevice() == null) {
			
			if (MusicApp.wifiDeviceInfo != null) {
				
				StringBuffer baseUrl = new StringBuffer("http://");
				baseUrl.append(getLocalIpAddress());
				baseUrl.append(":");
				baseUrl.append(7766);
				
				QueueContext queueContext;
				try {
					MusicApp.createWifiMusicQueue(musicList, MusicApp.wifiDeviceInfo.device, baseUrl.toString());	//创建播放列表
					queueContext = new QueueContext();
					// The name "MyMusicQueue" must match the name passed to playQueueWithIndex in
					// the callback, or the play step targets a different queue.
					queueContext.setListName("MyMusicQueue");
					queueContext.setSource("MyMusicQueue");
					queueContext.setSourceName(""+SourceName);
					queueContext.setMusicContextList(MusicApp.musicContextList);
					
					// Type 0 must be set before createQueue so that the callback reads the reply
					// as queue creation.
					iQueueActionCallback.setType(0);
					WiimuUpnpActionCaller.getPlayQueueHelper().createQueue(queueContext.getQueueContentXml(), MusicApp.wifiDeviceInfo.device, 
							iQueueActionCallback);
					
				} catch (Exception e) {
					// Only exceptions thrown synchronously land here; a failure reported by the
					// device arrives through the callback's failure method.
					e.printStackTrace();
					msg = new Message();
					data = new Bundle();
					data.putInt("msgType", -1);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * 获取本机IP地址
	 * @return
	 */
	private String getLocalIpAddress(){	
		WifiManager wifiManager=(WifiManager)MusicApp.instance.getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();  
		int ipAddress=wifiInfo.getIpAddress();  
		return String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff)); 
	}
	
	// type: 0 = create queue, 9 = play queue at index
	class IWifiMusicQueueActionCallback implements IWiimuActionCallback{
		/**
		 * The same instance serves both steps, so type is overwritten from 0 to 9 between them.
		 */
		private int type;
		public void setType(int type){
			this.type=type;
		}
		
		@Override
		public void failure(Exception arg0) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The handler reads only msgType, so wifioptype and msgdata travel in the Message
			// unused by it. For any type other than 0 or 9, only msgType is set.
			data.putInt("msgType", -1);
			
			switch (type) {
			case 0:
				data.putInt("wifioptype", 0);
				data.putString("msgdata", "设备返回wifi方式创建播放列表失败");
				Log.e(getClass().getName(), "设备播放列表创建fail");
				break;
			case 9:
				data.putInt("wifioptype", 9);
				data.putString("msgdata", "设备返回wifi方式播放列表中指定歌曲命令执行失败");
				Log.e(getClass().getName(), "设备播放对应列表歌曲fail");
				break;
			}
			msg.setData(data);
			mHandler.sendMessage(msg);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void success(Map dataMap) {
			
			switch (type) {
			case 0:
				Log.i(getClass().getName(), "设备播放列表创建OK");
				// Type switches to 9 before the play request so that this same instance handles
				// its reply as the second step.
				iQueueActionCallback.setType(9);
				try {
					WiimuUpnpActionCaller.getPlayQueueHelper().playQueueWithIndex("MyMusicQueue", position, MusicApp.wifiDeviceInfo.device, iQueueActionCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("msgType", -1);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
				break;
				
			case 9:
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("msgType", 1);
				msg.setData(data);
				mHandler.sendMessage(msg);
				
				Log.e(getClass().getName(), "设备播放对应列表歌曲ok          position="+position);
				
				// The device playlist state is replaced only after playback starts. The stored
				// index is one below the position sent to the device.
				MusicApp.devicePlaylist.clear();
				MusicApp.devicePlaylist.addAll(musicList);
				MusicApp.mDeviceMusicIndex = position - 1;
				MusicApp.mDeviceMusicSourceName = SourceName;
				break;
			}
		}
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs
	 * WiFiMusicThread. Messages posted from run() are therefore handled on that thread, and the
	 * constructing thread needs a Looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// A message without msgType counts as -1, which sends a dismiss broadcast with false.
			int msgType = b.getInt("msgType", -1);
			switch (msgType) {
			case 0:
				sendBroadCast("com.dorvarex.ihavespeaker.showdialog.broadcast", true);
				break;
				
			case -1:
				sendBroadCast("com.dorvarex.ihavespeaker.dismissdialog.broadcast", false);
				break;
				
			case 1:
				sendBroadCast("com.dorvarex.ihavespeaker.dismissdialog.broadcast", true);
				break;
			}
		}
	};

	private void sendBroadCast(String broadcastFlag, boolean workResult) {
		// WORK_RESULT is true for start and success and false for failure.
		Intent intent = new Intent(broadcastFlag);
		intent.putExtra("WORK_RESULT", workResult);
		MusicApp.instance.sendBroadcast(intent);
	}
	
}
