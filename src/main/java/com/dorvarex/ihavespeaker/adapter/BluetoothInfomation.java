/*
 * Mutable holder for one Bluetooth device's address, name, bond state, type and service UUIDs,
 * filled through setters and read back through getters.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.os.ParcelUuid;

public class BluetoothInfomation
{
	private String address;
	private String name;
	private int bondState;
	private int type;
	private ParcelUuid[] uuid;
	
	public void setUuId(ParcelUuid[] uuid)
	{
		this.uuid = uuid;
	}
	
	/**
	 * Returns the UUID array passed to setUuId, or null if it was never set.
	 */
	public ParcelUuid[] getId()
	{
		return uuid;
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setBondState(int bondState)
	{
		this.bondState = bondState;
	}

	public int getBondState()
	{
		return this.bondState;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return this.type;
	}
}
