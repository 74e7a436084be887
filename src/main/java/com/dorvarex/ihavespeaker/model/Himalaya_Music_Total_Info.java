/*
 * Holds paging data for a list of tracks as a Parcelable: album and category ids, the total page
 * count, the total item count and the current page, all ints. writeToParcel stores the five values
 * in one Bundle under the KEY_ constants, and CREATOR.createFromParcel reads them back by the same
 * keys into a new instance, so any added field needs both a matching put and a matching get.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

//喜马拉雅专辑下多曲模型
public class Himalaya_Music_Total_Info implements Parcelable
{
	private static final String KEY_ALBUM_ID="album_id";
	private static final String KEY_CATEGORY_ID="category_id";
	private static final String KEY_TOTAL_PAGE="total_page";
	private static final String KEY_TOTAL_COUNT="total_count";
	private static final String KEY_CURRENT_PAGE="current_page";
	
	/**
	 * The ids start at 0 explicitly, and the three paging fields below also default to 0.
	 */
	private int album_id=0;
	private int category_id=0;
	private int total_page;
	private int total_count;
	private int current_page;
	
	
	

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes one Bundle as a single parcel item; flags is ignored.
		Bundle bundle=new Bundle();
		bundle.putInt(KEY_ALBUM_ID, album_id);
		bundle.putInt(KEY_CATEGORY_ID, category_id);
		bundle.putInt(KEY_TOTAL_PAGE, total_page);
		bundle.putInt(KEY_TOTAL_COUNT, total_count);
		bundle.putInt(KEY_CURRENT_PAGE, current_page);
		dest.writeBundle(bundle);
	}

	@Override
	public int describeContents()
	{
		
		// No file descriptors are carried, so 0.
		return 0;
	}

	
	public int getCategory_id()
	{
		return category_id;
	}

	public void setCategory_id(int category_id)
	{
		this.category_id = category_id;
	}

	public int getTotal_page()
	{
		return total_page;
	}

	public void setTotal_page(int total_page)
	{
		this.total_page = total_page;
	}

	public int getTotal_count()
	{
		return total_count;
	}

	public void setTotal_count(int total_count)
	{
		this.total_count = total_count;
	}

	public int getCurrent_page()
	{
		return current_page;
	}

	public void setCurrent_page(int current_page)
	{
		this.current_page = current_page;
	}

	
	
	public int getAlbum_id()
	{
		return album_id;
	}

	public void setAlbum_id(int album_id)
	{
		this.album_id = album_id;
	}






	public static final Creator<Himalaya_Music_Total_Info> CREATOR=new Creator<Himalaya_Music_Total_Info>()
	{
		
		@Override
		public Himalaya_Music_Total_Info createFromParcel(Parcel source)
		{
			Himalaya_Music_Total_Info temp=new Himalaya_Music_Total_Info();
			Bundle bundle=new Bundle();
			// Reads the single Bundle that writeToParcel wrote; every key is present, so each int
			// comes back unchanged.
			bundle=source.readBundle();
			temp.album_id=bundle.getInt(KEY_ALBUM_ID);
			temp.category_id=bundle.getInt(KEY_CATEGORY_ID);
			temp.total_page=bundle.getInt(KEY_TOTAL_PAGE);
			temp.total_count=bundle.getInt(KEY_TOTAL_COUNT);
			temp.current_page=bundle.getInt(KEY_CURRENT_PAGE);
			return temp;
		}
		
		@Override
		public Himalaya_Music_Total_Info[] newArray(int size)
		{
			// Array of nulls for the framework to fill.
			return new Himalaya_Music_Total_Info[size];
		}
	};

}
