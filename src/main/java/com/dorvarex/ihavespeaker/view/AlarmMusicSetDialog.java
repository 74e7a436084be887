/*
 * Shows a confirm dialog with a message and two buttons, and reports which one was pressed through
 * OnAlarmMusicSetListener. The caller should call setMsg and set the listener before the dialog is
 * first shown, because onCreate copies msg into tv_1 only once. A later setMsg does not change the
 * visible text. Either button calls the listener first, if one is set, and then dismisses the
 * dialog.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

//配置闹钟音乐的对话框
public class AlarmMusicSetDialog extends Dialog {

	private Context context;

	private OnAlarmMusicSetListener onAlarmMusicSetListener;

	public AlarmMusicSetDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AlarmMusicSetDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setOnAlarmMusicSetListener(OnAlarmMusicSetListener onAlarmMusicSetListener) {
		this.onAlarmMusicSetListener = onAlarmMusicSetListener;
	}

	private Button btn_ok, btn_cancle;
	private TextView tv_1;
	/**
	 * Defaults to empty, so tv_1 shows no text when setMsg was never called.
	 */
	String msg = "";

	// 监听按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_music_set);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		ClickListener listener = new ClickListener();
		btn_ok.setOnClickListener(listener);
		btn_cancle.setOnClickListener(listener);

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_1.setText(msg);
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 内部类监听器
	 */
	class ClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_ok:
					// The listener is optional; with none set, each button only closes the dialog.
					if (onAlarmMusicSetListener!=null){
						onAlarmMusicSetListener.onAlarmMusicSetOk();
					}
					dismiss();
					break;

				case R.id.btn_cancle:
					if (onAlarmMusicSetListener!=null){
						onAlarmMusicSetListener.onAlarmMusicCancel();
					}
					dismiss();
					break;
				default:
					break;
			}
		}
	}


	public interface OnAlarmMusicSetListener{
		void onAlarmMusicSetOk();
		void onAlarmMusicCancel();
	}

}
