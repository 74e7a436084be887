/*
 * Holds one album's descriptive fields (id, kind, category, tag, title, tags, intro, large cover
 * URL, play count, creation and update times) plus a current page number, through plain getters
 * and setters. writeToParcel packs all twelve fields into one Bundle and CREATOR restores them
 * through the setters, so both sides must list the same keys. Timestamps stay as strings and are
 * not parsed here.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Himalaya_Album_Info implements Parcelable {

	/**
	 * Keys are private, so only this class writes or reads its Bundle; the album id travels under
	 * "id" and the play count under "playsCount".
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_KIND = "kind";
	private static final String KEY_CATEGORY_ID = "category_id";
	private static final String KEY_TAG_NAME = "tag_name";
	private static final String KEY_ALBUM_TITLE = "album_title";
	private static final String KEY_ALBUM_TAGS = "album_tags";
	private static final String KEY_ALBUM_INTRO = "album_intro";
	private static final String KEY_COVER_URL_LARGE = "cover_url_large";
	private static final String KEY_PLAYSCOUNT = "playsCount";
	private static final String KEY_UPDATED_AT = "updated_at";
	private static final String KEY_CREATED_AT = "created_at";
	private static final String KEY_CURRENT_PAGE = "current_page";

	/**
	 * Sent under KEY_ID, not under a key named after the field.
	 */
	private int album_id;
	private String kind;
	private int category_id;
	private String tag_name;
	private String album_title;
	private String album_tags;
	private String album_intro;
	private String cover_url_large;
	/**
	 * An int, so a count above Integer.MAX_VALUE cannot be held.
	 */
	private int playsCount;
	private String updated_at;
	private String created_at;
	/**
	 * Starts at 0; a parceled copy carries the sender's value instead.
	 */
	private int current_page = 0;

	public int getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	public void setPlaysCount(int playsCount) {
		this.playsCount = playsCount;
	}

	public int getPlaysCount() {
		return playsCount;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public void setAlbum_title(String album_title) {
		this.album_title = album_title;
	}

	public String getAlbum_tags() {
		return album_tags;
	}

	public void setAlbum_tags(String album_tags) {
		this.album_tags = album_tags;
	}

	public String getAlbum_intro() {
		return album_intro;
	}

	public void setAlbum_intro(String album_intro) {
		this.album_intro = album_intro;
	}

	public String getCover_url_large() {
		return cover_url_large;
	}

	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public void setCurrent_page(int current_page) {
		this.current_page = current_page;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		Bundle bundle = new Bundle();

		bundle.putInt(KEY_ID, album_id);
		bundle.putString(KEY_KIND, kind);
		bundle.putInt(KEY_CATEGORY_ID, category_id);
		bundle.putString(KEY_TAG_NAME, tag_name);
		bundle.putString(KEY_ALBUM_TITLE, album_title);
		bundle.putString(KEY_ALBUM_TAGS, album_tags);
		bundle.putString(KEY_ALBUM_INTRO, album_intro);
		bundle.putString(KEY_COVER_URL_LARGE, cover_url_large);
		bundle.putInt(KEY_PLAYSCOUNT, playsCount);
		bundle.putString(KEY_UPDATED_AT, updated_at);
		bundle.putString(KEY_CREATED_AT, created_at);
		bundle.putInt(KEY_CURRENT_PAGE, current_page);
		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<Himalaya_Album_Info> CREATOR = new Parcelable.Creator<Himalaya_Album_Info>() {
		@Override
		public Himalaya_Album_Info createFromParcel(Parcel source) {
			Himalaya_Album_Info temp = new Himalaya_Album_Info();
			Bundle bundle = new Bundle();
			bundle = source.readBundle();

			temp.setAlbum_id(bundle.getInt(KEY_ID));
			temp.setKind(bundle.getString(KEY_KIND));
			temp.setCategory_id(bundle.getInt(KEY_CATEGORY_ID));
			temp.setTag_name(bundle.getString(KEY_TAG_NAME));
			temp.setAlbum_title(bundle.getString(KEY_ALBUM_TITLE));
			temp.setAlbum_tags(bundle.getString(KEY_ALBUM_TAGS));
			temp.setAlbum_intro(bundle.getString(KEY_ALBUM_INTRO));
			temp.setCover_url_large(bundle.getString(KEY_COVER_URL_LARGE));
			temp.setPlaysCount(bundle.getInt(KEY_PLAYSCOUNT));
			temp.setUpdated_at(bundle.getString(KEY_UPDATED_AT));
			temp.setCreated_at(bundle.getString(KEY_CREATED_AT));
			temp.setCurrent_page(bundle.getInt(KEY_CURRENT_PAGE));
			return temp;
		}

		@Override
		public Himalaya_Album_Info[] newArray(int size) {
			// Returns an array of nulls of the requested size, as Parcelable.Creator requires.
			return new Himalaya_Album_Info[size];
		}
	};

}
