/*
 * Lists the user's own radio stations, lets the user add more, and on a tap either plays the
 * station or offers it as alarm content. The station list comes from MusicUtils.mDIYRadioInfoDao
 * and is held in mList_DIY, which both the add dialog and playOp read. A tap goes through
 * onItemClick: when MusicApp.isAlarmMusicSetting is 0 it may first ask through
 * WiFiLoadNoticeDialog and then calls playOp, otherwise it shows the alarm confirmation dialog.
 * The tapped row is kept in mPosition and selectRadio because the dialog callbacks run later and
 * read those fields.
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
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.DianTaiChannelAdapter;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.DianTaiThread;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;
import com.dorvarex.ihavespeaker.view.DianTaiDIYDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class DianTaiDIYActivity extends BaseActivity {
	private ImageView mImgBack = null;
	private ImageView mImgAdd = null;
	private List<RadioInfo> mList_DIY = null;
	private DianTaiChannelAdapter mAdapter_DIY = null;
	private Context mContext = null;
	private ListView mListView_DIY = null;
	private LinearLayout root_layout;
	private RadioInfo selectRadio;
	private int mPosition;
	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the Tools.setDrawResource call in onCreate on the same root_layout.
		Tools.setDrawRecycle(root_layout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diantai_diy);
		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		Tools.setDrawResource(this, root_layout, R.drawable.bg_diantai);
		// Must run before the item listener below is attached, because init_View is what assigns
		// mListView_DIY.
		init_View();
		mListView_DIY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved in a field so the Wi-Fi notice callback, which fires after this method
				// returns, still plays the tapped row.
				mPosition = position;
				if (MusicApp.isAlarmMusicSetting == 0) {
					// With the Wi-Fi-only setting on and no Wi-Fi connection, playback waits for
					// the user's answer in the notice dialog instead of starting now.
					if (MusicApp.bWifiLoad && !Tools.isWifi(DianTaiDIYActivity.this)) {
						wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(DianTaiDIYActivity.this, R.style.musicFolderDialogstyle);
						wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
						wifiLoadNoticeDialog.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback() {
							
							@Override
							public void onClose(int action) {
								switch (action) {
								// Action 1 turns the Wi-Fi-only setting off both in memory and in
								// the "wifiload" preference, so later taps skip this dialog, and
								// then plays; any other action drops the tap.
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
				} else {
					// Kept in a field because onAlarmMusicSetOk reads it after the dialog closes;
					// a newer tap overwrites it.
					selectRadio = (RadioInfo) mListView_DIY.getItemAtPosition(mPosition);
					AlarmMusicContext.ShowDialog(mContext, "设置 \"" + selectRadio.radioname + "\" 为播放内容?",
							new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
						
						@Override
						public void onAlarmMusicSetOk() {
							// The same string serves as both name and source, built from the
							// prefix, the station name and Tools.getCurData() joined by hyphens.
							MusicApp.mAlarmBellInfo.bellName = "电台-" + selectRadio.radioname + "-" +  Tools.getCurData();
							MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
							// Cleared first so the alarm holds only this one station instead of
							// adding to an earlier pick.
							MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
							// Copies the chosen station as the alarm content.
							List<RadioInfo> selectedList = new ArrayList<RadioInfo>();
							selectedList.add(selectRadio);
							MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(DianTaiThread.getMusicInfo(selectedList));
							
							// Value 1 returns to AlarmAddActivity and any other nonzero value
							// returns to ResetMusicListActivity. CLEAR_TOP with SINGLE_TOP reuses
							// an instance already in the back stack and closes the activities
							// above it.
							if (MusicApp.isAlarmMusicSetting == 1) {
								Intent intent = new Intent(DianTaiDIYActivity.this, AlarmAddActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							} else {
								Intent intent = new Intent(DianTaiDIYActivity.this, ResetMusicListActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						}
						
						@Override
						public void onAlarmMusicCancel() {
						}
					});
				}
			}
		});
	}
	
	private void init_View() {
		mContext = this;
		if (mListView_DIY == null) {
			mListView_DIY = (ListView) findViewById(R.id.diantai_list_diy);
		}
		if (mList_DIY == null) {
			mList_DIY = new ArrayList<RadioInfo>();
		}
		// The adapter below is built on the list loaded here, so the screen starts from what the
		// DAO holds.
		mList_DIY = MusicUtils.mDIYRadioInfoDao.getRadioInfoByType(2, -6);
		mAdapter_DIY = new DianTaiChannelAdapter(mContext,
			R.layout.diantai_list_item, mList_DIY);
		mListView_DIY.setAdapter(mAdapter_DIY);
		// One listener serves both buttons and dispatches on the view id.
		DIYClickListener listener = new DIYClickListener();
		if (mImgBack == null) {
			mImgBack = (ImageView) findViewById(R.id.diantai_diy_imgback);
		}
		if (mImgAdd == null) {
			mImgAdd = (ImageView) findViewById(R.id.diantai_diy_imgadd);
		}
		mImgBack.setOnClickListener(listener);
		mImgAdd.setOnClickListener(listener);
	}
	
	class DIYClickListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diantai_diy_imgadd:
				DianTaiDIYDialog dialog = new DianTaiDIYDialog(
					mContext, R.style.wifisetdialogstyle);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCloseCallback(new DianTaiDIYDialog.OnCloseCallback() {
					
					@Override
					public void onDismiss(RadioInfo radioInfo) {
						// The duplicate check is by radiourl only: a new entry whose URL matches
						// any stored one shows diantai_diy_error3 and is neither added nor saved,
						// even if its name differs.
						boolean isExist = false;
						if (!mList_DIY.isEmpty()) {
							for (int i = 0; i < mList_DIY.size(); i++) {
								RadioInfo info = mList_DIY.get(i);
								if (info.radiourl.equals(radioInfo.radiourl)) {
									Toast.makeText(
										mContext,
										mContext.getString(R.string.diantai_diy_error3),
										Toast.LENGTH_SHORT).show();
									isExist = true;
									break;
								}
							}
						}
						// Adds to the in-memory list, persists through the DAO, then redraws, so
						// the screen and storage gain the station together.
						if (!isExist) {
							mList_DIY.add(radioInfo);
							MusicUtils.mDIYRadioInfoDao.saveRadioInfo(radioInfo);
							mAdapter_DIY.notifyDataSetChanged();
						}
					}
				});
				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				dialog.show();
				break;
			case R.id.diantai_diy_imgback:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Rebuilds DianTaiThread.mList_Music from the whole DIY list, so position indexes it directly
	 * with no offset (the Wi-Fi speaker counts from 1). Bluetooth is used only when enabled and a
	 * device is connected; next comes a WiFi device; otherwise playback is local.
	 */
	private void playOp(int position) {
		DianTaiThread.mList_Music = DianTaiThread.getMusicInfo(mList_DIY);
		if (MusicApp.useBluetooth
				&& MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			// In play state 3 a tap on the paused station resumes it with rePlay, and the
			// tapped position is not used.
			if (MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(DianTaiThread.mList_Music.get(position).data)) {
				MusicApp.mServiceManager.rePlay();
				mAdapter_DIY.refreshPlayingList();
				mAdapter_DIY.notifyDataSetChanged();
			} else {
				// The adapter refresh happens before play(position), which indexes the mList_Music
				// just rebuilt above.
				mAdapter_DIY.refreshPlayingList();
				mAdapter_DIY.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(position);
			}
		}
		else if (MusicApp.wifiDeviceInfo != null) {
			// The service manager is handed the rebuilt list before the thread starts, so both use
			// the same order.
			MusicApp.mServiceManager.refreshMusicList(DianTaiThread.mList_Music);
			WiFiMusicThread thread = new WiFiMusicThread(
				DianTaiThread.mList_Music, position + 1, 2);
			thread.start();
		}
		else {
			// Local playback repeats the Bluetooth branch step for step: resume on a paused match,
			// otherwise play(position).
			if (MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(DianTaiThread.mList_Music.get(position).data)) {
				MusicApp.mServiceManager.rePlay();
				mAdapter_DIY.refreshPlayingList();
				mAdapter_DIY.notifyDataSetChanged();
			} else {
				mAdapter_DIY.refreshPlayingList();
				mAdapter_DIY.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(position);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns true so the event goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
