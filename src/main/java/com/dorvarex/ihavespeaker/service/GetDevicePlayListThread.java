/*
 * Asks the current Wi-Fi speaker for its play queue over UPnP and rebuilds the shared device
 * playlist from the reply. run() starts the asynchronous browse with the inner callback, then
 * polls a shared flag once a second. The callback sets that flag on success or failure, which ends
 * the wait early.
 */
package com.dorvarex.ihavespeaker.service;

import android.util.Log;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.StringHelper;
import com.dorvarex.ihavespeaker.util.Tools;

import java.util.List;
import java.util.Map;

/**
 * 获取设备播放列表线程
 */
public class GetDevicePlayListThread extends Thread {
	
	/**
	 * Set by the callback or by the catch block; once true, the polling loop in run() stops.
	 */
	private boolean bOver = false;
	/**
	 * Seconds waited so far. The loop stops at 10, so with no callback the thread ends after about
	 * ten seconds.
	 */
	private int iNum = 0;
	private IWifiMusicQueueActionCallback iQueueActionCallback = new IWifiMusicQueueActionCallback();
	
	@Override
	public void run() {
		try {
			// 获取设备播放列表
			DeviceInfo device = MusicApp.wifiDeviceInfo;
			// With no selected device nothing is requested and the thread ends at once.
			if (null != device) {
				// 设备不为空，获取设备播放列表
				WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("CurrentQueue", MusicApp.wifiDeviceInfo.device, iQueueActionCallback);
				// 最多等待10秒回调结果
				while (!bOver && iNum < 10) {
					Thread.sleep(1000);
					iNum++;
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			bOver = true;
		}
	}
	
	// 获取设备播放列表
	class IWifiMusicQueueActionCallback implements IWiimuActionCallback {
		@Override
		public void failure(Exception arg0) {
			Log.e(this.getClass().getName(), "获取设备播放列表失败!");
			bOver = true;
		}

		@Override
		public void success(Map dataMap) {
			Log.e(this.getClass().getName(), "设备播放列表获取OK=" + dataMap.toString());
			System.out.println("QueueContext=" + dataMap.get("QueueContext"));
			if (null != dataMap.get("QueueContext")) {
				String playerMessage = dataMap.get("QueueContext").toString();
				System.out.println("QueueContext=" + playerMessage);
				List<StringBuffer> listsb = Tools.readXML(playerMessage);
				if (null != listsb) {
					// The playlist is cleared only when the XML parses to a list. A missing
					// QueueContext or a null parse leaves the old entries in place.
					MusicApp.devicePlaylist.clear();
					
					for (int iCount = 0; iCount < listsb.size(); iCount++) {
						MusicInfo music = new MusicInfo();
						// Each parsed item yields one entry, with its title and artist cut from
						// the dc:title and upnp:artist tags.
						music.musicName = StringHelper.getMatchString(listsb.get(iCount).toString(), "<dc:title>", "</dc:title>", true);
						music.artist = StringHelper.getMatchString(listsb.get(iCount).toString(), "<upnp:artist>", "</upnp:artist>", true);
						MusicApp.devicePlaylist.add(music);
					}
				}
			}
			
			System.out.println("CurrentIndex=" + dataMap.get("CurrentIndex"));
			
			bOver = true;
		}
	}
}
