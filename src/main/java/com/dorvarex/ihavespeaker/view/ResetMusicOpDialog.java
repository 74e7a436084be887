/*
 * A dialog with delete and edit buttons for the item whose index was given by setIndex. Each
 * button forwards that index to the listener and then cancels the dialog. It shares the alarm
 * operation layout and its view ids.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvarex.ihavespeaker.R;

public class ResetMusicOpDialog extends Dialog{
	/**
	 * Defaults to 0 when setIndex is never called.
	 */
	int							index;

	private LinearLayout		resetMusicdelete;
	private LinearLayout		resetMusicdetailop;

	private OnResetMusicClickListener	onResetMusicClickListener;

	Context						context;

	public ResetMusicOpDialog(Context context){
		super(context);
		this.context = context;

	}

	public ResetMusicOpDialog(Context context, int theme){
		super(context, theme);
		this.context = context;
	}

	public void setIndex(int index){
		this.index = index;
	}

	public void setOnResetMusicClickListener(OnResetMusicClickListener onResetMusicClickListener){
		this.onResetMusicClickListener = onResetMusicClickListener;
	}

	public interface OnResetMusicClickListener{
		public void onEditResetMusic(int pos);

		public void onDeleteResetMusic(int pos);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarmop_layout);

		resetMusicdelete = (LinearLayout) findViewById(R.id.alarmdetaildelete);
		// The dialog is cancelled even if no listener is registered.
		resetMusicdelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				if (onResetMusicClickListener != null){
					onResetMusicClickListener.onDeleteResetMusic(index);
				}
				cancel();
			}
		});

		resetMusicdetailop = (LinearLayout) findViewById(R.id.alarmdetailop);
		resetMusicdetailop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				if (onResetMusicClickListener != null){
					onResetMusicClickListener.onEditResetMusic(index);
				}
				cancel();
			}
		});
	}

}
