/*
 * A dialog that lists Bluetooth devices from an adapter handed over through
 * setBluetoothDeviceAdapter before the dialog is first shown. Tapping a row reports its position
 * and closes the dialog. The add-device button closes it with hint 1, and either cancel button
 * closes it with hint 0. Every exit goes through Close, which notifies the close callback, drops
 * the adapter reference and dismisses.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.adapter.BluetoothDeviceAdapter;

public class SelectBluetoothDialog extends Dialog{
	private BluetoothDeviceAdapter bluetoothDeviceAdapter;

	private OnSelectCallback onSelectCallback;
	
	private TextView select_bluetooth_adddevice;

	private ListView bluetoothListView;
	/**
	 * When this is 1, the add-device button and the first cancel button are shown and the second
	 * cancel button is hidden. Any other value leaves the layout's own visibility.
	 */
	private int	 type;
	
	private TextView select_bluetooth_cancel;
	private TextView select_bluetooth_cancel_1;
	
	private OnCloseCallback onCloseCallback;
	
	Context	context;

	public SelectBluetoothDialog(Context context){
		super(context);
		this.context = context;
	}

	public SelectBluetoothDialog(Context context, int theme){
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * onClose runs before dismissal. The hint is 0 for cancel or selection and 1 for add device.
	 */
	public void Close(int type){
		if(this.onCloseCallback != null){
			this.onCloseCallback.onClose(type);
		}
		bluetoothDeviceAdapter = null;

		this.dismiss();
	}
	
	public void setOnCloseCallback(OnCloseCallback onCloseCallback){
		this.onCloseCallback = onCloseCallback;
	}
	
	public void setOnSelectCallback(OnSelectCallback onSelectCallback){
		this.onSelectCallback = onSelectCallback;
	}
	
	/**
	 * Must be called before onCreate runs, because onCreate reads type and the adapter only once.
	 */
	public void setBluetoothDeviceAdapter(int type,BluetoothDeviceAdapter bluetoothDeviceAdapter){
		this.type = type;
		this.bluetoothDeviceAdapter = bluetoothDeviceAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bluetooth_dialog);
		
		select_bluetooth_cancel =  (TextView) this.findViewById(R.id.select_bluetooth_cancel);
		select_bluetooth_cancel_1 =  (TextView) this.findViewById(R.id.select_bluetooth_cancel_1);
	
		select_bluetooth_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Close(0);
				System.out.println("select_bluetooth_cancel----------------------------");
			}
		});
		select_bluetooth_cancel_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Close(0);
				System.out.println("select_bluetooth_cancel_1----------------------------");
			}
		});
		
		select_bluetooth_adddevice = (TextView) findViewById(R.id.select_bluetooth_adddevice);
		select_bluetooth_adddevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Close(1);
			}
		});
		if(type == 1){
			select_bluetooth_adddevice.setVisibility(View.VISIBLE);
			select_bluetooth_cancel.setVisibility(View.VISIBLE);
			select_bluetooth_cancel_1.setVisibility(View.GONE);
			
			
		}
		
		bluetoothListView = (ListView) this.findViewById(R.id.bluetoothListView);
		bluetoothListView.setAdapter(bluetoothDeviceAdapter);
		bluetoothListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3){
				// onSelect fires before Close, so a host sees onSelect(pos) and then onClose(0).
				if(onSelectCallback != null){
					onSelectCallback.onSelect(position);
				}

				Close(0);
			}
		});

	}
	
	public interface OnCloseCallback{
		public void onClose(int hint);
	}
	
	public interface OnSelectCallback{
		public void onSelect(int pos);
	}

}
