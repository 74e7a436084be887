/*
 * Backs a list of music folders, each row showing the folder name, a cover thumbnail or default CD
 * icon, and the song count with a unit string. Rows are loaded through setData, which sorts with
 * the comparator below, or through setDataNoSort. addMusicInfo adds a track through the MusicUtils
 * folder DAOs and bumps that row's count. The adapter copies incoming lists into its own list, and
 * getData exposes that live list.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyMusicFolderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<MyMusicFolderInfo> music_folder_list;
	
	public MyMusicFolderAdapter(Context context) {
		this.mLayoutInflater = LayoutInflater.from(context);
		music_folder_list = new ArrayList<MyMusicFolderInfo>();
		this.context = context;
	}
	
	/**
	 * Copies the list and sorts it by the first letter of each name. It always notifies the view.
	 */
	public void setData(List<MyMusicFolderInfo> list) {
		music_folder_list.clear();
		if (list != null && list.size() > 0) {
			music_folder_list.addAll(list);
			// Collections.sort is stable, so folders whose names share a first letter keep the
			// order they arrived in.
			Collections.sort(music_folder_list, comparator);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the contents like setData but neither sorts nor calls notifyDataSetChanged, so the
	 * view changes only after a later notification.
	 */
	public void setDataNoSort(List<MyMusicFolderInfo> list) {
		music_folder_list.clear();
		if (list != null && list.size() > 0) {
			music_folder_list.addAll(list);
		}
	}
	
	/**
	 * Returns the adapter's own list, not a copy; changes made through it bypass
	 * notifyDataSetChanged.
	 */
	public List<MyMusicFolderInfo> getData() {
		return music_folder_list;
	}
	
	public void addData(MyMusicFolderInfo info) {
		music_folder_list.add(info);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (music_folder_list == null) ? 0 : music_folder_list.size();
	}

	@Override
	public Object getItem(int position) {
		return music_folder_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			contentView = mLayoutInflater.inflate(R.layout.music_folder, null);
			holder = new ViewHolder(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		MyMusicFolderInfo music_folder = music_folder_list.get(position);
		holder.music_folder_name.setText(music_folder.getMusicFolderName());
		Log.e("MusicFolder", "imgpath=" + music_folder.getMusicFolderImgPath());
		// A null or empty path falls back to the bundled CD icon; otherwise a thumbnail is built
		// from the file on every bind.
		if (music_folder.getMusicFolderImgPath() == null || music_folder.getMusicFolderImgPath().equals("")) {
			holder.music_folder_img.setImageResource(R.drawable.icon_cd);
		} else {
			holder.music_folder_img.setImageBitmap(MusicUtils.createImageThumbnail(music_folder.getMusicFolderImgPath()));
		}
		
		// The total is concatenated with a localized unit, e.g. a total of 12 gives 12 followed by
		// the play_unit text.
		String music_folder_num = music_folder.getMusicFolderSongTotal() + context.getString(R.string.play_unit);
		holder.music_folder_num.setText(music_folder_num);
		return contentView;
	}
	
	/**
	 * Adds a track to the folder at position unless the DAO already holds an entry with the same
	 * folder id and data path. On success the total goes up by one (e.g. 4 to 5), the folder is
	 * persisted and the list redrawn. A duplicate only shows a long toast naming the track and the
	 * folder.
	 */
	public void addMusicInfo(int position, MusicInfo info) {
		MyMusicFolderInfo music_folder = music_folder_list.get(position);
		if (MusicUtils.mMusicFolderItemInfoDao.getMusicInfoByFolderIdData(
				music_folder.getMusicFolderId(), info.data).isEmpty()) {
			MusicUtils.mMusicFolderItemInfoDao.saveMusicInfo(info, music_folder.getMusicFolderId());
			music_folder.setMusicFolderSongTotal(music_folder_list.get(position).getMusicFolderSongTotal()+1);
			MusicUtils.mMusicFolderInfoDao.update(music_folder);
			notifyDataSetChanged();
		} else {
			String string = info.musicName + context.getString(R.string.has_add) + music_folder.getMusicFolderName();
			Toast.makeText(context, string, Toast.LENGTH_LONG).show();
		}
	}
	
	class ViewHolder {
		ImageView music_folder_img;
		TextView music_folder_name;
		TextView music_folder_num;
		int _id;
		
		ViewHolder(View view) {
			music_folder_name = (TextView) view.findViewById(R.id.music_folder_name);
			music_folder_num = (TextView) view.findViewById(R.id.music_folder_num);
			music_folder_img = (ImageView) view.findViewById(R.id.music_folder_img);
		}
	}
	
	/**
	 * Compares only the first character of each name, so Apple and Avocado tie. Chinese characters
	 * are first replaced by their pinyin first letter, then raw char values decide, so case
	 * matters. An empty name throws from charAt(0).
	 */
	Comparator<MyMusicFolderInfo> comparator = new Comparator<MyMusicFolderInfo>() {
		char first_l, first_r;
		@Override
		public int compare(MyMusicFolderInfo lhs, MyMusicFolderInfo rhs) {
			int ret = 0;
			first_l = lhs.getMusicFolderName().charAt(0);
			first_r = rhs.getMusicFolderName().charAt(0);
			if(StringHelper.checkType(first_l)==StringHelper.CharType.CHINESE){
				first_l = StringHelper.getPinyinFirstLetter(first_l);
			}
			if(StringHelper.checkType(first_r)==StringHelper.CharType.CHINESE){
				first_r = StringHelper.getPinyinFirstLetter(first_r);
			}
			if(first_l>first_r){
				ret = 1;
			}else if(first_l<first_r){
				ret = -1;
			}
			return ret;
		}
	};

}
