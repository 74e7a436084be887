/*
 * Shows Wi-Fi networks as rows of SSID, a lock icon when getLocked is true and a signal icon
 * chosen by level, reading from the list passed to the constructor.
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

public class WiFiAdapter extends BaseAdapter {
	private Context context;
	private List<WiFiInfo> wifi_list;
	
	public WiFiAdapter(Context context, List<WiFiInfo> list) {
		this.context = context;
		wifi_list = list;
	}
	
	@Override
	public int getCount() {
		return (wifi_list == null) ? 0 : wifi_list.size();
	}

	@Override
	public Object getItem(int position) {
		return wifi_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		WiFiInfo info = wifi_list.get(position);
		ViewHolder holder = null;
		if (null == contentView) {
			contentView = LayoutInflater.from(
					context.getApplicationContext()).inflate(
					R.layout.wifi_item, null);
			holder = new ViewHolder();
			holder.ssid = (TextView) contentView
					.findViewById(R.id.wifissid_item);
			holder.locked = (ImageView) contentView
					.findViewById(R.id.locked_item_img);
			holder.level = (ImageView) contentView
					.findViewById(R.id.icon_wifi_level_item_img);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}

		// INVISIBLE rather than GONE keeps the lock's space, so SSIDs line up whether or not a
		// network is locked; both branches run because rows are recycled.
		if(info.getLocked()){
			holder.locked.setVisibility(View.VISIBLE);
		}else{
			holder.locked.setVisibility(View.INVISIBLE);
		}  
		holder.ssid.setText(info.getSsid());
		// Levels 0 to 3 map to icon_wifi01 through icon_wifi04; any other level leaves the
		// previous image in place.
		switch(info.getLevel()){
		case 0:
			holder.level.setImageResource(R.drawable.icon_wifi01);
			break;
		case 1:
			holder.level.setImageResource(R.drawable.icon_wifi02);
			break;
		case 2:
			holder.level.setImageResource(R.drawable.icon_wifi03);
			break;
		case 3:
			holder.level.setImageResource(R.drawable.icon_wifi04);
			break;
		}
		
		return contentView;
	}
	
	static class ViewHolder {
		TextView  ssid;
		ImageView locked;
		ImageView level;
	}
}
