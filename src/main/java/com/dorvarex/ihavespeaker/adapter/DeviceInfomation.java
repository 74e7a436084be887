package com.dorvarex.ihavespeaker.adapter;

/**
 * Plain holder for one row of the device choice list. SelectDeviceAdapter reads the name and
 * picks the row's icon by type.
 */
public class DeviceInfomation {
	private int id;
	private String name;
	private int state;
	private int type;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}
}
