/*
 * Lists reset music entries, each shown as a 1-based index and a shortened name. The adapter keeps
 * its own copy of the entries: the constructor and refresh replace it, addData appends to it, and
 * getData copies it into a caller's list. Neither refresh nor addData calls notifyDataSetChanged,
 * so the caller must.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.ResetMusicInfo;

import java.util.ArrayList;
import java.util.List;

public class ResetMusicAdapter extends BaseAdapter {
	private Context context;
	private List<ResetMusicInfo> reset_music_list = new ArrayList<ResetMusicInfo>();
	
	public ResetMusicAdapter(Context context, List<ResetMusicInfo> infos)
	{
		this.context = context;
		this.reset_music_list.clear();
		// addAll throws NullPointerException if infos is null.
		this.reset_music_list.addAll(infos);
	}
	
	
	public void refresh(List<ResetMusicInfo> infos)
	{
		this.reset_music_list.clear();
		this.reset_music_list.addAll(infos);
	}
  
	public void addData(List<ResetMusicInfo> infos)
	  {
		this.reset_music_list.addAll(infos);
	  }

	  public void getData(List<ResetMusicInfo> infos) {
		infos.addAll(this.reset_music_list);
	  }
	
	@Override
	public int getCount() {
		return (reset_music_list==null)?0:reset_music_list.size();
	}

	@Override
	public ResetMusicInfo getItem(int position) {
		return reset_music_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ResetMusicInfo music = reset_music_list.get(position);
		ViewHolder holder = null;
		if (null == contentView) {
			contentView = LayoutInflater.from(
					context.getApplicationContext()).inflate(
					R.layout.reset_music_item, null);
			holder = new ViewHolder();
			holder.reset_index = (TextView) contentView
					.findViewById(R.id.reset_index);
			holder.reset_name = (TextView) contentView
					.findViewById(R.id.reset_name);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		
		// Writes the row position back into the model on each bind, so an entry's index follows
		// where it was last drawn.
		music.setIndex(position);
		holder.reset_index.setText((position+1)+".");
		
		String temp_name  = music.getName();
		// split drops trailing empty strings: a-b-c shows a-b, while a-b- splits into two parts
		// and is shown in full.
		String[] nameParts = temp_name.split("-");
		// Show only the first two dash-separated parts of the name
		if (nameParts.length > 2) {
			String reset_name = nameParts[0]+"-"+nameParts[1];
			holder.reset_name.setText(reset_name);			
		}else{
			holder.reset_name.setText(music.getName());
		}

		Log.e("ResetMusicAdapter", "index="+(music.getIndex()+1)+" name="+music.getName());
		return contentView;
	}
	
static class ViewHolder {
		TextView  reset_index;
		TextView  reset_name;
	}
}
