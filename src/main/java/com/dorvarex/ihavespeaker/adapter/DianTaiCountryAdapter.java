/*
 * Shows the radioname of each RadioInfo in rows inflated from the constructor's layout resource.
 * It fills the diantai_list_item_tv TextView and keeps a ViewHolder in the view tag so recycled
 * rows skip repeated lookups.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.RadioInfo;

import java.util.List;

public class DianTaiCountryAdapter extends ArrayAdapter<RadioInfo>
{
    private Context context;
    private List<RadioInfo> mList;
    private int mResource;
    
    public DianTaiCountryAdapter(Context context,int resource,List<RadioInfo> list)
    {
        super(context,resource,list);
        this.context = context;
        // The caller's list is kept by reference and also passed to ArrayAdapter. getView indexes
        // it directly, so the position must be below its size.
        mList = list;
        mResource = resource;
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
        holder.tv.setText(info.radioname);
        return contentView;
    }
}
