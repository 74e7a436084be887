/*
 * Lists search results with name, artist and a source icon chosen by track type, highlighting one
 * selected row. items is public and stays null with the one-argument constructor; getCount then
 * reports 0. refreshPlayingList hands the current items to the service manager held by MusicApp.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.util.List;

public class SearchMusicListAdapter extends BaseAdapter {
	private Context context;
	public List<MusicInfo> items;
	public int itemheight = 120;
	private int selectItem = -1;
	
	public SearchMusicListAdapter(Context context) {
		this.context = context;
	}
	
	public SearchMusicListAdapter(Context context, List<MusicInfo> items)
	{
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Takes a row position; -1, the initial value, highlights no row. The list redraws only after
	 * notifyDataSetChanged.
	 */
	public void setSelectItem(int id){
		selectItem = id;
	}
	
	/**
	 * Needs items to be non-null; an empty list is not sent.
	 */
	public void refreshPlayingList()
	{
		if(items.size() > 0)
		{
			MusicApp.mServiceManager.refreshMusicList(items);
		}		
	}
	
	@Override
	public int getCount() {	
		return (items == null)? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		MusicInfo music = items.get(position);
		ViewHolder holder = null;
		if (null == contentView) {
			contentView = LayoutInflater.from(
					context.getApplicationContext()).inflate(
					R.layout.search_list_item, null);
			holder = new ViewHolder();
			holder.music_name = (TextView) contentView
					.findViewById(R.id.music_name);
			holder.music_item_info = (TextView) contentView
					.findViewById(R.id.music_item_info);
			holder.music_item_img = (ImageView) contentView
					.findViewById(R.id.music_item_img);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		// Both branches set a background because rows are recycled; without the white case a
		// reused row would stay highlighted.
		if(position==selectItem)
		{
			contentView.setBackgroundResource(R.color.cadetblue);
		}else
		{
			contentView.setBackgroundResource(R.color.white);
		}
		
		holder.music_name.setText(music.musicName);
		holder.music_item_info.setText(music.artist);
		
		// Source icon by music type
		int imgid = R.drawable.btn_minel;
		// Types 3, 4 and 5 each select their own drawable; every other type keeps the default.
		if(3 == music.type)
		{
			imgid = R.drawable.douban;
		}else if(4 == music.type)
		{
			imgid = R.drawable.ttpod ;
		}else if(5 == music.type)
		{
			imgid = R.drawable.hmly;
			
		}
		
		holder.music_item_img.setImageResource(imgid);
		return contentView;
	}
	
	static class ViewHolder {
		TextView  music_name;
		TextView  music_item_info;
		ImageView  music_item_img;
	}
}
