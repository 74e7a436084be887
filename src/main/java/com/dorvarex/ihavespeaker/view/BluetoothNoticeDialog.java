/*
 * Shows a Bluetooth notice that closes either from its OK text or from a tap on its main layout.
 * Both paths go through Close. The OK text passes 1 and reports to OnCloseCallback; the
 * main-layout tap passes 0 and only dismisses.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

//蓝牙通知对话框
public class BluetoothNoticeDialog extends Dialog {

	private OnCloseCallback onCloseCallback;
	Context context;
	TextView bluetooth_notice_ok;
	LinearLayout bluetooth_notice_main;

	public BluetoothNoticeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BluetoothNoticeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void Close(int result) {
		// Only result 1 reaches the callback, so a caller sees onDismiss(1) or nothing; the dialog
		// is dismissed either way.
		if (onCloseCallback!=null&&result==1) {
			onCloseCallback.onDismiss(result);
		}
		dismiss();
	}

	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_notice_dialog);

		bluetooth_notice_ok = (TextView) findViewById(R.id.bluetooth_notice_ok);
		bluetooth_notice_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Close(1);
			}
		});

		bluetooth_notice_main = (LinearLayout) findViewById(R.id.bluetooth_notice_main);
		bluetooth_notice_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Close(0);
			}
		});
	}
	
	public interface  OnCloseCallback{
		void onDismiss(int result);
	}
}
