/*
 * Plain holder of one network's SSID, signal level and lock flag; WiFiAdapter draws signal icons
 * only for levels 0 to 3.
 */
package com.dorvarex.ihavespeaker.adapter;

public class WiFiInfo {
	private String ssid;
	private int level;
	private boolean locked;
	
	public void setSsid(String ssid){
		this.ssid=ssid;
	}
	public String getSsid(){
		return this.ssid;
	}
	public void setLevel(int level){
		this.level=level;
	}
	public int getLevel(){
		return this.level;
	}
	public void setLocked(boolean locked){
		this.locked=locked;
	}
	public boolean getLocked(){
		return this.locked;
	}
}
