/*
 * A dialog with two actions for one music folder, given by setMyMusicFolderInfo before a button is
 * tapped, because both click handlers read musicInfo. Delete removes the folder record through
 * MusicUtils' DAO, then reports to the delete callback. The other button hands the folder to the
 * click callback. Each button cancels the dialog afterwards. The dialog reuses the alarm operation
 * layout and its view ids.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;

public class MusicfolderOpDialog extends Dialog{
	MyMusicFolderInfo					musicInfo;

	private LinearLayout				musicfolderdetaildelete;
	private LinearLayout				musicfolderdetailop;

	private OnMusicFolderClickCallback	onMusicFolderClickCallback;
	
	private OnDeleteMusicfolderCallback onDeleteMusicfolderCallback;

	Context	context;

	public MusicfolderOpDialog(Context context){
		super(context);
		this.context = context;

	}

	public MusicfolderOpDialog(Context context, int theme){
		super(context, theme);
		this.context = context;
	}

	public interface OnMusicFolderClickCallback{
		public void OnMusicFolderClick(MyMusicFolderInfo musicInfo);
	}

	public void setMyMusicFolderInfo(MyMusicFolderInfo musicInfo){
		this.musicInfo = musicInfo;
	}
	
	public void setOnDeleteMusicfolderCallback(OnDeleteMusicfolderCallback onDeleteMusicfolderCallback){
		this.onDeleteMusicfolderCallback = onDeleteMusicfolderCallback;
	}
	
	public interface OnDeleteMusicfolderCallback{
		public void onDeleteMusicfolder(int pos,MyMusicFolderInfo musicInfo);
	}

	public void setOnMusicFolderClickCallback(OnMusicFolderClickCallback onMusicFolderClickCallback){
		this.onMusicFolderClickCallback = onMusicFolderClickCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarmop_layout);

		musicfolderdetaildelete = (LinearLayout) findViewById(R.id.alarmdetaildelete);
		musicfolderdetaildelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// The record is deleted whether or not a callback is set. The callback then
				// receives the fixed position 1, not a list index.
				MusicUtils.mMusicFolderInfoDao.deleteById(musicInfo.getMusicFolderId());
				if(onDeleteMusicfolderCallback != null){
					onDeleteMusicfolderCallback.onDeleteMusicfolder(1,musicInfo);
				}
				cancel();
			}
		});

		musicfolderdetailop = (LinearLayout) findViewById(R.id.alarmdetailop);
		musicfolderdetailop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// The dialog closes on this tap even when no click callback is registered.
				if (onMusicFolderClickCallback != null){
					onMusicFolderClickCallback.OnMusicFolderClick(musicInfo);
				}
				cancel();
			}
		});
	}

}
