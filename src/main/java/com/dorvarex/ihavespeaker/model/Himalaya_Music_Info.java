/*
 * Carries one track's album, ids, kind, category, title, tags, cover URL, play URL and a page
 * number as an Android Parcelable. The getters and setters give plain field access, writeToParcel
 * packs every field into one Bundle under the KEY_ constants, and CREATOR.createFromParcel reads
 * the same keys back into a fresh instance. Values are looked up by key rather than by position,
 * so write and read order need not match, but each key must be put and read with the same type.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

//喜马拉雅单曲模型
public class Himalaya_Music_Info implements Parcelable
{
	private int album_id;
	private String album_title;
	private int id;
	private String kind;
	private int category_id;
	private String track_title;
	private String track_tags;
	private String cover_url_large;
	private String play_url_64;
	/**
	 * Starts at 0 on a new object; a parcel round trip carries the sender's value instead.
	 */
	private int current_page=0;
	/**
	 * These keys are shared by writeToParcel and createFromParcel; renaming one on only one side
	 * makes the read return 0 for an int or null for a string.
	 */
	private static final String KEY_ALBUM_ID="album_id";
	private static final String KEY_ALBUM_TITLE="album_title";
	private static final String KEY_ID="id";
	private static final String KEY_KIND="kind";
	private static final String KEY_CATEGORY_ID="category_id";
	private static final String KEY_TRACK_TITLE="track_title";
	private static final String KEY_TRACK_TAGS="track_tags";
	private static final String KEY_COVER_URL_LARGE="cover_url_large";
	private static final String KEY_PLAY_URL_64="play_url_64";
	private static final String KEY_CURRENT_PAGE="current_page";
	
	
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getKind()
	{
		return kind;
	}
	public void setKind(String kind)
	{
		this.kind = kind;
	}
	public String getAlbum_title()
	{
		return album_title;
	}
	public void setAlbum_title(String album_title)
	{
		this.album_title = album_title;
	}
	public String getCover_url_large()
	{
		return cover_url_large;
	}
	public void setCover_url_large(String cover_url_large)
	{
		this.cover_url_large = cover_url_large;
	}
	public int getCategory_id()
	{
		return category_id;
	}
	public void setCategory_id(int category_id)
	{
		this.category_id = category_id;
	}
	public int getAlbum_id()
	{
		return album_id;
	}
	public void setAlbum_id(int album_id)
	{
		this.album_id = album_id;
	}
	public String getTrack_title()
	{
		return track_title;
	}
	public void setTrack_title(String track_title)
	{
		this.track_title = track_title;
	}
	public String getTrack_tags()
	{
		return track_tags;
	}
	public void setTrack_tags(String track_tags)
	{
		this.track_tags = track_tags;
	}
	public String getPlay_url_64()
	{
		return play_url_64;
	}
	public void setPlay_url_64(String play_url_64)
	{
		this.play_url_64 = play_url_64;
	}
	
	public int getCurrent_page()
	{
		return current_page;
	}
	public void setCurrent_page(int current_page)
	{
		this.current_page = current_page;
	}

	/**
	 * Returns 0 because the parcel holds only a Bundle of ints and strings, with no file
	 * descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * All ten fields go into a single Bundle written as one parcel item, so createFromParcel must
	 * read exactly one Bundle back; flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ALBUM_ID, album_id);
		bundle.putString(KEY_ALBUM_TITLE, album_title);
		bundle.putInt(KEY_ID, id);
		bundle.putString(KEY_KIND, kind);
		bundle.putInt(KEY_CATEGORY_ID, category_id);
		bundle.putString(KEY_TRACK_TITLE, track_title);
		bundle.putString(KEY_TRACK_TAGS, track_tags);
		bundle.putString(KEY_COVER_URL_LARGE, cover_url_large);
		bundle.putString(KEY_PLAY_URL_64, play_url_64);
		bundle.putInt(KEY_CURRENT_PAGE, current_page);
		dest.writeBundle(bundle);
	}
	

	
	
	
	
	
	public static final Creator<Himalaya_Music_Info> CREATOR=new Creator<Himalaya_Music_Info>()
	{
		
		@Override
		public Himalaya_Music_Info createFromParcel(Parcel source)
		{
			// Uses the implicit no-argument constructor, then fills the fields directly from the
			// Bundle without going through the setters.
			Himalaya_Music_Info temp=new Himalaya_Music_Info();
			Bundle bundle=new Bundle();
			bundle=source.readBundle();
			temp.album_id=bundle.getInt(KEY_ALBUM_ID);
			temp.album_title=bundle.getString(KEY_ALBUM_TITLE);
			temp.id=bundle.getInt(KEY_ID);
			temp.kind=bundle.getString(KEY_KIND);
			temp.category_id=bundle.getInt(KEY_CATEGORY_ID);
			temp.track_title=bundle.getString(KEY_TRACK_TITLE);
			temp.track_tags=bundle.getString(KEY_TRACK_TAGS);
			temp.cover_url_large=bundle.getString(KEY_COVER_URL_LARGE);
			temp.play_url_64=bundle.getString(KEY_PLAY_URL_64);
			temp.current_page=bundle.getInt(KEY_CURRENT_PAGE);
			return temp;
		}
		
		@Override
		public Himalaya_Music_Info[] newArray(int size)
		{
			// The array holds nulls for the framework to fill.
			return new Himalaya_Music_Info[size];
		}
	};
	
}
