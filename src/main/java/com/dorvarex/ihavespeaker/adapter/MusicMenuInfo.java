package com.dorvarex.ihavespeaker.adapter;

/**
 * One entry of the player's left menu. MusicLeftMenuAdapter draws its icon and label from the type
 * (1 Douban, 3 TTPOD, 4 Himalaya, 5 QQ music, 7 radio, 8 my music), and MusicPlay opens the
 * screen of that type.
 */
public class MusicMenuInfo {
	private String menuName;
	private int menuType;

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuName() {
		return this.menuName;
	}

	public void setMenuType(int menuType) {
		this.menuType = menuType;
	}

	public int getMenuType() {
		return this.menuType;
	}
}
