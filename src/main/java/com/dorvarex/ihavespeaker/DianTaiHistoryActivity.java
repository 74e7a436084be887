/*
 * Shows the radio play history: records of type 2 are loaded from the play DAO, converted to
 * MusicInfo by DianTaiThread, and bound to a DianTaiFavoriteAdapter, or the middle layout is shown
 * when there are none. Tapping a row may first show a Wi-Fi notice dialog, then calls playOp,
 * which sends playback to a connected Bluetooth device, to a Wi-Fi device through WiFiMusicThread,
 * or to the local service manager. Adapter callbacks open a folder picker that can launch
 * NewMusicFolderActivity, or a share dialog. ListView positions run one ahead of adapter data
 * indexes, so data lookups subtract one.
 */
package com.dorvarex.ihavespeaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class DianTaiHistoryActivity extends BaseActivity {

	private ImageView mImgBack;

	/**
	 * Static, so these lists are shared by every instance of the activity; each call to init_View
	 * overwrites them with a fresh query.
	 */
	private static List<RadioInfo> mList_History = null;
	private static List<MusicInfo> mList_Music = null;

	private ImageView mImgHome = null;
	private TextView mTvNoHistory = null;
	private LinearLayout mMidLayout = null;

	private DianTaiFavoriteAdapter mAdapter_History = null;
	private Context mContext = null;

	private ListView mListView = null;

	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;
	/**
	 * Holds the tapped row so the Wi-Fi dialog callback, which fires later, can still pass it to
	 * playOp.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diantai_history);
		init_View();
	}

	private void init_View() {
		this.mContext = this;

		if (mListView == null)
			mListView = (ListView) findViewById(R.id.diantai_history_list);
		if (mImgBack == null)
			mImgBack = (ImageView) findViewById(R.id.diantai_history_imgback);
		if (mImgHome == null)
			mImgHome = (ImageView) findViewById(R.id.diantai_history_imghome);
		if (mMidLayout == null)
			mMidLayout = (LinearLayout) findViewById(R.id.diantai_history_middle);

		final ClickListener mClickListener = new ClickListener();
		mImgHome.setOnClickListener(mClickListener);
		mImgBack.setOnClickListener(mClickListener);

		// Only records of type 2 are shown here; the list is read once at creation and is not
		// reloaded while the activity lives.
		mList_History = MusicUtils.mPlayRadioInfoDao.getRadioInfoByType(2);

		// An empty result hides the list and shows the middle layout instead; the item click
		// listener below is still attached in both cases.
		if (!mList_History.isEmpty()) {
			mMidLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			// The radio records are turned into MusicInfo objects so the same adapter and player
			// service used for tracks can handle them.
			mList_Music = DianTaiThread.getMusicInfo(mList_History);

			mAdapter_History = new DianTaiFavoriteAdapter(this,
					MusicApp.mServiceManager);
            mAdapter_History.setOnMusicFolderCallback(new DianTaiFavoriteAdapter.OnMusicFolderCallback() {

                @Override
                public void onMusicFolder(int position) {
                    // The picker slides up from the bottom at full width and is bound to the
                    // MusicInfo at the adapter index the callback received.
                    final MusicFolderSelectDialog dialog = new MusicFolderSelectDialog(
                            mContext, R.style.musicFolderDialogstyle);
                    dialog.setMusicInfo(mAdapter_History.getItem(position));
                    dialog.setCanceledOnTouchOutside(true);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.musicFolderDialogstyle);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {
                        @Override
                        public void onNewMusicFolder(MusicInfo musicInfo) {
                            // The flag is set before NewMusicFolderActivity starts, and every
                            // field of the chosen MusicInfo is copied into the extras one by one.
                            MusicUtils.addmusicfolderflag = 1;
                            Intent intent = new Intent();
                            intent.setClass(mContext, NewMusicFolderActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("_id", musicInfo._id);
                            bundle.putInt("albumId",
                                    musicInfo.albumId);
                            bundle.putInt("duration",
                                    musicInfo.duration);
                            bundle.putString("musicName",
                                    musicInfo.musicName);
                            bundle.putString("data", musicInfo.data);
                            bundle.putString("artist",
                                    musicInfo.artist);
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
            mAdapter_History.setOnShareMusicCallback(new DianTaiFavoriteAdapter.OnShareMusicCallback() {//分享

                @Override
                public void onShareMusic(int position) {
                    RadioInfo radioInfo = MusicUtils.mPlayRadioInfoDao.getRadioInfo().get(position);

                    ShareDialog shareDialog = new ShareDialog(mContext, R.style.ShareDialog);
                    shareDialog.setCanceledOnTouchOutside(true);
                    shareDialog.getWindow().setGravity(Gravity.CENTER);
                    shareDialog.show();
                }
            });

			mAdapter_History.setData(mList_Music, 7);
			mListView.setAdapter(mAdapter_History);

			// 定位列表
		
			if (MusicApp.getLoadMusicRadioHistory()) {
				for (int i = 0; i < mList_Music.size(); i++) {
					if (mList_Music.get(i).equals(
							MusicApp.mServiceManager.getCurMusic())) {
						mListView.setSelection(i + 1);
						break;
					}
				}
			}
		} else {
			mMidLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				mPosition = position;
				// Applies when the Wi-Fi-only setting is on and the device is not on Wi-Fi.
				// Otherwise playback starts at once.
				if (MusicApp.bWifiLoad && !Tools.isWifi(DianTaiHistoryActivity.this)) {
					wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(DianTaiHistoryActivity.this, R.style.musicFolderDialogstyle);
		    		wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
		    		wifiLoadNoticeDialog.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback(){

						@Override
						public void onClose(int type) {
							// Only type 1 plays the station. It clears the setting in memory and
							// stores wifiload=0 in the "ihavespeaker" preferences, so later taps
							// skip this dialog. Any other type closes without playing.
							switch(type)
							{
							case 1:
								MusicApp.bWifiLoad = false;
								SharedPreferences settings = getSharedPreferences(
										"ihavespeaker", 0);
								settings.edit()
										.putInt("wifiload", 0)
										.commit();
								playOp(mPosition);
								break;
							}
						}
		    		});
		    		Window window = wifiLoadNoticeDialog.getWindow();
		    		window.setGravity(Gravity.CENTER);
		    		window.setLayout(
		    				ViewGroup.LayoutParams.MATCH_PARENT,
		    				ViewGroup.LayoutParams.WRAP_CONTENT);
		    		wifiLoadNoticeDialog.show();
				} else {
					playOp(mPosition);
				}
			}
		});
	}
	
	private void playOp(int position) {
		// Bluetooth is used only when the flag is set and a device is actually connected.
		// Otherwise the Wi-Fi or local branch is taken.
		if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice()!= null) {
			//当前状态是播放状态
			if(MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(mAdapter_History.getData().get(position-1).data))
			{
				// A tap on the paused station replays it rather than switching by index.
				MusicApp.mServiceManager.rePlay();
				mAdapter_History.refreshPlayingList();
				mAdapter_History
						.setSelectMusicInfo(mAdapter_History.getData().get(position-1));
				// 更新列表UI
				mAdapter_History.notifyDataSetChanged();	
			}
			//当前状态为停止、暂停状态
			else
			{
				// For any other state or a different station, the adapter's highlight is updated
				// before play(position-1). For example, tapping row 3 plays data item 2.
				mAdapter_History.refreshPlayingList();
				mAdapter_History
						.setSelectMusicInfo(mAdapter_History.getData().get(position-1));
				// 更新列表UI
				mAdapter_History.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(position-1);
			}
		} else {
			// The Wi-Fi branch pushes the whole list to the service and hands the thread the
			// unadjusted list position, not position-1.
			if (MusicApp.wifiDeviceInfo != null) {// 当前状态是wifi状态
				mAdapter_History.refreshPlayingList();
				// 更新这首播放的信息
				mAdapter_History
						.setSelectMusicInfo(mAdapter_History.getData().get(position-1));
				// 更新列表UI
				mAdapter_History.notifyDataSetChanged();
				// 刷新播放器的播放列表
				MusicApp.mServiceManager
						.refreshMusicList(mAdapter_History.getData());
				WiFiMusicThread thread = new WiFiMusicThread(
						mAdapter_History.getData(), position,
						2);
				thread.start();
			} else {
				// 当前状态是播放状态
				if (MusicApp.mServiceManager.getPlayState() == 3
						&& MusicApp.mServiceManager.getCurMusic().data.equals(mAdapter_History.getData().get(position-1).data)) {
					MusicApp.mServiceManager.rePlay();
					mAdapter_History.refreshPlayingList();
					mAdapter_History
							.setSelectMusicInfo(mAdapter_History.getData().get(
									position-1));
					// 更新列表UI
					mAdapter_History.notifyDataSetChanged();
				}
				// 当前状态为停止、暂停状态
				else {
					mAdapter_History.refreshPlayingList();
					mAdapter_History
							.setSelectMusicInfo(mAdapter_History.getData().get(position-1));
					// 更新列表UI
					mAdapter_History.notifyDataSetChanged();
					MusicApp.setAnimation(false);
					MusicApp.mServiceManager.play(position-1);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handle = true;
			break;
		}
		// Back finishes the activity. Other keys fall through to the default handling.
		return handle ? handle : super.onKeyDown(keyCode, event);
	}

	/**
	 * Back simply closes the screen. Home brings an existing MusicPlay to the front through
	 * REORDER_TO_FRONT instead of stacking a new one, then finishes this screen.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.diantai_history_imgback:
				finish();
				break;
			case R.id.diantai_history_imghome:
				Intent intent = new Intent(DianTaiHistoryActivity.this,
						MusicPlay.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

}
