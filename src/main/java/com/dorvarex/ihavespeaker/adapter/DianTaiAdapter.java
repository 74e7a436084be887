/*
 * Binds a list of strings to rows inflated from the layout resource given to the constructor; that
 * layout must contain a TextView with id diantai_list_item_tv.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

import java.util.List;

public class DianTaiAdapter extends ArrayAdapter<String>
{
    private Context context;
    private List<String> mList;
    private int mResource;
    
    public DianTaiAdapter(Context context,int resource,List<String> data)
    {
        super(context,resource,data);
        this.context = context;
        // getView reads this reference rather than ArrayAdapter's getItem, so it shows the
        // caller's list directly.
        mList = data;
        mResource = resource;
    }
    
    static class ViewHolder
    {
        TextView tv;
    }
    
    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        ViewHolder holder;
        String info = mList.get(position);
        if (contentView == null)
        {
            // Rows are inflated without a parent. The ViewHolder saved in the tag lets recycled
            // rows skip the findViewById lookup.
            contentView = LayoutInflater.from(context.getApplicationContext()).inflate(mResource, null);
            holder = new ViewHolder();
            holder.tv = (TextView) contentView.findViewById(R.id.diantai_list_item_tv);
            
            contentView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) contentView.getTag();
        }
        holder.tv.setText(info);
        return contentView;
    }
}
