/*
 * Lists nearby Wi-Fi networks and returns the name the user picks. onCreate reads the current
 * connection into a header row, then builds a list from the last scan results, skipping blank
 * names and the one shown in the header, and hands it to a WiFiAdapter. Tapping the header or a
 * list row calls Close with that network name, which passes it to the callback and dismisses.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.adapter.WiFiAdapter;
import com.dorvarex.ihavespeaker.adapter.WiFiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi连接界面
 */
public class WiFiSelectDialog extends Dialog {

	private OnCloseCallback onCloseCallback;

	Context context;

	private ListView wifiListView;

	private List<WiFiInfo> wiFiList;
	private WiFiAdapter wiFiAdapter;

	private WifiInfo  cur_wifiInfo;
	private WifiManager wifiManager;

	private TextView cur_wifissid;
	private ImageView cur_wifi_level_img;
	private ImageView cur_locked_img;

	private LinearLayout wifiinfo_layout;

	public WiFiSelectDialog(Context context){
		super(context);
		this.context=context;
	}

	public WiFiSelectDialog(Context context, int theme){
		super(context,theme);
		this.context=context;
	}
	public void Close(String ssid){
		if(onCloseCallback!=null){
			onCloseCallback.onDismiss(ssid);
		}
		dismiss();
	}

	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}

	public interface OnCloseCallback{
		void onDismiss(String ssid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_select_dialog);

		wifiManager = (WifiManager)context.getSystemService (Context.WIFI_SERVICE);

		cur_wifissid=(TextView) this.findViewById(R.id.cur_wifissid);
		cur_locked_img=(ImageView)this.findViewById(R.id.cur_locked_img);
		cur_wifi_level_img=(ImageView)this.findViewById(R.id.cur_wifi_level_img);

		wifiinfo_layout=(LinearLayout) findViewById(R.id.wifiinfo_layout);
		wifiinfo_layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank header name is ignored, so the tap neither closes nor notifies.
				if(!cur_wifissid.getText().toString().trim().equals("")) {
					Close(cur_wifissid.getText().toString().trim());
				}
			}
		});

		cur_wifiInfo=wifiManager.getConnectionInfo();
		//BSSID就是当前Wifi 的  MAC地址
		if(cur_wifiInfo.getBSSID()!=null)
		{
			// Five buckets give levels 0 to 4; level 0 has no case, so its icon keeps whatever the
			// layout set.
			int level=WifiManager.calculateSignalLevel(cur_wifiInfo.getRssi(), 5);
			switch (level) {
			case 1:
				cur_wifi_level_img.setImageResource(R.drawable.icon_wifi01);
				break;
			case 2:
				cur_wifi_level_img.setImageResource(R.drawable.icon_wifi02);
				break;
			case 3:
				cur_wifi_level_img.setImageResource(R.drawable.icon_wifi03);
				break;
			case 4:
				cur_wifi_level_img.setImageResource(R.drawable.icon_wifi04);
				break;
			default:
				break;
			}

			int linkSpeed=cur_wifiInfo.getLinkSpeed();//单位是Mbps
			String ssid = cur_wifiInfo.getSSID();
			// Surrounding quotes are removed, so a reported "Home" with quotes shows as Home; a
			// name without both quotes is shown as given.
			if (ssid.startsWith("\"") && ssid.startsWith("\"", ssid.length()-1))
			{
				if(ssid.subSequence(1, ssid.length()-1)!=null) {
					cur_wifissid.setText(ssid.subSequence(1, ssid.length() - 1));
				}
			}
			else
			{
				cur_wifissid.setText(ssid);
			}
		}
		else
		{
			wifiinfo_layout.setVisibility(View.GONE);
		}



		wiFiList=new ArrayList<WiFiInfo>();
		List<ScanResult> scanResults = wifiManager.getScanResults();
		for (ScanResult scanResult : scanResults) {
			// Comparing against the header text keeps the connected network out of the list; the
			// header name was unquoted above so it can match the plain scan names.
			if(scanResult.SSID!=null && !scanResult.SSID.trim().equals("") && !scanResult.SSID.equals(cur_wifissid.getText().toString())) {

				WiFiInfo wiFiInfo = new WiFiInfo();
				wiFiInfo.setSsid(scanResult.SSID);
				// List rows use four buckets, 0 to 3, not the five used for the header icon.
				wiFiInfo.setLevel(WifiManager.calculateSignalLevel(scanResult.level, 4));
				String capabilities = scanResult.capabilities;
				// Any capabilities string mentioning WEP or starting with [WPA marks the network
				// locked; for example [WPA2-PSK-CCMP][ESS] is locked and [ESS] alone is not.
				if (capabilities.toLowerCase().indexOf("wep") != -1 || capabilities.toLowerCase().startsWith("[wpa")) {
					wiFiInfo.setLocked(true);
				} else {
					wiFiInfo.setLocked(false);
				}
				wiFiList.add(wiFiInfo);
			}
		}

		wifiListView=(ListView) this.findViewById(R.id.wifiListView);

		wiFiAdapter=new WiFiAdapter(context, wiFiList);
		wifiListView.setAdapter(wiFiAdapter);

		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// position indexes wiFiList directly, so the adapter must show rows in the list's
				// order.
				Close(wiFiList.get(position).getSsid());
			}
		});
	}


}
