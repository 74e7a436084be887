package com.dorvarex.ihavespeaker.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The music folder list: a DragSortListView that also moves check marks up when a row is removed.
 */
public class DragSortMusicFolderListView extends DragSortListView {

	public DragSortMusicFolderListView(Context context) {
		super(context);
	}

	public DragSortMusicFolderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSortMusicFolderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called after row position was removed from the adapter: its check mark goes, and the marks
	 * of the rows below it move up one row with them.
	 */
	public void removeCheckState(int position) {
		SparseBooleanArray checked = getCheckedItemPositions();
		if (checked == null) {
			return;
		}
		List<Integer> below = new ArrayList<Integer>();
		for (int i = 0; i < checked.size(); i++) {
			int key = checked.keyAt(i);
			if (key >= position && checked.valueAt(i)) {
				below.add(key);
			}
		}
		for (int key : below) {
			setItemChecked(key, false);
		}
		for (int key : below) {
			if (key > position) {
				setItemChecked(key - 1, true);
			}
		}
	}
}
