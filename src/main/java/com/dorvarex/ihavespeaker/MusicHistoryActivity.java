/*
 * Shows the play history read from MusicUtils.mFavoriteDao in a pull-down list and plays a tapped
 * track over Bluetooth, Wi-Fi or the local service. Data arrives either at once in onCreate, when
 * MusicApp.getLoadMusicHistory() is true, or later through the loadData broadcast caught by
 * MusicPlayBroadcast. Play broadcasts keep the highlighted row on the current track. The receiver
 * is registered in onCreate and unregistered in onDestroy. The code treats list positions as one
 * ahead of data indexes: selections add 1 and clicks subtract 1.
 */
package com.dorvarex.ihavespeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.MyAdapter;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.HeadListView;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog;
import com.dorvarex.ihavespeaker.view.ShareDialog;
import com.dorvarex.ihavespeaker.view.SlideListView;

public class MusicHistoryActivity extends BaseActivity {

	private SlideListView myhistorylistView;
	private ImageView myhistoryreturnimg,myhistoryplayimg;
	private LinearLayout musichistorynodatamsg;
	private LinearLayout musichistoryloadmsg;
	private MyAdapter music_history_adapter;
	private MusicPlayBroadcast mPlayBroadcast;
	
	/**
	 * Handles two actions. For play broadcasts with PLAY_STATE_NAME 2 or 3, it highlights the
	 * current track; other states, or no current track, do nothing. For loadData with loadKey 1,
	 * it fills the adapter and hides the loading view. It then shows the empty view when the DAO
	 * count is below 1, and otherwise scrolls to the current track's row.
	 */
	private class MusicPlayBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
				MusicInfo curMusicInfo = Tools.getCurPlayMusic();
				
