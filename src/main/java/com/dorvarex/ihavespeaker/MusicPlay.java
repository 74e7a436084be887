package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.SearchMusicThread;
import com.dorvarex.ihavespeaker.speech.util.JsonParser;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.RoundImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicPlay extends BaseActivity {
	private final int SPEED = 10;
	private GetDeviceVersionThread getDeviceVersionThread;
	private Bitmap bmCur = null;
	private Bitmap bmNext = null;
	private RoundImageView musicplayerimg;
	private ImageView leftmenuimg;
	private ImageView musichistory;
	private ImageView init_musicplayerimg;
	private RoundImageView next_musicplayerimg;
	private RelativeLayout next_layout;
	private RelativeLayout mainLayout;
	private View main_mohuimg;
	private View next_mohuimg;
	private ImageView pauseimg;
	private Intent intent;
	private int ismenu = -1;
	private boolean bMenuWork = false;
	private String key_text = "";
	private SearchMusicThread mSearchMusicThread = null;
	private int searchMusicPlatType = -1;
	private boolean bNextWorkOver = true;// 判断搜索下一首音乐是否结束
	private String device_bt_version = "";
	private String device_mcu_version = "";
	private String device_wifi_version = "";
	private String device_mcu_showVersion = "";
	private String device_wifi_showVersion = "";
	private boolean bGetWiFiMusicInfo = false;

	@Override
	protected void onResume() {
		super.onResume();
		// This flag is true only between onResume and onStop.
		bGetWiFiMusicInfo = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		bGetWiFiMusicInfo = false;
	}

	@SuppressLint("HandlerLeak")
	private Handler mAlumHandler = new Handler() {
		// This field keeps its value between messages. Each album case resets it to the fallback
		// background used when no bitmap is available.
		int res = R.drawable.no_music;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cases -4, 2 and 3 show the next album. They set bNextWorkOver back to true, whether
			// or not a bitmap arrived.
			case -4:
				res = R.drawable.bg_douban;
				if (bmNext != null) {
					next_musicplayerimg.setVisibility(View.VISIBLE);
					next_musicplayerimg.setImageBitmap(bmNext);
					next_layout.setBackgroundDrawable(new BitmapDrawable(bmNext));
					next_mohuimg.setVisibility(View.VISIBLE);
				} else {
					// next_default is set only on the fallback path, when no next bitmap exists.
					next_default = true;
					next_musicplayerimg.setVisibility(View.VISIBLE);
					next_musicplayerimg.setImageResource(R.drawable.chanpian);
					next_layout.setBackgroundResource(res);
					next_mohuimg.setVisibility(View.GONE);
				}
				Log.e("test", "-------------next ablum ok-------------");
				bNextWorkOver = true;

				break;
			// Cases -3, 0 and 1 show the current album and then load the next album. The next
			// album is loaded from the device playlist only when WiFi is in use, device info
			// exists and the playlist is not empty.
			case -3:
				res = R.drawable.bg_douban;
				if (bmCur != null) {
					musicplayerimg.setVisibility(View.VISIBLE);
					musicplayerimg.setImageBitmap(bmCur);
					mainLayout.setBackgroundDrawable(new BitmapDrawable(bmCur));
					main_mohuimg.setVisibility(View.VISIBLE);
				} else {
					musicplayerimg.setVisibility(View.VISIBLE);
					musicplayerimg.setImageResource(R.drawable.chanpian);
					mainLayout.setBackgroundResource(res);
					main_mohuimg.setVisibility(View.GONE);
				}
				Log.e("test", "-------------cur ablum ok-------------");
				if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null && !MusicApp.devicePlaylist.isEmpty()) {
					updateWiFiNextAblum();
				} else {
					updateNextAblum();
				}
				break;
			case 0:
				res = R.drawable.bg_himalaya;

				if (bmCur != null) {
					musicplayerimg.setVisibility(View.VISIBLE);
					musicplayerimg.setImageBitmap(bmCur);
					mainLayout.setBackgroundDrawable(new BitmapDrawable(bmCur));
					main_mohuimg.setVisibility(View.VISIBLE);
				} else {
					musicplayerimg.setVisibility(View.VISIBLE);
					musicplayerimg.setImageResource(R.drawable.chanpian);
					mainLayout.setBackgroundResource(res);
					main_mohuimg.setVisibility(View.GONE);
				}
				Log.e("test", "-------------cur ablum ok-------------");
				if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null && !MusicApp.devicePlaylist.isEmpty()) {
					updateWiFiNextAblum();
				} else {
					updateNextAblum();
				}
				break;
			case 1:
				res = R.drawable.bg_ttpod;
				if (bmCur != null) {
					musicplayerimg.setVisibility(View.VISIBLE);
					musicplayerimg.setImageBitmap(bmCur);
					mainLayout.setBackgroundDrawable(new BitmapDrawable(bmCur));
					main_mohuimg.setVisibility(View.VISIBLE);
				} else {
					musicplayerimg.setVisibility(View.VISIBLE);
					musicplayerimg.setImageResource(R.drawable.chanpian);
					mainLayout.setBackgroundResource(res);
					main_mohuimg.setVisibility(View.GONE);
				}
				Log.e("test", "-------------cur ablum ok-------------");
				if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null && !MusicApp.devicePlaylist.isEmpty()) {
					updateWiFiNextAblum();
				} else {
					updateNextAblum();
				}
				break;
			case 2:
				res = R.drawable.bg_himalaya;
				if (bmNext != null) {
					next_musicplayerimg.setVisibility(View.VISIBLE);
					next_musicplayerimg.setImageBitmap(bmNext);
					next_layout.setBackgroundDrawable(new BitmapDrawable(bmNext));
					next_mohuimg.setVisibility(View.VISIBLE);
				} else {
					next_default = true;
					next_musicplayerimg.setVisibility(View.VISIBLE);
					next_musicplayerimg.setImageResource(R.drawable.chanpian);
					next_layout.setBackgroundResource(res);
					next_mohuimg.setVisibility(View.GONE);
				}
				Log.e("test", "-------------next ablum ok-------------");
				bNextWorkOver = true;

				break;
			case 3:
				res = R.drawable.bg_ttpod;
				if (bmNext != null) {
					next_musicplayerimg.setVisibility(View.VISIBLE);
					next_musicplayerimg.setImageBitmap(bmNext);
					next_layout.setBackgroundDrawable(new BitmapDrawable(bmNext));
					next_mohuimg.setVisibility(View.VISIBLE);
				} else {
					next_default = true;
					next_musicplayerimg.setVisibility(View.VISIBLE);
					next_musicplayerimg.setImageResource(R.drawable.chanpian);
					next_layout.setBackgroundResource(res);
					next_mohuimg.setVisibility(View.GONE);
				}
				Log.e("test", "-------------next ablum ok-------------");
				bNextWorkOver = true;

				break;
			// Case 4 sets the source icon and, only while playing, records the track in history.
			case 4:
				init_musicplayerimg.setVisibility(View.GONE);
				int iconId = R.drawable.icon_mine;
				MusicInfo curMusicInfo = Tools.getCurPlayMusic();
				if (curMusicInfo != null) {
					if (curMusicInfo.type == 3) {
						iconId = R.drawable.douban_icon_mine;
					} else if (curMusicInfo.type == 4) {
						iconId = R.drawable.ttpod_icon_mine;
					} else if (curMusicInfo.type == 5) {
						iconId = R.drawable.himalaya_icon_mine;
					} else if (curMusicInfo.type == 2) {
						iconId = R.drawable.diantai_icon_mine;
					}
					leftmenuimg.setImageDrawable(getResources().getDrawable(iconId));
					if (!MusicApp.ispause) {
						// Radio entries (type 2) are matched by name against the stored radio
						// list. Other tracks are matched by their data field. A match only updates
						// that entry's play info; otherwise the track is saved as new.
						if (curMusicInfo.type == 2) {
							boolean isadd = true;
							List<RadioInfo> list = MusicUtils.mPlayRadioInfoDao.getRadioInfo();
							for (int i = 0; i < list.size(); i++) {
								if (curMusicInfo.musicName.equals(list.get(i).radioname)) {
									MusicUtils.mPlayRadioInfoDao.setPlayInfo(curMusicInfo.musicNameKey);
									isadd = false;
									break;
								}
							}
							if (isadd) {
								MusicUtils.mPlayRadioInfoDao.saveMusicInfo(curMusicInfo);
							}
						} else {
							boolean isadd = true;
							for (int i = 0; i < MusicUtils.mPlayListDao.getMusicInfo().size(); i++) {
								if (curMusicInfo.data.equals(((MusicInfo) MusicUtils.mPlayListDao.getMusicInfo().get(i)).data)) {
									MusicUtils.mPlayListDao.setPlayInfo(curMusicInfo.data);
									isadd = false;
									break;
								}
							}
							if (isadd) {
								MusicUtils.mPlayListDao.saveMusicInfo(curMusicInfo);
							}
						}
						// The favourite icon depends on whether the track's data is a key in the
						// favourites map.
						if (MusicUtils.mFavoriteHashmap.containsKey(curMusicInfo.data)) {
							musichistory.setImageResource(R.drawable.btn_favoitec);
						} else {
							musichistory.setImageResource(R.drawable.btn_favoite);
						}
						setWiFiAblumImg();
					}
				}
				break;
			case 5:
				pauseimg.setVisibility(View.VISIBLE);
				break;
			case 6:
				pauseimg.setVisibility(View.GONE);
				break;
			}
		};
	};
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Partial results are appended to key_text, and the search starts only on the final
			// one. No second search starts while SearchMusicThread.isRunning is true.
			if (isLast) {
				if (!SearchMusicThread.isRunning) {
					Toast.makeText(MusicPlay.this, key_text, Toast.LENGTH_LONG).show();
					Log.i("SearchMusicThread", "----------语音搜索歌曲---------");
					// This asks for up to 10 results, which are sent back to mHandler under tag 1.
					int num = 10;
					mSearchMusicThread = new SearchMusicThread(searchMusicPlatType, key_text);
					mSearchMusicThread.setSearchNum(num);
					mSearchMusicThread.setBackHandler(1, mHandler);
					mSearchMusicThread.start();
				}
			} else {
				key_text += JsonParser.parseIatResult(results.getResultString());

			}
		}

		@Override
		public void onError(SpeechError error) {

			Toast.makeText(MusicPlay.this, error.getPlainDescription(true), Toast.LENGTH_LONG).show();
		}

	};
	private boolean next_default = true;
	/**
	 * 展示硬件版本对话框
	 */
	private final Handler showDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// isFinish starts true and is false only while the thread's run is in progress, so
				// the dialog is not shown mid-query.
				if (mGetWifiVersionThread.isFinish) {
					showUpHardwareDialog();
				}
				break;
			case 2:
				if (mGetMcuVersionThread.isFinish) {
					showUpHardwareDialog();
				}
				break;

			default:
				break;
			}
		}
	};


	Handler getAppVersionHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String message = data.getString("message");

			int hasNew = data.getInt("hasNew", 0);

			int status = data.getInt("status", -1);
			System.out.println("message1=" + message + " status=" + status + " hasNew=" + hasNew);
			// Only status 200 marks the app check as done; any other status, or a missing status
			// (-1), still goes on to the device version query.
			if (status == 200) {
				if (hasNew == 1) {
					if (hasNew == 1) {
						System.out.println(hasNew);
						System.out.println(message);
						getResources().getString(R.string.have_latest_version);
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(mContext.getString(R.string.app_has_newversion) + message).setCancelable(false)
								.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Uri uri = Uri.parse("https://fir.im/RockLava2CN");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (getDeviceVersionThread == null) {
									getDeviceVersionThread = new GetDeviceVersionThread(MusicPlay.this);
								}
								getDeviceVersionThread.start();
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();

						alert.show();
					}
				} else {
					if (getDeviceVersionThread == null) {
						getDeviceVersionThread = new GetDeviceVersionThread(MusicPlay.this);
					}
					getDeviceVersionThread.start();
					
				}
				Log.e("MusicPlay","获取版本信息成功！");
				MusicApp.bIsCheckedApp = true;
			} else {
				if (getDeviceVersionThread == null) {
					getDeviceVersionThread = new GetDeviceVersionThread(MusicPlay.this);
				}
				// Starting a running thread again is avoided here; a thread that has already ended
				// is still not alive.
				if(!getDeviceVersionThread.isAlive()){
					getDeviceVersionThread.start();
				}
			
				Log.e("MusicPlay","获取APP版本信息失败");
			}
		}
	};


	private final Handler getHardwareVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (b.getInt("msgType", -1)) {
				// Type 6 carries the MCU and BT numbers; they are kept as strings, and the MCU
				// thread starts only after they are stored.
				case 6:
					int mcu = b.getInt("MCU");
					int bt = b.getInt("BT");
					String showVersion = b.getString("showVersionname", "");
					device_mcu_version = mcu + "";
					device_bt_version = bt + "";
					device_mcu_showVersion = showVersion;
					Log.e("MusicPlay", "音箱的MCU版本=" + mcu + "\n音箱的BT版本=" + bt);
					// The dialog handler checks this thread's isFinish flag before showing the
					// hardware dialog.
					mGetMcuVersionThread.start();
					break;
				case 13:
					b.getString("WiFiInfo");
					// The WiFiInfo string must have at least three ";"-separated fields; the third
					// holds the version name. A "WiiMu." prefix (6 characters) is stripped, so
					// "x;y;WiiMu.4.2" stores "4.2", while a name without that prefix is stored
					// unchanged.
					String wifi_version_name = b.getString("WiFiInfo").split(";")[2];
					if (wifi_version_name.startsWith("WiiMu.")) {
						device_wifi_version = wifi_version_name.substring(6);
					} else {
						device_wifi_version = wifi_version_name;
					}
					Log.e("MusicPlay", "音箱的WIFI版本=" + wifi_version_name);
					device_wifi_showVersion = b.getString("showVersionname", "");
					mGetWifiVersionThread.start();
					break;
			}
		}
	};


	// 获取MCU信息
	GetMcuVersionThread mGetMcuVersionThread = new GetMcuVersionThread(MusicPlay.this);

	GetWifiVersionThread mGetWifiVersionThread = new GetWifiVersionThread(MusicPlay.this);

	// 获取Project version的线程
	private static class GetDeviceVersionThread extends Thread {
		WeakReference<MusicPlay> mThreadActivityRef;


		public GetDeviceVersionThread(MusicPlay musicPlay) {
			mThreadActivityRef = new WeakReference<>(musicPlay);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null) {
				if (mThreadActivityRef.get() != null) {
					mThreadActivityRef.get().doGetDeviceVersion();
				}
			}


		}
	}

	// 获取MCU信息的线程
	private static class GetMcuVersionThread extends Thread {
		WeakReference<MusicPlay> mThreadActivityRef;
		boolean isFinish = true;

		public GetMcuVersionThread(MusicPlay musicPlay) {
			mThreadActivityRef = new WeakReference<>(musicPlay);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null) {
				// isFinish is cleared before the query and set again afterwards.
				isFinish = false;
				if (mThreadActivityRef.get() != null) {
					mThreadActivityRef.get().doGetMcuVersion();
				}
				isFinish = true;
				// bIsCheckedHardware is set even when the activity was gone and no query ran.
				MusicApp.bIsCheckedHardware = true;
			}
		}
	}

	// 获取wifi信息的线程
	private static class GetWifiVersionThread extends Thread {
		WeakReference<MusicPlay> mThreadActivityRef;
		boolean isFinish = true;

		public GetWifiVersionThread(MusicPlay musicPlay) {
			mThreadActivityRef = new WeakReference<>(musicPlay);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null) {
				isFinish = false;
				if (mThreadActivityRef.get() != null) {
					mThreadActivityRef.get().doGetWifiVersion();
				}
				isFinish = true;
				MusicApp.bIsCheckedHardware = true;
			}
		}
	}
}
