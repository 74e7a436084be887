/*
 * Lists every song in a pull-to-refresh list and starts playback when a row is tapped. A tap plays
 * through a connected Bluetooth device, through a Wi-Fi speaker, or through the local service,
 * tried in that order. Songs come from MusicUtils.mMusicInfoDao. If loading has finished,
 * InitThread calls doInit off the UI thread, and doInit posts a message to mHandler, which fills
 * the adapter. Otherwise MusicPlayBroadcast waits for the load-finished broadcast and fills the
 * adapter itself. List positions run one ahead of adapter data indices, so taps use position - 1
 * and scrolling uses index + 1.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.lang.ref.WeakReference;

public class AllMusicActivity extends BaseActivity {
	private LinearLayout allmusicmsg;
	private SlideListView allmusicListView;
	private MyAdapter all_music_adapter;
	private LinearLayout allmusicnodata;
	private ImageView allmusicreturnimg;
	private ImageView allmusicplayimg;
	/**
	 * Registered either in onCreate (still loading) or in doInit (already loaded), never both; it
	 * stays null if neither ran, which onDestroy checks.
	 */
	private MusicPlayBroadcast mPlayBroadcast;
	/**
	 * Created on the first share request and reused afterwards; only the song it shows changes
	 * between uses.
	 */
	private ShareDialog shareDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_music);
		allmusicnodata = (LinearLayout) findViewById(R.id.allmusicnodata);
		allmusicmsg = (LinearLayout) findViewById(R.id.allmusicmsg);
		allmusicListView = (SlideListView) findViewById(R.id.allmusiclistView);
		// The adapter shares the app-wide service manager, so its playing highlight reflects the
		// same player the tap handlers drive.
		all_music_adapter = new MyAdapter(this, MusicApp.mServiceManager);
		all_music_adapter
				.setOnMusicFolderCallback(new MyAdapter.OnMusicFolderCallback() {

					@Override
					public void onMusicFolder(int position) {
						System.out.println("----onMusicFolder-----");
						MusicFolderSelectDialog dialog = new MusicFolderSelectDialog(
								AllMusicActivity.this,
								R.style.musicFolderDialogstyle);
						dialog.setMusicInfo(all_music_adapter.getItem(position));
						dialog.setCanceledOnTouchOutside(true);
						Window window = dialog.getWindow();
						window.setGravity(Gravity.BOTTOM);
						window.setWindowAnimations(R.style.musicFolderDialogstyle); // 设置窗口弹出动画
						window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						dialog.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {

							@Override
							public void onNewMusicFolder(MusicInfo musicInfo) {
								MusicUtils.addmusicfolderflag = 1;
								Intent intent = new Intent();
								intent.setClass(AllMusicActivity.this,
										NewMusicFolderActivity.class);
								// The song's fields are copied one by one under fixed keys, so the
								// receiving activity must read these same key names.
								Bundle bundle = new Bundle();
								bundle.putInt("_id", musicInfo._id);
								bundle.putInt("albumId", musicInfo.albumId);
								bundle.putInt("duration", musicInfo.duration);
								bundle.putString("musicName",
										musicInfo.musicName);
								bundle.putString("data", musicInfo.data);
								bundle.putString("artist", musicInfo.artist);
								bundle.putString("folder", musicInfo.folder);
								bundle.putString("musicNameKey",
										musicInfo.musicNameKey);
								bundle.putString("artistKey",
										musicInfo.artistKey);
								intent.putExtras(bundle);
								AllMusicActivity.this.startActivity(intent);
							}
						});
						dialog.show();

					}
				});
		all_music_adapter.setOnShareMusicCallback(new MyAdapter.OnShareMusicCallback() {
			@Override
			public void onShareMusic(MusicInfo musicInfo) {

				if (shareDialog == null) {
					// mContext is this activity, set in BaseActivity, so the dialog is tied to
					// this screen's lifetime.
					shareDialog = Tools.showShareDialog(mContext);
				}
				shareDialog.setMusicInfo(musicInfo);
				shareDialog.show();
			}
		});
		allmusicListView.setOnRefreshListener(new HeadListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Refresh does not reload any data: it waits 500 ms on a background thread and
				// then ends the refresh animation on the UI thread.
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

						allmusicListView.onRefreshComplete();
					}

				}.execute();
			}
		});
		allmusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Bluetooth is used only when the flag is set and a device is actually connected.
				// Otherwise Wi-Fi is used if a speaker is known, and local playback is the
				// fallback. Example: tapping list position 3 selects data index 2 in every branch
				// that indexes the adapter.
				if (MusicApp.useBluetooth
						&& MyBluetoothManager.getInstance().getConnectedDevice() != null) {
					// In state 3 a tap on the paused song resumes it with rePlay; another song is
					// played from its index.
					if (MusicApp.mServiceManager.getPlayState() == 3
							&& MusicApp.mServiceManager.getCurMusic().data.equals(all_music_adapter.getData().get(position - 1).data)) {// 当前是否正在播放
						MusicApp.mServiceManager.rePlay();
						// The highlight moves to the tapped song before the redraw, so the row
						// shows as selected even though rePlay changes no index.
						all_music_adapter.refreshPlayingList();
						all_music_adapter.setSelectMusicInfo(all_music_adapter.getData()
								.get(position - 1));
						all_music_adapter.notifyDataSetChanged();
					} else {
						all_music_adapter.refreshPlayingList();
						all_music_adapter.setSelectMusicInfo(all_music_adapter.getData()
								.get(position - 1));
						all_music_adapter.notifyDataSetChanged();
						MusicApp.setAnimation(false);
						// Playback is started by data index, so the service must hold the same
						// list order as the adapter.
						MusicApp.mServiceManager.play(position - 1);
					}
				} else if (MusicApp.wifiDeviceInfo != null) {//wifi模式播放音乐
					all_music_adapter.refreshPlayingList();
					all_music_adapter.setSelectMusicInfo(all_music_adapter.getData()
							.get(position - 1));
					all_music_adapter.notifyDataSetChanged();
					// Unlike the other branches, the whole list is handed to a new thread, so the
					// request runs off the UI thread.
					WiFiMusicThread thread = new WiFiMusicThread(all_music_adapter.getData(), position, 1);
					thread.start();
				} else {// 本地模式播放音乐
					// Same resume-or-play decision as the Bluetooth branch, compared by file path
					// (data) rather than by name.
					if (MusicApp.mServiceManager.getPlayState() == 3
							&& MusicApp.mServiceManager.getCurMusic().data.equals(all_music_adapter.getData().get(position - 1).data)) {// 当前是否正在播放
						MusicApp.mServiceManager.rePlay();
						all_music_adapter.refreshPlayingList();
						all_music_adapter.setSelectMusicInfo(all_music_adapter.getData()
								.get(position - 1));
						all_music_adapter.notifyDataSetChanged();
					} else {
						all_music_adapter.refreshPlayingList();
						all_music_adapter.setSelectMusicInfo(all_music_adapter.getData()
								.get(position - 1));
						all_music_adapter.notifyDataSetChanged();
						MusicApp.setAnimation(false);
						MusicApp.mServiceManager.play(position - 1);
					}
				}
			}
		});
		allmusicListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Long press only shows the raw list position. Returning true consumes the
						// event, so a normal click is not also delivered.
						Toast.makeText(AllMusicActivity.this, position + "",
								Toast.LENGTH_SHORT).show();
						return true;
					}
				});
		allmusicreturnimg = (ImageView) findViewById(R.id.allmusicreturnimg);
		allmusicreturnimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		allmusicplayimg = (ImageView) findViewById(R.id.allmusicplayimg);
		allmusicplayimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllMusicActivity.this,
						MusicPlay.class);
				// With CLEAR_TOP plus SINGLE_TOP, an existing MusicPlay in the task is reused: the
				// activities above it are removed, and it gets the intent through onNewIntent
				// instead of being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				AllMusicActivity.this.startActivity(intent);
			}
		});
		allmusicListView.setAdapter(all_music_adapter);
		// Initialization starts only when the music list has already been loaded; otherwise a
		// toast is shown and the list is filled when the loadData broadcast arrives.
		if (MusicApp.getLoadAllMusic()) {
			allmusicmsg.setVisibility(View.GONE);
			new InitThread(this).start();
		} else {
			Toast.makeText(AllMusicActivity.this, R.string.loading_data,
					Toast.LENGTH_SHORT).show();
			mPlayBroadcast = new MusicPlayBroadcast();
			// Both actions go to one receiver, which tells them apart by action string.
			IntentFilter filter = new IntentFilter("com.dorvarex.music.broadcast");
			filter.addAction("com.dorvarex.music.loadData.broadcast");
			registerReceiver(mPlayBroadcast, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that was never registered, so the null check
		// covers the case where neither registration path ran.
		if (mPlayBroadcast != null) {
			unregisterReceiver(mPlayBroadcast);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MyMusicActivity, reusing an existing instance through REORDER_TO_FRONT, and
		// closes this screen. Returning true suppresses the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MyMusicActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			int msgType = bundle.getInt("msgType", -1);
			switch (msgType) {
			case 2:
				allmusicnodata.setVisibility(View.VISIBLE);
				// Even for an empty library the adapter gets the DAO list, so it never keeps stale
				// rows.
				all_music_adapter
						.setData(MusicUtils.mMusicInfoDao.getMusicInfo());
				all_music_adapter.notifyDataSetChanged();
				break;
			case 3:
				allmusicnodata.setVisibility(View.GONE);
				all_music_adapter
						.setData(MusicUtils.mMusicInfoDao.getMusicInfo());
				// getInt returns 0 when doInit found no matching current song, so the list then
				// starts at the top.
				allmusicListView.setSelection(bundle.getInt("Selection"));
				all_music_adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Handles play-state changes and the end of background loading. It is registered from doInit
	 * once the music list was loaded, or in onCreate while it is still loading.
	 */
	private class MusicPlayBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read once before branching. Both branches skip the current-song work when it is
			// null.
			MusicInfo curMusic = Tools.getCurPlayMusic();
			if (intent.getAction().equals("com.dorvarex.music.broadcast")) {
				int playState_broadCast = intent.getIntExtra(
						"PLAY_STATE_NAME", -1);
				intent.getBundleExtra("music");
				if (curMusic != null) {
					switch (playState_broadCast) {
					// States 2 and 3 get identical handling: highlight the current song and
					// redraw.
					case 2:
						all_music_adapter.setSelectMusicInfo(curMusic);
						all_music_adapter.notifyDataSetChanged();
						break;
					case 3:
						all_music_adapter.setSelectMusicInfo(curMusic);
						all_music_adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			} else if (intent.getAction().equals(
					"com.dorvarex.music.loadData.broadcast")) {
				int loadfinish = intent.getIntExtra("loadKey", -1);
				// Only loadKey 0 is acted on; a missing extra yields -1 and is ignored.
				if (loadfinish == 0) {// 加载完成
					allmusicmsg.setVisibility(View.GONE);
					if (MusicUtils.mMusicInfoDao.getDataCount() < 1) {
						allmusicnodata.setVisibility(View.VISIBLE);

					} else {
						allmusicnodata.setVisibility(View.GONE);
					}
					all_music_adapter.setData(MusicUtils.mMusicInfoDao
							.getMusicInfo());
					if (curMusic != null) {
						// Matching is by musicName, and the first match wins, so with duplicate
						// names the earlier row is chosen. Example: a match at data index 4
						// scrolls to list position 5.
						for (int i = 0; i < MusicUtils.mMusicInfoDao
								.getMusicInfo().size(); i++) {
							if (MusicUtils.mMusicInfoDao.getMusicInfo().get(i).musicName
									.equals(curMusic.musicName)) {
								allmusicListView.setSelection(i + 1);
								break;
							}
						}
					}
					all_music_adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Runs on InitThread. It registers the receiver and works out the message type and scroll
	 * target, but it leaves every view change to mHandler, because views may only be touched on
	 * the UI thread.
	 */
	private void doInit() {
		mPlayBroadcast = new MusicPlayBroadcast();
		IntentFilter filter = new IntentFilter(
				"com.dorvarex.music.broadcast");
		filter.addAction("com.dorvarex.music.broadcast");
		filter.addAction("com.dorvarex.music.loadData.broadcast");
		registerReceiver(mPlayBroadcast, filter);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		if (MusicUtils.mMusicInfoDao.getDataCount() < 1) {
			bundle.putInt("msgType", 2);
		} else {
			bundle.putInt("msgType", 3);
		}
		MusicInfo curMusic = Tools.getCurPlayMusic();
		if (curMusic != null) {
			// Same first-match-by-name search as the receiver; with no match, "Selection" is
			// simply not put.
			for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
				if (MusicUtils.mMusicInfoDao.getMusicInfo().get(i).musicName
						.equals(curMusic.musicName)) {
					bundle.putInt("Selection", i + 1);
					break;
				}
			}
		}
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Static and holding only a weak reference, so the running thread does not keep a finished
	 * activity alive. If the activity has already been collected, run returns without doing
	 * anything.
	 */
	private static class InitThread extends Thread {
		WeakReference<AllMusicActivity> mThreadActivityRef;

		public InitThread(AllMusicActivity activity) {
			mThreadActivityRef = new WeakReference<AllMusicActivity>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null
					|| mThreadActivityRef.get() == null) {
				return;
			}
			mThreadActivityRef.get().doInit();
		}
	}
}
