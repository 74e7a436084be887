/*
 * Hosts a drag-sort list of music folders. The list view's drop and remove events are applied to
 * the adapter. A drop moves the item from one index to another and shifts the list selection and
 * the adapter's highlighted item so they follow it. A removal deletes the item and clears that
 * row's check state. setListAdapter must receive a MyMusicFolderOpAdapter, because the cast there
 * fails for any other adapter.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.adapter.MyMusicFolderOpAdapter;
import com.dorvarex.ihavespeaker.dslv.DragSortMusicFolderListView;

public class MusicFolderOpListView extends ListActivity {
	private MyMusicFolderOpAdapter adapter;
	private DragSortMusicFolderListView listview;
	private DragSortMusicFolderListView.DropListener onDrop = new DragSortMusicFolderListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			int position = listview.getSelectedItemPosition();
			// Keeps the selection on the same item as the others shift. With selection 3: a drop
			// from 1 to 4 moves it to 2, and a drop from 5 to 2 moves it to 4.
			if (from < position && position <= to)
				listview.setSelection(position - 1);
			else if (to <= position && position < from)
				listview.setSelection(position + 1);
			MyMusicFolderInfo item = adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
			// If the highlighted item is the one moved, the highlight follows it to its new index.
			if (adapter.getSelectItem() == from) {
				adapter.setSelectItem(to);
			}
		}
	};
	private DragSortMusicFolderListView.RemoveListener onRemove = new DragSortMusicFolderListView.RemoveListener() {
		@Override
		public void remove(int which) {
			DragSortMusicFolderListView list = getListView();
			MyMusicFolderInfo item = adapter.getItem(which);
			adapter.remove(item);
			// Check state is cleared at the removed index so that it does not stay attached to the
			// row that moves into that place.
			list.removeCheckState(which);
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DragSortMusicFolderListView list = getListView();
		listview = list;
		list.setDropListener(onDrop);
		list.setRemoveListener(onRemove);
	}
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		this.adapter = (MyMusicFolderOpAdapter) adapter;
	}
	/**
	 * Casts the activity's list; its layout must supply a DragSortMusicFolderListView.
	 */
	public DragSortMusicFolderListView getListView() {
		return (DragSortMusicFolderListView) super.getListView();
	}
}
