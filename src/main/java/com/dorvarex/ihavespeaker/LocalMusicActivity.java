/*
 * Shows the device's scanned music in a slide list and lets the user play, resume, share or file a
 * track into a folder. onCreate wires the adapter callbacks and list listeners, then fills the
 * list from MusicUtils.mMusicInfoDao if MusicApp reports the local load done; otherwise it shows a
 * toast and waits for a load broadcast. The inner receiver is registered in onCreate and
 * unregistered in onDestroy. It reselects the current track on play-state broadcasts and refills
 * the list on a load broadcast. onNewIntent repeats the same fill-and-scroll steps. Row clicks
 * either hand the list to a WiFiMusicThread or resume or play through MusicApp.mServiceManager.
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class LocalMusicActivity extends BaseActivity {
	/**
	 * localmusicnodata is made visible only when the DAO reports zero tracks; localmusicmsg is
	 * hidden once loaded data is bound.
	 */
	private LinearLayout localmusicnodata;
	private LinearLayout localmusicmsg;

	private MyAdapter local_music_adapter;
	private SlideListView localmusiclistView;

	private ImageView localmusicreturnimg, localmusicplayimg;

	/**
	 * Holds the receiver instance so onDestroy can unregister the same object that onCreate
	 * registered.
	 */
	private MusicPlayBroadcast mPlayBroadcast;

	MusicFolderSelectDialog musicFolderSelectDialog;
	ShareDialog shareDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_music);

		// One receiver handles two actions: play-state changes and the data-load notice; onReceive
		// branches on the action string.
		mPlayBroadcast = new MusicPlayBroadcast();
		IntentFilter filter = new IntentFilter(
				"com.dorvarex.music.broadcast");
		filter.addAction("com.dorvarex.music.loadData.broadcast");
		registerReceiver(mPlayBroadcast, filter);

		localmusicnodata = (LinearLayout) findViewById(R.id.localmusicnodata);
		localmusicmsg = (LinearLayout) findViewById(R.id.localmusicmsg);
		localmusiclistView = (SlideListView) findViewById(R.id.localmusiclistView);

		local_music_adapter = new MyAdapter(LocalMusicActivity.this,
				MusicApp.mServiceManager);
		local_music_adapter
				.setOnMusicFolderCallback(new MyAdapter.OnMusicFolderCallback() {

					@Override
					public void onMusicFolder(int position) {
						System.out.println("----onMusicFolder-----");
						// A new dialog is built on every folder request, so each one carries only
						// the tapped item and its own callback.
						musicFolderSelectDialog = null;
						musicFolderSelectDialog = new MusicFolderSelectDialog(
								LocalMusicActivity.this,
								R.style.musicFolderDialogstyle);
						musicFolderSelectDialog
								.setMusicInfo(local_music_adapter
										.getItem(position));
						musicFolderSelectDialog.setCanceledOnTouchOutside(true);
						Window window = musicFolderSelectDialog.getWindow();

						// 设置显示动画
						window.setGravity(Gravity.BOTTOM);
						window.setWindowAnimations(R.style.musicFolderDialogstyle);
						window.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						musicFolderSelectDialog
								.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {

									@Override
									public void onNewMusicFolder(MusicInfo musicInfo) {
										// The global flag is set to 1 before
										// NewMusicFolderActivity starts, and the track is passed
										// field by field in a Bundle rather than as one object.
										MusicUtils.addmusicfolderflag = 1;
										Intent intent = new Intent();
										intent.setClass(LocalMusicActivity.this,
												NewMusicFolderActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("_id", musicInfo._id);
										bundle.putInt("albumId",
												musicInfo.albumId);
										bundle.putInt("duration",
												musicInfo.duration);
										bundle.putString("musicName",
												musicInfo.musicName);
										bundle.putString("data",
												musicInfo.data);
										bundle.putString("artist",
												musicInfo.artist);
										bundle.putString("folder",
												musicInfo.folder);
										bundle.putString("musicNameKey",
												musicInfo.musicNameKey);
										bundle.putString("artistKey",
												musicInfo.artistKey);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
						musicFolderSelectDialog.show();
					}
				});
		local_music_adapter.setOnShareMusicCallback(new MyAdapter.OnShareMusicCallback() {
			
			@Override
			public void onShareMusic(MusicInfo musicInfo) {
				// The share dialog is created on first use and then reused; each share only swaps
				// its MusicInfo before showing it again.
				if(shareDialog==null) {
					shareDialog = Tools.showShareDialog(mContext);
				}
				shareDialog.setMusicInfo(musicInfo);
				shareDialog.show();
			}
		});

		// If the local load is not finished, the list is left without data and the load broadcast
		// handled in MusicPlayBroadcast fills it later.
		if (MusicApp.getLoadLocalMusic()) {
			local_music_adapter.setData(MusicUtils.mMusicInfoDao.getMusicInfo());
			localmusicmsg.setVisibility(View.GONE);
			if (MusicUtils.mMusicInfoDao.getDataCount() < 1) {
				localmusicnodata.setVisibility(View.VISIBLE);
			} else {
				localmusicnodata.setVisibility(View.GONE);
				MusicInfo curMusic = Tools.getCurPlayMusic();
				if (curMusic != null) {
					// Linear scan matching on musicName only; the first match wins, so with
					// duplicate names the earlier row is selected, and if nothing matches the
					// scroll position is left unchanged.
					for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
						if (MusicUtils.mMusicInfoDao.getMusicInfo().get(i).musicName
								.equals(curMusic.musicName)) {
							System.out.println("--------set=" + i
									+ "   ------------");
							localmusiclistView.setSelection(i);
							break;
						}
					}
				}
			}
		} else {
			Toast.makeText(LocalMusicActivity.this, R.string.loading_data,
					Toast.LENGTH_SHORT).show();
		}
		// The adapter is attached after setData, so the first layout already shows the loaded
		// rows.
		localmusiclistView.setAdapter(local_music_adapter);
		// Pull-to-refresh does not reload data; the task only sleeps 500 ms off the UI thread and
		// then closes the refresh header in onPostExecute.
		localmusiclistView.setOnRefreshListener(new HeadListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// 故意延迟
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						localmusiclistView.onRefreshComplete();
					}
				}.execute();
			}
		});
		// Returning true consumes the long press, so onItemClick does not also fire; the toast
		// only shows the raw row position.
		localmusiclistView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						Toast.makeText(LocalMusicActivity.this,
								new StringBuilder().append(arg2).toString(), Toast.LENGTH_SHORT)
								.show();

						return true;
					}
				});
		localmusiclistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The Bluetooth branch and the local fallback run the same steps; only a set
				// wifiDeviceInfo changes how playback starts.
				if (MusicApp.useBluetooth
						&& MyBluetoothManager.getInstance()
								.getConnectedDevice() != null) {
					// In play state 3 a click on the paused song resumes it with rePlay();
					// another song is started from its index.
					if (MusicApp.mServiceManager.getPlayState() == 3
							&& MusicApp.mServiceManager.getCurMusic().data.equals(local_music_adapter.getData().get(position - 1).data)) {
						MusicApp.mServiceManager.rePlay();
						local_music_adapter.refreshPlayingList();
						local_music_adapter.setSelectMusicInfo(local_music_adapter
								.getData().get(position - 1));
						local_music_adapter.notifyDataSetChanged();
					} else {
						local_music_adapter.refreshPlayingList();
						local_music_adapter.setSelectMusicInfo(local_music_adapter
								.getData().get(position - 1));
						local_music_adapter.notifyDataSetChanged();
						// Animation is switched off before play(position - 1) starts the new
						// track, and the adapter highlight is updated first.
						MusicApp.setAnimation(false);
						MusicApp.mServiceManager.play(position - 1);
					}
				} else {
					// With no connected Bluetooth device, a set Wi-Fi device takes priority over
					// the local service state check.
					if (MusicApp.wifiDeviceInfo != null) {
						local_music_adapter.refreshPlayingList();
						local_music_adapter.setSelectMusicInfo(local_music_adapter
								.getData().get(position - 1));
						local_music_adapter.notifyDataSetChanged();
						// Unlike the other branches, the thread receives the whole list and the
						// unadjusted position, with mode argument 1.
						new WiFiMusicThread(local_music_adapter.getData(), position, 1).start();
					} else if (MusicApp.mServiceManager.getPlayState() == 3
							&& MusicApp.mServiceManager.getCurMusic().data.equals(local_music_adapter.getData().get(position - 1).data)) {
						MusicApp.mServiceManager.rePlay();
						local_music_adapter.refreshPlayingList();
						local_music_adapter.setSelectMusicInfo(local_music_adapter
								.getData().get(position - 1));
						local_music_adapter.notifyDataSetChanged();
					} else {
						local_music_adapter.refreshPlayingList();
						local_music_adapter.setSelectMusicInfo(local_music_adapter
								.getData().get(position - 1));
						local_music_adapter.notifyDataSetChanged();
						MusicApp.setAnimation(false);
						MusicApp.mServiceManager.play(position - 1);
					}
				}
			}
		});

		localmusicreturnimg = (ImageView) findViewById(R.id.localmusicreturnimg);
		// Returns to MyMusicActivity with musicid "user"; REORDER_TO_FRONT brings an existing
		// instance forward instead of stacking a new one, and finish drops this screen.
		localmusicreturnimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocalMusicActivity.this,
						MyMusicActivity.class);
				intent.putExtra("musicid", "user");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});

		localmusicplayimg = (ImageView) findViewById(R.id.localmusicplayimg);
		localmusicplayimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TOP plus SINGLE_TOP reuses a running MusicPlay and removes activities
				// above it rather than creating another copy.
				Intent intent = new Intent(LocalMusicActivity.this,
						MusicPlay.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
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
		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(mPlayBroadcast);
		System.out.println("-----onDestroy-----");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the return button but sends no musicid extra; returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(LocalMusicActivity.this,
					MyMusicActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this new intent instead of the one that
		// created the activity.
		setIntent(intent);
		intent.getExtras();
		// Same fill, empty-view and scroll steps as onCreate, run again because a reordered
		// activity does not pass through onCreate.
		if (MusicApp.getLoadLocalMusic()) {
			local_music_adapter.setData(MusicUtils.mMusicInfoDao.getMusicInfo());
			localmusicmsg.setVisibility(View.GONE);
			if (MusicUtils.mMusicInfoDao.getDataCount() < 1) {
				localmusicnodata.setVisibility(View.VISIBLE);
			} else {
				localmusicnodata.setVisibility(View.GONE);
				MusicInfo curMusic = Tools.getCurPlayMusic();
				if (curMusic != null) {
					for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
						if (MusicUtils.mMusicInfoDao.getMusicInfo().get(i).musicName
								.equals(curMusic.musicName)) {
							System.out.println("--------set=" + i
									+ "   ------------");
							localmusiclistView.setSelection(i);
							break;
						}
					}
				}
			}
		} else {
			Toast.makeText(LocalMusicActivity.this, R.string.loading_data,
					Toast.LENGTH_SHORT).show();
		}
	}

	private class MusicPlayBroadcast extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// Read once per broadcast and shared by both action branches; when null, play-state
			// updates are skipped entirely.
			MusicInfo curMusic = Tools.getCurPlayMusic();
			if (intent.getAction().equals("com.dorvarex.music.broadcast")) {
				// A missing extra yields -1, which falls to the default case and changes nothing.
				int playing_state = intent.getIntExtra("PLAY_STATE_NAME",
						-1);
				intent.getBundleExtra("music");
				if (curMusic != null) {
					// States 2 and 3 both just move the highlight to the current track and redraw;
					// every other state is ignored.
					switch (playing_state) {
					case 2:
						local_music_adapter.setSelectMusicInfo(curMusic);
						local_music_adapter.notifyDataSetChanged();
						break;
					case 3:
						local_music_adapter.setSelectMusicInfo(curMusic);
						local_music_adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}else if (intent.getAction().equals("com.dorvarex.music.loadData.broadcast")) {
				// Only loadKey 0 refills the list; a missing extra (-1) or any other value is
				// ignored.
				int data_load = intent.getIntExtra("loadKey",-1);
				if(data_load==0){
					local_music_adapter.setData(MusicUtils.mMusicInfoDao.getMusicInfo());
					localmusicmsg.setVisibility(View.GONE);
					if (MusicUtils.mMusicInfoDao.getDataCount() < 1) {
						localmusicnodata.setVisibility(View.VISIBLE);
					} else {
						localmusicnodata.setVisibility(View.GONE);
						if (curMusic != null) {
							for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
								if (MusicUtils.mMusicInfoDao.getMusicInfo().get(i).musicName
										.equals(curMusic.musicName)) {
									System.out.println("--------set=" + i
											+ "   ------------");
									localmusiclistView.setSelection(i);
									break;
								}
							}
						}
						// Redraw after the scroll so the highlight reflects the refilled data; in
						// the empty case this call is skipped.
						local_music_adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
