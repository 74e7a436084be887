/*
 * Sends one play-queue request to the connected speaker on its own thread, with type choosing the
 * action: 0 browses the Douban queue, 1 uploads a Douban playlist XML that carries login fields, 2
 * fetches the app channels online, and 3 searches online with the search key. Results come back
 * through the callback passed to the constructor.
 */
package com.dorvarex.ihavespeaker.service;

import android.text.TextUtils;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.MusicApp;

public class DoubanMusicThread extends Thread {
	private int type;
	private String search_key;

	private IWiimuActionCallback IDoubanActionCallback;
	private String username = "listener@mail.example";
	private String password = "YOUR_PASSWORD";
	/**
	 * Built only by type 1, and only once, since a thread's run executes once per start.
	 */
	private StringBuffer doubanxml = new StringBuffer();
	
	public DoubanMusicThread(int type, IWiimuActionCallback IDoubanActionCallback) {
		this.type = type;
		this.IDoubanActionCallback = IDoubanActionCallback;
	}
	
	public void setSearchKey(String search_key){
		this.search_key = search_key;
	}

	public void setUserName(String username){
		this.username = username;
	}
	
	public void setPassWord(String password){
		this.password = password;
	}
	
	// escapes markup characters so credentials cannot alter the XML structure
	private static String escapeXml(String value){
		// Null stays null, and StringBuffer.append then writes the text "null" into the element.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
    @Override
	public void run() {
    	
		// With no connected device the thread returns at once and makes no request.
		if(MusicApp.wifiDeviceInfo == null)return;
		try {
			switch (type) {
			case 0 :
				WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("Douban",
						MusicApp.wifiDeviceInfo.device, IDoubanActionCallback);
				break;
			case 1:
				// Fixed list header with zero counters and a station limit of 20; only the login
				// fields vary between runs.
				doubanxml.append("<?xml version=\"1.0\"?>");
				doubanxml.append("<PlayList>");
				doubanxml.append("<ListName>Douban</ListName>");
				doubanxml.append("<ListInfo>");
				doubanxml.append("<SearchUrl>http://www.douban.com</SearchUrl>");
				doubanxml.append("<TrackNumber>0</TrackNumber>");
				doubanxml.append("<Quality>0</Quality>");
				doubanxml.append("<UpdateTime>0</UpdateTime>");
				doubanxml.append("<Login_username>");
				doubanxml.append(escapeXml(username));
				doubanxml.append("</Login_username>");
				doubanxml.append("<Login_password>");
				doubanxml.append(escapeXml(password));
				doubanxml.append("</Login_password>");
				doubanxml.append("<AutoGenerate>");
				doubanxml.append("</AutoGenerate>");
				doubanxml.append("<StationLimit>20</StationLimit>");
				doubanxml.append("</ListInfo>");
				doubanxml.append("</PlayList>");
				WiimuUpnpActionCaller.getPlayQueueHelper().backupQueue(
								doubanxml.toString(), MusicApp.wifiDeviceInfo.device,
								IDoubanActionCallback);
				break;
			case 2:
				WiimuUpnpActionCaller.getPlayQueueHelper().getQueueOnline("Douban",
						"", "app_channels", 10, "enable",
						MusicApp.wifiDeviceInfo.device, IDoubanActionCallback);
				break;
			case 3:
				// search_key must be set through setSearchKey before start; the result count is
				// capped at 20.
				WiimuUpnpActionCaller.getPlayQueueHelper().searchQueueOnline("Douban",
						search_key,
						20,
						MusicApp.wifiDeviceInfo.device,
						IDoubanActionCallback);
				break;
			default:
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
