/*
 * Feeds a menu list of music sources. Each MusicMenuInfo's menu type code picks a fixed icon and
 * label, and every row gets the same selector background. The list comes from the two-argument
 * constructor, and getItem and getView read it directly.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

import java.util.List;

public class MusicLeftMenuAdapter extends BaseAdapter{
	private Context context;
	/* 每个item的高 */
	public int itemheight =120;
	/** 当前的选项 */
	private int selectItem = -1;
	/* 菜单数组 */
	public List<MusicMenuInfo> items;

	public MusicLeftMenuAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	public MusicLeftMenuAdapter(Context adsListActivity, List<MusicMenuInfo> rmpList) {
		this.context = adsListActivity;
		items = rmpList;
	}


	public void setSelectItem(int index) {
		selectItem = index;
	}

	@Override
	public int getCount() {
		// Reports six rows when no list was given, as after the one-argument constructor.
		return items==null?6:items.size();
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
	public View getView(int position, View contentView, ViewGroup arg2) {
		MusicMenuInfo info = items.get(position);
		ViewHolder holder;
		if (contentView == null) {
			contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.menu_item, null);
			holder = new ViewHolder();

			holder.menu_img = (ImageView)contentView.findViewById(R.id.img_item);
			holder.tv_name = (TextView)contentView.findViewById(R.id.tv_name);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Codes 1 to 8 each set an icon, a label and a text size of 12sp. Any other code sets only
		// the plus icon and leaves the label as the reused view had it.
		switch (info.getMenuType()) {
			case 2:
				holder.menu_img.setImageResource(R.drawable.xiamfm);
				holder.tv_name.setText(R.string.xiam);
				holder.tv_name.setTextSize(12);
				break;
			case 1:
				holder.menu_img.setImageResource(R.drawable.douban);
				holder.tv_name.setText(R.string.doub);
				holder.tv_name.setTextSize(12);
				break;
			case 4:
				holder.menu_img.setImageResource(R.drawable.hmly);
				holder.tv_name.setText(R.string.himalayamusic);
				holder.tv_name.setTextSize(12);
				break;
			case 3:
				holder.menu_img.setImageResource(R.drawable.ttpod);
				holder.tv_name.setText(R.string.ttpodmusic);
				holder.tv_name.setTextSize(12);
				break;
			case 8:
				holder.menu_img.setImageResource(R.drawable.btn_minel);
				holder.tv_name.setText(R.string.mymusic);
				holder.tv_name.setTextSize(12);
				break;
			case 5:
				holder.menu_img.setImageResource(R.drawable.qqmusic);
				holder.tv_name.setText(R.string.qqmusic);
				holder.tv_name.setTextSize(12);
				break;
			case 6:
				holder.menu_img.setImageResource(R.drawable.tune);
				holder.tv_name.setText(R.string.tune);
				holder.tv_name.setTextSize(12);
				break;
			case 7:
				holder.menu_img.setImageResource(R.drawable.radio_diantai_fm);
				holder.tv_name.setText(R.string.diantai);
				holder.tv_name.setTextSize(12);
				break;
			default:
				holder.menu_img.setImageResource(R.drawable.btn_plus);
				break;
		}
		// Applied on every call, so each row, new or reused, uses the menu selector.
		contentView.setBackgroundResource(R.drawable.menu_list_selector);

		return contentView;
	}


	/**
	 * Caches the icon and label views so reused rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView menu_img;
		TextView tv_name;
	}




}
