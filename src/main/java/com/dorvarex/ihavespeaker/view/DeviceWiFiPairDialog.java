/*
 * Shows a message and a per-second countdown that closes the dialog with type 0 once the count
 * drops below zero. A Timer thread decrements time and posts a tick to mHandler. The handler
 * ignores what the tick carries and only updates the text or closes. Callers can end the dialog
 * earlier with Close, which reports a type to the close callback, or with GetVersion, which hands
 * a version to its listener. Both paths go through dismiss, which stops the timer.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceWiFiPairDialog extends Dialog {
	private Timer timer;
	TextView timeView;
	/**
	 * With the default 60, the first tick shows 59 and the dialog closes on tick 61, about 60
	 * seconds in.
	 */
	private int time = 60;
	/**
	 * Read in onCreate, so setMsg must be called before the dialog is first shown.
	 */
	private String msg="正在连接...";
	private OnGetVersionCallback onGetVersionCallback;
	public interface OnGetVersionCallback {
		public void onGetVersion(String version);
	}
	Context context;
	public DeviceWiFiPairDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DeviceWiFiPairDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public void setTime(int time)
	{
		this.time = time;
	}
	public void Close(int type)
	{
		if(onCloseCallback!=null)
			onCloseCallback.onClose(type);
		this.dismiss();
	}
	/** The countdown ends with the dialog, however it closes, so it never closes it again. */
	@Override
	public void dismiss()
	{
		if(timer!=null)
			timer.cancel();
		super.dismiss();
	}
	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}
	public interface OnCloseCallback
	{
		public void onClose(int msg);
	}
	private OnCloseCallback onCloseCallback;
	public void setOnGetVersionCallback(
			OnGetVersionCallback onGetVersionCallback) {
		this.onGetVersionCallback = onGetVersionCallback;
	}
	/**
	 * Dismisses without notifying the close callback.
	 */
	public void GetVersion(String version) {
		timer.cancel();
		if (onGetVersionCallback != null)
			onGetVersionCallback.onGetVersion(version);
		this.dismiss();
	}
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_reconnect_dialog);
		timeView = (TextView)findViewById(R.id.timeView);
		connect_msg = (TextView)findViewById(R.id.connect_msg);
		connect_msg.setText(msg);
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				msg.what = 1;
				b.putInt("type", 0);
				msg.setData(b);
				time--;
				mHandler.sendMessage(msg);
			}
		}, 0, 1000);

	}
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (time < 0)
			{
				timer.cancel();
				Close(0);
			}
			else
			{
				timeView.setText(time+"");
			}
		}

	};
	TextView connect_msg;
	

}
