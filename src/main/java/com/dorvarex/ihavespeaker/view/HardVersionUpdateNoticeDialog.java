/*
 * Shows a hardware-version update notice that closes when either its OK text or its outer layout
 * is tapped. Tapping OK closes with type 1; tapping the layout closes with 0 and only dismisses.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

//硬件版本更新提示
public class HardVersionUpdateNoticeDialog extends Dialog {
	private OnCloseCallback onCloseCallback;
	Context context;
	public HardVersionUpdateNoticeDialog(Context context) {
		super(context);
		this.context = context;
	}
	public HardVersionUpdateNoticeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public interface OnCloseCallback {
		public void onDismiss(int msg);
	}
	public void Close(int type)
	{
		// Any type other than 1 skips the callback, so the listener hears only about the OK tap.
		if(onCloseCallback!=null&&type==1)
			onCloseCallback.onDismiss(type);
		this.dismiss();
	}
	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hard_version_update_notice_dialog);
		hardversion_notice_ok = (TextView) findViewById(R.id.hardversion_notice_ok);
		hardversion_notice_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Close(1);
			}
		});
		hardversion_layout = (LinearLayout)findViewById(R.id.hardversion_layout);
		// Taps on the outer layout close with type 0; a tap on the OK view is handled by that
		// view's own listener and does not reach this one.
		hardversion_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Close(0);
			}
			
		});
	}
	TextView hardversion_notice_ok;
	LinearLayout hardversion_layout;
	
}
