package com.dorvarex.ihavespeaker;

import android.content.Context;

/**
 * The camera-or-gallery choice for the user's photo: the same dialog as the folder cover's, with
 * its OnCloseCallback (1 camera, 2 gallery).
 */
public class SelectUserPhotoDialog extends SelectMusicfolderAlbumDialog {

	public SelectUserPhotoDialog(Context context) {
		super(context);
	}

	public SelectUserPhotoDialog(Context context, int theme) {
		super(context, theme);
	}
}
