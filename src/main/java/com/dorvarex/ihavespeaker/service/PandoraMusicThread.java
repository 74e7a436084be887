/*
 * Runs a single UPnP play-queue action for the "Pandora" queue on its own thread, chosen by the
 * type passed to the constructor. It targets the device held in MusicApp.wifiDeviceInfo and does
 * nothing when none is set. Results go to the supplied callback, and any exception is only
 * printed. The search key and account setters must be called before start so that run sees their
 * values.
 */
package com.dorvarex.ihavespeaker.service;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.dorvarex.ihavespeaker.MusicApp;

public class PandoraMusicThread extends Thread{

	private String username = "listener@mail.example";
	private String password = "PANDORA_PASSWORD";
	private String search_key;
	private StringBuffer pandoraxml;
	private int type;
	private IWiimuActionCallback IPandoraActionCallback;
	/**
	 * 
	 * @param type 0获取pandora队列   1备份队列   2在线列表    3查询队列
	 */
	public PandoraMusicThread(int type,IWiimuActionCallback IPandoraActionCallback) {
		this.type = type;
		this.IPandoraActionCallback=IPandoraActionCallback;
	}
	
	public void setSearchKey(String search_key) {
		this.search_key = search_key;
	}
	
	public void setUserName(String username) {
		this.username = username;
	}
	
	public void setPassWord(String password) {
		this.password = password;
	}
	
	@Override
	public void run() {
		// The device is read once here, so clearing it after this check does not stop the action
		// already started.
		if (MusicApp.wifiDeviceInfo != null) {
			try {
				switch (type) {
				case 0:
					WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("Pandora", MusicApp.wifiDeviceInfo.device, IPandoraActionCallback);
					break;
				case 1:
					// Type 1 sends a complete playlist XML document whose ListInfo carries the
					// login, with both values escaped so they cannot change the markup.
					pandoraxml = new StringBuffer("<?xml version=\"1.0\" ?>");
					pandoraxml.append("<PlayList>");
					pandoraxml.append("<ListName>" + "Pandora"
							+ "</ListName>");
					pandoraxml.append("<ListInfo>");
					pandoraxml.append("<SearchUrl>tuner.pandora.com</SearchUrl>");
					pandoraxml.append("<TrackNumber>0</TrackNumber>");
					pandoraxml.append("<Quality>0</Quality>");
					pandoraxml.append("<UpdateTime>0</UpdateTime>");
					pandoraxml.append("<Http_proxy></Http_proxy>");
					pandoraxml.append("<Login_username>");
					pandoraxml.append(escapeXml(username));
					pandoraxml.append("</Login_username>");
					pandoraxml.append("<Login_password>");
					pandoraxml.append(escapeXml(password));
					pandoraxml.append("</Login_password>");
					pandoraxml.append("</ListInfo>");
					pandoraxml.append("</PlayList>");
					WiimuUpnpActionCaller
							.getPlayQueueHelper()
							.backupQueue(pandoraxml.toString(), MusicApp.wifiDeviceInfo.device, IPandoraActionCallback);
					break;
				case 2:
					// Asks for the online channel list, with at most 10 entries.
					WiimuUpnpActionCaller.getPlayQueueHelper().getQueueOnline("Pandora", "","app_channels", 10,"enable", MusicApp.wifiDeviceInfo.device, IPandoraActionCallback);
					break;
				case 3:
					// Uses the key from setSearchKey and asks for at most 20 results. The key is
					// passed as it is, even when null.
					WiimuUpnpActionCaller.getPlayQueueHelper().searchQueueOnline("Pandora", search_key, 20, MusicApp.wifiDeviceInfo.device, IPandoraActionCallback);
					break;					
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 转义XML特殊字符，避免账号内容破坏队列XML结构
	 */
	private static String escapeXml(String value) {
		// A null value is passed through unchanged rather than escaped.
		if (value == null) {
			return null;
		}
		// & is replaced first so the entities added by later replacements are not escaped again,
		// e.g. "a&<b" becomes "a&amp;&lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
