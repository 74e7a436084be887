/*
 * Lets the user name and create a new music folder, prefilling the text box with a default name
 * built from the current folder count and saving the folder through the shared folder DAO. When
 * MusicUtils.addmusicfolderflag is 1, the song whose fields arrived in the launching intent's
 * extras is also stored in the new folder, and the folder's song total is raised to 1. Save, the
 * return image and the Back key each hide the soft keyboard before finishing, and only Save stores
 * anything.
 */
package com.dorvarex.ihavespeaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderAdapter;
import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.InputTools;
import com.dorvarex.ihavespeaker.util.MusicUtils;

/**
 * musicfoldername holds the default name at first and is later overwritten with the trimmed text
 * the user typed.
 */
public class NewMusicFolderActivity extends BaseActivity {
	private EditText edit_musicfoldername;
	TextView newmusifoldersave;
	private String musicfoldername;
	private ImageView new_musicfolderreturnimg;	
	private MyMusicFolderAdapter myMusicFolderAdapter;
	MusicInfo musicinfo;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newmusicfolder);
		new_musicfolderreturnimg = (ImageView) findViewById(R.id.new_musicfolderreturnimg);// 返回按钮
		edit_musicfoldername = (EditText) findViewById(R.id.musicfoldername);
		// The default name is the new_music_folder string plus the saved folder count plus one, so
		// with 3 folders already saved the suffix is 4.
		musicfoldername = getResources().getString(R.string.new_music_folder)
				+ (MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo().size() + 1);
		edit_musicfoldername.setText(musicfoldername);
		// The field is made focusable and focused here so InputTools can open the keyboard on it
		// as soon as the screen shows.
		edit_musicfoldername.setFocusable(true);
		edit_musicfoldername.setFocusableInTouchMode(true);
		edit_musicfoldername.requestFocus();
		System.out.println("----------name open----------");
		InputTools.KeyBoard(edit_musicfoldername, "open");
		// 保存按钮
		newmusifoldersave = (TextView) findViewById(R.id.new_musicfoldersave);
		
		// The intent is kept as a final local so the Save listener can read the song extras passed
		// in by the caller.
		final Intent intent = getIntent();
		
		newmusifoldersave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) edit_musicfoldername
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_musicfoldername
						.getApplicationWindowToken(), 0);
				// 进行判断
				musicfoldername = edit_musicfoldername.getText().toString()
						.trim();
				// A blank or whitespace-only name only shows a notice dialog and leaves the screen
				// open so the user can retry.
				if (musicfoldername.equals("")) {
					new AlertDialog.Builder(NewMusicFolderActivity.this)
							.setTitle(
									getResources().getString(
											R.string.edit_musicfoldernotice))
							.setMessage(
									getResources().getString(
											R.string.musicfolder_null))
							.setPositiveButton(
									getResources().getString(R.string.ok),
									null).show();
				} else {
					// 保存并更新数据
					MyMusicFolderAdapter myMusicFolderAdapter = new MyMusicFolderAdapter(NewMusicFolderActivity.this);
					// A new folder starts with an empty image path and a song total of 0, and the
					// total changes only in the branch below.
					MyMusicFolderInfo info = new MyMusicFolderInfo();
					info.setMusicFolderImgPath("");
					info.setMusicFolderName(musicfoldername);
					info.setMusicFolderSongTotal(0);
					MusicUtils.mMusicFolderInfoDao.saveMusicFolderInfo(info);
					myMusicFolderAdapter.addData(info);
					// The flag is reset to 0 before the extras are read, so the next folder
					// created does not also copy a song.
					if(MusicUtils.addmusicfolderflag ==1){
						MusicUtils.addmusicfolderflag=0;
						Bundle bundle = intent.getExtras();
						bundle.getString("name");
						// Each extra is copied into a MusicInfo field; Bundle returns 0 for a
						// missing int key and null for a missing string key.
						int _id = bundle.getInt("_id");
						int albumId = bundle.getInt("albumId");
						int duration = bundle.getInt("duration");
						String musicName = bundle.getString("musicName");
						String artist = bundle.getString("artist");
						String data = bundle.getString("data");
						String folder = bundle.getString("folder");
						String musicNameKey = bundle.getString("musicNameKey");
						String artistKey = bundle.getString("artistKey");
						
						musicinfo = new MusicInfo();
						musicinfo._id = _id;
						musicinfo.albumId = albumId;
						musicinfo.duration = duration;
						musicinfo.musicName = musicName;
						musicinfo.artist = artist;
						musicinfo.data = data;
						musicinfo.folder = folder;
						musicinfo.musicNameKey = musicNameKey;
						musicinfo.artistKey = artistKey;
						// The song is saved under the id read from info after saveMusicFolderInfo,
						// and the folder record is then updated so its total shows 1.
						MusicUtils.mMusicFolderItemInfoDao.saveMusicInfo(musicinfo, info.getMusicFolderId());
						info.setMusicFolderSongTotal(1);
						MusicUtils.mMusicFolderInfoDao.update(info);
					}
					NewMusicFolderActivity.this.finish();
				}
			}
		});
		// 返回-----创建的新文件夹不保存
		new_musicfolderreturnimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) edit_musicfoldername
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_musicfoldername
						.getApplicationWindowToken(), 0);
				// The screen finishes without saving, so the default or typed name is dropped.
				NewMusicFolderActivity.this.finish();
			}
		});
	}
	/**
	 * Back is consumed here so the keyboard is hidden before finishing, as with the return image;
	 * every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 隐藏软键盘
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) edit_musicfoldername
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_musicfoldername.getApplicationWindowToken(), 0);
			NewMusicFolderActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	

}
