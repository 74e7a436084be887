/*
 * Lists DeviceInfo entries with a name, an online label and an icon chosen by device type. The
 * adapter keeps its own ArrayList copy of whatever list it is given. The constructor and refresh
 * replace its contents, and addData appends to them. Neither method calls notifyDataSetChanged, so
 * the caller must do so before the ListView shows the change.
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
import com.dorvarex.ihavespeaker.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * This list is created here and never reassigned, so it is never null and the null check in
	 * getCount never trips.
	 */
	private List<DeviceInfo> device_list = new ArrayList<DeviceInfo>();

	public DeviceAdapter(Context context, List<DeviceInfo> device_list)
	{
		this.context = context;
		
		this.device_list.clear();
		// Copies the entries, so later changes to the caller's list are not seen. A null argument
		// throws.
		this.device_list.addAll(device_list);
	}
	
	public void refresh(List<DeviceInfo> device_list)
	{
		this.device_list.clear();
		this.device_list.addAll(device_list);
	}

	public void addData(List<DeviceInfo> device_list)
	{
		this.device_list.addAll(device_list);
	}

	@Override
	public int getCount()
	{
		return device_list == null ? 0 : device_list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return device_list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent)
	{
		ViewHolder holder;
		DeviceInfo item = device_list.get(position);
		if (contentView == null)
		{
			contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.device_item, null);
			holder = new ViewHolder();
			holder.device_connect_state = (TextView) contentView.findViewById(R.id.device_connect_state);
			holder.device_item_info = (TextView) contentView.findViewById(R.id.device_item_info);
			holder.image_device_item = (ImageView) contentView.findViewById(R.id.image_device_item);
			contentView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) contentView.getTag();
		}
		// Any devicestate other than 0 shows the online string.
		if(item.devicestate == 0)
			holder.device_connect_state.setText("");
		else
			holder.device_connect_state.setText(R.string.online);
		
		holder.device_item_info.setText(item.devicename);
		// Types 0 to 3 each pick an icon. Any other value sets none, so a recycled row keeps the
		// icon of the device it showed before.
		switch(item.devicetype)
		{
			case 0:
			{
				holder.image_device_item.setImageResource(R.drawable.ihave_device_2);
			}break;
			case 1:
			{
				holder.image_device_item.setImageResource(R.drawable.icon_lanyasmall);
			}break;
			case 2:
			{
				holder.image_device_item.setImageResource(R.drawable.icon_wifismall);
			}break;
			case 3:
			{
				holder.image_device_item.setImageResource(R.drawable.ihave_device_4);
			}break;
		}
		
		contentView.setBackgroundResource(R.drawable.menu_list_selector);
		return contentView;
	}

	static class ViewHolder
	{
		TextView device_connect_state;
		TextView device_item_info;
		ImageView image_device_item;
	}
}
