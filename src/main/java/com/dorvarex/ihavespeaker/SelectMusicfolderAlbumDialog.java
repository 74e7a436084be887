package com.dorvarex.ihavespeaker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Where a new picture comes from: 1 takes a photo with the camera, 2 picks one from the gallery.
 * The choice goes to the OnCloseCallback once the dialog is closed; cancel only closes it. The
 * screen that shows it starts the camera or the gallery itself.
 */
public class SelectMusicfolderAlbumDialog extends Dialog {

	private OnCloseCallback onCloseCallback;

	public SelectMusicfolderAlbumDialog(Context context) {
		super(context);
	}

	public SelectMusicfolderAlbumDialog(Context context, int theme) {
		super(context, theme);
	}

	public interface OnCloseCallback {
		void onClose(int type);
	}

	public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
		this.onCloseCallback = onCloseCallback;
	}

	private void close(int type) {
		dismiss();
		if (onCloseCallback != null) {
			onCloseCallback.onClose(type);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photo_dialog);

		findViewById(R.id.photo_take).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(1);
			}
		});
		findViewById(R.id.photo_album).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(2);
			}
		});
		findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
