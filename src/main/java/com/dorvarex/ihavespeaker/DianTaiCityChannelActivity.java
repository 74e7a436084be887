/*
 * Shows the stations of one city and either plays the tapped station or, in alarm setup mode,
 * offers it as alarm content. onCreate reads the city from the "DianTaiCity" extra and looks up
 * its RadioInfo list in MusicApp.mRadioMap. It converts that list with Tools.getDianTaiMusicInfo
 * into mListMusic and binds the station names to the XListView. A tap stores the position in
 * mPosition, then shows a Wi-Fi warning dialog, calls playOp directly, or opens the alarm
 * confirmation dialog. playOp hands mListMusic to MusicApp.mServiceManager or a WiFiMusicThread,
 * then switches to MusicPlay and finishes this screen.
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
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

public class DianTaiCityChannelActivity extends BaseActivity {
	private LinearLayout root_layout;
	private ImageView mImgBack;
	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;
	/**
	 * The tapped list position is kept in a field because the Wi-Fi dialog callback runs later and
	 * still needs it.
	 */
	private int mPosition;
	private RadioInfo selectRadio;
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diantai_country_imgback:
				finish();
				break;
			case R.id.diantai_country_imghome:{
				Intent intent = new Intent(DianTaiCityChannelActivity.this,
						MusicPlay.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
				break;
			}
		}
	}

	private XListView mXListView = null;
	private ImageView mImgHome = null;
	private TextView mTextView_City = null;
	private Context mContext = null;

	private String mSelectCity = null;
	private List<RadioInfo> mListChannel = null;
	/**
	 * Playback form of the channel list. Both playOp and the alarm path use this list, not the
	 * RadioInfo list.
	 */
	private List<MusicInfo> mListMusic = null;
	private CommonAdapter<RadioInfo> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diantai_country);
		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		Tools.setDrawResource(this,root_layout,R.drawable.bg_diantai);
		init_View();
		// Set by DianTaiCityActivity when a city row is tapped.
		mSelectCity = getIntent().getStringExtra("DianTaiCity");
		mTextView_City.setText(mSelectCity);
		System.out.println("-----select city=" + mSelectCity);
		mListChannel = MusicApp.mRadioMap.get(mSelectCity);
		mListMusic = Tools.getDianTaiMusicInfo(mListChannel);
		mAdapter = new CommonAdapter<RadioInfo>(mContext, mListChannel,
				R.layout.diantai_list_item) {
			@Override
			public void convert(ViewHolder helper, RadioInfo item) {
				helper.setText(R.id.diantai_list_item_tv, item.radioname);
			}
		};
		mXListView.setAdapter(mAdapter);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				// Zero means ordinary playback; any other value means the list is being used to
				// choose alarm content.
				if(MusicApp.isAlarmMusicSetting == 0){
					// The warning appears only when the Wi-Fi-only setting is on and the device is
					// not on Wi-Fi; in every other case the station plays at once.
					if (MusicApp.bWifiLoad && !Tools.isWifi(DianTaiCityChannelActivity.this)) {
						wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(
								DianTaiCityChannelActivity.this, R.style.musicFolderDialogstyle);
						wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
						wifiLoadNoticeDialog
								.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback() {
									
									@Override
									public void onClose(int type) {
										switch (type) {
										// Only type 1 acts. It clears the flag in memory and in
										// the "wifiload" preference, so later taps skip the
										// dialog, then plays the stored position. Any other type
										// closes without playing.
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
						// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog fills the width
						// and its height fits its content.
						window.setLayout(-1, -2);
						wifiLoadNoticeDialog.show();
					} else {
						playOp(mPosition);
					}
				}else{
					// Uses the raw list position, whereas playOp subtracts one before indexing
					// mListMusic.
					selectRadio = (RadioInfo) mXListView.getItemAtPosition(mPosition);
					AlarmMusicContext.ShowDialog(DianTaiCityChannelActivity.this, "设置 \""+selectRadio.radioname+"\" 为播放内容?", new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
						
						@Override
						public void onAlarmMusicSetOk() {
							MusicApp.mAlarmBellInfo.bellName = "电台-" + selectRadio.radioname +"-"+ Tools.getCurData();
							MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
							// The whole channel list becomes the alarm's selection, not just the
							// tapped station; the tapped name only labels it.
							MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
							MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(mListMusic);
							// A value of 1 returns to AlarmAddActivity and any other nonzero value
							// returns to ResetMusicListActivity. CLEAR_TOP with SINGLE_TOP reuses
							// an existing instance and drops the screens above it.
							if(MusicApp.isAlarmMusicSetting == 1){
								Intent intent = new Intent(DianTaiCityChannelActivity.this, AlarmAddActivity.class);				
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}else{
								Intent intent = new Intent(DianTaiCityChannelActivity.this, ResetMusicListActivity.class);						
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
	 * Plays the entry at list position `position` by indexing mListMusic at position-1, so a tap
	 * at position 1 plays index 0. A connected Bluetooth device, when useBluetooth is set, takes
	 * precedence over a Wi-Fi device. Without either, the local branch runs the same steps as the
	 * Bluetooth one.
	 */
	private void playOp(int position) {
		if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			// When the play state is 3 and the current track's data equals the chosen entry's,
			// rePlay resumes it without reloading. Any other case replaces the service's list and
			// starts the chosen index.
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
		// Every branch ends here: MusicPlay is brought to the front and this screen closes.
		Intent intent = new Intent(mContext, MusicPlay.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	private void init_View() {
		mContext = this;
		if (mTextView_City == null) {
			mTextView_City = (TextView) findViewById(R.id.diantai_country_tv);
		}
		if (mXListView == null) {
			mXListView = (XListView) findViewById(R.id.diantai_list_country);
		}
		if (mImgBack == null) {
			mImgBack = (ImageView) findViewById(R.id.diantai_country_imgback);
		}
		if (mImgHome == null) {
			mImgHome = (ImageView) findViewById(R.id.diantai_country_imghome);
		}
		// Only a guard for a null field; onCreate replaces this list with the map lookup after
		// init_View returns.
		if (mListChannel == null) {
			mListChannel = new ArrayList<RadioInfo>();
		}
		ClickListener listener = new ClickListener();
		mImgHome.setOnClickListener(listener);
		mImgBack.setOnClickListener(listener);
	}

	/**
	 * The back key finishes the screen and consumes the event; other keys fall through to the
	 * default handler.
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
		// Counterpart of the Tools.setDrawResource call in onCreate on the same root layout.
		Tools.setDrawRecycle(root_layout);
	}
}
