/*
 * Lists radio channels by name and keeps a parallel MusicInfo list that DianTaiThread.getMusicInfo
 * builds from the same RadioInfo list. The conversion runs once in the constructor and again in
 * refreshPlayingList. refreshPlayingList also hands a non-empty result to MusicApp.mServiceManager
 * as the new playing list. getData returns whichever result was built last.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.DianTaiThread;

import java.util.List;

public class DianTaiChannelAdapter extends ArrayAdapter<RadioInfo>
{
    private Context context;
    private List<RadioInfo> mList;
    private int mResource;
    private List<MusicInfo> mList_Music;
    public void refreshPlayingList()
    {
        mList_Music = DianTaiThread.getMusicInfo(mList);
        // An empty conversion leaves the service's current list untouched.
        if(mList_Music.size() > 0)
            MusicApp.mServiceManager.refreshMusicList(mList_Music);
    }
    public List<MusicInfo> getData()
    {
        return mList_Music;
    }
    public DianTaiChannelAdapter(Context context,int resource,List<RadioInfo> list)
    {
        super(context,resource,list);
        this.context = context;
        // Held by reference, so refreshPlayingList sees entries the caller has added since
        // construction.
        mList = list;
        mResource = resource;
        mList_Music = DianTaiThread.getMusicInfo(mList);
    }
    
    static class ViewHolder
    {
        TextView tv;
        ImageView img;
    }
    
    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        ViewHolder holder;
        RadioInfo info = mList.get(position);
        if (contentView == null)
        {
            contentView = LayoutInflater.from(context.getApplicationContext()).inflate(mResource, null);
            holder = new ViewHolder();
            holder.tv = (TextView) contentView.findViewById(R.id.diantai_list_item_tv);
            contentView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) contentView.getTag();
        }
        
        // Only the channel name is bound, and the row layout must contain diantai_list_item_tv.
        holder.tv.setText(info.radioname);
        return contentView;
    }
}
