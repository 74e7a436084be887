/*
 * Filters the caller's history list into mObjects for an AutoCompleteTextView and draws each match
 * as a row of text plus a delete icon. performFiltering runs on the filter's worker thread over a
 * snapshot of mOriginalValues. publishResults swaps mObjects on the main thread. Deleting removes
 * the value from both lists, rewrites the whole preference string from mOriginalValues, then
 * refreshes.
 */
package com.dorvarex.ihavespeaker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Offers the saved searches that contain the typed text, newest first, at most maxMatch of them.
 * Each row has a button that deletes that search from the list and from the "history" entry of
 * the preferences (comma-terminated entries, as the player saves them).
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private static final String HISTORY = "history";

	private final Context mContext;
	/**
	 * The caller's list itself, not a copy, so deletions made here change it too.
	 */
	private final ArrayList<String> mOriginalValues;
	private final int mMaxMatch;
	private final SharedPreferences mPreferences;
	/**
	 * Empty until the first filter result is published, so getCount is 0 before any typing.
	 */
	private List<String> mObjects = new ArrayList<String>();
	private Filter mFilter;

	public AutoCompleteAdapter(Context context, ArrayList<String> originalValues, int maxMatch,
			SharedPreferences preferences) {
		this.mContext = context;
		this.mOriginalValues = originalValues;
		this.mMaxMatch = maxMatch;
		this.mPreferences = preferences;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public String getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// 10dp turned into pixels; at density 2.0 this gives 20 px of padding on each side.
			int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			TextView text = new TextView(mContext);
			row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			ImageView delete = new ImageView(mContext);
			delete.setImageResource(android.R.drawable.ic_delete);
			row.addView(delete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Rows are reused, so the text and the click listener are set on every call, not only when
		// the row is built.
		final String value = mObjects.get(position);
		((TextView) row.getChildAt(0)).setText(value);
		row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(value);
			}
		});
		return row;
	}

	private void delete(String value) {
		// remove(Object) drops only the first equal entry, so a search saved twice keeps its other
		// copy.
		mObjects.remove(value);
		mOriginalValues.remove(value);
		StringBuilder sb = new StringBuilder();
		for (String s : mOriginalValues) {
			sb.append(s).append(",");
		}
		// Each entry ends with a comma, so [a, b] is stored as "a,b," and an empty list as an
		// empty string. commit() writes before returning, on the calling thread.
		mPreferences.edit().putString(HISTORY, sb.toString()).commit();
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					// Iterates a snapshot taken here rather than the live list that delete changes
					// on the main thread.
					List<String> values = new ArrayList<String>(mOriginalValues);
					// A null prefix or blank text becomes "", which every value contains, so all
					// entries match, up to mMaxMatch.
					String typed = prefix == null ? "" : prefix.toString().trim().toLowerCase(Locale.getDefault());
					List<String> matches = new ArrayList<String>();
					// Walks from the last index down and stops at mMaxMatch. With values [a, ab,
					// abc], typed "a" and mMaxMatch 2, the result is [abc, ab]; an mMaxMatch of 0
					// gives no matches.
					for (int i = values.size() - 1; i >= 0 && matches.size() < mMaxMatch; i--) {
						String value = values.get(i);
						if (value.toLowerCase(Locale.getDefault()).contains(typed)) {
							matches.add(value);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mObjects = (List<String>) results.values;
					// No matches invalidates the data set instead of reporting a change.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}
}
