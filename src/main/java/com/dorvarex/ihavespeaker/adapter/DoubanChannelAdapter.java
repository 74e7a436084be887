/*
 * Shows channels as one flat list. reFreshData copies the given channels into mList, and getCount,
 * getItem and getView all read that copy. Each row shows the channel name and gets a highlight
 * background when its name equals MusicApp.curPlayListName; the drawable is chosen by the
 * service's play state. setSelectChannel updates that global name and redraws.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.DouBanChannel;

import java.util.ArrayList;
import java.util.List;

public class DoubanChannelAdapter extends ArrayAdapter<DouBanChannel> {
    private Context context;
    private List<DouBanChannel> mList = new ArrayList<DouBanChannel>();
    private int mResource;
	/**
	 * Created once; setSelectChannel copies fields into it instead of replacing it.
	 */
	private DouBanChannel mSelectChannel;

    public DoubanChannelAdapter(Context context, int resource, List<DouBanChannel> list) {
        // The row count comes from mList, which getView also indexes, so both stay the same size.
        super(context, resource, list);
		mSelectChannel = new DouBanChannel();
		this.context = context;
        reFreshData(list);
        mResource = resource;
    }

	public void setSelectChannel(DouBanChannel info) {
		mSelectChannel.setType(info.getType());
		mSelectChannel.setChannel_id(info.getChannel_id());
		mSelectChannel.setName(info.getName());
		mSelectChannel.setName_en(info.getName_en());
		MusicApp.curPlayListName = info.getName();
		notifyDataSetChanged();
	}

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list
     * appear only after another reFreshData.
     */
    public void reFreshData(List<DouBanChannel> list) {
       mList.clear();
       mList.addAll(list);
       notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DouBanChannel getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1, as List.get
        // does.
        return mList.get(position);
    }


    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        DouBanChannel info = mList.get(position);
        ViewHolder holder;
        if (contentView == null) {
            // With a null root, the layout_ attributes on the root element are ignored and the
            // ListView supplies default layout params.
            contentView = LayoutInflater.from(context.getApplicationContext()).inflate(mResource, null);

            holder = new ViewHolder();
            holder.tv1 = (TextView) contentView.findViewById(R.id.douban_list_item_2_tv1);
            holder.tv2 = (TextView) contentView.findViewById(R.id.douban_list_item_2_tv2);
            holder.douban_list_item2 = (LinearLayout)contentView.findViewById(R.id.douban_list_item2);
			contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        holder.tv1.setText(info.getName());

        // Uses the pressed drawable for state 2 and the focused drawable for state 3, but only
        // when the name matches; any other case falls through to white, so a recycled row loses
        // its old highlight.
        int resource = -1;
        if (info != null) {
            // 2：播放中，3：暂停
			if (MusicApp.mServiceManager.getPlayState() == 2
                        && info.getName().equals(MusicApp.curPlayListName)) {
                resource = R.drawable.douban_list_item2_pressed;
            } else if (MusicApp.mServiceManager
					.getPlayState() == 3
                        && info.getName().equals(MusicApp.curPlayListName)) {
                resource = R.drawable.douban_list_item2_focused;
            }
        }
        if (resource != -1) {
            holder.douban_list_item2.setBackgroundResource(resource);
        } else {
            holder.douban_list_item2
                    .setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return contentView;
    }


    /**
     * tv2 is looked up but getView never writes it, so it keeps the text from the layout.
     */
    static class ViewHolder {
        LinearLayout douban_list_item2;
        TextView tv1;
        TextView tv2;
    }



}
