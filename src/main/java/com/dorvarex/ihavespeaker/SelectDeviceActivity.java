/*
 * Shows a device picker with one placeholder speaker entry; tapping it opens
 * BluetoothWifiConnectActivity for a new connection, passes on the sourceType this screen was
 * started with, and closes this screen. A separate text link skips device setup and opens
 * MusicPlay instead, and the launching intent can hide that link.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.adapter.DeviceInfomation;
import com.dorvarex.ihavespeaker.adapter.SelectDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends BaseActivity{

	private ImageView select_device_back;
	private ListView selectdevicelistView;
	private TextView noselectdevice;
	private List<DeviceInfomation> select_device_list;
	private SelectDeviceAdapter adapter;
	/**
	 * Source value passed through unchanged to the connection screen; 1 when the intent gives
	 * none.
	 */
	private int sourceType = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.activity_select_device);
		Bundle bundle = getIntent().getExtras();
	    // getExtras() returns null when the intent carries no extras, so callers must supply at
	    // least one extra.
	    sourceType = bundle.getInt("sourceType", 1);
		select_device_back = (ImageView) findViewById(R.id.select_device_back);
		select_device_back.setOnClickListener(new MyButtonListener());
		selectdevicelistView = (ListView) findViewById(R.id.selectdevicelistView);
		select_device_list = new ArrayList<DeviceInfomation>();
		// The loop runs once, adding an entry named smart_speaker plus "0" with state 0 and type
		// 0.
		for (int i = 0; i < 1; i++) {
			DeviceInfomation di = new DeviceInfomation();
			di.setId(0);
			String s= getString(R.string.smart_speaker)+i;
		
			di.setName(s);
			di.setState(i % 2);
			di.setType(i % 4);
			select_device_list.add(di);
		}

		adapter = new SelectDeviceAdapter(this, select_device_list);
		selectdevicelistView.setAdapter(adapter);
		selectdevicelistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				Intent intent = new Intent(SelectDeviceActivity.this, BluetoothWifiConnectActivity.class);
				intent.putExtra("control", "new");
				intent.putExtra("sourceType", sourceType);
				// REORDER_TO_FRONT brings an existing connection screen forward instead of
				// stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();	
			}
		});
		noselectdevice =(TextView)findViewById(R.id.noselectdevice);
		noselectdevice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goMusicPlay();
			}
		});
		
		// The skip link shows unless the intent passes 0 for showselectdevice.
		int showselectdevice = getIntent().getIntExtra("showselectdevice", 1);
		if(showselectdevice ==0){
			noselectdevice.setVisibility(View.GONE);
			}
	}
	private void goMusicPlay() {
		Intent intent = new Intent(mContext, MusicPlay.class);
		mContext.startActivity(intent);
		finish();
		}
	class MyButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
				SelectDeviceActivity.this.finish();// 返回

		}
	}

}
