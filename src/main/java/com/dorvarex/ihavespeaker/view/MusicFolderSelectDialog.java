package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.adapter.MyMusicFolderAdapter;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

/**
 * Adds one song to a music folder: the folders are listed, and a tap on one stores the song in it
 * (a song already in that folder is not added twice). The new-folder row hands the song to the
 * OnNewMusicFolderCallback, whose screen creates the folder with the song in it.
 */
public class MusicFolderSelectDialog extends Dialog {

	private Context context;
	private MusicInfo musicInfo;
	private OnNewMusicFolderCallback onNewMusicFolderCallback;
	private MyMusicFolderAdapter musicFolderAdapter;

	public MusicFolderSelectDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MusicFolderSelectDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public interface OnNewMusicFolderCallback {
		public void onNewMusicFolder(MusicInfo musicInfo);
	}

	/** The song to add; set before the dialog is shown. */
	public void setMusicInfo(MusicInfo musicInfo) {
		this.musicInfo = musicInfo;
	}

	public void setOnNewMusicFolderCallback(OnNewMusicFolderCallback onNewMusicFolderCallback) {
		this.onNewMusicFolderCallback = onNewMusicFolderCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_folder_select_dialog);

		TextView newFolder = (TextView) findViewById(R.id.musicfolderselect_new);
		newFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (onNewMusicFolderCallback != null) {
					onNewMusicFolderCallback.onNewMusicFolder(musicInfo);
				}
			}
		});

		// The adapter shares the folder objects of the DAO's list, so the song total it raises
		// is seen by the folder screens too.
		musicFolderAdapter = new MyMusicFolderAdapter(context);
		musicFolderAdapter.setData(MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo());
		ListView folderList = (ListView) findViewById(R.id.musicfolderselect_list);
		folderList.setAdapter(musicFolderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (musicInfo != null) {
					musicFolderAdapter.addMusicInfo(position, musicInfo);
				}
				dismiss();
			}
		});

		TextView cancel = (TextView) findViewById(R.id.musicfolderselect_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
