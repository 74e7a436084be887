/*
 * Describes one tune by type, id, parent id, name, URL and image URL, and passes it through
 * parcels as a Bundle. It has no no-argument constructor, so createFromParcel first reads every
 * value into locals and then calls the six-argument constructor. toString spreads the fields over
 * three lines.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 曲目信息模型
 */
public class TuneInfo implements Parcelable
{
	private String type;
	private int id;
	private int parentid;
	private String tunename;
	private String tuneurl;
	private String tuneimg;
	
	/**
	 * Public Bundle keys; tunename, tuneurl and tuneimg are stored under the shorter names "name",
	 * "url" and "img".
	 */
	public static final String KEY_TYPE="type";
	public static final String KEY_ID="id";
	public static final String KEY_PARENT_ID="parentid";
	public static final String KEY_NAME="name";
	public static final String KEY_URL="url";
	public static final String KEY_IMG="img";
	
	
	
	@Override
	public String toString()
	{
	   // For example, type "a", id 3, parentid 1 and name "n" give "type=a id=3 name=n
	   // parentid=1", followed by separate url= and imgurl= lines; a null field prints as "null".
	   return "type="+type+" id="+id+" name="+tunename+" parentid="+parentid+"\nurl="+tuneurl+"\nimgurl="+tuneimg;
	}
	
	/**
	 * The arguments put tuneimg before tuneurl, unlike the field and write order, so callers must
	 * pass the image before the URL.
	 */
	public TuneInfo(String type,int id,int parentid,String tunename,String tuneimg,String tuneurl)
	{
		this.type=type;
		this.id=id;
		this.parentid=parentid;
		this.tunename=tunename;
		this.tuneimg=tuneimg;
		this.tuneurl=tuneurl;
	}
	
	/**
	 * type has a getter but no setter, so it is fixed after construction.
	 */
	public String getType()
	{
		return type;
	}
	public int getParentId()
	{
		return parentid;
	}
	public void setParentId(int parentid)
	{
		this.parentid=parentid;
	}
	
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id=id;
	}
	
	public String getTuneName()
	{
		return tunename;
	}
	public void setTuneName(String tunename)
	{
		this.tunename=tunename;
	}
	
	public String getTuneImg()
	{
		return tuneimg;
	}
	public void setTuneImg(String tuneimg)
	{
		this.tuneimg=tuneimg;
	}
	
	public String getTuneUrl()
	{
		return tuneurl;
	}
	public void setTuneUrl(String tuneurl)
	{
		this.tuneurl=tuneurl;
	}
	

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Bundle bundle=new Bundle();
		bundle.putString(KEY_TYPE, type);
		bundle.putInt(KEY_ID, id);
		bundle.putInt(KEY_PARENT_ID, parentid);
		bundle.putString(KEY_NAME, tunename);
		bundle.putString(KEY_URL, tuneurl);
		bundle.putString(KEY_IMG, tuneimg);
		dest.writeBundle(bundle);
	}
	
	public static final Parcelable.Creator<TuneInfo> CREATOR=new Parcelable.Creator<TuneInfo>()
	{

		@Override
		public TuneInfo createFromParcel(Parcel source)
		{
			Bundle bundle=new Bundle();
			bundle=source.readBundle();
			String tunetype=bundle.getString(KEY_TYPE);
			int id=bundle.getInt(KEY_ID);
			int parentid=bundle.getInt(KEY_PARENT_ID);
			String tunename=bundle.getString(KEY_NAME);
			String tuneurl=bundle.getString(KEY_URL);
			String  tuneimg=bundle.getString(KEY_IMG);
			// Passes tuneimg before tuneurl to match the constructor; swapping them would exchange
			// the URL and the image after a round trip.
			return new TuneInfo(tunetype,id,parentid,tunename,tuneimg,tuneurl);
		}

		@Override
		public TuneInfo[] newArray(int size)
		{
			return new TuneInfo[size];
		}
	};

}
