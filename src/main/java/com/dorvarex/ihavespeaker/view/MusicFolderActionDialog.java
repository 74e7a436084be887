package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvarex.ihavespeaker.R;

/**
 * The actions of the music folder list: 1 creates a new folder, 2 opens the folders for sorting
 * and deleting. The choice goes to the OnCloseCallback once the dialog is closed; cancel only
 * closes it.
 */
public class MusicFolderActionDialog extends Dialog {

	private OnCloseCallback onCloseCallback;

	public MusicFolderActionDialog(Context context) {
		super(context);
	}

	public MusicFolderActionDialog(Context context, int theme) {
		super(context, theme);
	}

	public interface OnCloseCallback {
		void onDismiss(int dismissPosition);
	}

	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}

	private void close(int dismissPosition) {
		dismiss();
		if (onCloseCallback != null) {
			onCloseCallback.onDismiss(dismissPosition);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_folder_action_dialog);

		findViewById(R.id.musicfolderaction_new).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(1);
			}
		});
		findViewById(R.id.musicfolderaction_manage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(2);
			}
		});
		findViewById(R.id.musicfolderaction_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
