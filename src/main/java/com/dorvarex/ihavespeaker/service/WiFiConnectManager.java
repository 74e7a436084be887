/*
 * Keeps a speaker IP and a callback, and on connect hands both to the shared WiFi MCU manager
 * reached through MyBluetoothManager.
 */
package com.dorvarex.ihavespeaker.service;

import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;

public class WiFiConnectManager{
	
	private String ip;
	private IWiFiMCUCallback iWiFiMCUCallback;
	public WiFiConnectManager(String ip,IWiFiMCUCallback iWiFiMCUCallback){
		this.ip=ip;
		this.iWiFiMCUCallback=iWiFiMCUCallback;
	}
	
	private synchronized void setIP(String ip){
		this.ip=ip;
	}
	
	public void connect(){
		// The server IP is set before connect so that the connection targets this object's ip.
		MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(ip);	
		MyBluetoothManager.getInstance().getWifiMCUManager().connect(iWiFiMCUCallback);	
	}
	
}
