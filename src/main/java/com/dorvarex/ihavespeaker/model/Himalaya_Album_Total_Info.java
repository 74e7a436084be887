/*
 * Keeps paging totals for one category and tag: category id and name, tag name, total pages, total
 * items and the current page. It is parceled as a single Bundle, written by writeToParcel and read
 * back by CREATOR through the setters. Setters store values as given, without range checks, so
 * nothing here keeps the current page within the total.
 */
package com.dorvarex.ihavespeaker.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Himalaya_Album_Total_Info implements Parcelable {

	private static final String KEY_CATEGORY_ID = "category_id";
	private static final String KEY_TAG_NAME = "tag_name";
	private static final String KEY_CATEGORY_NAME = "category_name";
	private static final String KEY_TOTAL_PAGE = "total_page";
	private static final String KEY_TOTAL_COUNT = "total_count";
	private static final String KEY_CURRENT_PAGE = "current_page";

	/**
	 * Reads back the six keys written by writeToParcel; missing ints come back 0 and missing
	 * strings null.
	 */
	public static final Parcelable.Creator<Himalaya_Album_Total_Info> CREATOR = new Parcelable.Creator<Himalaya_Album_Total_Info>() {
		@Override
		public Himalaya_Album_Total_Info createFromParcel(Parcel source) {
			Himalaya_Album_Total_Info temp = new Himalaya_Album_Total_Info();
			Bundle bundle = new Bundle();
			bundle = source.readBundle();
			temp.setCategory_id(bundle.getInt(KEY_CATEGORY_ID));
			temp.setCategory_name(bundle.getString(KEY_CATEGORY_NAME));
			temp.setTag_name(bundle.getString(KEY_TAG_NAME));
			temp.setTotal_page(bundle.getInt(KEY_TOTAL_PAGE));
			temp.setTotal_count(bundle.getInt(KEY_TOTAL_COUNT));
			temp.setCurrent_page(bundle.getInt(KEY_CURRENT_PAGE));
			return temp;
		}

		@Override
		public Himalaya_Album_Total_Info[] newArray(int size) {
			return new Himalaya_Album_Total_Info[size];
		}
	};

	/**
	 * Explicitly 0, the same value an unset int field would have.
	 */
	private int category_id = 0;
	private String category_name;
	private String tag_name;
	private int total_page;
	private int total_count;
	private int current_page;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CATEGORY_ID, category_id);
		bundle.putString(KEY_CATEGORY_NAME, category_name);
		bundle.putString(KEY_TAG_NAME, tag_name);
		bundle.putInt(KEY_TOTAL_PAGE, total_page);
		bundle.putInt(KEY_TOTAL_COUNT, total_count);
		bundle.putInt(KEY_CURRENT_PAGE, current_page);
		dest.writeBundle(bundle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public int getTotal_page() {
		return total_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public void setCurrent_page(int current_page) {
		this.current_page = current_page;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

}
