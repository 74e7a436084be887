package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of any source. type tells the source: 1 the phone's own music (the default, so a copy
 * of a local song that sets no type stays local), 2 radio, 3 Douban, 4 TTPOD, 5 Himalaya.
 * Parcelled as one Bundle, each field under its own private key.
 */
public class MusicInfo implements Parcelable {

	/**
	 * albumId is the MediaStore album of a local song. A negative value means no local art:
	 * -1 loads the cover from albumUrl, -2 looks it up by artist, -3 reads albumUrl as a local path.
	 * It starts at -1, so a song that sets only albumUrl gets its cover from that address.
	 */
	public int _id = -1;
	public int albumId = -1;
	public int duration;
	public String musicName;
	public String artist;
	public String data;
	public String folder;
	public String musicNameKey;
	public String artistKey;
	public String albumUrl;
	public int type = 1;
	public long createdate;

	private static final String KEY_ID = "_id";
	private static final String KEY_ALBUM_ID = "albumId";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_MUSIC_NAME = "musicName";
	private static final String KEY_ARTIST = "artist";
	private static final String KEY_DATA = "data";
	private static final String KEY_FOLDER = "folder";
	private static final String KEY_MUSIC_NAME_KEY = "musicNameKey";
	private static final String KEY_ARTIST_KEY = "artistKey";
	private static final String KEY_ALBUM_URL = "albumUrl";
	private static final String KEY_TYPE = "type";
	private static final String KEY_CREATE = "createdate";

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ID, _id);
		bundle.putInt(KEY_ALBUM_ID, albumId);
		bundle.putInt(KEY_DURATION, duration);
		bundle.putString(KEY_MUSIC_NAME, musicName);
		bundle.putString(KEY_ARTIST, artist);
		bundle.putString(KEY_DATA, data);
		bundle.putString(KEY_FOLDER, folder);
		bundle.putString(KEY_MUSIC_NAME_KEY, musicNameKey);
		bundle.putString(KEY_ARTIST_KEY, artistKey);
		bundle.putString(KEY_ALBUM_URL, albumUrl);
		bundle.putInt(KEY_TYPE, type);
		bundle.putLong(KEY_CREATE, createdate);
		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator<MusicInfo>()
	{

		@Override
		public MusicInfo createFromParcel(Parcel source)
		{
			MusicInfo music = new MusicInfo();
			Bundle bundle = source.readBundle();
			music._id = bundle.getInt(KEY_ID);
			music.albumId = bundle.getInt(KEY_ALBUM_ID);
			music.duration = bundle.getInt(KEY_DURATION);
			music.musicName = bundle.getString(KEY_MUSIC_NAME);
			music.artist = bundle.getString(KEY_ARTIST);
			music.data = bundle.getString(KEY_DATA);
			music.folder = bundle.getString(KEY_FOLDER);
			music.musicNameKey = bundle.getString(KEY_MUSIC_NAME_KEY);
			music.artistKey = bundle.getString(KEY_ARTIST_KEY);
			music.albumUrl = bundle.getString(KEY_ALBUM_URL);
			music.type = bundle.getInt(KEY_TYPE);
			music.createdate = bundle.getLong(KEY_CREATE);
			return music;
		}

		@Override
		public MusicInfo[] newArray(int size)
		{
			return new MusicInfo[size];
		}
	};

}
