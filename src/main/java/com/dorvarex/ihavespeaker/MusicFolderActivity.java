/*
 * Lists the user's music folders from MusicUtils.mMusicFolderInfoDao. Tapping a folder opens
 * MusicFolderDetailActivity with its id, name, song total and image path as extras. The return
 * icon goes back to MyMusicActivity, and the more icon opens a bottom action sheet whose choices
 * start NewMusicFolderActivity or MusicFolderOpActivity. onRestart reloads the adapter from the
 * DAO, so folders changed on those screens appear when the user comes back.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvarex.ihavespeaker.adapter.MyMusicFolderAdapter;
import com.dorvarex.ihavespeaker.adapter.MyMusicFolderInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.MusicFolderActionDialog;

public class MusicFolderActivity extends BaseActivity {

	private ListView myMusicFolderListView;
	private MyMusicFolderAdapter myMusicFolderAdapter;
	private ImageView musicfolderreturnimg;
	private ImageView musicfolderplayimg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_music_folder);
		myMusicFolderListView = (ListView)this.findViewById(R.id.myMusicFolderListView);
		myMusicFolderAdapter = new MyMusicFolderAdapter(this);
		// The adapter is filled here and again in onRestart, but it is attached to the list only
		// once.
		myMusicFolderAdapter.setData(MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo());
		myMusicFolderListView.setAdapter(myMusicFolderAdapter);
		myMusicFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The adapter must hold MyMusicFolderInfo objects, because getItem's result is
				// cast to that type.
				MyMusicFolderInfo myMusicFolderInfo = (MyMusicFolderInfo) myMusicFolderAdapter.getItem(position);
				Intent intent = new Intent(MusicFolderActivity.this,MusicFolderDetailActivity.class);
				System.out.println("---------------music folder click-------------folder_id="+myMusicFolderInfo.getMusicFolderId());
				intent.putExtra("musicfolderid", myMusicFolderInfo.getMusicFolderId());
				intent.putExtra("musicfoldername", myMusicFolderInfo.getMusicFolderName());
				intent.putExtra("musicfoldersongtotal", myMusicFolderInfo.getMusicFolderSongTotal());
				intent.putExtra("musicfolderimgpath", myMusicFolderInfo.getMusicFolderImgPath());
				// A detail screen that is already running is moved to the front instead of being
				// created again.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		 musicfolderreturnimg=(ImageView)findViewById(R.id.musicfolderreturnimg);
	        musicfolderreturnimg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    Intent intent=new Intent(MusicFolderActivity.this,MyMusicActivity.class);
				    // Passes "user" as musicid and finishes this list, so leaving MyMusicActivity
				    // does not return here.
				    intent.putExtra("musicid", "user");
				    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    startActivity(intent);
				    finish();
				}
			});
	        musicfolderplayimg=(ImageView)findViewById(R.id.musicfolderplayimg);
	        musicfolderplayimg.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						((ImageView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_morelc));
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						((ImageView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_morel));
					}
					// Returning false keeps the click listener firing after the pressed background
					// swap.
					return false;
				}
			});
	        MusicFolderActionClickListener musicFolderactionClickListener = new MusicFolderActionClickListener();
	        musicfolderplayimg.setOnClickListener(musicFolderactionClickListener);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the folders each time the activity comes back from being stopped, for example
		// after creating or editing a folder.
		myMusicFolderAdapter.setData(MusicUtils.mMusicFolderInfoDao.getMyMusicFolderInfo());
	}
	class MusicFolderActionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Show the folder action sheet at the bottom of the screen
			MusicFolderActionDialog dialog = new MusicFolderActionDialog(MusicFolderActivity.this, R.style.musicFolderactionDialogstyle);
			// The sheet closes on an outside touch, sits at the bottom, fills the screen width and
			// wraps its content height.
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.musicFolderactionDialogstyle);
			window.setLayout( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.setOnCloseCallback(new MusicFolderActionDialog.OnCloseCallback() {
				
				@Override
				public void onDismiss(int dismissPosition) {
					// dismissPosition 1 opens NewMusicFolderActivity and 2 opens
					// MusicFolderOpActivity; any other value does nothing.
					switch(dismissPosition){
					case 1:
						Intent intent = new Intent();
					    intent.setClass(MusicFolderActivity.this, NewMusicFolderActivity.class);
				        startActivity(intent);
						break;
					case 2:
						Intent intents = new Intent();
					    intents.setClass(MusicFolderActivity.this, MusicFolderOpActivity.class);
				        startActivity(intents);
						break;
					}
				}
			});
			dialog.show();
		}
		
	}
}
