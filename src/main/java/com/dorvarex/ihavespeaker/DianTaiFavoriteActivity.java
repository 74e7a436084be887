/*
 * Shows the favorite radio stations from MusicUtils.mFavoriteRadioInfoDao and plays one when
 * tapped. When the DAO returns no stations, the middle placeholder layout is shown and the list is
 * hidden. Otherwise the stations are converted with DianTaiThread.getMusicInfo and handed to
 * DianTaiFavoriteAdapter, whose callbacks open the folder picker and the share dialog. ListView
 * rows run one ahead of the adapter's data: playOp reads data at position - 1, and the
 * current-track search selects row i + 1. A tap may first pass through WiFiLoadNoticeDialog, with
 * mPosition carrying the row to its callback.
 */
package com.dorvarex.ihavespeaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvarex.ihavespeaker.adapter.DianTaiFavoriteAdapter;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.DianTaiThread;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog;
import com.dorvarex.ihavespeaker.view.ShareDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog;

import java.util.List;

public class DianTaiFavoriteActivity extends BaseActivity {
	private ImageView mImgBack;
	private ImageView mImgHome = null;
	private LinearLayout mMidLayout = null;
	private DianTaiFavoriteAdapter mAdapter_Favorite = null;
	private Context mContext = null;
	private ListView mListView = null;
	/**
	 * Static, so every instance shares these lists and each run of init_View replaces them.
	 */
	private static List<RadioInfo> mList_Favorite = null;
	private static List<MusicInfo> mList_Music = null;
	private int mPosition;
	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diantai_favorite);
		init_View();
	}
	
	private void init_View() {
		mContext = this;
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.diantai_favorite_list);
		}
		if (mImgBack == null) {
			mImgBack = (ImageView) findViewById(R.id.diantai_favorite_imgback);
		}
		if (mImgHome == null) {
			mImgHome = (ImageView) findViewById(R.id.diantai_favorite_imghome);
		}
		if (mMidLayout == null) {
			mMidLayout = (LinearLayout) findViewById(R.id.diantai_favorite_middle);
		}
		ClickListener listener = new ClickListener();
		mImgHome.setOnClickListener(listener);
		mImgBack.setOnClickListener(listener);
		mList_Favorite = MusicUtils.mFavoriteRadioInfoDao
			.getRadioInfoByType(2);
		// The adapter and its callbacks are set up only when stations exist; with none,
		// mAdapter_Favorite stays null and the list is hidden.
		if (!mList_Favorite.isEmpty()) {
			mMidLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mList_Music = DianTaiThread.getMusicInfo(mList_Favorite);
			mAdapter_Favorite = new DianTaiFavoriteAdapter(DianTaiFavoriteActivity.this, MusicApp.mServiceManager);
			mAdapter_Favorite.setOnMusicFolderCallback(new DianTaiFavoriteAdapter.OnMusicFolderCallback() {
				
				@Override
				public void onMusicFolder(int position) {
					System.out.println("DianTaiFavoriteActivity----onMusicFolder-----");
					MusicFolderSelectDialog dialog = new MusicFolderSelectDialog(mContext, R.style.musicFolderDialogstyle);
					dialog.setMusicInfo(mAdapter_Favorite.getItem(position));
					dialog.setCanceledOnTouchOutside(true);
					Window window = dialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					/* 设置进入动画 */
					window.setWindowAnimations(R.style.musicFolderDialogstyle);
					window.setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
					dialog.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {
						
						@Override
						public void onNewMusicFolder(MusicInfo musicInfo) {
							MusicUtils.addmusicfolderflag = 1;
							Intent intent = new Intent();
							intent.setClass(mContext,
								NewMusicFolderActivity.class);
							// The track is passed as separate extras under these keys, one per
							// MusicInfo field, rather than as one object.
							Bundle bundle = new Bundle();
							bundle.putInt("_id", musicInfo._id);
							bundle.putInt("albumId", musicInfo.albumId);
							bundle.putInt("duration", musicInfo.duration);
							bundle.putString("musicName",
								musicInfo.musicName);
							bundle.putString("data", musicInfo.data);
							bundle.putString("artist", musicInfo.artist);
							bundle.putString("folder",
								musicInfo.folder);
							bundle.putString("musicNameKey",
								musicInfo.musicNameKey);
							bundle.putString("artistKey",
								musicInfo.artistKey);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					});
					dialog.show();
				}
			});
			mAdapter_Favorite.setOnShareMusicCallback(new DianTaiFavoriteAdapter.OnShareMusicCallback() {
				
				@Override
				public void onShareMusic(int position) {
					ShareDialog shareDialog = new ShareDialog(mContext, R.style.ShareDialog);
					shareDialog.setCanceledOnTouchOutside(true);
					shareDialog.getWindow().setGravity(Gravity.CENTER);
					shareDialog.show();
				}
			});
		
			// Finds the service's current track among the converted favorites by MusicInfo.equals
			// and scrolls to row i + 1. With the track at index 0, row 1 is selected, which
			// matches playOp's position - 1 mapping. No match leaves the scroll alone.
			for (int i = 0; i < mList_Music.size(); i++) {
				if (mList_Music.get(i).equals(MusicApp.mServiceManager.getCurMusic())) {
					mListView.setSelection(i + 1);
					break;
				}
			}
			mAdapter_Favorite.setData(mList_Music, 8);
			mListView.setAdapter(mAdapter_Favorite);
			} else {
			mMidLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		// Attached whether or not the list is empty; with no stations the list is gone, so this
		// fires only when an adapter is in place.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {				
				// Kept in a field so the notice dialog's callback, which runs later, plays the row
				// tapped here.
				mPosition = position;
				// Same Wi-Fi-only gate as on the DIY screen: action 1 clears the setting in memory
				// and in the "wifiload" preference, then plays; other actions drop the tap.
				if (MusicApp.bWifiLoad && !Tools.isWifi(DianTaiFavoriteActivity.this)) {
					wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(DianTaiFavoriteActivity.this, R.style.musicFolderDialogstyle);
					wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
					wifiLoadNoticeDialog.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback() {
						
						@Override
						public void onClose(int action) {
							switch (action) {
							case 1:
								MusicApp.bWifiLoad = false;
								SharedPreferences settings = getSharedPreferences("ihavespeaker", Context.MODE_PRIVATE);
								settings.edit().putInt("wifiload", 0).commit();
								playOp(mPosition);
								break;
							default:
								break;
							}
						}
					});
					Window window = wifiLoadNoticeDialog.getWindow();
					window.setGravity(Gravity.CENTER);
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					wifiLoadNoticeDialog.show();
				} else {
					playOp(mPosition);
				}
			}
		});
	}
	
	/**
	 * position is the ListView row, and the adapter's data index is position - 1, so tapping row 3
	 * plays data entry 2. Bluetooth is chosen only when enabled and a device is connected, then a
	 * Wi-Fi device, otherwise local playback.
	 */
	private void playOp(int position) {
		if (MusicApp.useBluetooth
				&& MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			// In state 3 a tap on the paused entry resumes it with rePlay and play(position - 1)
			// is not called.
			if (MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(mAdapter_Favorite.getData().get(position - 1).data)) {
				MusicApp.mServiceManager.rePlay();
				mAdapter_Favorite.refreshPlayingList();
				// The tapped entry is marked selected before notifyDataSetChanged so the redraw
				// shows it.
				mAdapter_Favorite.setSelectMusicInfo(mAdapter_Favorite
					.getData().get(position - 1));
				mAdapter_Favorite.notifyDataSetChanged();
			} else {
				mAdapter_Favorite.refreshPlayingList();
				mAdapter_Favorite.setSelectMusicInfo(mAdapter_Favorite
					.getData().get(position - 1));
				mAdapter_Favorite.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				// Service play takes the data index, hence position - 1.
				MusicApp.mServiceManager.play(position - 1);
			}
		}
		else if (MusicApp.wifiDeviceInfo != null) {
			// The Wi-Fi branch still marks the tapped entry, then hands the adapter's data to the
			// service manager before starting the thread.
			mAdapter_Favorite.refreshPlayingList();
			mAdapter_Favorite.setSelectMusicInfo(mAdapter_Favorite.getData()
				.get(position - 1));
			mAdapter_Favorite.notifyDataSetChanged();
			MusicApp.mServiceManager.refreshMusicList(mAdapter_Favorite.getData());
			// Unlike the other branches, the raw row position goes to the thread, so row 1 sends 1
			// for data entry 0. That one-based value matches the position + 1 the DIY screen
			// passes.
			WiFiMusicThread thread = new WiFiMusicThread(
				mAdapter_Favorite.getData(), position, 2);
			thread.start();
		}
		else {
			// Local playback repeats the Bluetooth branch: resume a paused match, otherwise select
			// and play(position - 1).
			if (MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(mAdapter_Favorite.getData().get(position - 1).data)) {
				MusicApp.mServiceManager.rePlay();
				mAdapter_Favorite.refreshPlayingList();
				mAdapter_Favorite.setSelectMusicInfo(mAdapter_Favorite
					.getData().get(position - 1));
				mAdapter_Favorite.notifyDataSetChanged();
			} else {
				mAdapter_Favorite.refreshPlayingList();
				mAdapter_Favorite.setSelectMusicInfo(mAdapter_Favorite
					.getData().get(position - 1));
				mAdapter_Favorite.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(position - 1);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	class ClickListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diantai_favorite_imgback:
				finish();
				break;
			// REORDER_TO_FRONT brings an existing MusicPlay forward instead of stacking a new one,
			// and this screen then finishes.
			case R.id.diantai_favorite_imghome:
				Intent it = new Intent(DianTaiFavoriteActivity.this,MusicPlay.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(it);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
