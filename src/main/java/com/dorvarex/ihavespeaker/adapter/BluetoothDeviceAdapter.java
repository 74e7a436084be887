/*
 * Shows the devicename of each DeviceInfo in a caller-owned list as a single-text row from the
 * bluetoothdevice_item layout, reusing rows through a ViewHolder kept in the view tag.
 */
package com.dorvarex.ihavespeaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.DeviceInfo;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter
{
    /**
     * The inflater is built once from the constructor's context, so getView does not look it up
     * for each row.
     */
    private LayoutInflater mInflater;
    private List<DeviceInfo> bluetooth_list;
    
    public BluetoothDeviceAdapter(Context context,List<DeviceInfo> bluetooth_list)
    {
        // The list is kept by reference, so the caller's changes show once the adapter is
        // notified. A null list fails in getCount.
        this.bluetooth_list = bluetooth_list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return bluetooth_list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return bluetooth_list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    static class ViewHolder
    {
        TextView bluetooth_name;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        DeviceInfo item = bluetooth_list.get(position);
        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.bluetoothdevice_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bluetooth_name = (TextView) convertView.findViewById(R.id.device_item_info);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bluetooth_name.setText(item.devicename);
        // The selector background is applied again on every bind, including recycled rows.
        convertView.setBackgroundResource(R.drawable.menu_list_selector);
        return convertView;
    }
}