				if (intent.getAction().equals("com.dorvarex.music.broadcast")) {
					int play_state = intent.getIntExtra("PLAY_STATE_NAME",-1);
					intent.getBundleExtra("music");
					if (curMusicInfo==null) {
						return;
					}
					switch (play_state) {
					case 2:
						music_history_adapter.setSelectMusicInfo(curMusicInfo);
						music_history_adapter.notifyDataSetChanged();
						break;
					case 3:
						music_history_adapter.setSelectMusicInfo(curMusicInfo);
						music_history_adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
				else if (intent.getAction().equals("com.dorvarex.music.loadData.broadcast")) {
					int loadKey = intent.getIntExtra("loadKey", -1);
					if (loadKey==1) {
						// Same steps as the direct load in onCreate, for when the history was not
						// ready then.
						music_history_adapter.setDataNoSort(MusicUtils.mFavoriteDao.getMusicInfo(),5);
						musichistoryloadmsg.setVisibility(View.GONE);
						if (MusicUtils.mFavoriteDao.getDataCount()<1) {
							musichistorynodatamsg.setVisibility(View.VISIBLE);
						}
						else {
							musichistorynodatamsg.setVisibility(View.GONE);
							for (int i = 0; i < MusicUtils.mFavoriteDao.getMusicInfo().size(); i++) {
								if (MusicUtils.mFavoriteDao.getMusicInfo().get(i).equals(curMusicInfo)) {
									// i+1 is the list position of data index i; for example, a
									// current track at index 0 is selected as position 1.
									myhistorylistView.setSelection(i+1);
									break;
								}
							}
						}
					}
				}
			}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_history);
		mPlayBroadcast = new MusicPlayBroadcast();
		IntentFilter mfilter=new IntentFilter("com.dorvarex.music.broadcast");
		mfilter.addAction("com.dorvarex.music.loadData.broadcast");
		// Both actions go to one receiver. onReceive runs on the main thread, so it cannot run
		// before onCreate has assigned the views it uses.
		registerReceiver(mPlayBroadcast, mfilter);
		myhistorylistView = (SlideListView)findViewById(R.id.myhistorylistView);
		musichistorynodatamsg = (LinearLayout)findViewById(R.id.musichistorynodatamsg);
		musichistoryloadmsg = (LinearLayout)findViewById(R.id.musichistoryloadmsg);
		music_history_adapter = new  MyAdapter(this,MusicApp.mServiceManager);
		music_history_adapter.setOnMusicFolderCallback(new MyAdapter.OnMusicFolderCallback() {
			
			@Override
			public void onMusicFolder(int position) {
				
				System.out.println("----onMusicFolder-----");
				MusicFolderSelectDialog musicfolderdialog = new MusicFolderSelectDialog(MusicHistoryActivity.this,R.style.musicFolderDialogstyle);
				musicfolderdialog.setMusicInfo(music_history_adapter.getItem(position));
				musicfolderdialog.setCanceledOnTouchOutside(true);
				// Shows the folder chooser full width at the bottom of the screen; a touch outside
				// it closes it.
				Window w = musicfolderdialog.getWindow();
			    w.setGravity(Gravity.BOTTOM);
			    w.setWindowAnimations(R.style.musicFolderDialogstyle);
			    w.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
			    		android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			    musicfolderdialog.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {
					
					@Override
					public void onNewMusicFolder(MusicInfo musicInfo) {
						// Sets the shared flag to 1, then copies the track's fields one by one
						// into a Bundle for NewMusicFolderActivity.
						MusicUtils.addmusicfolderflag = 1;
						Intent intent = new Intent();
						intent.setClass(MusicHistoryActivity.this, NewMusicFolderActivity.class);	
						Bundle b = new Bundle();
						b.putInt("_id", musicInfo._id);
						b.putInt("albumId", musicInfo.albumId);
						b.putInt("duration", musicInfo.duration);
						b.putString("musicName", musicInfo.musicName);
						b.putString("data", musicInfo.data);
						b.putString("artist",musicInfo. artist);
						b.putString("folder", musicInfo.folder);
						b.putString("musicNameKey", musicInfo.musicNameKey);
						b.putString("artistKey",musicInfo. artistKey);
						intent.putExtras(b);
						MusicHistoryActivity.this.startActivity(intent);
					}
				});
			    musicfolderdialog.show();
			}
		});
		music_history_adapter.setOnShareMusicCallback(new MyAdapter.OnShareMusicCallback() {
			
			@Override
			public void onShareMusic(MusicInfo item) {
				ShareDialog dialog = Tools.showShareDialog(mContext);
				dialog.setMusicInfo(item);
				dialog.show();	
			}
		});
		//加载历史列表数据
		if (MusicApp.getLoadMusicHistory()) 
		{
			// The list is filled at once only when the history is already loaded.
			music_history_adapter.setDataNoSort(MusicUtils.mFavoriteDao.getMusicInfo(), 5);
			musichistoryloadmsg.setVisibility(View.GONE);
			if (MusicUtils.mFavoriteDao.getDataCount()<1) {
				musichistorynodatamsg.setVisibility(View.VISIBLE);
			}
			else {
				musichistorynodatamsg.setVisibility(View.GONE);
				MusicInfo curMusicInfo = Tools.getCurPlayMusic();
				for (int i = 0; i < MusicUtils.mFavoriteDao.getMusicInfo().size(); i++) {
					if (MusicUtils.mFavoriteDao.getMusicInfo().get(i).equals(curMusicInfo)) {
						myhistorylistView.setSelection(i+1);
						break;
					}
				}
				
			}
		}
		else
		{
			// History not ready: only a toast is shown, and the loading view stays until
			// MusicPlayBroadcast gets loadData with loadKey 1.
			Toast.makeText(MusicHistoryActivity.this,R.string.loading_data, Toast.LENGTH_SHORT).show();
		}
		myhistorylistView.setAdapter(music_history_adapter);
		//下拉刷新
		myhistorylistView.setOnRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The refresh only waits 500 ms off the main thread. onPostExecute then closes the
				// header on the main thread, and no data is reloaded.
				new AsyncTask<Void, Void, Void>() {

		            @Override
		            protected Void doInBackground(Void... params) {
		                try {
		                    Thread.sleep(500);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                }
		                return null;
		            }

		            @Override
		            protected void onPostExecute(Void result) {
		            	myhistorylistView.onRefreshComplete();
		            }

		        }.execute();
			}
		});
		
		myhistorylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Three routes: a connected Bluetooth device, then a Wi-Fi device, then local
				// playback. The Bluetooth and local branches are the same. When getPlayState()
				// returns 3 they call rePlay and only move the highlight; otherwise they highlight
				// the row and call play with data index position-1.
				if (MusicApp.useBluetooth&&MyBluetoothManager.getInstance().getConnectedDevice()!=null)
				{
					//播放音乐
					if (MusicApp.mServiceManager.getPlayState()==3) {
						 MusicApp.mServiceManager.rePlay();
						 music_history_adapter.refreshPlayingList();
						 // position-1 turns the list position back into a data index, the reverse
						 // of the i+1 used for selection.
						 music_history_adapter.setSelectMusicInfo(music_history_adapter.getData().get(position-1));
						 music_history_adapter.notifyDataSetChanged();
						 
					}else {
						music_history_adapter.refreshPlayingList();
						music_history_adapter.setSelectMusicInfo(music_history_adapter.getData().get(position-1));
						music_history_adapter.notifyDataSetChanged();
						MusicApp.setAnimation(false);
						MusicApp.mServiceManager.play(position-1);
					}
				}
				else if(MusicApp.wifiDeviceInfo!=null){
					//播放音乐
					music_history_adapter.refreshPlayingList();
					music_history_adapter.setSelectMusicInfo(music_history_adapter.getData().get(position-1));
					music_history_adapter.notifyDataSetChanged();
	        		// The Wi-Fi thread gets the whole data list and the clicked list position
	        		// without the -1.
	        		WiFiMusicThread wifimusicPlay = new WiFiMusicThread(music_history_adapter.getData(),position,1);
					wifimusicPlay.start();
				}
				else {
					if (MusicApp.mServiceManager.getPlayState()==3) {
						 MusicApp.mServiceManager.rePlay();
						 music_history_adapter.refreshPlayingList();
						 music_history_adapter.setSelectMusicInfo(music_history_adapter.getData().get(position-1));
						 music_history_adapter.notifyDataSetChanged();
						 
					}else {
						music_history_adapter.refreshPlayingList();
						music_history_adapter.setSelectMusicInfo(music_history_adapter.getData().get(position-1));
						music_history_adapter.notifyDataSetChanged();
						MusicApp.setAnimation(false);
						MusicApp.mServiceManager.play(position-1);
					}
				}
				
			}
		});
		myhistorylistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				Toast.makeText(MusicHistoryActivity.this, position+"", Toast.LENGTH_SHORT).show();
				
				return true;
			}
		});
		
		myhistoryreturnimg = (ImageView)findViewById(R.id.myhistoryreturnimg);
		myhistoryreturnimg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Brings an existing MyMusicActivity forward and finishes this screen; the back
				// key does the same.
				Intent mIntent =new Intent(MusicHistoryActivity.this, MyMusicActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				MusicHistoryActivity.this.startActivity(mIntent);
				MusicHistoryActivity.this.finish();
			}
			
		});
		
		myhistoryplayimg = (ImageView)findViewById(R.id.myhistoryplayimg);
		myhistoryplayimg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Changes the background only on press and release. Returning false leaves the
				// touch unconsumed, so the click listener below still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					((ImageView) v).setBackgroundDrawable(MusicHistoryActivity.this.getResources().getDrawable(R.drawable.btn_homec));
					
				} 
				else if(event.getAction() ==  MotionEvent.ACTION_UP) {
					((ImageView) v).setBackgroundDrawable(MusicHistoryActivity.this.getResources().getDrawable(R.drawable.btn_home));
					
				}
				return false;
			}

		});
		myhistoryplayimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MusicHistoryActivity.this,MusicPlay.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MusicPlay instance and closes the
				// activities above it, rather than creating another.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //设置Task的启动模式
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MusicHistoryActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so broadcasts stop reaching this activity's
		// views once it is destroyed.
		unregisterReceiver(mPlayBroadcast);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Only a first back press is handled: it returns to MyMusicActivity as the return image
		// does. Repeats and other keys go to the superclass.
		if(keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			Intent mIntent =new Intent(MusicHistoryActivity.this,MyMusicActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	MusicHistoryActivity.this.startActivity(mIntent);
        	MusicHistoryActivity.this.finish(); //结束当前activity的生命周期
			ret = true;//结束该事件
        }
		else
		{
			ret = super.onKeyDown(keyCode,event);
		}
        return ret;
	}

}
