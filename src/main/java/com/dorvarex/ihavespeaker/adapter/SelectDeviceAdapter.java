/*
 * Shows devices as rows of a name and a type icon, reading from the list passed to the
 * constructor, so changes to that list appear after the next notifyDataSetChanged.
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

public class SelectDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceInfomation> device_list;
	
	public SelectDeviceAdapter(Context context, List<DeviceInfomation> list) {
		this.context = context;
		device_list = list;
	}
	
	@Override
	public int getCount() {
		return (device_list == null) ? 0 : device_list.size();
	}

	@Override
	public Object getItem(int position) {
		return device_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		DeviceInfomation info = device_list.get(position);
		ViewHolder holder = null;
		// A row view is inflated only when none is recycled, and its children are kept in the tag
		// so later binds skip findViewById.
		if (null == contentView) {
			contentView = LayoutInflater.from(
					context.getApplicationContext()).inflate(
					R.layout.select_device_item, null);
			holder = new ViewHolder();
			holder.device_item_info = (TextView) contentView
					.findViewById(R.id.select_device_item_info);
			holder.image_device_item = (ImageView) contentView
					.findViewById(R.id.img_select_device_item);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}

		holder.device_item_info.setText(info.getName());
		// Only types 0 and 1 set an icon; any other type leaves whatever image the inflated layout
		// or the recycled row already held.
		switch(info.getType()){
		case 0:
			holder.image_device_item.setImageResource(R.drawable.ihave_device_2);
			break;
		case 1:
			holder.image_device_item.setImageResource(R.drawable.icon_musicbox);
			break;		
		}
		
		return contentView;
	}
	
	static class ViewHolder {
		TextView  device_item_info;
		ImageView image_device_item;
	}
}
