/*
 * Holds one Himalaya category's id, kind, name and three cover addresses, and carries them across
 * a Parcel. writeToParcel packs every field into a single Bundle under the KEY_ constants, and
 * CREATOR reads the same keys back into a new instance through the setters.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Himalaya category, or one tag of a category (the tag name is then kept as category_name).
 * Parcelled as one Bundle, each field under its own private key.
 */
public class Himalaya_Categorie_Info implements Parcelable {

	/**
	 * Each key is both written by writeToParcel and read by createFromParcel, so the two sides
	 * must use the same string; a key that does not match reads back as 0 or null.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_KIND = "kind";
	private static final String KEY_CATEGORY_NAME = "category_name";
	private static final String KEY_COVER_URL_SMALL = "cover_url_small";
	private static final String KEY_COVER_URL_MIDDLE = "cover_url_middle";
	private static final String KEY_COVER_URL_LARGE = "cover_url_large";

	/**
	 * id is a primitive, so a fresh instance holds 0 until setId is called; the string fields
	 * start as null.
	 */
	private int id;
	private String kind;
	private String category_name;
	private String cover_url_small;
	private String cover_url_middle;
	private String cover_url_large;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public void setCover_url_small(String cover_url_small) {
		this.cover_url_small = cover_url_small;
	}

	public void setCover_url_middle(String cover_url_middle) {
		this.cover_url_middle = cover_url_middle;
	}

	public String getCover_url_large() {
		return cover_url_large;
	}

	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All six fields go into one Bundle written by a single writeBundle call, so the reader
		// must consume exactly one Bundle, and the fields inside it can be read in any order.
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ID, id);
		bundle.putString(KEY_KIND, kind);
		bundle.putString(KEY_CATEGORY_NAME, category_name);
		bundle.putString(KEY_COVER_URL_SMALL, cover_url_small);
		bundle.putString(KEY_COVER_URL_MIDDLE, cover_url_middle);
		bundle.putString(KEY_COVER_URL_LARGE, cover_url_large);
		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<Himalaya_Categorie_Info> CREATOR = new Parcelable.Creator<Himalaya_Categorie_Info>() {

		@Override
		public Himalaya_Categorie_Info createFromParcel(Parcel source) {
			Himalaya_Categorie_Info temp = new Himalaya_Categorie_Info();
			// A key missing from the Bundle gives 0 for id and null for the strings; no field is
			// checked here.
			Bundle bundle = source.readBundle();
			temp.setId(bundle.getInt(KEY_ID));
			temp.setKind(bundle.getString(KEY_KIND));
			temp.setCategory_name(bundle.getString(KEY_CATEGORY_NAME));
			temp.setCover_url_small(bundle.getString(KEY_COVER_URL_SMALL));
			temp.setCover_url_middle(bundle.getString(KEY_COVER_URL_MIDDLE));
			temp.setCover_url_large(bundle.getString(KEY_COVER_URL_LARGE));
			return temp;
		}

		@Override
		public Himalaya_Categorie_Info[] newArray(int size) {
			return new Himalaya_Categorie_Info[size];
		}
	};
}
