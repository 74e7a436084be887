/*
 * Lists the stations stored under the "中央" key of MusicApp.mRadioMap, the key DianTaiCityActivity
 * leaves out of its city list, and plays the tapped one or assigns it as alarm content. onCreate
 * binds views, converts the station list into mListMusic with Tools.getDianTaiMusicInfo, and shows
 * the station names in the XListView. A tap follows the same route as the city channel screen: an
 * alarm confirmation when alarm setup is active, otherwise an optional Wi-Fi warning and then
 * playOp. playOp starts playback through MusicApp.mServiceManager or a WiFiMusicThread and
 * switches to MusicPlay.
 */
package com.dorvarex.ihavespeaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvarex.commonadapter.CommonAdapter;
import com.dorvarex.commonadapter.ViewHolder;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.util.List;

public class DianTaiCountryActivity extends BaseActivity {
	private LinearLayout root_layout;
	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;
	/**
	 * Holds the tapped position until the Wi-Fi dialog callback runs and plays it.
	 */
	private int mPosition;
	private RadioInfo selectRadio;
	private XListView mXListView = null;
	private ImageView mImgBack = null;
	private ImageView mImgHome = null;
	private Context mContext = null;
	private List<RadioInfo> mListChannel = null;
	/**
	 * Playback form of the station list, shared by playOp and the alarm selection.
	 */
	private List<MusicInfo> mListMusic = null;
	private CommonAdapter<RadioInfo> mAdapter;

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diantai_country_imgback:
				finish();
				break;
			case R.id.diantai_country_imghome:{
				Intent intent = new Intent(DianTaiCountryActivity.this,
						MusicPlay.class);
				// Unlike the city screens, home here uses CLEAR_TOP with SINGLE_TOP, which removes
				// screens above an existing MusicPlay and reuses that instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diantai_country);
		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		Tools.setDrawResource(this, root_layout, R.drawable.bg_diantai);
		// Runs first so that mContext is set before the adapter constructor receives it.
		init_View();
		mListChannel = MusicApp.mRadioMap.get("中央");
		mListMusic = Tools.getDianTaiMusicInfo(mListChannel);
		mAdapter = new CommonAdapter<RadioInfo>(mContext, mListChannel,
				R.layout.diantai_list_item) {
			@Override
			public void convert(ViewHolder helper, RadioInfo item) {
				// Null entries are skipped, so this call leaves their row text unset.
				if (item != null) {
					helper.setText(R.id.diantai_list_item_tv,
							item.radioname);
				}
			}
		};
		mXListView.setAdapter(mAdapter);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				// Zero selects normal playback; any other value means alarm content is being
				// chosen.
				if(MusicApp.isAlarmMusicSetting == 0){
					// The warning appears only when the Wi-Fi-only setting is on and the device is
					// off Wi-Fi.
					if (MusicApp.bWifiLoad && !Tools.isWifi(DianTaiCountryActivity.this)) {
						wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(
								DianTaiCountryActivity.this, R.style.musicFolderDialogstyle);
						wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
						wifiLoadNoticeDialog
								.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback() {
									
									@Override
									public void onClose(int type) {
										switch (type) {
										// Type 1 turns the setting off in memory and in the
										// "wifiload" preference, then plays. Every other close
										// type does nothing, so nothing plays.
										case 1:
										{
											MusicApp.bWifiLoad = false;
											SharedPreferences settings = getSharedPreferences(
													"ihavespeaker", 0);
											settings.edit()
													.putInt("wifiload", 0)
													.commit();
											
											playOp(mPosition);
										}
											break;
										}
									}
								});
						Window window = wifiLoadNoticeDialog.getWindow();
						window.setGravity(Gravity.CENTER);
						// Full width (MATCH_PARENT) and content height (WRAP_CONTENT), centered.
						window.setLayout(-1, -2);
						wifiLoadNoticeDialog.show();
					} else {
						playOp(mPosition);
					}
				}else{
					// The raw position goes to getItemAtPosition here, while playOp works with
					// position-1.
					selectRadio = (RadioInfo) mXListView.getItemAtPosition(mPosition);
					AlarmMusicContext.ShowDialog(DianTaiCountryActivity.this, "设置 \""+selectRadio.radioname+"\" 为播放内容?", new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
						
						@Override
						public void onAlarmMusicSetOk() {
							MusicApp.mAlarmBellInfo.bellName = "电台-" + selectRadio.radioname +"-"+ Tools.getCurData();
							MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
							// The full station list replaces the alarm selection. The tapped
							// station and the current date from Tools.getCurData only form the
							// bell name.
							MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
							MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(mListMusic);
							// A value of 1 goes back to AlarmAddActivity and any other nonzero
							// value to ResetMusicListActivity. Cancel leaves everything unchanged.
							if(MusicApp.isAlarmMusicSetting == 1){
								Intent intent = new Intent(DianTaiCountryActivity.this, AlarmAddActivity.class);				
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}else{
								Intent intent = new Intent(DianTaiCountryActivity.this, ResetMusicListActivity.class);						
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

	/**
	 * mListMusic is indexed at position-1, so position 3 plays index 2. Bluetooth, when enabled
	 * and connected, wins over a Wi-Fi device. Otherwise the local branch repeats the Bluetooth
	 * steps.
	 */
	private void playOp(int position) {
		if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			// State 3 with the same track data calls rePlay and keeps the current list. Otherwise
			// the list is reloaded and playback starts at the chosen index.
			if (MusicApp.mServiceManager.getPlayState() == 3) {
				if (MusicApp.mServiceManager.getCurMusic().data.equals(mListMusic.get(position-1).data)) {
					MusicApp.mServiceManager.rePlay();
				} else {
					MusicApp.setAnimation(false);
					MusicApp.mServiceManager.refreshMusicList(mListMusic);
					MusicApp.mServiceManager.play(position-1);
				}
			} else {
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.refreshMusicList(mListMusic);
				MusicApp.mServiceManager.play(position-1);
			}
		} else if (MusicApp.wifiDeviceInfo != null) {
			MusicApp.mServiceManager.refreshMusicList(mListMusic);
			WiFiMusicThread thread = new WiFiMusicThread(mListMusic, position, 2);
			thread.start();
		} else {
			if (MusicApp.mServiceManager.getPlayState() == 3) {
				if (MusicApp.mServiceManager.getCurMusic().data.equals(mListMusic.get(position-1).data)) {
					MusicApp.mServiceManager.rePlay();
				} else {
					MusicApp.setAnimation(false);
					MusicApp.mServiceManager.refreshMusicList(mListMusic);
					MusicApp.mServiceManager.play(position-1);
				}
			} else {
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.refreshMusicList(mListMusic);
				MusicApp.mServiceManager.play(position-1);
			}
		}
		// Reached after every branch: MusicPlay is reused or started and this screen finishes.
		Intent intent = new Intent(mContext, MusicPlay.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private void init_View() {
		mContext = this;
		if (mXListView == null) {
			mXListView = (XListView) findViewById(R.id.diantai_list_country);
		}
		if (mImgBack == null) {
			mImgBack = (ImageView) findViewById(R.id.diantai_country_imgback);
		}
		if (mImgHome == null) {
			mImgHome = (ImageView) findViewById(R.id.diantai_country_imghome);
		}
		ClickListener listener = new ClickListener();
		mImgHome.setOnClickListener(listener);
		mImgBack.setOnClickListener(listener);
	}

	/**
	 * The back key finishes and consumes the event; all other keys use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counterpart of the Tools.setDrawResource call in onCreate for the same layout.
		Tools.setDrawRecycle(root_layout);
	}
}
