/*
 * Runs the main player screen of a speaker-control app. It shows the current and next track's
 * cover art, toggles play and pause on a tap, skips on a right swipe, opens the play list on a
 * left swipe, sets the volume on a vertical drag, and searches by text or by voice. Playback goes
 * to one of three targets chosen from MusicApp state: the phone's own service
 * (MusicApp.mServiceManager), a Bluetooth speaker, or a Wi-Fi speaker reached both over UPnP
 * (WiimuUpnpActionCaller) and over a separate MCU channel (getWifiMCUManager). Background threads
 * poll, subscribe or fetch covers and post their results to Handlers (mAlumHandler for covers and
 * track state, mHandler for controls and search, getDevicePlayInfoHandler for the speaker's
 * position), so view changes are made on the UI thread. onCreate also starts a version chain:
 * first the app version, then the device version over the MCU channel, then the MCU and Wi-Fi
 * firmware lookups, which end in an upgrade dialog.
 */
package com.dorvarex.ihavespeaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.IWiimuSubscriptionEventCallback;
import com.bravevan.library.upnp.impl.WiimuSubscriptionEventImpl;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.bravevan.library.utils.WiimuDeviceUtils;
import com.dorvarex.ihavespeaker.adapter.MusicLeftMenuAdapter;
import com.dorvarex.ihavespeaker.adapter.MusicMenuInfo;
import com.dorvarex.ihavespeaker.adapter.SearchMusicListAdapter;
import com.dorvarex.ihavespeaker.httpserver.WebService;
import com.dorvarex.ihavespeaker.interfaces.IDouBanActionCallback;
import com.dorvarex.ihavespeaker.interfaces.IWiFiAudioCallback;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.interfaces.IXimalayaActionCallback;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.BluetoothConnectedThread;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.PandoraMusicThread;
import com.dorvarex.ihavespeaker.service.SearchMusicThread;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.speech.util.JsonParser;
import com.dorvarex.ihavespeaker.util.AdvancedAutoCompleteTextView;
import com.dorvarex.ihavespeaker.util.AutoCompleteAdapter;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.MediaAlbum;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.QueueContext;
import com.dorvarex.ihavespeaker.util.StringHelper;
import com.dorvarex.ihavespeaker.util.ThirdUtil;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.util.Utils;
import com.dorvarex.ihavespeaker.view.DouBanPlayListDialog;
import com.dorvarex.ihavespeaker.view.HelpDialog;
import com.dorvarex.ihavespeaker.view.IhaveSearchListView;
import com.dorvarex.ihavespeaker.view.PlayListDialog;
import com.dorvarex.ihavespeaker.view.RoundImageView;
import com.dorvarex.ihavespeaker.view.SelectDeviceDialog;
import com.dorvarex.ihavespeaker.view.ShareDialog;
import com.dorvarex.ihavespeaker.view.TTPODNoticeDialog;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;
import com.dorvarex.ihavespeaker.widget.VerticalSeekBar;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.videolan.vlc.util.VLCInstance;

public class MusicPlay extends BaseActivity {
	private final int SPEED = 10;
	/**
	 * Thread that asks the Wi-Fi speaker for its version over the MCU channel. It is built on
	 * first use by checkVersion or getAppVersionHandler and reused after that.
	 */
	private GetDeviceVersionThread getDeviceVersionThread;
	/**
	 * Cover bitmaps written by GetAlbumThread, or by its SingerPicHttpResponseHandler, on a
	 * background thread and read by mAlumHandler on the UI thread. The writer sets the field
	 * before posting the message that reads it. A null value makes the handler draw the default
	 * disc image over a fixed source background.
	 */
	private Bitmap bmCur = null;
	private Bitmap bmNext = null;
	private RoundImageView musicplayerimg;// 主图
	private ImageView leftmenuimg;
	private ImageView musichistory = null;
	private ImageView init_musicplayerimg = null;
	private RoundImageView next_musicplayerimg;// 下一个歌曲
	private RelativeLayout next_layout = null;
	private RelativeLayout musicplaydevicelayout, mainLayout; 
	private View main_mohuimg;
	private View next_mohuimg;
	private ImageView pauseimg = null;
	private Intent intent = null;
	/**
	 * Which side menu is open: 0 is the left menu, 1 the right menu and -1 none. doMenu reads it
	 * so that a touch first closes an open menu before it does anything else.
	 */
	private int ismenu = -1;
	/**
	 * True while a SlideMenu task is publishing its steps, so leftOp and rightOp ignore new taps
	 * until the slide has been counted out.
	 */
	private boolean bMenuWork = false;
	/**
	 * Text collected from voice dictation. Each partial and final result is appended, and a long
	 * press on speechinfo resets it to an empty string before the dialog opens.
	 */
	private String key_text = "";// 最终结果
	private SearchMusicThread mSearchMusicThread = null;
	/**
	 * Search source chosen from the left menu and passed to SearchMusicThread. Menu type 8 sets
	 * -1, type 4 sets 0, type 3 with a Wi-Fi speaker sets 1, and type 1 sets 2. Text search shows
	 * the wait dialog only when this is not -1.
	 */
	private int searchMusicPlatType = -1;
	/**
	 * Guards the swipe-to-next gesture: onScroll arms GESTYPE_NEXT only while this is true. It is
	 * cleared when a skip starts and set again once the next cover has been drawn or a step gives
	 * up.
	 */
	private boolean bNextWorkOver = true;// 判断搜索下一首音乐是否结束
	private String device_bt_version = "";
	private String device_mcu_version = "";
	private String device_wifi_version = "";
	private String device_mcu_showVersion = "";
	private String device_wifi_showVersion = "";
	/**
	 * GetWiFiMusicInfoThread calls getInfoEx only while this is true. onCreate, onResume and
	 * onNewIntent set it, and onStop clears it.
	 */
	private boolean bGetWiFiMusicInfo = false;
	/**
	 * Read by GetWiFiMusicInfoThread on its own thread. volatile makes the write in onDestroy
	 * visible there, so that loop ends.
	 */
	private volatile boolean bActivityDestroyed = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the speaker polling that onStop paused.
		bGetWiFiMusicInfo = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the getInfoEx polling while the screen is hidden. The polling thread still wakes
		// every second, and the event subscription stays in place.
		bGetWiFiMusicInfo = false;
	}

	/**
	 * Turns background results into view changes on the UI thread. Messages -3, 0 and 1 draw the
	 * current cover from bmCur and then start loading the next cover. Messages -4, 2 and 3 draw
	 * the next cover from bmNext and set bNextWorkOver. Message 4 refreshes the icon, history,
	 * favourite mark and covers for a new track. Messages 5 and 6 show and hide the pause mark.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mAlumHandler = new Handler() {
		// Background used when the fetched bitmap is null. Each case sets it before drawing:
		// bg_douban for -4 and -3, bg_himalaya for 0 and 2, bg_ttpod for 1 and 3.
		int res = R.drawable.no_music;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Next cover from a GetAlbumThread of type -4. With a bitmap, the bitmap fills both
			// the round image and next_layout's background, and the next_mohuimg overlay is shown.
			// Without one, the disc image and the res background are used, the overlay is hidden
			// and next_default is set.
			case -4:
				res = R.drawable.bg_douban;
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
				// The next cover is in place, so the swipe-to-next gesture can arm again.
				bNextWorkOver = true;

				break;
			// Current cover from a GetAlbumThread of type -3. After it is drawn, the next cover is
			// loaded: from the device play list when a Wi-Fi speaker with a non-empty list is in
			// use, otherwise from the local service.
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
				// The same route test appears in cases 0 and 1. A Wi-Fi speaker with an empty list
				// falls back to the local service's next track.
				if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null && !MusicApp.devicePlaylist.isEmpty()) {
					updateWiFiNextAblum();
				} else {
					updateNextAblum();
				}
				break;
			// Current cover from a GetAlbumThread of type 0, which loads albumUrl; the fallback
			// background is bg_himalaya.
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
			// Current cover from the singer-picture lookup (GetAlbumThread type 1); the fallback
			// background is bg_ttpod.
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
			// Next cover from a GetAlbumThread of type 2 (albumUrl of the next track); drawn the
			// same way as case -4.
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
			// Next cover from the singer-picture lookup for the next track (GetAlbumThread type
			// 3).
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
			// The current track changed. The start-up placeholder is hidden and the left menu icon
			// follows the track type: 3, 4, 5 and 2 have their own icons, any other type gets
			// icon_mine. Unless MusicApp.ispause is set, the track is also recorded in history,
			// the favourite mark is refreshed and the covers are redrawn.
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
					// While ispause is set, history, favourite mark and covers are left as they
					// are; only the icon changes.
					if (!MusicApp.ispause) {
						if (curMusicInfo.type == 2) {
							// Radio tracks (type 2) are matched against saved radio entries by
							// name. A match marks that entry as played through musicNameKey; no
							// match saves the track as a new entry.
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
							// Other tracks are matched by data, the track's URI or path. A match
							// calls setPlayInfo with it; no match saves the track.
							boolean isadd = true;
							for (int i = 0; i < MusicUtils.mPlayListDao.getMusicInfo().size(); i++) {
								if (curMusicInfo.data.equals(MusicUtils.mPlayListDao.getMusicInfo().get(i).data)) {
									MusicUtils.mPlayListDao.setPlayInfo(curMusicInfo.data);
									isadd = false;
									break;
								}
							}
							if (isadd) {
								MusicUtils.mPlayListDao.saveMusicInfo(curMusicInfo);
							}
						}
						// The filled heart shows when the track's data is a key of the favourites
						// map.
						if (MusicUtils.mFavoriteHashmap.containsKey(curMusicInfo.data)) {
							musichistory.setImageResource(R.drawable.btn_favoitec);
						} else {
							musichistory.setImageResource(R.drawable.btn_favoite);
						}
						// setWiFiAblumImg draws from MusicApp.devicePlaylist at mDeviceMusicIndex,
						// not from the track read above, and does nothing when that index is
						// outside the list.
						setWiFiAblumImg();
					}
				}
				break;
			// Pause mark on (5) or off (6); these come from the speaker's transport state in
			// GetCurrentQueueThread and GetWiFiMusicInfoThread.
			case 5:
				pauseimg.setVisibility(View.VISIBLE);
				break;
			case 6:
				pauseimg.setVisibility(View.GONE);
				break;
			}
		};
	};
	/**
	 * Collects voice dictation from the speech dialog. Each result's JSON is parsed by JsonParser
	 * and appended to key_text. The last result starts a SearchMusicThread for up to 10 songs that
	 * reports to mHandler with back-handler code 1, while text search uses 0.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			if (isLast) {
				key_text += JsonParser.parseIatResult(results.getResultString());
				// While another search is running (SearchMusicThread.isRunning), the final result
				// starts nothing; key_text keeps its text until the next long press clears it.
				if (!SearchMusicThread.isRunning) {
					Toast.makeText(MusicPlay.this, key_text, Toast.LENGTH_LONG).show();
					Log.i("SearchMusicThread", "----------语音搜索歌曲---------");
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

		// Shows the speech SDK's plain error text; key_text is not cleared.
		@Override
		public void onError(SpeechError error) {

			Toast.makeText(MusicPlay.this, error.getPlainDescription(true), Toast.LENGTH_LONG).show();
		}

	};
	/**
	 * True when next_layout shows a default image rather than a fetched cover; the cover-drawing
	 * code writes it.
	 */
	private boolean next_default = true;
	/**
	 * 展示硬件版本对话框
	 */
	private final Handler showDialogHandler = new Handler() {
		// Both firmware lookups post here when they finish: message 1 from the MCU lookup, 2 from
		// the Wi-Fi lookup. The dialog is shown only when the other lookup's isFinish is true,
		// which is also its value before that thread starts. E.g. MCU done while Wi-Fi still runs:
		// no dialog; Wi-Fi done afterwards: the dialog shows. showUpHardwareDialog itself returns
		// when neither lookup found an update.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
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


	/**
	 * Receives doGetversion's result: message, hasNew and status. With status 200 and hasNew 1 it
	 * offers an app upgrade whose cancel button goes on to the device check. With status 200 and
	 * no update it goes straight to the device check. On any other status it starts the device
	 * check only if that thread is not alive.
	 */
	Handler getAppVersionHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String message = data.getString("message");

			int hasNew = data.getInt("hasNew", 0);

			int status = data.getInt("status", -1);
			System.out.println("message1=" + message + " status=" + status + " hasNew=" + hasNew);
			// bIsCheckedApp is set only on status 200, so after a failed check the next
			// checkVersion asks for the app version again.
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
								// The upgrade button opens a download page in the browser through
								// ACTION_VIEW; the dialog cannot be cancelled by touching outside
								// it.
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
					// No app update: the hardware check follows at once.
					if (getDeviceVersionThread == null) {
						getDeviceVersionThread = new GetDeviceVersionThread(MusicPlay.this);
					}
					getDeviceVersionThread.start();
					
				}
				Log.e("MusicPlay","获取版本信息成功！");
				MusicApp.bIsCheckedApp = true;
			} else {
				// Failed or missing reply: the device check still runs, and isAlive keeps an
				// already running thread from being started again.
				if (getDeviceVersionThread == null) {
					getDeviceVersionThread = new GetDeviceVersionThread(MusicPlay.this);
				}
				if(!getDeviceVersionThread.isAlive()){
					getDeviceVersionThread.start();
				}
			
				Log.e("MusicPlay","获取APP版本信息失败");
			}
		}
	};


	/**
	 * Takes MyIWiFiMCUCallback's parsed replies on the UI thread. msgType 6 stores the MCU and BT
	 * versions and the display name, then starts the MCU firmware lookup. msgType 13 takes the
	 * Wi-Fi version from the info text and starts the Wi-Fi firmware lookup.
	 */
	private final Handler getHardwareVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (b.getInt("msgType", -1)) {
				case 6:
					int mcu = b.getInt("MCU");
					int bt = b.getInt("BT");
					String showVersion = b.getString("showVersionname", "");
					// The numbers become decimal strings; e.g. MCU 12 becomes "12", which
					// doGetMcuVersion posts as the installed version.
					device_mcu_version = mcu + "";
					device_bt_version = bt + "";
					device_mcu_showVersion = showVersion;
					Log.e("MusicPlay", "音箱的MCU版本=" + mcu + "\n音箱的BT版本=" + bt);
					mGetMcuVersionThread.start();
					break;
				case 13:
					b.getString("WiFiInfo");
					// The Wi-Fi version is field index 2 of the ";"-separated info text. With
					// fewer than three fields the indexing throws ArrayIndexOutOfBoundsException
					// inside this handler.
					String wifi_version_name = b.getString("WiFiInfo").split(";")[2];
					// A leading "WiiMu." is cut off, e.g. "WiiMu.4.2.1" becomes "4.2.1";
					// doGetWifiVersion adds the prefix back before posting.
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

	/**
	 * Created together with the activity and started by getHardwareVersionHandler's message 13.
	 * showDialogHandler reads its isFinish flag.
	 */
	GetWifiVersionThread mGetWifiVersionThread = new GetWifiVersionThread(MusicPlay.this);

	/**
	 * Being static, this class holds the activity only weakly, so a running thread does not keep a
	 * closed activity in memory. It does nothing if the activity is already gone.
	 */
	// 获取Project version的线程
	private static class GetDeviceVersionThread extends Thread {
		/**
		 * Weak reference to the activity, so a thread still running does not keep a closed screen
		 * in memory.
		 */
		WeakReference<MusicPlay> mThreadActivityRef;


		public GetDeviceVersionThread(MusicPlay musicPlay) {
			mThreadActivityRef = new WeakReference<>(musicPlay);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null) {
				if (mThreadActivityRef.get() != null) {
					// doGetDeviceVersion only sends requests. The answers come back through
					// myIWiFiMCUCallback and getHardwareVersionHandler, which start the MCU and
					// Wi-Fi lookups.
					mThreadActivityRef.get().doGetDeviceVersion();
				}
			}


		}
	}

	// 获取MCU信息的线程
	private static class GetMcuVersionThread extends Thread {
		WeakReference<MusicPlay> mThreadActivityRef;
		/**
		 * True before start and after run ends, false while the lookup runs. showDialogHandler
		 * reads it on the UI thread to judge whether this lookup is still busy.
		 */
		boolean isFinish = true;

		public GetMcuVersionThread(MusicPlay musicPlay) {
			mThreadActivityRef = new WeakReference<>(musicPlay);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null) {
				// isFinish goes false before the lookup. doGetMcuVersion posts to
				// showDialogHandler before isFinish is set back, so that message's check reads the
				// other thread's flag, not this one.
				isFinish = false;
				if (mThreadActivityRef.get() != null) {
					mThreadActivityRef.get().doGetMcuVersion();
				}
				isFinish = true;
				// Set even when the activity was gone or the lookup failed, so checkVersion does
				// not start the device check again while this flag stays set.
				MusicApp.bIsCheckedHardware = true;
			}
		}
	}

	/**
	 * 获取硬件的版本
	 *
	 */
	// 获取wifi信息的线程
	private static class GetWifiVersionThread extends Thread {
		WeakReference<MusicPlay> mThreadActivityRef;
		/**
		 * Same meaning as GetMcuVersionThread.isFinish, read by showDialogHandler's message 1.
		 */
		boolean isFinish = true;

		public GetWifiVersionThread(MusicPlay musicPlay) {
			mThreadActivityRef = new WeakReference<>(musicPlay);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null) {
				// Mirrors GetMcuVersionThread: busy while doGetWifiVersion runs, and that method
				// posts showDialogHandler message 2 before this flag returns to true.
				isFinish = false;
				if (mThreadActivityRef.get() != null) {
					mThreadActivityRef.get().doGetWifiVersion();
				}
				isFinish = true;
				MusicApp.bIsCheckedHardware = true;
			}
		}
	}
	/**
	 * The centre panel. rollLayout shifts its margins together with leftLayout and rightLayout to
	 * slide the side menus in and out.
	 */
	private RelativeLayout mainroot_layout;
	/**
	 * The "ihavespeaker" preferences: firstmusicflag for the one-time help dialog and the iat_*
	 * keys that setParam reads.
	 */
	private SharedPreferences mSharedPreferences;
	private WorkingWaitDialog workingWaitDialog;
	private SpeechRecognizer mIat;// 语音识别对象
	private RecognizerDialog iatDialog;// 语音识别Dialog
	private HelpDialog helpDialog;
	private ShareDialog shareDialog;
	private com.dorvarex.ihavespeaker.MusicPlay.MusicPlayBroadcast mPlayBroadcast;
	private TextView next_musicname;// 下一个歌曲名字
	private TextView next_musicsinger;// 下一个歌手

    /**
     * Used to convert between volume steps and the 0–100 bar, e.g. 7 of 15 steps gives 7 * 100 /
     * 15 = 46 with integer division.
     */
    private int maxVolume;//最大音量值


    /**
     * Measured in STREAM_MUSIC steps from 0 to maxVolume, not in percent. Volume keys and vertical
     * drags start from it.
     */
    private int currentVolume;//记录按下时候的当前音量大小
	private ImageView rightmenuimg;
	private GestureDetector mGestureDetector;
	/**
	 * Touch-down point saved by MyOnGestureListener.onDown, in root_layout's coordinates. The tap
	 * hit test and the swipe-distance check both read it.
	 */
	private float mCurrentPosX;
    private float mCurrentPosY;//记录按下时候坐标

	private RelativeLayout rightLayout;
	private RelativeLayout leftLayout;
	private TextView musicname;
	private TextView musicsinger;
	private ImageView musicinfoshare;
	private ImageView speechinfo;
	/**
	 * Display width in pixels, from the metrics read in onCreate.
	 */
	private int widthPixels;
	private RelativeLayout root_layout;
	private ImageView add_menu;
	private TextView AdvancedAutoCompleteTextView_a;
	/**
	 * Width multiplied by density, e.g. 1080 × 3.0 = 3240. A right swipe must exceed a fifth of it
	 * to skip, and the cover slides out by this distance.
	 */
	private int screenWidth;
	private SearchMusicListAdapter Search_adapter;
	private IhaveSearchListView SearchMusicListView;
	private AdvancedAutoCompleteTextView tv;
	private LinearLayout search_layout;
	private LinearLayout musicplaybottom;
	private LinearLayout search_top;
	private LinearLayout musicinfo;
	private LinearLayout searchnodatamsg;
	private ImageView searchimage1;
	private ImageView searchimage2;

	private long closetime;// 关闭搜索时间

	/**
	 * In-memory copy of the saved search history, oldest first. getData and saveData keep it in
	 * step with the "history" preference, and AutoCompleteAdapter reads it for suggestions.
	 */
	private ArrayList<String> mOriginalValues = new ArrayList<String>();

	private AutoCompleteAdapter adapter;

	/**
	 * The "preferences" file. Its "history" key holds past searches joined by commas, each
	 * followed by a comma, e.g. "rain,jazz,".
	 */
	private SharedPreferences preferences = null;

	/**
	 * True while the search panel is open. The back key, the no-data message, a dismiss and a
	 * result tap all close the panel and clear it.
	 */
	private boolean isshowsearch = false;
	/**
	 * Shows the volume as a percentage from 0 to 100. It becomes visible during volume changes and
	 * is hidden again by mHandler 13 or at the end of a drag.
	 */
	private VerticalSeekBar volumeprogressBar = null;

	/**
	 * 手势
	 */
	private int gesType = GESTYPE_NULL;

	/**
	 * Reads the start volume once. onCreate and onNewIntent each start a fresh instance.
	 */
	private GetDevicePlayVolumeThread getDevicePlayVolumeThread;

	/**
	 * Receives the MCU channel's play, pause, next and status replies and turns them into mHandler
	 * messages.
	 */
	private MyIWiFiAudioCallback myIWiFiAudioCallback = new MyIWiFiAudioCallback();

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// A non-zero code means the speech SDK failed to start; the code is shown to the user.
			if (code != 0) {
				Toast.makeText(MusicPlay.this,
						"初始化失败,错误码：" + code, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * Receives the PAUSED, PLAYING and NEXT broadcasts that WiFiMusicEvents sends.
	 */
	private WiFiMusicPlayBroadcast mWiFiPlayBroadcast;

	/**
	 * Builds the screen. The side menu is set up first; everything else needs a CPU that
	 * VLCInstance accepts. Then it registers receivers, starts WebService, wires gestures, search,
	 * volume and menus, and starts the background threads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_play);
		bGetWiFiMusicInfo = true;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		// Example: a 1080 px wide display at density 3.0 gives screenWidth 3240.
		screenWidth = (int) (widthPixels * dm.density);

		// The side menu is set up before the CPU test, so it exists even on a device that fails
		// the test and skips the rest of onCreate.
		initSlidingMenu();

		// When the test fails, none of the receivers, views or threads below are set up;
		// onDestroy's null checks on mPlayBroadcast and mWiFiPlayBroadcast skip unregistering
		// those receivers.
		if (VLCInstance.testCompatibleCPU(this)) {
			initSDCard();
			AudioManager mAudioManager;
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			ComponentName eventReceiver = new ComponentName(getPackageName(),
					MusicControlReceiver.class.getName());
			// Routes media button presses, such as headset keys, to MusicControlReceiver.
			mAudioManager.registerMediaButtonEventReceiver(eventReceiver);
			mPlayBroadcast = new MusicPlayBroadcast();
			// The local playback service's state changes arrive on this action; MusicPlayBroadcast
			// handles them.
			IntentFilter filter = new IntentFilter("com.dorvarex.music.broadcast");
			filter.addAction("com.dorvarex.music.broadcast");
			this.registerReceiver(mPlayBroadcast, filter);

			mWiFiPlayBroadcast = new WiFiMusicPlayBroadcast();
			// Carries the Wi-Fi speaker's events as sent by WiFiMusicEvents.
			IntentFilter filter1 = new IntentFilter("com.dorvarex.music.wifimusic.broadcast");
			filter1.addAction("com.dorvarex.music.wifimusic.broadcast");
			this.registerReceiver(mWiFiPlayBroadcast, filter1);

			// The intent is kept in a field so onDestroy can stop WebService with it.
			intent = new Intent(this, WebService.class);
			this.startService(intent);
			mainroot_layout = (RelativeLayout) findViewById(R.id.mainroot_layout);
			leftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
			rightLayout = (RelativeLayout) findViewById(R.id.rightLayout);

			pauseimg = (ImageView) findViewById(R.id.pauseimg);

			init_musicplayerimg = (ImageView) findViewById(R.id.init_musicplayerimg);

			root_layout = (RelativeLayout) findViewById(R.id.root_layout);

			// The detector reports the move and scroll steps: onDown saves the start point, and
			// onScroll decides the gesture type and moves the cover or the volume.
			mGestureDetector = new GestureDetector(this,
					new MyOnGestureListener());

			// Ends each gesture on ACTION_UP according to gesType, which onScroll set during the
			// move; each event is then passed to the detector. An open side menu swallows the
			// touch: doMenu closes it and false is returned.
			root_layout.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (doMenu()) {
						return false;
					}

					// Only the lift finishes a gesture; down and move events go to the detector
					// alone.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						System.out
								.println("---------action up-------------gesType="
										+ gesType);

						switch (gesType) {
						// A left swipe opens the play list: initToastLeft_DouBan for a current
						// track of type 3, initToastLeft for anything else.
						case GESTYPE_JUMP:
							Log.i(getClass().getName(), "Left-----");
							MusicInfo curMusic = Tools.getCurPlayMusic();
							if (curMusic != null
									&& curMusic.type == 3) {
								initToastLeft_DouBan();
							} else {
								initToastLeft();
							}
							break;
						case GESTYPE_NEXT:
							Log.i(getClass().getName(), "Right-----");
							// The skip needs a drag of more than a fifth of screenWidth; e.g. with
							// screenWidth 3240, more than 648 px. Shorter drags spring the cover
							// back.
							if (5 * Math.abs((event.getX() - mCurrentPosX)) > screenWidth) {
								// A Wi-Fi speaker skips through UPnP next(). Its callback posts
								// mHandler 11 on failure, so the cover springs back, or 12 on
								// success, so the cover slides out.
								if (MusicApp.wifiDeviceInfo != null) {

									pauseimg.setVisibility(View.GONE);
									try {
										WiimuUpnpActionCaller.getAVTransportHelper().next(MusicApp.wifiDeviceInfo.device,
												new IWiimuActionCallback() {

													@Override
													public void failure(Exception e) {

														mHandler.sendEmptyMessage(11);
													}

													@Override
													public void success(
															@SuppressWarnings("rawtypes") Map argu) {
														mHandler.sendEmptyMessage(12);
													}
												});

									} catch (Exception e) {
										e.printStackTrace();
										ViewPropertyAnimator.animate(mainLayout)
												.translationX(0)
												.setListener(
														new AnimatorListenerAdapter() {
															@Override
															public void onAnimationEnd(
																	Animator animation) {
																next_layout.setVisibility(RelativeLayout.INVISIBLE);
															}
														});
										break;
									}

								} else {
									// Local or Bluetooth playback: bNextWorkOver stays false until
									// the next cover has been drawn, so no second swipe can start
									// during the slide.
									bNextWorkOver = false;
									ViewPropertyAnimator.animate(mainLayout)
											.translationX(screenWidth)
											.setListener(
													new AnimatorListenerAdapter() {
														@Override
														public void onAnimationEnd(
																Animator animation) {
															mainLayout
																	.setVisibility(RelativeLayout.INVISIBLE);
															// The track advances only in states 2 or 3, the same
															// states the tap handler pauses or resumes.
															// Otherwise the cover comes back at once.
															if (MusicApp.mServiceManager
																	.getPlayState() == 3
																	|| MusicApp.mServiceManager
																			.getPlayState() == 2) {
																Toast.makeText(
																		MusicPlay.this,
																		R.string.nextmusic,
																		Toast.LENGTH_LONG)
																		.show();
																MusicApp.mServiceManager
																		.next();
															} else {
																bNextWorkOver = true;
																ViewHelper.setTranslationX(mainLayout, 0);
																mainLayout.setVisibility(RelativeLayout.VISIBLE);
																next_layout.setVisibility(RelativeLayout.INVISIBLE);
															}
														}
													});

								}

							} else {
								// Short drag: the cover returns to place and the peeking next
								// panel is hidden once the animation ends.
								ViewPropertyAnimator.animate(mainLayout)
										.translationX(0)
										.setListener(
												new AnimatorListenerAdapter() {
													@Override
													public void onAnimationEnd(
															Animator animation) {
														next_layout
																.setVisibility(RelativeLayout.INVISIBLE);

													}
												});

							}
							break;
						// Turns the dragged bar level back into steps so the next gesture starts
						// from it; e.g. progress 60 with maxVolume 15 gives 9.
						case GESTYPE_VOLUME:
							Log.e(getClass().getName(), "Top-----currentVolume");
							currentVolume = volumeprogressBar.getProgress() * maxVolume / 100;
							volumeprogressBar.setVisibility(View.INVISIBLE);
							break;
						default:

							// Plain tap: it acts only when the touch-down point falls inside the
							// round cover.
							int[] location = new int[2];
							musicplayerimg.getLocationOnScreen(location);
							int[] rootLocation = new int[2];
							root_layout.getLocationOnScreen(rootLocation);
							// The cover's corner relative to root_layout, the same frame as
							// mCurrentPosX and mCurrentPosY.
							int musicplayerimg_x = location[0] - rootLocation[0];
							int musicplayerimg_y = location[1] - rootLocation[1];
							int len = (musicplayerimg.getRight() - musicplayerimg
									.getLeft()) / 2;
							// Hit test for a tap on the round cover. The centre is the cover's
							// corner relative to root_layout plus half the width, and the radius is
							// half the width, so the image is taken as square. mCurrentPosX/Y are
							// relative to root_layout as well, so the two line up.
							if (isCirimge(mCurrentPosX, mCurrentPosY,
									musicplayerimg_x + len, musicplayerimg_y
											+ len, len)) {
								// Without Bluetooth, a Wi-Fi speaker with a play list toggles over
								// the MCU channel according to MusicApp.ispause, and its reply
								// drives the pause mark through mHandler. Otherwise the local
								// service toggles by play state: state 2 pauses and state 3
								// resumes.
								if (!MusicApp.useBluetooth) {
									if (MusicApp.wifiDeviceInfo != null && !MusicApp.devicePlaylist.isEmpty()) {
										// use wifi
										if (!MusicApp.ispause) {
											if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
												MyBluetoothManager.getInstance().getWifiMCUManager()
														.WIFIAudioPause(MusicApp.wifiDeviceInfo.ip, myIWiFiAudioCallback);
											}
										} else {
											if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
												MyBluetoothManager.getInstance().getWifiMCUManager()
														.WIFIAudioPlay(MusicApp.wifiDeviceInfo.ip, myIWiFiAudioCallback);
											}
										}
									} else
									// use local android device
									{
										if (MusicApp.mServiceManager.getCurMusic() != null) {
											if (MusicApp.mServiceManager.getPlayState() == 2) {
												MusicApp.ispause = false;

												MusicApp.mServiceManager.pause();

												pauseimg.setVisibility(View.VISIBLE);
												Toast.makeText(MusicPlay.this,
														R.string.pause,
														Toast.LENGTH_LONG)
														.show();
											} else if (MusicApp.mServiceManager
													.getPlayState() == 3) {
												// Here ispause marks a resume: it is set true just
												// before rePlay, so MusicPlayBroadcast's case 2
												// skips re-recording history and redrawing the cover
												// for the same track, and then clears it.
												MusicApp.ispause = true;
												MusicApp.mServiceManager
														.rePlay();
												pauseimg.setVisibility(View.GONE);
												Toast.makeText(MusicPlay.this,
														R.string.play,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}
								} else {
									// Bluetooth playback goes through the local service too;
									// pausing here leaves ispause untouched.
									if (MusicApp.mServiceManager.getCurMusic() != null) {
										if (MusicApp.mServiceManager.getPlayState() == 2) {
											MusicApp.mServiceManager.pause();
											pauseimg.setVisibility(View.VISIBLE);
											Toast.makeText(MusicPlay.this,
													R.string.pause,
													Toast.LENGTH_LONG).show();
										} else if (MusicApp.mServiceManager
												.getPlayState() == 3) {
											// Same resume marker as in the local branch above.
											MusicApp.ispause = true;
											MusicApp.mServiceManager
													.rePlay();

											pauseimg.setVisibility(View.GONE);
											Toast.makeText(MusicPlay.this,
													R.string.play,
													Toast.LENGTH_LONG).show();
										}
									}

								}
							}

							break;
						}

						// The gesture ends with the lift, so the next touch decides its type
						// afresh.
						gesType = GESTYPE_NULL;

					}
					// The detector sees every event, including ACTION_DOWN, which is where onDown
					// records the start point and refreshes the volume.
					mGestureDetector.onTouchEvent(event);
					return true;
				}

			});

			musicplayerimg = (RoundImageView) findViewById(R.id.musicplayerimg);

			next_musicplayerimg = (RoundImageView) findViewById(R.id.next_musicplayerimg);

			mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

			next_layout = (RelativeLayout) findViewById(R.id.next_layout);
			next_mohuimg = findViewById(R.id.next_mohuimg);
			main_mohuimg = findViewById(R.id.main_mohuimg);

			searchimage1 = (ImageView) findViewById(R.id.searchimage1);
			searchimage2 = (ImageView) findViewById(R.id.searchimage2);
			musicinfo = (LinearLayout) findViewById(R.id.musicinfo);

			searchnodatamsg = (LinearLayout) findViewById(R.id.searchnodatamsg);
			// Tapping the no-data message closes the search panel the same way the back key does.
			searchnodatamsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the soft keyboard before the panel closes.
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);

					searchimage1.setVisibility(View.GONE);
					searchimage2.setVisibility(View.VISIBLE);
					AdvancedAutoCompleteTextView_a
							.setVisibility(TextView.VISIBLE);
					tv.setVisibility(AdvancedAutoCompleteTextView.GONE);
					search_layout.setVisibility(LinearLayout.GONE);
					musicinfo.setVisibility(LinearLayout.VISIBLE);
					musicplaybottom.setVisibility(LinearLayout.VISIBLE);
					search_layout.startAnimation(AnimationUtils.loadAnimation(
							MusicPlay.this, R.anim.dialog_exit));
					musicinfo.startAnimation(AnimationUtils.loadAnimation(
							MusicPlay.this, R.anim.slide_out_bottom));
					musicplaybottom.startAnimation(AnimationUtils
							.loadAnimation(MusicPlay.this,
									R.anim.slide_out_bottom));
					isshowsearch = false;
				}
			});

			search_layout = (LinearLayout) findViewById(R.id.search_layout);

			SearchMusicListView = (IhaveSearchListView) findViewById(R.id.search_music_listview);

			// The adapter shows MusicApp.getListView(), the shared result list that every search
			// callback replaces.
			Search_adapter = new SearchMusicListAdapter(this,
					MusicApp.getListView());

			SearchMusicListView.setAdapter(Search_adapter);

			// Swiping the result list away closes the panel, hides the keyboard and restores the
			// player views.
			SearchMusicListView
					.setOnDismissCallback(new IhaveSearchListView.OnDismissCallback() {

						@Override
						public void onDismiss(int dismissPosition) {

							InputMethodManager imm = (InputMethodManager) SearchMusicListView
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									SearchMusicListView
											.getApplicationWindowToken(), 0);

							// closetime records when the panel was last closed.
							closetime = System.currentTimeMillis();
							isshowsearch = false;
							searchimage1.setVisibility(View.GONE);
							searchimage2.setVisibility(View.VISIBLE);
							AdvancedAutoCompleteTextView_a
									.setVisibility(AdvancedAutoCompleteTextView.VISIBLE);
							tv.setVisibility(AdvancedAutoCompleteTextView.GONE);
							search_layout.setVisibility(LinearLayout.GONE);
							musicinfo.setVisibility(LinearLayout.VISIBLE);
							musicplaybottom
									.setVisibility(LinearLayout.VISIBLE);
							search_layout.startAnimation(AnimationUtils
									.loadAnimation(MusicPlay.this,
											R.anim.dialog_exit));
							search_top.startAnimation(AnimationUtils
									.loadAnimation(MusicPlay.this,
											R.anim.slide_out_top));

						}
					});

			// Plays the tapped result. With a Wi-Fi speaker, WiFiMusicThread gets the whole list
			// and the 1-based position (position + 1). Otherwise the adapter marks the row and the
			// local service plays the 0-based index.
			SearchMusicListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long arg3) {

							closetime = System.currentTimeMillis();
							isshowsearch = false;
							searchimage1.setVisibility(View.GONE);
							searchimage2.setVisibility(View.VISIBLE);
							AdvancedAutoCompleteTextView_a
									.setVisibility(AdvancedAutoCompleteTextView.VISIBLE);
							tv.setVisibility(AdvancedAutoCompleteTextView.GONE);
							search_layout.setVisibility(LinearLayout.GONE);
							musicinfo.setVisibility(LinearLayout.VISIBLE);
							musicplaybottom
									.setVisibility(LinearLayout.VISIBLE);
							search_layout.startAnimation(AnimationUtils
									.loadAnimation(MusicPlay.this,
											R.anim.dialog_exit));
							search_top.startAnimation(AnimationUtils
									.loadAnimation(MusicPlay.this,
											R.anim.slide_out_top));
							
							if (!MusicApp.useBluetooth) {
								if(MusicApp.wifiDeviceInfo != null){
									// E.g. tapping the third row sends position 3 to the speaker,
									// while the local service would get 2.
									WiFiMusicThread t = new WiFiMusicThread(MusicApp.getListView(), position + 1, 1);
									t.start();

								}
								else 
								{
									// The adapter refreshes its playing list before the row is
									// marked, so the mark applies to the new list.
									Search_adapter.refreshPlayingList();
									Search_adapter.setSelectItem(position);
									Search_adapter.notifyDataSetChanged();
								
									MusicApp.mServiceManager.play(position);
								}
							} else {
								Search_adapter.refreshPlayingList();
								Search_adapter.setSelectItem(position);
								Search_adapter.notifyDataSetChanged();

								MusicApp.mServiceManager.play(position);
							}

						}

					});

			// Opened before getData, which reads the saved history from it.
			preferences = getSharedPreferences("preferences", MODE_PRIVATE);

			// Loads the history before the autocomplete adapter is built from mOriginalValues
			// further down.
			getData();

			AdvancedAutoCompleteTextView_a = (TextView) findViewById(R.id.AdvancedAutoCompleteTextView_a);
			AdvancedAutoCompleteTextView_a.setVisibility(TextView.VISIBLE);

			tv = (AdvancedAutoCompleteTextView) findViewById(R.id.newmusicplaysearch);
			tv.setVisibility(AdvancedAutoCompleteTextView.GONE);
			tv.setThreshold(0);

			search_top = (LinearLayout) findViewById(R.id.search_top);

			// Opens the search panel unless a side menu is open, in which case the tap only closes
			// the menu.
			search_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (doMenu()) {
						return;
					}
					closetime = System.currentTimeMillis();
					if (!isshowsearch) {

						Search_adapter.notifyDataSetChanged();
						// An empty shared list shows the no-data message in place of results.
						if (MusicApp.getListView().isEmpty()) {
							System.out
									.println("----------MusicApp.getListView().isEmpty-------------");
							searchnodatamsg.setVisibility(LinearLayout.VISIBLE);

						} else {
							searchnodatamsg.setVisibility(LinearLayout.GONE);
						}

						tv.setFocusable(true);
						tv.setFocusableInTouchMode(true);
						tv.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Forces the soft keyboard up for the focused search field.
						inputManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

						search_layout.setVisibility(LinearLayout.VISIBLE);
						AdvancedAutoCompleteTextView_a
								.setVisibility(TextView.GONE);
						tv.setVisibility(AdvancedAutoCompleteTextView.VISIBLE);
						musicinfo.setVisibility(LinearLayout.GONE);
						musicplaybottom.setVisibility(LinearLayout.GONE);
						search_layout.startAnimation(AnimationUtils
								.loadAnimation(MusicPlay.this,
										R.anim.slide_out_bottom));
						search_top.startAnimation(AnimationUtils
								.loadAnimation(MusicPlay.this,
										R.anim.slide_out_top));
						isshowsearch = true;
						searchimage1.setVisibility(View.VISIBLE);
						searchimage2.setVisibility(View.INVISIBLE);
					}
				}
			});

			tv.getAutoCompleteTextView().setNextFocusUpId(R.id.adddevicename);
			tv.getAutoCompleteTextView().setNextFocusLeftId(R.id.add_menu);
			// Only the key-down of a delivered ENTER key event starts a text search.
			tv.getAutoCompleteTextView().setOnEditorActionListener(
					new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {

							// Only the key-down of a delivered ENTER key event starts a search.
							// Editor actions that arrive with a null event are ignored. Returning
							// false leaves default handling in place.
							if (event != null
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								in.hideSoftInputFromWindow(
										v.getApplicationWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

								// The term enters the history before searching, so it is kept even
								// when the search finds nothing.
								saveData();

								// The wait dialog is shown only when a source has been chosen; the
								// search callbacks and showSearchResult close it.
								if (searchMusicPlatType != -1) {
									// init waiting
									workingWaitDialog = new WorkingWaitDialog(
											MusicPlay.this,
											R.style.musicFolderDialogstyle);
									workingWaitDialog
											.setCanceledOnTouchOutside(false);
									Window window = workingWaitDialog
											.getWindow();
									window.setGravity(Gravity.CENTER);
									window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									workingWaitDialog.setWorkInfo(MusicPlay.this.getResources().getString(R.string.working_info));
									workingWaitDialog.show();
								}

								// The text is read before the field is cleared below.
								String msg = tv.getAutoCompleteTextView()
										.getEditableText().toString();
								Log.i("SearchMusicThread", "----------文字搜索歌曲-----------");
								int num = 10;
								mSearchMusicThread = new SearchMusicThread(
										searchMusicPlatType, msg);
								mSearchMusicThread.setSearchNum(num);
								// Back-handler code 0 marks a text search; voice search uses 1.
								mSearchMusicThread.setBackHandler(0, mHandler);
								mSearchMusicThread.start();

								// Clears the shared edit view once the search thread holds the
								// text.
								AdvancedAutoCompleteTextView.mEditView.setText("");

							}
							return false;
						}
					});

			adapter = new AutoCompleteAdapter(this, mOriginalValues, 10,
					preferences);
			tv.setAdapter(adapter);

			rightmenuimg = (ImageView) findViewById(R.id.rightmenuimg);

			// Swaps the pressed and released images. Returning false lets the click listener below
			// still fire.
			rightmenuimg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						((ImageView) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.btn_morec));
					else if (event.getAction() == MotionEvent.ACTION_UP)
						((ImageView) v).setImageDrawable(getResources()
								.getDrawable(R.drawable.btn_more));
					return false;
				}
			});
			// Opens DeviceSettingActivity, reusing an existing instance through REORDER_TO_FRONT.
			rightmenuimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							DeviceSettingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});

			musicplaybottom = (LinearLayout) findViewById(R.id.bottomblack);

			leftmenuimg = (ImageView) findViewById(R.id.leftmenuimg);
			leftmenuimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					leftOp();
				}
			});

			// The stream's top step, read once; every step-to-percent conversion on this screen
			// uses it.
			maxVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			volumeprogressBar = (VerticalSeekBar) findViewById(R.id.volumeprogressBar);
			// The start percentage, e.g. 7 of 15 steps gives 46.
			volumeprogressBar.setProgress(currentVolume * 100 / maxVolume);

			volumeprogressBar.setVisibility(View.INVISIBLE);

			// Looks for a connected Bluetooth device on its own thread. The callback is attached
			// right after start and reports a profile and an address.
			BluetoothConnectedThread bluetoothConnectedThread = new BluetoothConnectedThread(
					getApplicationContext());
			bluetoothConnectedThread.start();

			bluetoothConnectedThread
					.setOnConnectedCallback(new BluetoothConnectedThread.OnConnectedCallback() {

						@Override
						public void onConnected(int connectState, String address) {
							// Only when Bluetooth is the chosen route: an A2DP or headset report
							// sets MyBluetoothManager's device, and a known connected device makes
							// mHandler 1 switch the device icon to the Bluetooth image.
							if (MusicApp.useBluetooth) {
								if (connectState == BluetoothProfile.A2DP
										|| connectState == BluetoothProfile.HEADSET) {
									System.out
											.println("---------------connected ok------------------address="
													+ address);
									MyBluetoothManager.getInstance()
											.setBluetoothDevice(address);
								}

								if (MyBluetoothManager.getInstance()
										.getConnectedDevice() != null) {
									mHandler.sendEmptyMessage(1);
								}
							}
						}
					});

			musicname = (TextView) findViewById(R.id.musicsongname);
			musicsinger = (TextView) findViewById(R.id.musicsinger);

			next_musicname = (TextView) findViewById(R.id.next_musicsongname);
			next_musicsinger = (TextView) findViewById(R.id.next_musicsinger);

			musichistory = (ImageView) findViewById(R.id.musichistory);
			musichistory.setOnClickListener(new OnMusicHistoryClickListener());

			// Fills the title and artist if something is current; otherwise a toast says nothing
			// is playing.
			MusicInfo curMusic = Tools.getCurPlayMusic();
			if (curMusic != null) {
				musicname.setText(curMusic.musicName);
				musicsinger.setText(curMusic.artist);

				if (curMusic != null
						&& MusicUtils.mFavoriteHashmap
								.containsKey(curMusic.data)) {
					musichistory.setImageResource(R.drawable.btn_favoitec);
				} else {
					musichistory.setImageResource(R.drawable.btn_favoite);
				}
			} else {
				Toast.makeText(MusicPlay.this, R.string.doesnotplay,
						Toast.LENGTH_LONG).show();
			}

			// The recogniser is configured by setParam before each voice search; the dialog drives
			// the recording.
			mIat = SpeechRecognizer.createRecognizer(MusicPlay.this, mInitListener);

			iatDialog = new RecognizerDialog(MusicPlay.this, mInitListener);

			mSharedPreferences = getSharedPreferences("ihavespeaker",
					MODE_PRIVATE);

			// The help dialog shows on first launch only. The flag is committed before the dialog
			// opens, so a crash while it shows does not bring it back.
			int firstmusicflag = mSharedPreferences.getInt("firstmusicflag", 0);

			if (firstmusicflag == 0) {
				mSharedPreferences.edit().putInt("firstmusicflag", 1).commit();

				helpDialog = new HelpDialog(this, R.style.HelpDialog);
				helpDialog.setCanceledOnTouchOutside(true);
				helpDialog.show();
			}

			musicinfoshare = (ImageView) findViewById(R.id.musicinfoshare);
			musicinfoshare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (doMenu()) {
						return;
					}
					// The share dialog is built once and reused; each open loads it with the track
					// current at that moment.
					if (shareDialog == null) {
						shareDialog = Tools.showShareDialog(mContext);
					}

					MusicInfo music = Tools.getCurPlayMusic();
					if (music != null) {
						shareDialog.setMusicInfo(music);
					}
					shareDialog.show();
				}
			});

			speechinfo = (ImageView) findViewById(R.id.speechinfo);

			// A long press starts a voice search. Local playback in state 2 is paused first,
			// key_text is cleared, setParam applies the saved speech settings, and the dialog
			// opens with recognizerDialogListener.
			speechinfo.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (doMenu()) {
						return false;
					}

					if (MusicApp.mServiceManager.getPlayState() == 2) {
						Toast.makeText(MusicPlay.this, R.string.pause,
								Toast.LENGTH_LONG).show();
						MusicApp.mServiceManager.pause();
					}
					Toast.makeText(MusicPlay.this, R.string.voicesearch,
							Toast.LENGTH_LONG).show();
					key_text = "";
					setParam();
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();

					return false;
				}
			});
			// Runs after the views are found: the centre panel gets the full width and both menus
			// are parked off-screen.
			resizeLayout();

			// Loads the Wi-Fi speaker's current queue and transport state into
			// MusicApp.devicePlaylist.
			if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
				GetCurrentQueueThread t = new GetCurrentQueueThread();
				t.start();
			}

			closetime = System.currentTimeMillis();

			if (getDevicePlayVolumeThread != null)
			{
				getDevicePlayVolumeThread = null;
			}
			
			// Reads the start volume once.
			getDevicePlayVolumeThread = new GetDevicePlayVolumeThread();
			getDevicePlayVolumeThread.start();
			// Keeps the speaker's event subscription and polls the playing track each second until
			// onDestroy.
			GetWiFiMusicInfoThread getWiFiMusicInfoThread = new GetWiFiMusicInfoThread();
			getWiFiMusicInfoThread.start();
			// Polls the speaker's play position and sends pending volume changes each second until
			// bGetDevicePlayInfoThreadFlag is cleared.
			getDevicePlayInfoThread = new GetDevicePlayInfoThread();
			getDevicePlayInfoThread.start();

			// Starts the version chain, unless MusicApp's flags show it already ran.
			checkVersion();

		}
	}
	/**
	 * GetDevicePlayInfoThread asks for the play position only while this is true; onNewIntent and
	 * onRestart set it.
	 */
	private boolean bGetPlayInfo=true;
	/**
	 * Refreshes the screen when a new intent reaches this running activity. It re-reads the
	 * volume, falls back from Bluetooth when the adapter is off, and looks for a connected
	 * Bluetooth device. Then it redraws the track area from the Wi-Fi play list, the local service
	 * or the empty state.
	 */
	@Override
	protected void onNewIntent(Intent newintent) {
		super.onNewIntent(newintent);
		setIntent(newintent);
		bGetWiFiMusicInfo=true;
		newintent.getExtras();
		if(getDevicePlayVolumeThread!=null){
			getDevicePlayVolumeThread=null;
		}
		getDevicePlayVolumeThread=new GetDevicePlayVolumeThread();
		getDevicePlayVolumeThread.start();
		
		bGetPlayInfo=true;
		// A switched-off adapter moves the route to Wi-Fi or the phone.
		if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
			MusicApp.useBluetooth=false;
		}
		if(MyBluetoothManager.getInstance().getConnectedDevice()==null){
			BluetoothConnectedThread bluetoothConnectedThread=new BluetoothConnectedThread(this);
			bluetoothConnectedThread.start();
			bluetoothConnectedThread.setOnConnectedCallback(new BluetoothConnectedThread.OnConnectedCallback() {
				
				@Override
				public void onConnected(int connectState,String address) {
					// STATE_CONNECTING and STATE_CONNECTED have the values 1 and 2, which
					// onRestart compares literally.
					if(MusicApp.useBluetooth&&(connectState==BluetoothProfile.STATE_CONNECTING||connectState==BluetoothProfile.STATE_CONNECTED)){
						System.out.println("---------------connected ok------------------address="+address);
						MyBluetoothManager.getInstance().setBluetoothDevice(address);
					}
				}
			});
		}
		setFavoriteImage();
		if(!MusicApp.useBluetooth){
			// The device play list is used only when mDeviceMusicIndex points inside it; otherwise
			// the local service is tried next.
			if(MusicApp.wifiDeviceInfo!=null&&!MusicApp.devicePlaylist.isEmpty()&&MusicApp.mDeviceMusicIndex>-1&&MusicApp.mDeviceMusicIndex<MusicApp.devicePlaylist.size()){
				init_musicplayerimg.setVisibility(View.GONE);
				int iconId=R.drawable.icon_mine;
				MusicInfo musicInfo=MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex);
				if(musicInfo.type==3){
					iconId=R.drawable.douban_icon_mine;
				}else if(musicInfo.type==4){
					iconId=R.drawable.ttpod_icon_mine;
				}else if(musicInfo.type==5){
					iconId=R.drawable.himalaya_icon_mine;
				}else if(musicInfo.type==2){
					iconId=R.drawable.diantai_icon_mine;
				}
				leftmenuimg.setImageDrawable(getResources().getDrawable(iconId));
				if(musicInfo.type==2){
					boolean isadd=true;
					List<RadioInfo> list=MusicUtils.mPlayRadioInfoDao.getRadioInfo();
					for(int i=0;i<list.size();i++){
						if(musicInfo.musicName.equals(list.get(i).radioname)){
							MusicUtils.mPlayRadioInfoDao.setPlayInfo(musicInfo.musicNameKey);
							isadd=false;
							break;
						}
					}
					if(isadd){
						MusicUtils.mPlayRadioInfoDao.saveMusicInfo(musicInfo);
					}
				}else{
					boolean isadd=true;
					for(int i=0;i<MusicUtils.mPlayListDao.getMusicInfo().size();i++){
						if(musicInfo.data.equals(MusicUtils.mPlayListDao.getMusicInfo().get(i).data)){
							MusicUtils.mPlayListDao.setPlayInfo(musicInfo.data);
							isadd=false;
							break;
						}
					}
					if(isadd){
						MusicUtils.mPlayListDao.saveMusicInfo(musicInfo);
					}
				}
				if(MusicUtils.mFavoriteHashmap.containsKey(musicInfo.data)){
					musichistory.setImageResource(R.drawable.btn_favoitec);
				}else{
					musichistory.setImageResource(R.drawable.btn_favoite);
				}
				setWiFiAblumImg();
			}else if(MusicApp.mServiceManager.getCurMusic()!=null){
				init_musicplayerimg.setVisibility(View.GONE);
				int iconId=R.drawable.icon_mine;
				if(MusicApp.mServiceManager.getCurMusic().type==3){
					iconId=R.drawable.douban_icon_mine;
				}else if(MusicApp.mServiceManager.getCurMusic().type==4){
					iconId=R.drawable.ttpod_icon_mine;
				}else if(MusicApp.mServiceManager.getCurMusic().type==5){
					iconId=R.drawable.himalaya_icon_mine;
				}else if(MusicApp.mServiceManager.getCurMusic().type==2){
					iconId=R.drawable.diantai_icon_mine;
				}
				leftmenuimg.setImageDrawable(getResources().getDrawable(iconId));
				if(MusicApp.mServiceManager.getPlayState()==2){
					pauseimg.setVisibility(View.GONE);
				}else  if(MusicApp.mServiceManager.getPlayState()==3){
					pauseimg.setVisibility(View.VISIBLE);
				}
				if(MusicApp.mServiceManager.getCurMusic().type==2){
					boolean isadd=true;
					List<RadioInfo> list=MusicUtils.mPlayRadioInfoDao.getRadioInfo();
					for(int i=0;i<list.size();i++){
						if(MusicApp.mServiceManager.getCurMusic().musicName.equals(list.get(i).radioname)){
							MusicUtils.mPlayRadioInfoDao.setPlayInfo(MusicApp.mServiceManager.getCurMusic().musicNameKey);
							isadd=false;
							break;
						}
					}
					if(isadd){
						MusicUtils.mPlayRadioInfoDao.saveMusicInfo(MusicApp.mServiceManager.getCurMusic());
					}
				}else{
					boolean isadd=true;
					for(int i=0;i<MusicUtils.mPlayListDao.getMusicInfo().size();i++){
						if(MusicApp.mServiceManager.getCurMusic().data.equals(MusicUtils.mPlayListDao.getMusicInfo().get(i).data)){
							MusicUtils.mPlayListDao.setPlayInfo(MusicApp.mServiceManager.getCurMusic()._id);
							isadd=false;
							break;
						}
					}
					if(isadd){
						MusicUtils.mPlayListDao.saveMusicInfo(MusicApp.mServiceManager.getCurMusic());
					}
				}
				if(MusicUtils.mFavoriteHashmap.containsKey(MusicApp.mServiceManager.getCurMusic().data)){
					musichistory.setImageResource(R.drawable.btn_favoitec);
				}else{
					musichistory.setImageResource(R.drawable.btn_favoite);
				}
				setAblumImg();
			}else{
				musicplayerimg.setVisibility(View.GONE);
				mainLayout.setBackgroundResource(R.drawable.no_music);
				musicname.setText(getResources().getString(R.string.nomusicplay));
				musicsinger.setText("");
				main_mohuimg.setVisibility(View.GONE);
			}
		}else{
			// Bluetooth route: only the pause mark and the empty state are refreshed here; the
			// covers keep what they showed.
			if(MusicApp.mServiceManager.getCurMusic()!=null){
				if(MusicApp.mServiceManager.getPlayState()==2){
					pauseimg.setVisibility(View.GONE);
				}
			}else{
				init_musicplayerimg.setVisibility(View.VISIBLE);
				musicplayerimg.setVisibility(View.GONE);
				mainLayout.setBackgroundResource(R.drawable.no_music);
				musicname.setText(getResources().getString(R.string.nomusicplay));
				musicsinger.setText("");
				main_mohuimg.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Maps a MotionEvent action to its constant name for logging, and ACTION_DOWN also clears
	 * gesType. Any other action gives an empty string.
	 */
	private String getActionName(int action){
		String result="";
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
			result="ACTION_DOWN";
			gesType=GESTYPE_NULL;
			break;
		case MotionEvent.ACTION_MOVE:
			result="ACTION_MOVE";
			break;
		case MotionEvent.ACTION_UP:
			result="ACTION_UP";
			System.out.println("---------action up-------------");
			break;
		}
		return result;
	}

    /**
     * Registers sdCardReceiver for storage events. Media intents carry the mount point as a file
     * URI, so the filter needs the "file" data scheme to match them.
     */
    private void initSDCard(){
		IntentFilter iFilter=new IntentFilter();  
		iFilter.setPriority(1000);  
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);     //开始插入外部存储设备  
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);   //拔出外部存储设备  
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);     //外部存储不存在了  
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);      //ACTION_MEDIA_SHARED接收器必须指定数据“FILE”  
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL); //外部存储被移除，但仍然附在SD卡已装载的文件系统上  
		iFilter.addDataScheme("file");  
		registerReceiver(sdCardReceiver,iFilter);     
	}
    
    /**
     * Splits the "history" preference on commas into mOriginalValues. A stored "a,b," gives a and
     * b, because split drops trailing empty strings; a blank value adds nothing.
     */
    private void getData(){
        String history=(preferences.getString("history", ""));
        if(!history.trim().equals("")){
        	String[] results=history.split(",");
        	for(int i=0;i<results.length;i++){
        		mOriginalValues.add(results[i]);
        	}
        }
    }
    
    
    /**
     * Adds the trimmed search text to the history when it is not already stored. Empty or blank
     * text is ignored.
     */
    private void saveData(){
        String msgtemp= tv.getAutoCompleteTextView().getEditableText().toString();
        if(msgtemp!=null&&msgtemp.trim().length()!=0){
        	String history=preferences.getString("history", "");
        	boolean contain=isContain(msgtemp);
        	if(!contain){//如果以前已经保存过此文本，就不再保存
        		// At 10 stored entries the oldest goes, from both the preference string and the
        		// list, so the count stays at 10.
        		if(mOriginalValues.size()>=10){//仅保存10条搜索记录
        			// Drops everything up to the first comma: "e0,e1,…,e9," becomes "e1,…,e9,",
        			// and the new term is then appended with its own comma.
        			history=history.substring(history.indexOf(",")+1);
        			mOriginalValues.remove(0);
        		}
	            StringBuilder sb=new StringBuilder(history);
	            sb.append(msgtemp.trim()+",");
	            preferences.edit().putString("history", sb.toString()).commit();
	            mOriginalValues.add(msgtemp.trim());
	            // Tells the suggestion adapter that its source list has changed.
	            adapter.notifyDataSetInvalidated();
        	}
        }
    }
    /**
     * 是否已经保存过此记录
     * @param msg
     * @return
     */
    private boolean isContain(String msg){
    	boolean b=false;
    	String history=preferences.getString("history", "");
        if(!history.trim().equals("")){
        	// Compares the trimmed text with each stored entry exactly, so case and inner spaces
        	// matter.
        	String[] results=history.split(",");
        	for(int i=0;i<results.length;i++){
        		 if(results[i].equals(msg.trim())){
        			 b=true;
        			 break;
        		 }
        	}
        }
        return b;
    }
   
	/**
	 * Sets the flags that end the two polling loops on their next turn, then releases the
	 * receivers, the web service and the recogniser.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bActivityDestroyed = true;
		bGetDevicePlayInfoThreadFlag = false;
		AudioManager mAudioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        ComponentName musicControlReceiver = new ComponentName(getPackageName(), MusicControlReceiver.class.getName());
		// sdCardReceiver is registered by initSDCard() together with mPlayBroadcast, so it is
		// unregistered only when mPlayBroadcast exists.
		mAudioManager.unregisterMediaButtonEventReceiver(musicControlReceiver);
		if(mPlayBroadcast!=null){
			unregisterReceiver(mPlayBroadcast);
		}
		if(mWiFiPlayBroadcast!=null){
			unregisterReceiver(mWiFiPlayBroadcast);
		}
		if(mPlayBroadcast!=null){
			unregisterReceiver(sdCardReceiver);
		}
		// Stops the WebService started in onCreate, using the same intent.
		if(intent!=null){
			stopService(intent);
			intent=null;
		}
		// The recogniser exists only if onCreate passed the CPU test.
		if(mIat!=null){
			mIat.cancel();
			mIat.destroy();
		}
	}
    
    /**
     * Returns the phone's Wi-Fi IPv4 address as dotted text.
     */
    private String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d",(ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
    }
    
	/**
	 * Shows SelectDeviceDialog. A null selection opens DeviceConnectActivity with connectType 1; a
	 * Bluetooth address opens it with connectType 0 and that address. Closing with action 2 stops
	 * local playback, reloads the speaker queue and opens DeviceDetailActivity. Each of these
	 * paths closes the side menu half a second later.
	 */
	private void selectDevice(){
		SelectDeviceDialog selectDeviceDialog=new SelectDeviceDialog(MusicPlay.this, R.style.musicFolderDialogstyle);
		selectDeviceDialog.setCanceledOnTouchOutside(false);
		Window window=selectDeviceDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		selectDeviceDialog.show();
		selectDeviceDialog.setOnSelectCallback(new SelectDeviceDialog.OnSelectCallback() {
			
			@Override
			public void onSelect(String selectbluetoothAddress) {
				// A null address means no Bluetooth device was chosen.
				if(selectbluetoothAddress==null){
					Intent intent=new Intent(MusicPlay.this,DeviceConnectActivity.class);
					intent.putExtra("connectType", 1);
					intent.putExtra("sourceType", 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MusicPlay.this.startActivity(intent);
					closeMenu();
				}else{
					Intent intent2=new Intent(MusicPlay.this,DeviceConnectActivity.class);
					intent2.putExtra("connectType", 0);
					intent2.putExtra("bluetoothAddress", selectbluetoothAddress);
					intent2.putExtra("sourceType", 0);
					intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MusicPlay.this.startActivity(intent2);
					closeMenu();
				}
			}
		});
		selectDeviceDialog.setOnCloseCallback(new SelectDeviceDialog.OnCloseCallback() {
			
			@Override
			public void onClose(int action) {
				// Close actions other than 2 do nothing here.
				switch(action){
					case 2:
						MusicApp.mServiceManager.stop();
						new GetCurrentQueueThread().start();
						Intent intent3=new Intent(MusicPlay.this, DeviceDetailActivity.class);
						intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						MusicPlay.this.startActivity(intent3);
						closeMenu();
					break;
				}
			}
		});
	}
	/**
	 * 参数设置
	 */
	public void setParam(){
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// Any value other than "en_us" selects Chinese, with the stored value used as the accent;
		// "mandarin" is the default.
		String lag = mSharedPreferences.getString("iat_language_preference","mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		}else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));
		// 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/iflytek/wavaudio.pcm");

	}


	/**
	 * Entries of the left menu. Clicks switch on each entry's menu type, not on its row.
	 */
	private List<MusicMenuInfo> music_left_menu_list;

	private ImageView musicplaydevice, musicplayset;
	private ListView list_left_menu;

	private TTPODNoticeDialog ttpodNoticeDialog;

	/**
	 * Static, and replaced by a new dialog on each left swipe.
	 */
	public static PlayListDialog playListDialog;
	public static DouBanPlayListDialog douban_playListDialog;
	private LinearLayout musicplaysetlayout;

	/**
	 * Wires the side menu. It has a settings row, a device row whose icon shows the connection
	 * (connected Bluetooth, a Wi-Fi speaker, or none), and a list of music sources that each open
	 * their own screen and then close the menu.
	 */
	private void initSlidingMenu() {

		musicplayset = (ImageView) findViewById(R.id.musicplayset);
		musicplaysetlayout = (LinearLayout) findViewById(R.id.musicplaysetlayout);
		
		// The touch listener only swaps the pressed look; returning false lets the click listener
		// run.
		musicplaysetlayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					musicplayset.setImageDrawable(getResources().getDrawable(R.drawable.btn_settingc));
					musicplaysetlayout.setBackgroundColor(getResources().getColor(R.color.click));

				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
					musicplayset.setImageDrawable(getResources().getDrawable(R.drawable.btn_setting));
					musicplaysetlayout.setBackgroundColor(getResources().getColor(R.color.vifrification));

				}
				
				
				return false;
			}
		});
		
		musicplaysetlayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Intent intent = new Intent(MusicPlay.this,
						SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

				closeMenu();
			}
		});

		musicplaydevice = (ImageView) findViewById(R.id.musicplaydevice);
		
		// Bluetooth route: the icon shows whether a device is connected. Otherwise it shows
		// whether a Wi-Fi speaker is chosen.
		if (MusicApp.useBluetooth) {
			if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_lanya));
			} else {
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cube));
			}
		} else {
			if (MusicApp.wifiDeviceInfo != null)
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_wifi));
			else
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cube));
		}

		musicplaydevicelayout = (RelativeLayout) findViewById(R.id.musicplaydevicelayout);
		
		musicplaydevicelayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					if (MusicApp.useBluetooth) {
						if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_lanya));
						} else {
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec));
						}
					} else {
						if (MusicApp.wifiDeviceInfo != null)
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_wifi));
						else
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec));
					}
					
					musicplaydevicelayout.setBackgroundColor(getResources().getColor(R.color.click));

				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
					if (MusicApp.useBluetooth) {
						if (MyBluetoothManager.getInstance().getConnectedDevice() != null) {
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_lanya));
						} else {
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cube));
						}
					} else {
						if (MusicApp.wifiDeviceInfo != null)
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_wifi));
						else
							musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cube));
					}
					
					musicplaydevicelayout.setBackgroundColor(getResources().getColor(R.color.vifrification));

				}
				
				return false;
			}
		});
		
		// A connected target opens DeviceDetailActivity; with no target the device picker is shown
		// instead.
		musicplaydevicelayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				if (!MusicApp.useBluetooth) {

					if (MusicApp.wifiDeviceInfo != null) {

						Intent intent = new Intent(MusicPlay.this, DeviceDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);

						closeMenu();
					} else {

						selectDevice();
					}
				} else {

					if (MyBluetoothManager.getInstance().getConnectedDevice() == null) {
						selectDevice();
					} else {

						Intent intent = new Intent(MusicPlay.this, DeviceDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);

						closeMenu();
					}
				}
			}
		});

		list_left_menu = (ListView) findViewById(R.id.list_left_menu);

		music_left_menu_list = new ArrayList<MusicMenuInfo>();

		System.out.println("-------------------手机是中文系统-------------");
		MusicMenuInfo m = new MusicMenuInfo();
		m.setMenuName(getResources().getString(R.string.mymusic));
		// Menu types 8, 7, 1, 4 and 3 are always added, and 5 only when the app is installed; the
		// click switch below handles these same values.
		m.setMenuType(8);
		music_left_menu_list.add(m);
		
		MusicMenuInfo m1 = new MusicMenuInfo();
		m1.setMenuName(getResources().getString(R.string.diantai));
		m1.setMenuType(7);
		music_left_menu_list.add(m1);
		
		MusicMenuInfo m2 = new MusicMenuInfo();
		m2.setMenuName(getResources().getString(R.string.doub));
		m2.setMenuType(1);
		music_left_menu_list.add(m2);

		MusicMenuInfo m3 = new MusicMenuInfo();
		m3.setMenuName(getResources().getString(R.string.himalayamusic));
		m3.setMenuType(4);
		music_left_menu_list.add(m3);

		MusicMenuInfo m4 = new MusicMenuInfo();
		m4.setMenuName(getResources().getString(R.string.ttpodmusic));
		m4.setMenuType(3);
		music_left_menu_list.add(m4);

		// The sixth entry appears only when Utils.installSoftware finds that package; clicking it
		// launches the app through its launch intent.
		if (Utils.installSoftware(this, "com.tencent.qqmusic")) {

			System.out.println("-------------------install qqmusic-------------");

			MusicMenuInfo m5 = new MusicMenuInfo();
			m5.setMenuName(getResources().getString(R.string.qqmusic));
			m5.setMenuType(5);
			music_left_menu_list.add(m5);

		} else {

			System.out.println("-------------------not install qqmusic-------------");
		}

		list_left_menu.setAdapter(new MusicLeftMenuAdapter(this, music_left_menu_list));
		list_left_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

				Toast.makeText(
						MusicPlay.this,
						music_left_menu_list.get(position).getMenuName(),
						Toast.LENGTH_SHORT).show();

				// Each case sets isAlarmMusicSetting to 0 and, for most sources, the search source
				// used by later searches.
				switch (music_left_menu_list.get(position).getMenuType()) {
				case 8:

					MusicApp.isAlarmMusicSetting = 0;
					// My music (type 8): searches go to SearchMusicThread with source -1, which
					// also skips the wait dialog.
					searchMusicPlatType	= -1;
					closetime = System.currentTimeMillis();
					Intent intent = new Intent(MusicPlay.this, MyMusicActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);

					
					break;
				case 4:

					MusicApp.isAlarmMusicSetting = 0;
					searchMusicPlatType = 0;
					Intent intent1 = new Intent();
					intent1.setClass(MusicPlay.this, HimalayaFirstActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent1);
					break;
				case 3:

					// Type 3 opens its screen only with a Wi-Fi speaker. Otherwise a notice dialog
					// is shown, built once and reused.
					if (!MusicApp.useBluetooth) {

						if (MusicApp.wifiDeviceInfo != null) {

							MusicApp.isAlarmMusicSetting = 0;
							searchMusicPlatType = 1;
							Intent intent2 = new Intent();
							intent2.setClass(MusicPlay.this, TTPODIndexActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent2);

						} else {

							if (ttpodNoticeDialog == null) {
								ttpodNoticeDialog = new TTPODNoticeDialog(MusicPlay.this,
										R.style.musicFolderDialogstyle);
							}
							ttpodNoticeDialog.setCanceledOnTouchOutside(false);
							Window window = ttpodNoticeDialog.getWindow();
							window.setGravity(Gravity.CENTER);
							window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
									WindowManager.LayoutParams.WRAP_CONTENT);
							ttpodNoticeDialog.show();
						}

					} else {

						if (ttpodNoticeDialog == null) {
							ttpodNoticeDialog = new TTPODNoticeDialog(MusicPlay.this,
									R.style.musicFolderDialogstyle);
						}
						ttpodNoticeDialog.setCanceledOnTouchOutside(false);
						Window window = ttpodNoticeDialog.getWindow();
						window.setGravity(Gravity.CENTER);
						window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
						ttpodNoticeDialog.show();
					}

					break;
				case 5:

					Intent intent3 = getPackageManager().getLaunchIntentForPackage("com.tencent.qqmusic");
					startActivity(intent3);

					break;
				case 1:
					
					MusicApp.isAlarmMusicSetting = 0;
					searchMusicPlatType = 2;
					Intent intent4 = new Intent();
					intent4.setClass(MusicPlay.this, DouBanChannelActivity.class);
					intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent4);
					break;
					
				case 7:
					
					MusicApp.isAlarmMusicSetting = 0;
					Intent intent5 = new Intent(MusicPlay.this, DianTaiListActivity.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent5);
					
					break;

				default:
					break;
				}

				// The menu closes after any choice; an unknown type closes it too.
				closeMenu();

			}
		});

		add_menu = (ImageView) findViewById(R.id.add_menu);
		add_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping add_menu only records the time.
				closetime = System.currentTimeMillis();
			}
		});

	}

	/**
	 * Draws the local service's current track: title, artist, then cover. A negative album id
	 * picks a GetAlbumThread: -3 loads albumUrl with type -3, -2 looks up the singer picture by
	 * artist with type 1, and -1 loads albumUrl with type 0. The fetch's handler message then
	 * loads the next cover. A type-1 track with an album id of 0 or more reads the phone's album
	 * art directly. Other types get a fixed background.
	 */
	@SuppressLint("NewApi")
	private void setAblumImg() {
		
		boolean bWorkNext = true;
		
		musicname.setText(MusicApp.mServiceManager.getCurMusic().musicName);
		musicsinger.setText(MusicApp.mServiceManager.getCurMusic().artist);

		// Radio tracks (type 2) skip the fetch even with a negative album id.
		if (MusicApp.mServiceManager.getCurMusic().albumId <= -1
				&& MusicApp.mServiceManager.getCurMusic().type != 2) {

			Log.e("albumId", "-----------------albumId=" + MusicApp.mServiceManager.getCurMusic().albumId
					+ " albumUrl=" + MusicApp.mServiceManager.getCurMusic().albumUrl);

			// the negative album id selects how the cover is fetched
			switch (MusicApp.mServiceManager.getCurMusic().albumId) {

			case -3: {

				Log.e("albumId", "-----------------albumId artist=" + MusicApp.mServiceManager.getCurMusic().artist);
				GetAlbumThread getAlbumThread = new GetAlbumThread(
						MusicApp.mServiceManager.getCurMusic().albumUrl);
				getAlbumThread.setType(-3);
				getAlbumThread.start();
				bWorkNext = false;
				break;
			}

			case -2: {

				Log.e("albumId", "-----------------albumId artist=" + MusicApp.mServiceManager.getCurMusic().artist);
				GetAlbumThread getAlbumThread = new GetAlbumThread(
						MusicApp.mServiceManager.getCurMusic().artist);
				getAlbumThread.setType(1);
				getAlbumThread.start();
				bWorkNext = false;
				break;
			}

			case -1: {

				GetAlbumThread getAlbumThread = new GetAlbumThread(
						MusicApp.mServiceManager.getCurMusic().albumUrl);
				getAlbumThread.setType(0);
				getAlbumThread.start();
				bWorkNext = false;
				break;
			}

			default:
				break;
			}

		} else if (MusicApp.mServiceManager.getCurMusic().type == 1) {

			String curUrl = MusicUtils.getAlbumArt(this,
					MusicApp.mServiceManager.getCurMusic().albumId);

			Log.e("test", "curUrl=" + curUrl);

			// No art on the phone: disc image and the no-music background, without the overlay.
			if (curUrl == null || curUrl.trim().equals("")) {

				musicplayerimg.setVisibility(View.VISIBLE);
				musicplayerimg
						.setImageResource(R.drawable.chanpian);

				mainLayout.setBackgroundResource(R.drawable.no_music);
				main_mohuimg.setVisibility(View.GONE);

			} else {

				musicplayerimg.setVisibility(View.VISIBLE);
				Bitmap bitmap = MusicUtils
						.createImageThumbnail(curUrl);

				musicplayerimg.setImageBitmap(bitmap);
				mainLayout
						.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
				main_mohuimg.setVisibility(View.VISIBLE);
			}

		} else if (MusicApp.mServiceManager.getCurMusic().type==1 && ((MusicApp.bWifiLoad&&Tools.isWifi(this)) || !MusicApp.bWifiLoad)) {

			GetAlbumThread getAlbumThread = new GetAlbumThread(
					MusicApp.mServiceManager.getCurMusic().artist);
			getAlbumThread.setType(1);
			getAlbumThread.start();
			
			
		} else {

			// Fixed backgrounds per source: 2 radio, 3 and 4 their own, 5 uses bg_ttpod as well;
			// any other type shows the disc image.
			switch (MusicApp.mServiceManager.getCurMusic().type) {

			case 2:
				
				musicplayerimg.setVisibility(View.INVISIBLE);
				mainLayout.setBackgroundResource(R.drawable.bg_diantai_radio);
				main_mohuimg.setVisibility(View.GONE);
				
				break;

			case 3:
				
				musicplayerimg.setVisibility(View.INVISIBLE);
				mainLayout.setBackgroundResource(R.drawable.bg_douban);
				main_mohuimg.setVisibility(View.GONE);
				
				break;
				
			case 4:

				musicplayerimg.setVisibility(View.INVISIBLE);
				mainLayout.setBackgroundResource(R.drawable.bg_ttpod);
				main_mohuimg.setVisibility(View.GONE);

				break;

			case 5:

				musicplayerimg.setVisibility(View.INVISIBLE);
				mainLayout.setBackgroundResource(R.drawable.bg_ttpod);
				main_mohuimg.setVisibility(View.GONE);
				break;

			default:

				musicplayerimg.setVisibility(View.VISIBLE);
				musicplayerimg
						.setImageResource(R.drawable.chanpian);
				mainLayout.setBackgroundResource(R.drawable.no_music);
				break;

			}

		}
		
		// Paths that finished at once go on to the next cover here. A fetch hands that on to
		// mAlumHandler instead; e.g. album id -1 leads to message 0, which calls updateNextAblum.
		// An album id below -3 starts no thread and keeps bWorkNext true.
		if(bWorkNext){
			updateNextAblum();
		}
	}
	
	/**
	 * True when the point lies inside or on the circle of radius radis centred at (x, y). Squared
	 * distances avoid a square root.
	 */
	public boolean isCirimge(float mCurrentPosX,float mCurrentPosY, float x, float y, float radis)  
    {  
        float len_x = mCurrentPosX - x;  
        float len_y = mCurrentPosY - y;  
  
        // E.g. centre (100, 100), radius 50, point (130, 140): 30² + 40² = 2500 = 50², which is
        // not greater, so the point counts as inside.
        return !(len_x * len_x + len_y * len_y > radis * radis);  
  
    }
	
	/**
	 * Opens a new PlayListDialog on each call. Its window is sized after show() to 90 % of the
	 * display width and 80 % of the height, e.g. 972 × 1536 on a 1080 × 1920 display.
	 */
	private void initToastLeft() {

		playListDialog = new PlayListDialog(this, R.style.playListStyle);

		Window window = playListDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(R.style.playListStyle);
		
		playListDialog.setCanceledOnTouchOutside(true);
		playListDialog.show();
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  
		p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的0.8
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		window.setAttributes(p); 

	}
	
	/**
	 * The same sizing as initToastLeft, for the dialog used with type-3 tracks.
	 */
	private void initToastLeft_DouBan() {

		douban_playListDialog = new DouBanPlayListDialog(this, R.style.playListStyle);
			
		Window window = douban_playListDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(R.style.playListStyle);
		
		douban_playListDialog.setCanceledOnTouchOutside(true);
		douban_playListDialog.show();
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  
		p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的0.8
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		window.setAttributes(p); 
		
	}
	
	/**
	 * Skips to the next track: over the MCU channel for a Wi-Fi speaker, with the pause mark
	 * hidden first, otherwise through the local service when it is in state 3 or 2.
	 */
	private void initToastRight() {

		if (!MusicApp.useBluetooth) {

			if (MusicApp.wifiDeviceInfo != null) {

				pauseimg.setVisibility(View.GONE);

				MyBluetoothManager.getInstance().getWifiMCUManager()
						.WIFIAudioNext(MusicApp.wifiDeviceInfo.ip, myIWiFiAudioCallback);
			} else {

				// 3 and 2 are the playing and paused states
				if (MusicApp.mServiceManager.getPlayState() == 3 || MusicApp.mServiceManager
								.getPlayState() == 2) {

					Toast.makeText(this, R.string.nextmusic, Toast.LENGTH_LONG).show();
					
					MusicApp.mServiceManager.next();
				}

			}

		} else {

			if (MusicApp.mServiceManager.getPlayState() == 3 || MusicApp.mServiceManager.getPlayState() == 2) {

				Toast.makeText(this, R.string.nextmusic, Toast.LENGTH_LONG).show();
				
				MusicApp.mServiceManager.next();
			}

		}

	}

	/**
	 * Hides the volume bar 2 s after the last key press; each press cancels it and schedules a new
	 * one.
	 */
	private Timer timer;
	/**
	 * Shared UPnP callback. Its type is changed before each call: 12 for reading the volume, 13
	 * for setting it, 31 after login.
	 */
	private IWifiMusicActionCallback iWiimuActionCallback = new IWifiMusicActionCallback();


    /**
     * Uptime of the last volume action, from a key or a drag. GetDevicePlayInfoThread sends the
     * bar's level to the speaker once this is more than 1000 ms old, then mHandler 8 resets it to
     * 0.
     */
    private static long mOpVolumeTime = 0; //记录时间
    /**
     * Keeps GetDevicePlayInfoThread looping; the exit dialog and onDestroy clear it.
     */
    private boolean bGetDevicePlayInfoThreadFlag = true;
	private GetDevicePlayInfoThread getDevicePlayInfoThread;

	/**
	 * Handles the back key and the volume keys itself and returns true for them; other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open search panel first; otherwise it asks whether to leave the app.
			if (isshowsearch) {
				searchimage1.setVisibility(View.GONE);
				searchimage2.setVisibility(View.VISIBLE);
				AdvancedAutoCompleteTextView_a.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				search_layout.setVisibility(View.GONE);

				musicinfo.setVisibility(View.VISIBLE);
				musicplaybottom.setVisibility(View.VISIBLE);

				search_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.exitalpha));
				musicinfo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
				musicplaybottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));

				isshowsearch = false;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(MusicPlay.this);
				builder.setMessage(R.string.sureexit).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Leaving stops the position polling and the UPnP search before the
						// activity finishes and MusicApp.exit runs.
						bGetDevicePlayInfoThreadFlag = false;
						getDevicePlayInfoThread = null;
						MusicApp.instance.getWiimuUpnpTemplate().stopUpnpSearch();
						MusicPlay.this.finish();
						MusicApp.exit();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			return true;
		// One step up from currentVolume, or from MusicApp.deviceVolume when a Wi-Fi speaker is
		// chosen, capped at maxVolume.
		case KeyEvent.KEYCODE_VOLUME_UP:
			mOpVolumeTime = SystemClock.uptimeMillis();
			if(volumeprogressBar.getVisibility() != View.VISIBLE){
				volumeprogressBar.setVisibility(View.VISIBLE);
			}
			
			System.out.println("------------index="+volumeprogressBar.getProgress()+ " maxVolume="+maxVolume);
			// E.g. deviceVolume 14 with maxVolume 15 becomes 15 and is sent to the speaker as 15 *
			// 100 / 15 = 100 percent.
			int index = currentVolume;
			if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null)
				index = MusicApp.deviceVolume;

			index += 1;
			if (index > maxVolume)
				index = maxVolume;

			// Without Bluetooth, the phone stream is set as well as the speaker; with Bluetooth
			// only the phone stream is set.
			if (!MusicApp.useBluetooth) {
				currentVolume = index;

				AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				if (MusicApp.wifiDeviceInfo != null) {
					try {
						MusicApp.deviceVolume = index;

						iWiimuActionCallback.setType(13);
						// UPnP volume takes a percentage, so the step is scaled by maxVolume.
						WiimuUpnpActionCaller.getRenderingControlHelper().setVolume(index * 100 / maxVolume, MusicApp.wifiDeviceInfo.device, iWiimuActionCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				currentVolume = index;

				AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
			}

			// The bar always shows the percentage, whichever target was set.
			volumeprogressBar.setProgress(index * 100 / maxVolume);

			// Each press restarts the 2 s timer, so the bar stays visible while keys keep coming.
			if (timer != null)
				timer.cancel();

			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(13);
				}
			}, 2000);

			return true;
		// One step down, from the same starting value as volume up.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mOpVolumeTime = SystemClock.uptimeMillis();
			if(volumeprogressBar.getVisibility() != View.VISIBLE){
				volumeprogressBar.setVisibility(View.VISIBLE);
			}
			
			int index1 = currentVolume;
			if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null)
				index1 = MusicApp.deviceVolume;

			index1 -= 1;

			// Already at 0, the volume stays at 0; e.g. 0 − 1 = −1 becomes 0.
			if (index1 < 0)
				index1 = 0;

			if (!MusicApp.useBluetooth) {
				currentVolume = index1;

				AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index1, 0);

				if (MusicApp.wifiDeviceInfo != null) {
					try {
						MusicApp.deviceVolume = index1;

						iWiimuActionCallback.setType(13);
						WiimuUpnpActionCaller.getRenderingControlHelper().setVolume(index1 * 100 / maxVolume, MusicApp.wifiDeviceInfo.device, iWiimuActionCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				currentVolume = index1;

				AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index1, 0);
			}

			volumeprogressBar.setProgress(index1 * 100 / maxVolume);

			if (timer != null)
				timer.cancel();

			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(13);
				}
			}, 2000);

			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Detaches a view's background and recycles its bitmap. The cast needs a BitmapDrawable or
	 * null background.
	 */
	private void setDrawRecycle(View view) {
		BitmapDrawable gatLayoutbd = (BitmapDrawable) view.getBackground();
		// The background is removed before recycling, so the view does not draw a recycled bitmap.
		view.setBackgroundDrawable(null);
		if (gatLayoutbd != null) {
			Bitmap bitmap = (gatLayoutbd).getBitmap();
			if (bitmap != null) {
				if (!bitmap.isRecycled())
					bitmap.recycle();
			}
		}
	}

	/**
	 * Puts the main cover back in place and, when that animation ends, fills next_layout with the
	 * local service's next track, which is what a right swipe reveals. Negative album ids start
	 * GetAlbumThread types -4, 3 and 2, whose handler messages draw the cover and set
	 * bNextWorkOver; the other paths draw at once and set it here.
	 */
	private void updateNextAblum() {
		ViewPropertyAnimator.animate(mainLayout).translationX(0f).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.e("test", "----------------next ablum begin-------------------");
				mainLayout.setVisibility(View.VISIBLE);
				next_layout.setVisibility(View.INVISIBLE);
				 // With no next track, the gesture is re-armed and next_layout keeps its old
				 // content.
				 if (MusicApp.mServiceManager.getNextMusic() == null) {
				 bNextWorkOver = true;
				 return;
				 }
				 
				 next_musicname.setText(MusicApp.mServiceManager.getNextMusic().musicName);
				 next_musicsinger.setText(MusicApp.mServiceManager.getNextMusic().artist);

				// The same album-id choice as setAblumImg, with the next-cover thread types: -3
				// uses -4, -2 uses 3, -1 uses 2.
				if (MusicApp.mServiceManager.getNextMusic().albumId <= -1 && MusicApp.mServiceManager.getNextMusic().type != 2) {
					Log.e("albumId", "-----------------albumId=" + MusicApp.mServiceManager.getNextMusic().albumId);
					switch (MusicApp.mServiceManager.getNextMusic().albumId) {
					case -3:// 加载本地的路径
						Log.e("albumId", "-----------------albumId artist=" + MusicApp.mServiceManager.getCurMusic().artist);
						GetAlbumThread getAlbumThread = new GetAlbumThread(MusicApp.mServiceManager.getNextMusic().albumUrl);
						getAlbumThread.setType(-4);
						getAlbumThread.start();

						break;
					case -2:// 第三方
						Log.e("albumId", "-----------------albumId artist=" + MusicApp.mServiceManager.getNextMusic().artist);
						GetAlbumThread getAlbumThread1 = new GetAlbumThread(MusicApp.mServiceManager.getNextMusic().artist);
						getAlbumThread1.setType(3);
						getAlbumThread1.start();
						break;
					case -1:// 第三方
						GetAlbumThread getAlbumThread2 = new GetAlbumThread(MusicApp.mServiceManager.getNextMusic().albumUrl);
						getAlbumThread2.setType(2);
						getAlbumThread2.start();
						break;
					default:
						break;
					}
				} else {
					// Phone track with album art: both the round image and the background use the
					// file at nextUrl.
					if(MusicApp.mServiceManager.getNextMusic().type == 1){
						String nextUrl = MusicUtils.getAlbumArt(MusicPlay.this, MusicApp.mServiceManager.getNextMusic().albumId);
						Log.e("test", "nextUrl=" + nextUrl);
						if (nextUrl != null && !nextUrl.trim().equals("")) {
							next_default = false;

							next_musicplayerimg.setVisibility(View.VISIBLE);
							next_musicplayerimg.setImageBitmap(MusicUtils.createImageThumbnail(nextUrl));
							next_layout.setBackgroundDrawable(new BitmapDrawable(ThirdUtil.readBitmap(nextUrl)));
							next_mohuimg.setVisibility(View.VISIBLE);
						}else{
							next_default = true;
							
							next_musicplayerimg.setVisibility(View.VISIBLE);
							next_musicplayerimg.setImageResource(R.drawable.chanpian);
							next_layout.setBackgroundResource(R.drawable.no_music);
							next_mohuimg.setVisibility(View.GONE);
						}
					}else if(MusicApp.mServiceManager.getNextMusic().type == 1 && (MusicApp.bWifiLoad && Tools.isWifi(MusicPlay.this) || !MusicApp.bWifiLoad)){
						GetAlbumThread getAlbumThread = new GetAlbumThread(MusicApp.mServiceManager.getNextMusic().artist);
						getAlbumThread.setType(1);
						getAlbumThread.start();
					}else{
						next_default = true;
						
						// Fixed next backgrounds: radio and type 3 hide the round image; other
						// types show the disc image.
						switch (MusicApp.mServiceManager.getNextMusic().type) {
						case 2:
							next_musicplayerimg.setVisibility(View.GONE);
							next_layout.setBackgroundResource(R.drawable.bg_diantai_radio);
							next_mohuimg.setVisibility(View.GONE);
							break;
						case 3:
							next_musicplayerimg.setVisibility(View.GONE);
							next_layout.setBackgroundResource(R.drawable.bg_douban);
							next_mohuimg.setVisibility(View.GONE);
							break;
						default:
							next_musicplayerimg.setVisibility(View.VISIBLE);
							next_musicplayerimg.setImageResource(R.drawable.chanpian);
							next_layout.setBackgroundResource(R.drawable.no_music);
							break;
						}
					}
					// Set only on the paths that drew at once; the fetch paths leave it to
					// mAlumHandler.
					bNextWorkOver = true;
				}
			}
		});
	}

	/**
	 * Filled heart when the current track's data is among the favourites, an empty one otherwise
	 * or with no track.
	 */
	private void setFavoriteImage() {
		MusicInfo cur = Tools.getCurPlayMusic();
		if (cur != null && MusicUtils.mFavoriteHashmap.containsKey(cur.data)) {
			musichistory.setImageResource(R.drawable.btn_favoitec);
		} else {
			musichistory.setImageResource(R.drawable.btn_favoite);
		}
	}

	/**
	 * Lighter than onNewIntent. It re-arms position polling, falls back from Bluetooth when the
	 * adapter is off, looks for a connected device, and refreshes the favourite and pause marks.
	 */
	protected void onRestart() {
		super.onRestart();

		bGetPlayInfo = true;

		// The same Bluetooth fallback as onNewIntent.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			MusicApp.useBluetooth = false;
		}

		if (MyBluetoothManager.getInstance().getConnectedDevice() == null) {
			BluetoothConnectedThread bluetoothConnectedThread = new BluetoothConnectedThread(this);
			bluetoothConnectedThread.start();
			bluetoothConnectedThread.setOnConnectedCallback(new BluetoothConnectedThread.OnConnectedCallback() {

				@Override
				public void onConnected(int connectState, String address) {

					// 1 and 2 are the values of BluetoothProfile.STATE_CONNECTING and
					// STATE_CONNECTED, which onNewIntent names.
					if (MusicApp.useBluetooth && (connectState == 1 || connectState == 2)) {
						System.out.println("---------------connected ok------------------address=" + address);
						MyBluetoothManager.getInstance().setBluetoothDevice(address);
					}
				}
			});
		}

		setFavoriteImage();

		// The pause mark is only hidden here, for state 2; other states leave it as it was.
		if (MusicApp.mServiceManager.getPlayState() == 2)
			pauseimg.setVisibility(View.GONE);
	}

	/**
	 * The device-play-list counterpart of setAblumImg. It reads MusicApp.devicePlaylist at
	 * mDeviceMusicIndex and does nothing when that index is out of range. The same album-id choice
	 * applies, and paths that finish at once go on to updateWiFiNextAblum.
	 */
	@SuppressLint("NewApi")
	private void setWiFiAblumImg() {
		boolean bWorkNext = true;
		// E.g. an index of -1, the value after an empty queue, leaves the covers untouched.
		if (MusicApp.mDeviceMusicIndex >= 0 && MusicApp.mDeviceMusicIndex < MusicApp.devicePlaylist.size() && !MusicApp.devicePlaylist.isEmpty()) {
			MusicInfo curMusicInfo = MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex);

			Log.e("test", "wifi----------------cur ablum begin-------------------curIndex=" + MusicApp.mDeviceMusicIndex + " name=" + curMusicInfo.musicName);

			// 更新当前歌曲的数据
			musicname.setText(curMusicInfo.musicName);
			musicsinger.setText(curMusicInfo.artist);

			if (curMusicInfo.albumId <= -1 && curMusicInfo.type != 2) {
				// Types 6 and 7 with a negative album id get the default image and return without
				// loading the next cover.
				if (curMusicInfo.type == 6 || curMusicInfo.type == 7) {
					musicplayerimg.setVisibility(View.VISIBLE);
					musicplayerimg.setImageResource(R.drawable.chanpian);
					mainLayout.setBackgroundResource(R.drawable.no_music);
					return;
				} else{
					Log.e("test", "wifi-----------------albumId=" + curMusicInfo.albumId + " albumUrl=" + curMusicInfo.albumUrl);
					switch (curMusicInfo.albumId) {
					case -3:// 加载本地的路径
						GetAlbumThread getAlbumThread = new GetAlbumThread(curMusicInfo.albumUrl);
						getAlbumThread.setType(-3);
						getAlbumThread.start();
						bWorkNext = false;
						break;
					case -2:// 第三方
						Log.e("test", "wifi-----------------albumId artist=" + curMusicInfo.artist);
						GetAlbumThread getAlbumThread1 = new GetAlbumThread(curMusicInfo.artist);
						getAlbumThread1.setType(1);
						getAlbumThread1.start();
						bWorkNext = false;
						break;
					case -1:// 第三方
						GetAlbumThread getAlbumThread2 = new GetAlbumThread(curMusicInfo.albumUrl);
						getAlbumThread2.setType(0);
						getAlbumThread2.start();
						bWorkNext = false;
						break;
					default:
						break;
					}
				} 
			} else {
				if(curMusicInfo.type == 1){
					String curUrl = MusicUtils.getAlbumArt(MusicPlay.this, curMusicInfo.albumId);
					Log.e("test", "curUrl=" + curUrl);
					if (curUrl != null && !curUrl.trim().equals("")) {
						musicplayerimg.setVisibility(View.VISIBLE);

						Bitmap bitmap = MusicUtils.createImageThumbnail(curUrl);
						musicplayerimg.setImageBitmap(bitmap);
						mainLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
						main_mohuimg.setVisibility(View.VISIBLE);
					}else{
						musicplayerimg.setVisibility(View.VISIBLE);
						musicplayerimg.setImageResource(R.drawable.chanpian);
						mainLayout.setBackgroundResource(R.drawable.no_music);
						main_mohuimg.setVisibility(View.GONE);
					}
				}else if(curMusicInfo.type == 1 && (MusicApp.bWifiLoad && Tools.isWifi(MusicPlay.this) || !MusicApp.bWifiLoad) ){
					GetAlbumThread getAlbumThread = new GetAlbumThread(curMusicInfo.artist);
					getAlbumThread.setType(1);
					getAlbumThread.start();
				}else{
					switch (curMusicInfo.type) {
					case 2:
						musicplayerimg.setVisibility(View.INVISIBLE);
						mainLayout.setBackgroundResource(R.drawable.bg_diantai_radio);
						main_mohuimg.setVisibility(View.GONE);
						break;
					case 3:
						musicplayerimg.setVisibility(View.INVISIBLE);
						mainLayout.setBackgroundResource(R.drawable.bg_douban);
						main_mohuimg.setVisibility(View.GONE);
						break;
					case 4:
						musicplayerimg.setVisibility(View.INVISIBLE);
						mainLayout.setBackgroundResource(R.drawable.bg_ttpod);
						main_mohuimg.setVisibility(View.GONE);
						break;
					case 5:
						musicplayerimg.setVisibility(View.INVISIBLE);
						mainLayout.setBackgroundResource(R.drawable.bg_ttpod);
						main_mohuimg.setVisibility(View.GONE);
						break;
					default:
						musicplayerimg.setVisibility(View.VISIBLE);
						musicplayerimg.setImageResource(R.drawable.chanpian);
						mainLayout.setBackgroundResource(R.drawable.no_music);
						break;
					}
				} 
			}

			// A fetch clears bWorkNext; its handler message then loads the next cover.
			if (bWorkNext)
				updateWiFiNextAblum();
		}
	}
	/**
	 * Filled by doGetMcuVersion and doGetWifiVersion on their threads and read by
	 * showUpHardwareDialog, which passes them to VersionHardware.
	 */
	private boolean isMcuHasNew = false;
	private boolean isWifiHasNew = false;
	private int device_mcu_hasNew = 0;
	private int device_wifi_hasNew = 0;
	private String device_mcu_urlDownload = "";
	private String device_wifi_urlDownload = "";
	private String orign_mcu_showVersion = "";
	private String orign_wifi_showVersion = "";
	/**
	 * Receives MCU replies for the version requests, Wi-Fi info and volume.
	 */
	private MyIWiFiMCUCallback myIWiFiMCUCallback = new MyIWiFiMCUCallback();

	/**
	 * 更新下一首进入的专辑信息
	 */
	private void updateWiFiNextAblum()
	{
		// After the cover animates back, the entry after mDeviceMusicIndex, wrapping to 0 at the
		// end, is drawn into next_layout.
		ViewPropertyAnimator.animate(mainLayout).translationX(0f).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// E.g. index 4 of 5 entries gives 5, which is past the end and becomes 0; index -1
				// also gives 0.
				int nextIndex = MusicApp.mDeviceMusicIndex + 1;
				if (nextIndex > MusicApp.devicePlaylist.size() - 1)
				{
					nextIndex = 0;
				}
				// An empty list re-arms the gesture and leaves next_layout as it was.
				if (MusicApp.devicePlaylist.isEmpty())
				{
					bNextWorkOver = true;
					return;
				}
				MusicInfo nextMusicInfo = MusicApp.devicePlaylist.get(nextIndex);// 直接取得下一首的值
				Log.e("test", "----------------next ablum begin-------------------nextIndex=" + nextIndex
						+ " name=" + nextMusicInfo.musicName);
				mainLayout.setVisibility(View.VISIBLE);
				next_layout.setVisibility(View.INVISIBLE);

				// A null entry in the list ends the work the same way as an empty list.
				if (nextMusicInfo == null)
				{
					bNextWorkOver = true;
					return;
				} else
				{
					next_musicname.setText(nextMusicInfo.musicName);
					next_musicsinger.setText(nextMusicInfo.artist);
					if (nextMusicInfo.albumId > -1 || nextMusicInfo.type == 2)// 专辑封面是本地专辑或者电台节目
					{
						if (nextMusicInfo.type == 1)
						{
							String nextUrl = MusicUtils.getAlbumArt(MusicPlay.this, nextMusicInfo.albumId);
							Log.e("test", "nextUrl=" + nextUrl);
							if (nextUrl != null && !nextUrl.trim().equals(""))
							{
								next_default = false;
								next_musicplayerimg.setVisibility(View.VISIBLE);
								next_musicplayerimg.setImageBitmap(MusicUtils.createImageThumbnail(nextUrl));
								next_layout.setBackgroundDrawable(new BitmapDrawable(ThirdUtil.readBitmap(nextUrl)));
								next_mohuimg.setVisibility(View.VISIBLE);
							} else
							{
								next_default = true;
								next_musicplayerimg.setVisibility(View.VISIBLE);
								next_musicplayerimg.setImageResource(R.drawable.chanpian);
								next_layout.setBackgroundResource(R.drawable.no_music);
								next_mohuimg.setVisibility(View.GONE);
							}
						} else if (nextMusicInfo.type == 1
								&& (MusicApp.bWifiLoad && Tools.isWifi(MusicPlay.this) || !MusicApp.bWifiLoad))
						{
							GetAlbumThread getAlbumThread = new GetAlbumThread(nextMusicInfo.artist);
							getAlbumThread.setType(1);
							getAlbumThread.start();
						} else
						// 设置为默认专辑封面
						{
							next_default = true;
							switch (nextMusicInfo.type)
							{
							case 2:
							{
								next_musicplayerimg.setVisibility(View.GONE);
								next_layout.setBackgroundResource(R.drawable.bg_diantai_radio);
								next_mohuimg.setVisibility(View.GONE);

							}
								break;
							case 3:
							{
								next_musicplayerimg.setVisibility(View.GONE);
								next_layout.setBackgroundResource(R.drawable.bg_douban);
								next_mohuimg.setVisibility(View.GONE);

							}
								break;
							default:
								next_musicplayerimg.setVisibility(View.VISIBLE);
								next_musicplayerimg.setImageResource(R.drawable.chanpian);
								next_layout.setBackgroundResource(R.drawable.no_music);
								break;
							}
						}
						bNextWorkOver = true;
					} else
					// 专辑封面是原始封面
					{
						Log.e("albumId", "next -----------------albumId=" + nextMusicInfo.albumId);
						// Fetch paths: -1 loads albumUrl with type 2, -2 looks up the singer
						// picture with type 3, -3 loads albumUrl with type -4. Each thread's
						// handler message sets bNextWorkOver when it finishes.
						switch (nextMusicInfo.albumId)
						{
						case -1:
							GetAlbumThread getAlbumThread1 = new GetAlbumThread(nextMusicInfo.albumUrl);
							getAlbumThread1.setType(2);
							getAlbumThread1.start();
							break;
						case -2:
							Log.e("albumId", "next -----------------albumId artist=" + nextMusicInfo.artist);
							GetAlbumThread getAlbumThread2 = new GetAlbumThread(nextMusicInfo.artist);
							getAlbumThread2.setType(3);
							getAlbumThread2.start();
							break;
						case -3:
							GetAlbumThread getAlbumThread3 = new GetAlbumThread(nextMusicInfo.albumUrl);
							getAlbumThread3.setType(-4);
							getAlbumThread3.start();
							break;
						}
					}
				}
			}

		});
	}

	/**
	 * Posts mHandler 0 after 500 ms from a Timer thread. The handler runs doMenu on the UI thread,
	 * which slides an open menu shut and does nothing when none is open.
	 */
	private void closeMenu()
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mHandler.sendEmptyMessage(0);
			}
		}, 500);
	}

	/**
	 * Gives the centre panel the full display width and parks both menus off-screen.
	 */
	private void resizeLayout()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) mainroot_layout
				.getLayoutParams();
		linearParams.width = dm.widthPixels;
		mainroot_layout.setLayoutParams(linearParams);

		android.widget.RelativeLayout.LayoutParams linearParams1 = (android.widget.RelativeLayout.LayoutParams) leftLayout
				.getLayoutParams();
		// E.g. a 600 px wide left menu gets left margin -600, just off the left edge.
		linearParams1.leftMargin = -linearParams1.width;
		leftLayout.setLayoutParams(linearParams1);

		android.widget.RelativeLayout.LayoutParams linearParams2 = (android.widget.RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		// The right menu starts at the right edge; e.g. on a 1080 px display with a 600 px menu,
		// left margin 1080 and right margin -600.
		linearParams2.leftMargin = dm.widthPixels;
		linearParams2.rightMargin = -linearParams2.width;
		rightLayout.setLayoutParams(linearParams2);
	}

	/**
	 * Toggles the left menu unless a slide is running. From the resting position (centre margin 0)
	 * it slides all panels right by the menu width in steps of 10; otherwise it slides them back.
	 * ismenu changes before the task starts, so doMenu sees the new state at once.
	 */
	public void leftOp()
	{
		if (!bMenuWork)
		{
			android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) mainroot_layout
					.getLayoutParams();
			// Opening needs the centre at margin 0 and no left menu already marked open.
			if (linearParams.leftMargin == 0 && ismenu != 0)// 最前显示
			{
				ismenu = 0;
				new SlideMenu().execute(new Integer[]
				{ leftLayout.getLayoutParams().width, 10 });
			} else
			{
				ismenu = -1;
				new SlideMenu().execute(new Integer[]
				{ leftLayout.getLayoutParams().width, -10 });
			}
		}

	}

	/**
	 * The mirror of leftOp: opening slides everything left by the right menu's width, and closing
	 * slides it back.
	 */
	public void rightOp()
	{
		if (!bMenuWork)
		{
			android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) mainroot_layout
					.getLayoutParams();
			if (linearParams.leftMargin == 0 && ismenu != 1)// 最前显示
			{
				new SlideMenu().execute(new Integer[]
				{ rightLayout.getLayoutParams().width, -10 });
				ismenu = 1;
			} else
			{
				new SlideMenu().execute(new Integer[]
				{ rightLayout.getLayoutParams().width, 10 });
				ismenu = -1;
			}
		}
	}
	/**
	 * Moves all three panels by margin pixels: left margins grow and right margins shrink by the
	 * same amount, so the widths stay the same. A positive margin moves them right.
	 */
	private void rollLayout(int margin)
	{
		android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) mainroot_layout
				.getLayoutParams();
		// E.g. margin 10 on a centre at 0/0 gives left 10 and right -10.
		linearParams.leftMargin = linearParams.leftMargin + margin;
		linearParams.rightMargin = linearParams.rightMargin - margin;
		mainroot_layout.setLayoutParams(linearParams);

		android.widget.RelativeLayout.LayoutParams linearParams1 = (android.widget.RelativeLayout.LayoutParams) leftLayout
				.getLayoutParams();
		linearParams1.leftMargin = linearParams1.leftMargin + margin;
		leftLayout.setLayoutParams(linearParams1);

		android.widget.RelativeLayout.LayoutParams linearParams2 = (android.widget.RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();
		linearParams2.leftMargin = linearParams2.leftMargin + margin;
		linearParams2.rightMargin = linearParams2.rightMargin - margin;
		rightLayout.setLayoutParams(linearParams2);
	}

	/**
	 * Closes whichever menu is open and returns true, so the caller drops its touch or click. With
	 * no menu open it returns false and changes nothing.
	 */
	private boolean doMenu()
	{
		boolean flag = false;
		switch (ismenu)
		{
		case 0:
			leftOp();
			flag = true;
			break;
		case 1:
			rightOp();
			flag = true;
			break;
		case -1:
			break;
		}
		return flag;
	}

	/**
	 * Starts the app check when bIsCheckedApp is clear; getAppVersionHandler then chains to the
	 * device check. If the app check has already run, the device check starts when
	 * bIsCheckedHardware is clear.
	 */
	private void checkVersion()
	{
		if (!MusicApp.bIsCheckedApp)
		{
			new GetversionThread(this).start();
		} else
		{
			if (!MusicApp.bIsCheckedHardware)
			{
				if (getDeviceVersionThread == null)
				{
					getDeviceVersionThread = new GetDeviceVersionThread(this);
				}
				getDeviceVersionThread.start();
			}
		}
	}

	/**
	 * Runs on GetversionThread. It posts the app's name and installed versionName to the version
	 * service with Tools.HttpPost and gives the status, message and hasNew to
	 * getAppVersionHandler.
	 */
	private void doGetversion()
	{
		String message = "";
		int status = -1;
		String url_option = "http://203.0.113.10:7001//app/version/latest";
		JSONObject param = new JSONObject();
		int hasNew1 = 0;
		try
		{
			String appname = "ihave_android_cn";
			String versionName = "";
			PackageManager manager = this.getPackageManager();
			try
			{
				// If the package cannot be found, versionName stays empty and is sent as "".
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				String packageName = info.packageName;
				int versionCode = info.versionCode;
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			param.put("name", appname);
			param.put("version", versionName);
			JSONObject result = Tools.HttpPost(url_option, param);
			// A null reply leaves status -1, which the handler treats as a failed check.
			if (result != null)
			{
				status = result.getInt("status");
				if (!result.isNull("message"))
				{
					message = result.getString("message");
				}
				// hasNew is read only on status 200; with any other status it stays 0.
				if (status == 200)
				{
					hasNew1 = result.getInt("hasNew");
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} finally
		{
			// The finally block sends the result even after a JSONException, with whatever fields
			// were read before it.
			System.out.println("----send msg----namessageme=" + message + " hasNew1=" + hasNew1);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("message", message);
			data.putInt("hasNew", hasNew1);
			data.putInt("status", status);
			msg.setData(data);
			getAppVersionHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the speaker for Wi-Fi info and version, but only when a Wi-Fi speaker is chosen and the
	 * MCU channel already reports connected. If the channel points at another IP, it is redirected
	 * and reconnected instead, and no version request is made in this call.
	 */
	private void doGetDeviceVersion()
	{
		if (MusicApp.wifiDeviceInfo != null)
		{
			String mDeviceIP = MusicApp.wifiDeviceInfo.ip;
			// Without a connection nothing is sent, and the hardware check ends silently.
			if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState())// 已建立连接
			{
				if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(mDeviceIP))
				{
					MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(mDeviceIP);
					MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
				} else
				{
					MyBluetoothManager.getInstance().getWifiMCUManager().getWifiInfo(myIWiFiMCUCallback);
					MyBluetoothManager.getInstance().getWifiMCUManager().getVersion(myIWiFiMCUCallback);
				}
			}
		}
	}

	/**
	 * Posts the installed MCU version to the version service. On hasNew 1 it records the flag, the
	 * download URL and the offered display version.
	 */
	private void doGetMcuVersion()
	{
		String url_option = "http://203.0.113.10:7001//app/version/latest";
		JSONObject param = new JSONObject();
		try
		{
			String appname_mcu = "ihave_mcu";
			param.put("name", appname_mcu);
			param.put("version", device_mcu_version);
			JSONObject result = Tools.HttpPost(url_option, param);
			if (result != null)
			{
				// A reply with any status posts showDialogHandler 1. A null reply or a
				// JSONException posts nothing, and the dialog then depends on the Wi-Fi lookup's
				// message alone.
				int status = result.getInt("status");
				if (status == 200)
				{
					int hasNew = result.getInt("hasNew"); // 0没有新版本，1有新版本
					if (hasNew == 1)
					{
						isMcuHasNew = true;
						device_mcu_hasNew = hasNew;
						device_mcu_urlDownload = result.getString("downloadUrl");// 软件下载路径
						orign_mcu_showVersion = result.getString("showVersion");

					}
					Log.e("MusicPlay", "获取MCU版本成功");
				}
				showDialogHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same as doGetMcuVersion for the Wi-Fi firmware; it reports with showDialogHandler 2.
	 */
	private void doGetWifiVersion()
	{
		String url_option = "http://203.0.113.10:7001//app/version/latest";
		JSONObject param = new JSONObject();
		try
		{
			String appname_wifi = "ihave_wifi";
			param.put("name", appname_wifi);
			// The prefix that getHardwareVersionHandler removed is restored, e.g. "4.2.1" is sent
			// as "WiiMu.4.2.1".
			param.put("version", "WiiMu." + device_wifi_version);
			JSONObject result = Tools.HttpPost(url_option, param);
			if (result != null)
			{
				int status = result.getInt("status");
				if (status == 200)
				{
					int hasNew = result.getInt("hasNew"); // 0没有新版本，1有新版本
					if (hasNew == 1)
					{
						isWifiHasNew = true;
						device_wifi_hasNew = hasNew;
						device_wifi_urlDownload = result.getString("downloadUrl");// 软件下载路径
						orign_wifi_showVersion = result.getString("showVersion");
					}
					Log.e("MusicPlay", "获取WIFI版本成功");
				}
				showDialogHandler.sendEmptyMessage(2);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the upgrade dialog when at least one lookup found an update.
	 */
	private void showUpHardwareDialog()
	{
		// Neither lookup found an update, so no dialog.
		if (!isMcuHasNew && !isWifiHasNew)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder
				.setMessage(mContext.getString(
						R.string.device_has_newversion))
				.setCancelable(false)
				.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

						// VersionHardware receives every version field: installed, offered and
						// display versions for both parts, the BT version, and where each download
						// lives.
						Intent intent = new Intent();
						intent.setClass(mContext, VersionHardware.class);
						intent.putExtra("isFromMusicPlay", true);
						intent.putExtra("isMcuHasNew", isMcuHasNew);
						intent.putExtra("isWifiHasNew", isWifiHasNew);
						intent.putExtra("device_mcu_hasNew", device_mcu_hasNew);
						intent.putExtra("device_wifi_hasNew", device_wifi_hasNew);
						intent.putExtra("device_mcu_urlDownload", device_mcu_urlDownload);
						intent.putExtra("device_wifi_urlDownload", device_wifi_urlDownload);
						intent.putExtra("device_mcu_showVersion", device_mcu_showVersion);
						intent.putExtra("device_wifi_showVersion", device_wifi_showVersion);

						intent.putExtra("device_mcu_version", device_mcu_version);
						intent.putExtra("device_wifi_version", device_wifi_version);
						intent.putExtra("device_bt_version", device_bt_version);
						intent.putExtra("orign_mcu_showVersion", orign_mcu_showVersion);
						intent.putExtra("orign_wifi_showVersion", orign_wifi_showVersion);

						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Runs doGetversion off the UI thread while holding the activity weakly; if the activity has
	 * already been collected, nothing runs.
	 */
	private static class GetversionThread extends Thread
	{

		WeakReference<MusicPlay> mThreadActivityRef;

		public GetversionThread(MusicPlay activity)
		{
			mThreadActivityRef = new WeakReference<MusicPlay>(activity);
		}

		@Override
		public void run()
		{
			super.run();
			if (mThreadActivityRef != null && mThreadActivityRef.get() != null)
			{
				mThreadActivityRef.get().doGetversion();
			}
		}
	}
    /**
     * Last singer picture URL that SingerPicHttpResponseHandler used. A reply with the same URL
     * gives a null bitmap, so the default image is drawn.
     */
    private String mAlbumUrl;

    /**
     * Loads one cover off the UI thread and reports to mAlumHandler; the type chooses both the
     * source and the message. -3 and 0 load bmCur from url; -4 and 2 load bmNext from url; 1 and 3
     * look up a singer picture for the name in url, for the current and next track. setType must
     * be called before start.
     */
    class GetAlbumThread extends Thread {
        /**
         * Defaults to 0, the current-cover load from a URL.
         */
        private int type = 0;
        private SingerPicHttpResponseHandler singerPicHttpResponseHandler = new SingerPicHttpResponseHandler();
        /**
         * A path, a URL, or an artist name, depending on the type. SingerPicHttpResponseHandler
         * overwrites it with the picture URL it finds.
         */
        private String url;

        GetAlbumThread(String url) {
            this.url = url;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            System.out.println("--------------url=" + this.url);

            // Each case sets its bitmap field before posting, so the handler reads the new value.
            switch (type) {
                case -4:
                    // A null or blank source gives a null bitmap, which the handler draws as the
                    // default image.
                    if (url != null && !url.trim().equals("")) {
                        bmNext = MediaAlbum.getbitmap(this.url);
                    } else {
                        bmNext = null;
                    }
                    mAlumHandler.sendEmptyMessage(-4);
                    break;

                case -3:
                    if (url != null && !url.trim().equals("")) {
                        Log.e("MusicPlay", "" + url);
                        bmCur = MediaAlbum.getbitmap(this.url);
                    } else {
                        bmCur = null;
                    }
                    mAlumHandler.sendEmptyMessage(-3);
                    break;

                case 0:
                    if (url != null && !url.trim().equals("")) {
                        bmCur = MediaAlbum.getbitmap(this.url);
                    } else {
                        bmCur = null;
                    }
                    mAlumHandler.sendEmptyMessage(0);
                    break;

                case 1:

                    // The lookup goes through the chosen Wi-Fi speaker. Without one the default
                    // image is posted at once.
                    if (MusicApp.wifiDeviceInfo != null) {
                        INetRequestTTPOD netTTPod = new NetRequestTTPODImpl();
                        singerPicHttpResponseHandler.setType(1);
                        netTTPod.getTTPodSingerPic(MusicApp.wifiDeviceInfo.device,
                                url, singerPicHttpResponseHandler);
                    } else {
                        bmCur = null;
                        mAlumHandler.sendEmptyMessage(1);
                    }
                    break;

                case 2:
                    if (url != null && !url.trim().equals("")) {
                        bmNext = MediaAlbum.getbitmap(this.url);
                    } else {
                        bmNext = null;
                    }
                    mAlumHandler.sendEmptyMessage(2);
                    break;

                case 3:
                    if (MusicApp.wifiDeviceInfo != null) {
                        INetRequestTTPOD netTTPod = new NetRequestTTPODImpl();
                        singerPicHttpResponseHandler.setType(3);
                        netTTPod.getTTPodSingerPic(MusicApp.wifiDeviceInfo.device, url,
                                singerPicHttpResponseHandler);
                    } else {
                        bmNext = null;
                        mAlumHandler.sendEmptyMessage(3);
                    }
                    break;

                default:
                    break;
            }

        }

        /**
         * Receives the singer-picture reply. Type 1 fills bmCur and type 3 fills bmNext, and the
         * matching handler message follows on success or failure.
         */
        private class SingerPicHttpResponseHandler implements HttpResponseHandler {
            private int type;

            public void setType(int type) {
                this.type = type;
            }

            @Override
            public void onFailure(Throwable error) {
                switch (type) {
                    case 1:
                        bmCur = null;
                        mAlumHandler.sendEmptyMessage(1);
                        break;

                    case 3:
                        bmNext = null;
                        mAlumHandler.sendEmptyMessage(3);
                        break;
                }
            }

            @Override
            public void onSuccess(String content) {
                // Any open search wait dialog is closed when the reply arrives.
                if (workingWaitDialog != null) {
                    workingWaitDialog.cancel();
                    workingWaitDialog = null;
                }

                try {

                    JSONObject d = new JSONObject(content);
                    if (!d.isNull("data")) {
                        JSONObject data = (JSONObject) d.get("data");
                        // The reply's data.singerPic replaces the name in url, so later reads see
                        // the picture URL.
                        url = data.getString("singerPic");
                        if (url == null || url.trim().equals("")) {

                            switch (type) {
                                case 1:
                                    bmCur = null;
                                    break;

                                case 3:
                                    bmNext = null;
                                    break;
                            }
                        } else {
                            // The same URL as last time gives a null bitmap.
                            if (mAlbumUrl != null && mAlbumUrl.equals(url)) {
                                switch (type) {
                                    case 1:
                                        bmCur = null;
                                        break;

                                    case 3:
                                        bmNext = null;
                                        break;
                                }

                            } else {
                                // A new URL is remembered and also written into the play list
                                // entry, so later draws load it directly with album id -1.
                                mAlbumUrl = url;
                                switch (type) {
                                    case 1:
                                        // Type 1 is for the current track. The entry at
                                        // mDeviceMusicIndex, when there is one, gets albumId -1
                                        // and the fetched URL.
                                        if (MusicApp.mDeviceMusicIndex >= 0 && MusicApp.mDeviceMusicIndex < MusicApp.devicePlaylist.size()) {
                                            MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex).albumId = -1;
                                            MusicApp.devicePlaylist.get(MusicApp.mDeviceMusicIndex).albumUrl = url;
                                        }
                                        bmCur = MediaAlbum.getbitmap(url);
                                        break;

                                    case 3:
                                        // Type 3 is for the next track, so the entry after
                                        // mDeviceMusicIndex, wrapping to the first, gets the fetched URL.
                                        int nextIndex = MusicApp.mDeviceMusicIndex + 1 < MusicApp.devicePlaylist.size() ? MusicApp.mDeviceMusicIndex + 1 : 0;
                                        if (nextIndex < MusicApp.devicePlaylist.size()) {
                                            MusicApp.devicePlaylist.get(nextIndex).albumId = -1;
                                            MusicApp.devicePlaylist.get(nextIndex).albumUrl = url;
                                        }
                                        bmNext = MediaAlbum.getbitmap(url);
                                        break;
                                }
                            }
                        }

                    }
                } catch (JSONException e1) {
                    // A parse error leaves the bitmap field unchanged; the finally block still
                    // posts the message.
                    e1.printStackTrace();
                } finally {
                    // The message for the type is posted from finally, so the handler runs even
                    // when the JSON cannot be parsed. onFailure posts the same message.
                    switch (type) {
                        case 1:
                            mAlumHandler.sendEmptyMessage(1);
                            break;

                        case 3:
                            mAlumHandler.sendEmptyMessage(3);
                            break;
                    }
                }

            }

        }
    }

    /**
     * For the chosen Wi-Fi speaker, finds the matching UPnP device by IP, reads its transport
     * state (mAlumHandler 5 for paused, 6 for playing) and browses "CurrentQueue" to rebuild
     * MusicApp.devicePlaylist.
     */
    class GetCurrentQueueThread extends Thread {
        @Override
        public void run() {
            if (MusicApp.wifiDeviceInfo != null) {
                // Each listed device whose IP matches gets both requests.
                for (Device device : MusicApp.getWifiDevices()) {


                    if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils
                            .getDeviceIP(device))) {
                        try {

                            // Failures of either request are ignored, leaving the pause mark and
                            // list as they were.
                            WiimuUpnpActionCaller.getAVTransportHelper()
                                    .getTransportInfo(device, new IWiimuActionCallback() {

                                        @Override
                                        public void success(Map dataMap) {
                                            Log.e("getTransportInfo", dataMap.toString());
                                            String status = dataMap.get("CurrentTransportState").toString();
                                            if ("PAUSED_PLAYBACK".equals(status) || "PAUSED_RECORDING".equals(status)) {
                                                mAlumHandler.sendEmptyMessage(5);
                                            } else if ("PLAYING".equals(status)) {
                                                mAlumHandler.sendEmptyMessage(6);
                                            }
                                        }

                                        @Override
                                        public void failure(Exception ex) {
                                        }

                                    });

                            WiimuUpnpActionCaller.getPlayQueueHelper()
                                    .browseQueue("CurrentQueue", device, new IWiimuActionCallback() {

                                        @Override
                                        public void failure(Exception ex) {
                                        }

                                        @Override
                                        public void success(Map dataMap) {
                                            Log.e(getClass().getName(), "设备播放列表获取OK");
                                            System.out.println("QueueContext=" + dataMap.get("QueueContext"));

                                            if (dataMap.get("QueueContext") != null) {

                                                String xml = dataMap.get("QueueContext").toString();
                                                System.out.println("QueueContext=" + xml);

                                                // LastPlayIndex in the queue XML counts from 1, so 1
                                                // is subtracted: a value of 3 becomes index 2. A
                                                // missing or non-numeric value throws
                                                // NumberFormatException inside this callback.
                                                final int lastPlayIndex = Integer.parseInt(StringHelper.getMatchString(
                                                        xml, "<LastPlayIndex>", "</LastPlayIndex>", false)) - 1;

                                                final String listName = StringHelper.getMatchString(xml,
                                                        "<ListName>", "</ListName>", true);

                                                String value = StringHelper.getMatchString(xml,
                                                        "<SourceName>", "</SourceName>", true);

                                                Tools.setSourceName(value);

                                                final List<MusicInfo> queue = Tools.getMusicList(xml, MusicApp.mDeviceMusicSourceName);

                                                // The shared playlist is emptied and refilled on the
                                                // UI thread, where it is also read. Message 4 is
                                                // posted only after the list is refilled.
                                                mAlumHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MusicApp.devicePlaylist.clear();
                                                        MusicApp.mDeviceMusicIndex = lastPlayIndex;
                                                        MusicApp.mDeviceListName = listName;
                                                        MusicApp.devicePlaylist.addAll(queue);
                                                        mAlumHandler.sendEmptyMessage(4);
                                                    }
                                                });

                                            }
                                        }

                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loops once a second until bGetDevicePlayInfoThreadFlag is cleared. It sends a pending volume
     * change to the speaker once the last volume action is more than 1000 ms old. While
     * bGetPlayInfo is set, it also asks for the play position, whose answer goes to
     * getDevicePlayInfoHandler.
     */
    class GetDevicePlayInfoThread extends Thread {
        // Its own callback: the shared iWiimuActionCallback also reads the volume (type 12), and
        // an answer would otherwise be read as the type that was set last.
        private IWifiMusicActionCallback positionCallback = new IWifiMusicActionCallback();

        @Override
        public void run() {
            super.run();

            // The flag is checked once per turn, so the loop ends within about a second after it
            // is cleared.
            while (bGetDevicePlayInfoThreadFlag) {

                // E.g. a key press at uptime 5000 ms is sent on the first turn after 6000 ms, such
                // as at 6200, where 1200 > 1000.
                if (mOpVolumeTime != 0
                        && (SystemClock.uptimeMillis() - mOpVolumeTime > 1000)) {

                    if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
                        if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {

                            // The channel is aimed at the chosen speaker first. A redirect or
                            // reconnect takes the place of the send in that turn.
                            if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP()
                                    .equals(MusicApp.wifiDeviceInfo.ip)) {
                                MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                                MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                            } else {
                                byte[] volume = new byte[1];
                                // The bar's percentage is sent as one byte: element 3 of
                                // IhaveBTControl.intToBytes2's result.
                                volume[0] = IhaveBTControl.intToBytes2(volumeprogressBar.getProgress())[3];
                                MyBluetoothManager.getInstance().getWifiMCUManager().setVol(volume, myIWiFiMCUCallback);
                            }
                        } else {

                            MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                            MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                        }
                    }

                    // mHandler 8 clears mOpVolumeTime whether or not a send was made, so this
                    // block runs once per pause in volume changes.
                    mHandler.sendEmptyMessage(8);
                }

                try {

                    // Only the speaker whose IP matches the chosen one is asked, and the search
                    // stops at the first match.
                    if (bGetPlayInfo) {

                        if (!MusicApp.useBluetooth && MusicApp.wifiDeviceInfo != null) {
                            for (Device device : MusicApp.getWifiDevices()) {

                                if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils
                                        .getDeviceIP(device))) {

                                    try {
                                        positionCallback.setType(20);
                                        WiimuUpnpActionCaller.getAVTransportHelper()
                                                .getPositionInfo(device, positionCallback);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                }

                            }

                        }

                    }

                    // The one-second pace also spaces the position requests.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Reads the start volume once. For a Wi-Fi speaker it asks the UPnP volume (callback type 12,
     * which moves the bar) and the MCU player status (which sets the pause mark). With Bluetooth
     * it reads the phone stream into currentVolume.
     */
    class GetDevicePlayVolumeThread extends Thread {
        @Override
        public void run() {
            // Without Bluetooth and without a chosen speaker it does nothing.
            if (!MusicApp.useBluetooth) {
                if (MusicApp.wifiDeviceInfo != null) {

                    for (Device device : MusicApp.getWifiDevices()) {

                        if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils
                                .getDeviceIP(device))) {
                            try {
                                iWiimuActionCallback.setType(12);
                                WiimuUpnpActionCaller.getRenderingControlHelper()
                                        .getVolume(device, iWiimuActionCallback);

                                MyBluetoothManager.getInstance().getWifiMCUManager().WIFIAudioPlayerStatus(MusicApp.wifiDeviceInfo.ip, myIWiFiAudioCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                }
            } else {
                AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);

            }

        }
    }

    /**
     * Each second it keeps an event subscription to the chosen speaker's AVTransport. While
     * bGetWiFiMusicInfo is set, it also polls getInfoEx to find the playing entry and the
     * transport state.
     */
    class GetWiFiMusicInfoThread extends Thread {
        @Override
        public void run() {
            // This loop ends once the activity is destroyed. It only stops sending requests while
            // bGetWiFiMusicInfo is false or no device is selected, and it still wakes every 1000 ms.
            while (!bActivityDestroyed) {

                try {
                    // Devices are compared by reference, so a new Device object for the same
                    // speaker brings a new subscription. A null field, after the old one ended,
                    // does too.
                    if (MusicApp.wifiDeviceInfo != null && (wifiMusicEvents == null || wifiMusicEvents.device != MusicApp.wifiDeviceInfo.device)) {
                        wifiMusicEvents = new WiFiMusicEvents(MusicApp.wifiDeviceInfo.device);
                        new WiimuSubscriptionEventImpl().subscriptEventAVTransport(wifiMusicEvents.device, wifiMusicEvents);
                    }
                    // Polling stops while the screen is stopped or no speaker is chosen; the
                    // subscription check above still runs.
                    if (bGetWiFiMusicInfo && MusicApp.wifiDeviceInfo != null) {
                        WiimuUpnpActionCaller.getAVTransportHelper()
                                .getInfoEx(MusicApp.wifiDeviceInfo.device,
                                        new IWiimuActionCallback() {

                                            @Override
                                            public void success(Map dataMap) {
                                                Log.i("MusicPlay getMediaInfo",
                                                        dataMap.toString());

                                                String data = dataMap.get(
                                                        "TrackURI").toString();
                                                // The first entry whose data equals TrackURI becomes
                                                // current, and mAlumHandler 4 is posted on each poll
                                                // that finds a match, even an unchanged one.
                                                for (int i = 0; i < MusicApp.devicePlaylist
                                                        .size(); i++) {
                                                    if (MusicApp.devicePlaylist
                                                            .get(i).data
                                                            .equals(data)) {
                                                        MusicApp.mDeviceMusicIndex = i;
                                                        mAlumHandler
                                                                .sendEmptyMessage(4);
                                                        break;
                                                    }
                                                }

                                                // STOPPED changes nothing; the two paused states
                                                // show the pause mark and PLAYING hides it.
                                                String status = dataMap.get(
                                                        "CurrentTransportState")
                                                        .toString();
                                                if ("STOPPED".equals(status)) {
                                                    // nothing to update while stopped
                                                } else if ("PLAYING".equals(status)) {
                                                    mAlumHandler.sendEmptyMessage(6);
                                                } else if ("PAUSED_PLAYBACK".equals(status)) {
                                                    mAlumHandler.sendEmptyMessage(5);
                                                } else if ("PAUSED_RECORDING".equals(status)) {
                                                    mAlumHandler.sendEmptyMessage(5);
                                                }

                                            }

                                            @Override
                                            public void failure(Exception ex) {
                                            }
                                        });
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the shared search list with a non-empty result and posts mHandler 5 for optype 0 or
     * 6 otherwise. An empty result leaves the list as it was and posts nothing.
     */
    class IDoubanSearchActionCallback implements IDouBanActionCallback {

        private int optype;

        public void setType(int optype) {
            this.optype = optype;
        }

        @Override
        public void success(List<MusicInfo> list) {
            if (workingWaitDialog != null) {
                workingWaitDialog.cancel();
                workingWaitDialog = null;
            }
            if (!list.isEmpty()) {
                // removeAll with the list itself empties it before the new songs are added.
                MusicApp.getListView().removeAll(MusicApp.getListView());
                MusicApp.getListView().addAll(list);
                if (optype == 0) {

                    mHandler.sendEmptyMessage(5);

                } else {
                    mHandler.sendEmptyMessage(6);
                }

            }

        }
    }

    /**
     * Position to play after the speaker queue is created. WiFiOpThread reads it, and completion
     * or failure resets it to 0.
     */
    private int mPosition;
    /**
     * One callback serves many speaker calls; setType decides how the next answer is read. A
     * caller sets the type right before its call, so an instance reads correctly only one pending
     * request type at a time.
     */
    class IWifiMusicActionCallback implements IWiimuActionCallback {
    	// Code of the device operation whose result this callback reports
    	private int type;
		public void setType(int type) {
			this.type = type;
		}
		
    	@Override
		public void success(Map dataMap) {
    		switch (type) {
			// Queue created: play it from mPosition with WiFiOpThread's play-by-index type.
			case 0:
				Log.i(getClass().getName(), "设备播放列表创建OK");
				new WiFiOpThread(mPosition, 1).start();
				break;
			case 11:
				Log.e(getClass().getName(), "设备播放停止ok");
				break;
			case 2:
				Log.i(getClass().getName(), "设备播放OK");
				break;
			case 3:
				Log.e(getClass().getName(), "设备播放暂停ok");
				break;
			case 1:
				Log.i(getClass().getName(), "设备播放列表删除OK");
				break;
			case 7:
				Log.i(getClass().getName(), "设备播放指定歌曲OK");
				break;
			case 9:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				Log.e(getClass().getName(), "----------------------设备播放对应列表歌曲ok---------------------------------");
				mPosition = 0;
				break;
			case 6:
				Log.i(getClass().getName(), "设备播放CurQueueOK");
				break;
			case 5:
				Log.i(getClass().getName(), "设备播放TotalQueueOK");
				break;
			case 8:
				Log.e(getClass().getName(), "设备播放列表替换ok");
				break;
			case 10:
				Log.e(getClass().getName(), "设备固定列表创建ok");
				break;
			// Play position reply: missing fields become "", so getDevicePlayInfoHandler always
			// gets strings.
			case 20: {
				Message msg = new Message();
				Bundle bl = new Bundle();
				bl.putInt("msgType", 20);
				if(dataMap.get("TrackDuration")!=null){
					bl.putString("TrackDuration", dataMap.get("TrackDuration").toString());
				}else{
					bl.putString("TrackDuration", "");
				}
				if(dataMap.get("RelTime")!=null){
					bl.putString("RelTime", dataMap.get("RelTime").toString());
				}else{
					bl.putString("RelTime", "");
				}
				if(dataMap.get("TrackMetaData")!=null){
					bl.putString("TrackMetaData", dataMap.get("TrackMetaData").toString());
				}else{
					bl.putString("TrackMetaData", "");
				}
				msg.setData(bl);
				getDevicePlayInfoHandler.sendMessage(msg);
			}
				break;
			case 12:
				System.out.println("-------WIFI_GETVOLUME OK--------"+dataMap.toString());
				// The speaker's volume (percent) is where the volume keys and drags start from.
				final int volume = Integer.parseInt(dataMap.get("CurrentVolume").toString());
				// Percent to steps, e.g. 60 with maxVolume 15 gives 9, while the bar takes the
				// percentage unchanged.
				MusicApp.deviceVolume = volume * maxVolume / 100;
				// The bar is changed on its own UI thread through post.
				volumeprogressBar.post(new Runnable() {
					public void run() {
						volumeprogressBar.setProgress(volume);
					}
				});
				break;
				case 28:
					System.out.println("-------WIFI_DOUBANLOGIN OK--------" + dataMap.toString());
					break;
				case 29:
					System.out.println("-------WIFI_PANDORALOGIN OK--------" + dataMap.toString());

					// A successful login (type 29) starts PandoraMusicThread with the shared
					// callback switched to type 31.
					iWiimuActionCallback.setType(31);
					PandoraMusicThread pandoraMusicThread = new PandoraMusicThread(0, iWiimuActionCallback);
					pandoraMusicThread.start();

					break;
				case 26:
					System.out.println("-------WIFI_DOUBANGETQUEUEONLINE OK--------" + dataMap.toString());
					break;
				case 32:
					System.out.println("-------WIFI_PANDORAGETQUEUEONLINE OK--------" + dataMap.toString());
					break;
				case 27:
					System.out.println("-------WIFI_DOUBANSEARCHQUEUEONLINE OK--------" + dataMap.toString());
					break;
				case 30:
					System.out.println("-------WIFI_DOUBANLOGINSTATE OK--------" + dataMap.toString());
					break;
				case 31:
					System.out.println("-------WIFI_PANDORALOGINSTATE OK--------" + dataMap.toString());
					break;
				default:
				break;
			}
    	}

		/**
		 * Failures mostly log; types 0 and 9 also close the wait dialog and reset mPosition.
		 */
		@Override
		public void failure(Exception e) {
			switch (type) {
			case 0:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				mPosition = 0;
				Log.e(getClass().getName(), "--------------设备播放列表创建fail----------------------");
				break;
			case 2:
				Log.e(getClass().getName(), "设备播放fail");
				break;
			case 3:
				Log.e(getClass().getName(), "设备播放暂停fail");
				break;
			case 1:
				Log.e(getClass().getName(), "设备播放列表删除fail");
				break;
			case 7:
				Log.e(getClass().getName(), "设备播放指定歌曲fail");
				break;
			case 9:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				Log.e(getClass().getName(), "----------------------设备播放对应列表歌曲fail-------------------------");
				mPosition = 0;
				break;
			case 8:
				Log.e(getClass().getName(), "设备播放列表替换fail");
				break;
			case 10:
				Log.e(getClass().getName(), "设备固定列表创建fail");
				break;
			case 11:
				Log.e(getClass().getName(), "设备播放停止fail");
				break;
				case 28:
					System.out.println("-------WIFI_DOUBANLOGIN FAIL--------");
					break;
				case 26:
					System.out.println("-------WIFI_DOUBANGETQUEUEONLINE FAIL--------");
					break;
				case 27:
					System.out.println("-------WIFI_DOUBANSEARCHQUEUEONLINE FAIL--------");
					break;
				case 29:
					System.out.println("-------WIFI_PANDORALOGIN FAIL--------");
					break;
				case 32:
					System.out.println("-------WIFI_PANDORAGETQUEUEONLINE FAIL--------");
					break;
				case 31:
					System.out.println("-------WIFI_PANDORALOGINSTATE FAIL--------");
					break;
				case 30:
					System.out.println("-------WIFI_DOUBANLOGINSTATE FAIL--------");
					break;
			default:
				break;
			}
		}
    	
    }
    
    /**
     * Narrow callback for WiFiOpThread. After the queue is created (type 0) it starts playing at
     * mPosition; after play-by-index (type 9), or any failure of those two, it closes the wait
     * dialog and resets mPosition.
     */
    class ISearchMusicActionCallback implements IWiimuActionCallback {
    	private int type;
		public void setType(int type) {
			this.type = type;
		}
		
    	@Override
		public void success(Map dataMap) {
    		switch (type) {
			case 0:
				Log.i(getClass().getName(), "设备播放列表创建OK");
				new WiFiOpThread(mPosition, 1).start();
				break;
			case 9:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				Log.e(getClass().getName(), "----------------------设备播放对应列表歌曲ok---------------------------------");
				mPosition = 0;
				break;
			default:
				break;
			}
    	}

		@Override
		public void failure(Exception e) {
			switch (type) {
			case 0:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				mPosition = 0;
				Log.e(getClass().getName(), "--------------设备播放列表创建fail----------------------");
				break;
			case 9:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				Log.e(getClass().getName(), "----------------------设备播放对应列表歌曲fail-------------------------");
				mPosition = 0;
				break;
			default:
				break;
			}
		}
    	
    }
    
    /**
     * Merges local matches with online tracks into the shared search list, then posts mHandler 5
     * for optype 0 or 6 otherwise. An empty merge leaves the list untouched.
     */
    class IXimalayaSearchActionCallback implements IXimalayaActionCallback {
    	private int optype;
    	private String msg;
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public void setType(int type) {
			this.optype = type;
		}
		
		@Override
		public void success(int type, JSONObject result){
			if(workingWaitDialog!=null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}
			JSONArray tracks;
			try {
				tracks = result.getJSONArray("tracks");
				System.out.println("tracks size=" + tracks.length());
				List<MusicInfo> temp = new ArrayList<MusicInfo>();
				int i;
	    		// optype 0 matches msg as one substring of the title, else of the artist.
	    		if(optype==0) {
	    			for(i=0;i<MusicUtils.mMusicInfoDao.getMusicInfo().size();i++) {
	    				MusicInfo localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
	    				if(localMusicInfo.musicName.indexOf(msg)!=-1) {
	    					MusicInfo musicInfo = new MusicInfo();
	    					// Local copies get _id equal to their position in temp; the online
	    					// tracks below number from 0 again.
	    					musicInfo._id = temp.size();
	    					musicInfo.musicName = localMusicInfo.musicName;
	    					musicInfo.data = localMusicInfo.data;
	    					musicInfo.artist = localMusicInfo.artist;
	    					temp.add(musicInfo);
	    				} else if(localMusicInfo.artist.indexOf(msg)!=-1) {
	    					MusicInfo musicInfo = new MusicInfo();
	    					musicInfo._id = temp.size();
	    					musicInfo.musicName = localMusicInfo.musicName;
	    					musicInfo.data = localMusicInfo.data;
	    					musicInfo.artist = localMusicInfo.artist;
	    					musicInfo.albumId = localMusicInfo.albumId;
	    					temp.add(musicInfo);
	    				}
	    			}
	    		} else {
	    			// Other optypes split msg on commas and try each key, so a song matching two
	    			// keys is added twice.
	    			String[] key = msg.split(",");
	    			for(i=0;i<MusicUtils.mMusicInfoDao.getMusicInfo().size();i++) {
	    				MusicInfo localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
	    				for(int j=0;j<key.length;j++) {
		    				if(localMusicInfo.musicName.indexOf(key[j])!=-1) {
		    					MusicInfo musicInfo = new MusicInfo();
		    					musicInfo._id = temp.size();
		    					musicInfo.musicName = localMusicInfo.musicName;
		    					musicInfo.data = localMusicInfo.data;
		    					musicInfo.artist = localMusicInfo.artist;
		    					musicInfo.albumId = localMusicInfo.albumId;
		    					temp.add(musicInfo);
		    				} else if(localMusicInfo.artist.indexOf(key[j])!=-1) {
		    					MusicInfo musicInfo = new MusicInfo();
		    					musicInfo._id = temp.size();
		    					musicInfo.musicName = localMusicInfo.musicName;
		    					musicInfo.data = localMusicInfo.data;
		    					musicInfo.artist = localMusicInfo.artist;
		    					musicInfo.albumId = localMusicInfo.albumId;
		    					temp.add(musicInfo);
		    				}
	    				}
	    			}
	    		}
				// Online tracks take type 5 and album id -1, so their cover loads from albumUrl.
				for(i=0;i<tracks.length();i++) {
					JSONObject tracksItem = tracks.getJSONObject(i);
					MusicInfo musicInfo = new MusicInfo();
					musicInfo._id = i;
					musicInfo.musicName = tracksItem.getString("title");
					musicInfo.data = tracksItem.getString("play_url_32");
					musicInfo.artist = tracksItem.getString("album_title");
					musicInfo.albumUrl = tracksItem.getString("cover_url_large");
					musicInfo.type = 5;
					musicInfo.albumId = -1;
					temp.add(musicInfo);
				}
				// An empty merge keeps the previous results on screen.
				if(!temp.isEmpty()) {
		        	System.out.println("-----------MusicApp.getListView().addAll--------------");
		        	MusicApp.getListView().removeAll(MusicApp.getListView());
		        	MusicApp.getListView().addAll(temp);
		        	if(optype==0) {
		        		System.out.println("-----------searchnodatamsg gone 5--------------");
		        		mHandler.sendEmptyMessage(5);
		        	} else {
		        		System.out.println("-----------searchnodatamsg gone 6--------------");
		        		mHandler.sendEmptyMessage(6);
		        	}
	        	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Failure: local matches only, added as the stored objects rather than copies.
		 */
		@Override
		public void fail(int type, JSONObject result) {
			if(workingWaitDialog!=null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}
			List<MusicInfo> temp = new ArrayList<MusicInfo>();
			if(optype==0) {
    			for(int i=0;i<MusicUtils.mMusicInfoDao.getMusicInfo().size();i++) {
    				MusicInfo localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
    				if(localMusicInfo.musicName.indexOf(msg)!=-1) {
    					temp.add(localMusicInfo);
    				} else if(localMusicInfo.artist.indexOf(msg)!=-1) {
    					temp.add(localMusicInfo);
    				}
    			}
    		} else {
    			String[] key = msg.split(",");
    			for(int i=0;i<MusicUtils.mMusicInfoDao.getMusicInfo().size();i++) {
    				MusicInfo localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
    				for(int j=0;j<key.length;j++) {
    					System.out.println("key=" + key[j]);
	    				if(localMusicInfo.musicName.indexOf(key[j])!=-1) {
	    					temp.add(localMusicInfo);
	    				} else if(localMusicInfo.artist.indexOf(key[j])!=-1) {
	    					temp.add(localMusicInfo);
	    				}
    				}
    			}
    		}
			if(!temp.isEmpty()) {
	        	MusicApp.getListView().removeAll(MusicApp.getListView());
	        	MusicApp.getListView().addAll(temp);
	        	if(optype==0) {
	        		mHandler.sendEmptyMessage(5);
	        	} else {
	        		mHandler.sendEmptyMessage(6);
	        	}
	        }
		}
		
	}

	/**
	 * Reacts only to "com.dorvarex.music.broadcast", switching on PLAY_STATE_NAME.
	 */
	private class MusicPlayBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dorvarex.music.broadcast")) { 
				// PLAY_STATE_NAME values handled: 3 shows the pause mark, 4 and 5 set the
				// favourite mark on and off, 0 skips to the next track, and 2 means a track
				// started. Other values do nothing.
				int type=intent.getIntExtra("PLAY_STATE_NAME",-1);
				intent.getBundleExtra("music"); 
				switch (type) {
				case 3:{
					pauseimg.setVisibility(View.VISIBLE);
					break;
				}
				case 4:{
					musichistory.setImageResource(R.drawable.btn_favoitec);
					break;
				}
				case 5:{
					musichistory.setImageResource(R.drawable.btn_favoite);
					break;
				}
				case 0:{
					// The service is asked for its next track.
					MusicApp.mServiceManager.next();
					break;
				}
				// A track started: a list name is kept only for type 3 tracks, and the icon, pause
				// mark, history and covers are refreshed.
				case 2:{
					init_musicplayerimg.setVisibility(View.GONE);
					if(Tools.getCurPlayMusic().type!=3){
						MusicApp.curPlayListName = "";
					}
					int drawInt=R.drawable.icon_mine;
					if(MusicApp.mServiceManager.getCurMusic().type==3){
						drawInt = R.drawable.douban_icon_mine;
					}else if(MusicApp.mServiceManager.getCurMusic().type==4){
						drawInt = R.drawable.ttpod_icon_mine;
					}else if(MusicApp.mServiceManager.getCurMusic().type==5){
						drawInt = R.drawable.himalaya_icon_mine;
					}else if(MusicApp.mServiceManager.getCurMusic().type==2){
						drawInt = R.drawable.diantai_icon_mine;
					}
					leftmenuimg.setImageDrawable(getResources().getDrawable(drawInt));
					pauseimg.setVisibility(View.GONE);
					// While ispause is set, this is a resume of the same track, so history and
					// covers are left alone; ispause is cleared below in both cases.
					if(!MusicApp.ispause){
						if(MusicApp.mServiceManager.getCurMusic().type==2){
							boolean isadd = true;
							List<RadioInfo> list = MusicUtils.mPlayRadioInfoDao.getRadioInfo();
							for (int i = 0; i < list.size(); i++) {
								if(MusicApp.mServiceManager.getCurMusic().musicName.equals(list.get(i).radioname)){
									MusicUtils.mPlayRadioInfoDao.setPlayInfo(MusicApp.mServiceManager.getCurMusic().musicNameKey);
									isadd = false;
									break;
								}
							}
							if(isadd)
								//保存添加的播放的电台
								MusicUtils.mPlayRadioInfoDao.saveMusicInfo(MusicApp.mServiceManager.getCurMusic());
						}else{
							// History here matches by musicName, whereas mAlumHandler 4 matches by
							// data.
							boolean isadd = true;
							for (int i = 0; i < MusicUtils.mPlayListDao.getMusicInfo().size(); i++) {
								if(MusicApp.mServiceManager.getCurMusic().musicName.equals(MusicUtils.mPlayListDao.getMusicInfo().get(i).musicName)){
									MusicUtils.mPlayListDao.setPlayInfo(MusicApp.mServiceManager.getCurMusic().data);
									isadd = false;
									break;
								}
							}
							if(isadd)
								//保存添加的播放中的歌曲
								MusicUtils.mPlayListDao.saveMusicInfo(MusicApp.mServiceManager.getCurMusic());
						}
						
						if(MusicUtils.mFavoriteHashmap.containsKey(MusicApp.mServiceManager.getCurMusic().data)){
							musichistory.setImageResource(R.drawable.btn_favoitec);
						}else{
							musichistory.setImageResource(R.drawable.btn_favoite);
						}
						setAblumImg();
					}
					// Clearing ispause ends the resume marker set by the tap handler.
					MusicApp.ispause = false;
					break;
				}
				}
			} 
		}
	}
	
	/**
	 * Maps MCU replies to mHandler. Play (1) posts 4, pause (2) posts 2, next (3) posts 3, and
	 * player status (6) posts 2 for "pause" and 4 for any other value.
	 */
	private class MyIWiFiAudioCallback implements IWiFiAudioCallback{

		@Override
		public void success(int type, Map<String, String> map) {
			switch (type) {		
				case 1:{
					mHandler.sendEmptyMessage(4);
					break;
				}
				case 2:{
					mHandler.sendEmptyMessage(2);
					break;
				}
				case 3:{
					mHandler.sendEmptyMessage(3);
					break;
				}
				case 4:{
					mHandler.sendEmptyMessage(5);
					break;
				}
				// A missing status counts as playing.
				case 6:{
					System.out.println("---------player status="+map.get("status"));
					String state=map.get("status");
					if("pause".equals(state)){
						mHandler.sendEmptyMessage(2);
					}else{
						mHandler.sendEmptyMessage(4);
					}
					break;
				}
			}		
		}

		@Override
		public void fail(int type, String errMsg) {
			switch (type) {
			case 1:
				System.out.println("------fail WIFIAudio_PLAY---------");
				break;
			case 2:
				System.out.println("------fail WIFIAudio_PAUSE---------");
				break;
			case 3:
				System.out.println("------fail WIFIAudio_NEXT---------");
				// A failed next re-arms the swipe-to-next gesture.
				bNextWorkOver = true;
				break;
			}						
		}
		
	}
	/**
	 * Parses MCU replies into getHardwareVersionHandler messages. Version is 6 and Wi-Fi info is
	 * 13; connect and volume replies are only logged.
	 */
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback{

		@Override
		public void success(int type, Map<String, String> map) {
			Message msg = new Message();
			Bundle data = new Bundle();
			switch(type){
				case -200:{
					System.out.println("-----------connect ok---------------");
					break;
				}
                case 6:{
                	System.out.println("WIFIGETVERSION="+map.get("0108"));
	                // The hex text under key "0108" becomes bytes: bytes 0 to 2 are the MCU, Wi-Fi
	                // and BT version numbers, and bytes 3 to 10 make up the display version.
	                byte[] versionbyte = IhaveBTControl.hexStringToBytes(map.get("0108"));
	                
	                data.putInt("msgType",6);
	        		data.putInt("msgState", 1);
	        		data.putInt("MCU",versionbyte[0] & 0xFF);
	        		data.putInt("WIFI",versionbyte[1] & 0xFF);
	        		data.putInt("BT",versionbyte[2] & 0xFF);
	                
	                // Each byte is appended as an unsigned decimal. E.g. bytes 3 to 10 of 1, 0, 0,
	                // 2, 0, 3, 1, 5 give "V1002.03.15".
	                String showVersionname = "V";
	                showVersionname += versionbyte[3] & 0xFF;
	                showVersionname += versionbyte[4] & 0xFF;
	                showVersionname += versionbyte[5] & 0xFF;
	                showVersionname += versionbyte[6] & 0xFF;
	                showVersionname += ".";
	                showVersionname += versionbyte[7] & 0xFF;
	                showVersionname += versionbyte[8] & 0xFF;
	                showVersionname += ".";
	                showVersionname += versionbyte[9] & 0xFF;
	                showVersionname += versionbyte[10] & 0xFF;
	                data.putString("showVersionname", showVersionname);
	                
	        		msg.setData(data);
	        		getHardwareVersionHandler.sendMessage(msg);
	        		
	            	System.out.println("---------------MCU版本(" + (versionbyte[0] & 0xFF) + ") WIFI版本(" + (versionbyte[1] & 0xFF) + ") BT版本(" + (versionbyte[2] & 0xFF) + ")");
					break;
				}
				case 102:{
					System.out.println("WIFISETVOL="+map.get("0604"));
					break;
				}
				case 13:{
					System.out.println("------test-d------------------------WIFIGETWIFIINFO="+map.get("010D"));	
					byte[] wifiInfoBytes = IhaveBTControl.hexStringToBytes(map.get("010D"));
					// A null byte array makes this reply send nothing.
					if (wifiInfoBytes == null) {
						break;
					}
					data.putInt("msgType", 13);
					data.putInt("msgState", 1);
					// The Wi-Fi info arrives as hex and goes to the handler as its text, the
					// ";"-separated fields that the handler splits.
					data.putString("WiFiInfo",new String(wifiInfoBytes));
					
					msg.setData(data);
            		Log.e("MusicPlay", data+"");
					getHardwareVersionHandler.sendMessage(msg);
					break;
				}
			}
		}

		@Override
		public void fail(int type, String errMsg) {
			switch(type){
				case 13:{
					Log.e("MusicPlay", errMsg);
					break;
				}
			}		
		}
		
	}

	/**
	 * Search reply for an online source. onFailure falls back to local matches. onSuccess adds
	 * local matches and then each online song that has a url_list; it posts mHandler 5 for optype
	 * 0 or 6 otherwise, and only with a non-empty list.
	 */
	private class MyHttpResponseHandler implements HttpResponseHandler {
		
		private int optype = 0;
		private String searchMsg = "";
		public void setOpType(int optype){
			this.optype = optype;
		}
		
		public void setSearchMsg(String searchMsg){
			this.searchMsg = searchMsg;
		}
		@Override
		public void onFailure(Throwable error) {
			if(workingWaitDialog != null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}	
			List<MusicInfo> temp = new ArrayList<MusicInfo>();
			MusicInfo localMusicInfo;
			// optype 0 matches the whole text; other optypes split it on commas, adding a song
			// once for each key it matches.
			if(optype == 0){
				for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
					localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
					if(localMusicInfo.musicName.indexOf(searchMsg) == -1){
						if(localMusicInfo.artist.indexOf(searchMsg) != -1){
							temp.add(localMusicInfo);
						}
					}else{
						temp.add(localMusicInfo);
					}
				}	
			}else{
				// Each comma-separated key is tried on its own.
				String[] key = searchMsg.split(",");
				// 获取列表中所有的内容
				for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
					localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
					for (int j = 0; j < key.length; j++) {
						// 如果能匹配上,就添加到临时的list中
						System.out.println("key="+key[j]);
						if(localMusicInfo.musicName.indexOf(key[j]) == -1){
							if(localMusicInfo.artist.indexOf(key[j]) != -1){
								temp.add(localMusicInfo);
							}
						}else{
							temp.add(localMusicInfo);
						}
					}
				}
			}
			
			if (!temp.isEmpty()) {
				MusicApp.getListView().removeAll(MusicApp.getListView());
				MusicApp.getListView().addAll(temp);
				
				if(optype == 0){
					mHandler.sendEmptyMessage(5);
					return;
				}
				mHandler.sendEmptyMessage(6);
			}
			
		}

		@Override
		public void onSuccess(String msg) {
			if(workingWaitDialog != null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}			
			try {
				// A reply without a "data" array throws here, and nothing is shown.
				JSONObject result = new JSONObject(msg);
				JSONArray dataJSONArray = result.getJSONArray("data");
				List<MusicInfo> temp = new ArrayList<MusicInfo>();
				MusicInfo localMusicInfo;
				MusicInfo musicInfo;
				int i=0,j=0;
				if(optype == 0){
					for (i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
						localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
						if(localMusicInfo.musicName.indexOf(searchMsg) == -1){
							if(localMusicInfo.artist.indexOf(searchMsg) != -1){
								musicInfo = new MusicInfo();						
								musicInfo._id = temp.size();
								musicInfo.musicName = localMusicInfo.musicName;
								musicInfo.data = localMusicInfo.data;
								musicInfo.artist = localMusicInfo.artist;
								musicInfo.albumId = localMusicInfo.albumId;
								temp.add(musicInfo);	
							}
						}else{
							musicInfo = new MusicInfo();						
							musicInfo._id = temp.size();
							musicInfo.musicName = localMusicInfo.musicName;
							musicInfo.data = localMusicInfo.data;
							musicInfo.artist = localMusicInfo.artist;
							temp.add(musicInfo);							
						}
					}	
				}else{
					String[] key = searchMsg.split(",");
					// 获取列表中所有的内容
					for (i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
						localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
						for (j = 0; j < key.length; j++) {
							// 如果能匹配上,就添加到临时的list中
							if(localMusicInfo.musicName.indexOf(key[j]) == -1){
								if(localMusicInfo.artist.indexOf(key[j]) != -1){
									musicInfo = new MusicInfo();						
									musicInfo._id = temp.size();
									musicInfo.musicName = localMusicInfo.musicName;
									musicInfo.data = localMusicInfo.data;
									musicInfo.artist = localMusicInfo.artist;
									musicInfo.albumId = localMusicInfo.albumId;
									temp.add(musicInfo);	
								}
							}else{
								musicInfo = new MusicInfo();						
								musicInfo._id = temp.size();
								musicInfo.musicName = localMusicInfo.musicName;
								musicInfo.data = localMusicInfo.data;
								musicInfo.artist = localMusicInfo.artist;
								musicInfo.albumId = localMusicInfo.albumId;
								temp.add(musicInfo);							
							}
						}
					}
				}
				
				// Online songs get _id from their place in the reply, starting at 0.
				for (i = 0; i < dataJSONArray.length(); i++) {
					JSONObject info = (JSONObject) dataJSONArray.get(i);
					System.out.println("---------song_name="+info.get("song_name").toString());
					System.out.println("---------singer_name="+info.get("singer_name").toString());
					System.out.println("---------album_name="+info.get("album_name").toString());
					
					musicInfo = new MusicInfo();						
					musicInfo._id = i;
					musicInfo.musicName = info.get("song_name").toString();
					musicInfo.artist = info.get("singer_name").toString();
					// Album id -2 and type 4 make setAblumImg look up the cover by singer name.
					musicInfo.albumUrl = "-2";
					musicInfo.albumId = -2;
					musicInfo.type = 4;
					
					// A song without url_list is skipped.
					if(info.isNull("url_list")==false){
						JSONArray musicJSONArray = info.getJSONArray("url_list");
						for (j = 0; j < musicJSONArray.length(); j++) {
							JSONObject urlInfo = (JSONObject) musicJSONArray.get(j);
							System.out.println("---------type="+urlInfo.get("type"));
							// The first url entry with type 2 becomes the play address; with none,
							// data stays unset.
							if(urlInfo.getInt("type")==2){
								System.out.println("---------url="+urlInfo.get("url").toString());
								musicInfo.data = urlInfo.get("url").toString();
								break;
							}
						}
						temp.add(musicInfo);
					}else{
						System.out.println("---------result="+result.toString());
					}
					
					
				}
				// An empty merge leaves the previous results.
				if (!temp.isEmpty()) {
					System.out.println("-----------MusicApp.getListView().addAll--------------");
					MusicApp.getListView().removeAll(MusicApp.getListView());
					MusicApp.getListView().addAll(temp);
					
					if(optype == 0){
						System.out.println("-----------searchnodatamsg gone 5--------------");
						mHandler.sendEmptyMessage(5);
						return;
					}
					System.out.println("-----------searchnodatamsg gone 6--------------");
					mHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}						
		}
	}

    /**
     * WiFiOpThread type that plays an index of the queue; any other type builds and creates a new
     * queue first.
     */
    private static final int WIFI_PLAYQUEUEINDEX = 1;//设备listIndex播放
    /**
     * 左滑手势
     */
    private static final int GESTYPE_JUMP = 0;
    /**
     * 右滑显示next_layout的手势
     */
    private static final int GESTYPE_NEXT = 1;
    /**
     * 音量调节手势
     */
    private static final int GESTYPE_VOLUME = 2;
    /**
     * 无手势
     */
    private static final int GESTYPE_NULL = -1;
    private long mSetVolumeTime = 0;
    /**
     * Last step sent over the MCU channel during a drag, so a move that keeps the same step sends
     * nothing; -1 until the first send.
     */
    private int lastVolumeValue = -1;


    /**
     * Tracks one touch. onDown saves the start point and refreshes currentVolume; onScroll picks
     * the gesture once and then moves the cover or sets the volume.
     */
    @SuppressLint("NewApi")
    class MyOnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Start point for the tap hit test and for the five-times-distance skip check on lift.
            mCurrentPosX = e.getX();
            mCurrentPosY = e.getY();
            if (!MusicApp.useBluetooth) {
                if (MusicApp.wifiDeviceInfo != null) {
                    // For a Wi-Fi speaker the start level comes from the bar, e.g. 60 % of 15
                    // gives 9. The speaker's actual volume is requested as well and moves the bar
                    // when it arrives.
                    currentVolume = volumeprogressBar.getProgress() * maxVolume / 100;
                    for (RemoteDevice deviceTemp : MusicApp.getWifiDevices()) {
                        if (MusicApp.wifiDeviceInfo.ip.equals(WiimuDeviceUtils.getDeviceIP(deviceTemp))) {
                            try {
                                iWiimuActionCallback.setType(12);
                                WiimuUpnpActionCaller.getRenderingControlHelper().getVolume(deviceTemp, iWiimuActionCallback);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            break;
                        }
                    }
                } else {
                    AudioManager mAudioManager = (AudioManager) MusicPlay.this.getSystemService(Context.AUDIO_SERVICE);
                    // Otherwise the phone stream is read and the bar matched to it.
                    currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeprogressBar.setProgress(currentVolume * 100 / maxVolume);
                }
            } else {
                AudioManager mAudioManager = (AudioManager) MusicPlay.this.getSystemService(Context.AUDIO_SERVICE);
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeprogressBar.setProgress(currentVolume * 100 / maxVolume);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }


        /**
         * Picks the gesture once per touch from the whole move since touch-down. A mostly vertical
         * move means volume. A mostly horizontal leftward move beyond 100 px means play list.
         * Anything else beyond 100 px means next, but only when bNextWorkOver is set and something
         * can play. Then it acts on the chosen type at every scroll event.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gesType == GESTYPE_NULL) {
                // E.g. dx 30 and dy 80 gives the volume gesture.
                if (Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                    gesType = GESTYPE_VOLUME;
                    mOpVolumeTime = SystemClock.uptimeMillis();
                    volumeprogressBar.setVisibility(View.VISIBLE);
                } else if (Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX()) && e2.getX() < e1.getX()) {
                    // A left move of 100 px or less keeps the gesture undecided, so it can still
                    // turn into another type later.
                    if (Math.abs(e2.getX() - e1.getX()) > 100) {
                        gesType = GESTYPE_JUMP;
                    }
                } else {
                    if (Math.abs(e2.getX() - e1.getX()) > 100) {
                        System.out.println("------next_layout show------bNextWorkOver="
                                + bNextWorkOver + " MusicApp.devicePlaylist.isEmpty()=" + MusicApp.devicePlaylist.isEmpty());
                        //条件为true时才可以执行下歌
                        if (bNextWorkOver && (MusicApp.mServiceManager.getCurMusic() != null ||
                                !MusicApp.devicePlaylist.isEmpty())) {
                            // The next panel shows behind the cover as it is dragged.
                            next_layout.setVisibility(View.VISIBLE);
                            gesType = GESTYPE_NEXT;
                        }
                    }
                }
            }

            switch (gesType) {
                case GESTYPE_NEXT: {
                    if (e2.getX() > e1.getX()) {
                        // The cover follows the finger rightward only; dragging back left keeps
                        // its last offset.
                        ViewHelper.setTranslationX(mainLayout, Math.abs((int) (e2.getX() - e1.getX())));
                    }
                }
                break;
                case GESTYPE_VOLUME:
                    mOpVolumeTime = SystemClock.uptimeMillis();
                    // A negative start level is treated as 0.
                    if (currentVolume < 0) {
                        currentVolume = 0;
                    }
                    // An upward drag of 400 px spans the whole range; e.g. maxVolume 15, start 5,
                    // 160 px up gives 160 / 400 × 15 + 5 = 11.
                    int index = (int) ((e1.getY() - e2.getY()) / 400.0F * maxVolume + currentVolume);   //把屏幕滑动的距离，映射成音量的大小
                    if (index > maxVolume)               //限制音量在有效范围内
                    {
                        index = maxVolume;
                    } else if (index < 0) {
                        index = 0;
                    }
                    if (mSetVolumeTime == 0) {
                        mSetVolumeTime = SystemClock.uptimeMillis();
                    }
                    mSetVolumeTime = SystemClock.uptimeMillis();
                    if (!MusicApp.useBluetooth) {
                        if (MusicApp.wifiDeviceInfo != null) {
                            if (MyBluetoothManager.getInstance().getWifiMCUManager().getConnectState()) {
                                if (!MyBluetoothManager.getInstance().getWifiMCUManager().getServerIP().equals(MusicApp.wifiDeviceInfo.ip)) {
                                    MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                                    MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                                } else {
                                    byte[] volValue = new byte[1];

                                    // A drag that stays on the same step sends nothing more to the
                                    // speaker.
                                    if (lastVolumeValue == -1 || lastVolumeValue != index) {
                                        lastVolumeValue = index;
                                        // The step is sent as a percentage byte, e.g. 11 of 15
                                        // gives 73.
                                        volValue[0] = IhaveBTControl.intToBytes2((index * 100 / maxVolume))[3];
                                        MyBluetoothManager.getInstance().getWifiMCUManager().setVol(volValue, myIWiFiMCUCallback);
                                    }

                                }
                            } else {
                                MyBluetoothManager.getInstance().getWifiMCUManager().setServerIP(MusicApp.wifiDeviceInfo.ip);
                                MyBluetoothManager.getInstance().getWifiMCUManager().connect(myIWiFiMCUCallback);
                            }

                        } else {
                            AudioManager mAudioManager = (AudioManager) MusicPlay.this.getSystemService(Context.AUDIO_SERVICE);
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                        }
                        // The bar follows the drag for every route. GetDevicePlayInfoThread sends
                        // the bar's value again once the drag has paused for a second.
                        volumeprogressBar.setProgress(index * 100 / maxVolume);
                    } else {
                        AudioManager mAudioManager = (AudioManager) MusicPlay.this.getSystemService(Context.AUDIO_SERVICE);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                        volumeprogressBar.setProgress(index * 100 / maxVolume);
                    }
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i(this.getClass().getName(), "onLongPress-----");
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i(this.getClass().getName(), "onShowPress-----");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(this.getClass().getName(), "onSingleTapUp-----");
            return false;
        }

    }

    /**
     * Toggles the current track as a favourite, keyed by its data. Radio tracks (type 2) use
     * mFavoriteRadioInfoDao and others mFavoriteDao. An open side menu takes the click instead.
     */
    class OnMusicHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!doMenu()) {
                MusicInfo music = Tools.getCurPlayMusic();
                if (music != null) {
                    closetime = System.currentTimeMillis();
                    Log.e("MusicPlay", "favoite-----------online name=" + music.musicName);
                    // Already a favourite: it is removed and the mark cleared.
                    if (MusicUtils.mFavoriteHashmap.containsKey(music.data)) {
                        Toast.makeText(MusicPlay.this, R.string.cancelcollection, Toast.LENGTH_LONG).show();
                        musichistory.setImageResource(R.drawable.btn_favoite);
                        if (music.type == 2) {
                            MusicUtils.mFavoriteRadioInfoDao.deleteByData(music.data);
                        } else {
                            MusicUtils.mFavoriteDao.deleteByData(music.data);
                        }

                    } else {
                        if (music.type == 2) {
                            // For radio, the mark and toast change only when saving reports
                            // success.
                            if (MusicUtils.mFavoriteRadioInfoDao.saveMusicInfo(music)) {
                                Toast.makeText(MusicPlay.this, R.string.collectionmusic, Toast.LENGTH_LONG).show();
                                musichistory.setImageResource(R.drawable.btn_favoitec);
                            }
                        } else {
                            MusicUtils.mFavoriteDao.saveMusicInfo(music);
                            Toast.makeText(MusicPlay.this, R.string.collectionmusic, Toast.LENGTH_LONG).show();
                            musichistory.setImageResource(R.drawable.btn_favoitec);
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs a queue operation on the Wi-Fi speaker. WIFI_PLAYQUEUEINDEX plays a position of
     * "MyMusicQueue". Other types build that queue from the search list and create it; the
     * creation's success callback then starts a play-by-index run for mPosition.
     */
    class WiFiOpThread extends Thread {
        private int position;
        private int type;

        WiFiOpThread(int position, int type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void run() {
            // Needs a chosen speaker, and either the Wi-Fi route or no connected Bluetooth device.
            if ((!MusicApp.useBluetooth || MyBluetoothManager.getInstance().getConnectedDevice() == null)
                    && MusicApp.wifiDeviceInfo != null) {
                try {
                    // The same ISearchMusicActionCallback takes both steps, switched by setType.
                    if (type == WIFI_PLAYQUEUEINDEX) {
                        iSearchActionCallback.setType(9);
                        WiimuUpnpActionCaller.getPlayQueueHelper().playQueueWithIndex("MyMusicQueue", position, MusicApp.wifiDeviceInfo.device, iSearchActionCallback);
                        System.out.println("------------WIFI_PLAYQUEUEINDEX-------------");
                    } else {
                        // Song addresses in the queue use a base made from the phone's Wi-Fi IP
                        // and port 7766.
                        StringBuffer baseUrl = new StringBuffer("http://");
                        baseUrl.append(getLocalIpAddress());
                        baseUrl.append(":");
                        baseUrl.append(7766);
                        MusicApp.createWifiMusicQueue(MusicApp.getListView(),
                                MusicApp.wifiDeviceInfo.device, baseUrl.toString());
                        //创建播放queue
                        QueueContext queueContext = new QueueContext();
                        queueContext.setListName("MyMusicQueue");
                        queueContext.setSource("MyMusicQueue");
                        queueContext.setSourceName("MyMusicQueue");
                        queueContext.setMusicContextList(MusicApp.musicContextList);
                        iSearchActionCallback.setType(0);
                        WiimuUpnpActionCaller.getPlayQueueHelper().createQueue(queueContext.getQueueContentXml(), MusicApp.wifiDeviceInfo.device, iSearchActionCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Slides the panels by params[0] pixels in steps of params[1], whose sign gives the direction.
     * doInBackground only counts and publishes steps; each onProgressUpdate on the UI thread moves
     * the panels with rollLayout.
     */
    public class SlideMenu extends AsyncTask<Integer, Integer, Void> {

        /**
         * 执行耗时操作
         * params[0]参数移动距离
         * params[1]参数滑动步长
         */
        @Override
        protected Void doInBackground(Integer... params) {
            // Blocks new toggles from leftOp and rightOp while the steps are published.
            bMenuWork = true;
            int len = params.length;
            // Number of steps, rounded up; e.g. 605 px with step 10 gives 60 full steps plus one,
            // 61 in all.
            int time = params[0] / Math.abs(params[1]);//参数滑动次数
            if (params[0] % Math.abs(params[1]) != 0) {
                time++;
            }
            for (int i = 0; i < time; i++) {
                publishProgress(params[0], params[1], i + 1);//publishProgress()会调用onProgressUpdate()方法
            }
            bMenuWork = false;
            return null;
        }

        /**
         * 每次进度更新时移动布局
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            int len = progress.length;
            // Distance covered after this step, e.g. step 61 of 10 px gives 610.
            int movelen = Math.abs(progress[1]) * progress[2];
            int step = 0;//实际的步长
            //最后一步不足一个步长时只移动剩余距离
            if ((progress[0] - movelen) < 0) {
                if (progress[1] < 0) {
                    step = -(Math.abs(progress[1]) - Math.abs(progress[0] - movelen));
                } else {
                    step = Math.abs(progress[1]) - Math.abs(progress[0] - movelen);
                }
            } else {
                step = progress[1];
            }
            rollLayout(step);
        }
    }

    /**
     * Callback WiFiOpThread uses for both queue creation and play-by-index.
     */
    private ISearchMusicActionCallback iSearchActionCallback = new ISearchMusicActionCallback();

    /** The subscription to the Wi-Fi speaker in use; an earlier one sends nothing. */
    private static WiFiMusicEvents wifiMusicEvents;

    /**
     * Sends WiFiMusicPlayBroadcast's broadcast from each AVTransport event of the speaker in use:
     * PAUSED, PLAYING, or NEXT for a new track while playing.
     */
    private static class WiFiMusicEvents implements IWiimuSubscriptionEventCallback {
        /**
         * The speaker this subscription belongs to; compared by reference with the chosen device.
         */
        private final Device device;
        /**
         * Last known transport state and track URI. An event lacking either keeps the old value.
         */
        private String state = "", trackURI = "";

        WiFiMusicEvents(Device device) {
            this.device = device;
        }

        @Override
        public void eventReceived(GENASubscription subscription) {
            // LastChange is XML; the state and URI are read from their val attributes.
            String lastChange = subscription.getCurrentValues().get("LastChange");
            String newState = StringHelper.getMatchString(lastChange, "<TransportState val=\"", "\"", false);
            String newURI = StringHelper.getMatchString(lastChange, "<CurrentTrackURI val=\"", "\"", true);
            // Empty means the event did not carry that value.
            newState = newState.length() == 0 ? state : newState;
            newURI = newURI.length() == 0 ? trackURI : newURI;
            String type = null;
            // PAUSED is sent only on entering PAUSED_PLAYBACK. PLAYING is sent on entering
            // PLAYING, and NEXT when it stays PLAYING but the URI changed. E.g. PLAYING/a to
            // PLAYING/b gives NEXT, and PLAYING/b to PLAYING/b gives nothing. Other states are
            // only remembered.
            if ("PAUSED_PLAYBACK".equals(newState) && !newState.equals(state)) {
                type = "PAUSED";
            } else if ("PLAYING".equals(newState)) {
                type = !newState.equals(state) ? "PLAYING" : !newURI.equals(trackURI) ? "NEXT" : null;
            }
            state = newState;
            trackURI = newURI;
            // Only the current subscription for the chosen device sends; an older one just keeps
            // its state up to date.
            if (type != null && wifiMusicEvents == this && MusicApp.wifiDeviceInfo != null && MusicApp.wifiDeviceInfo.device == device) {
                MusicApp.instance.sendBroadcast(new Intent("com.dorvarex.music.wifimusic.broadcast").putExtra("type", type));
            }
        }

        @Override
        public void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
            // Only the current subscription clears the field, so GetWiFiMusicInfoThread subscribes
            // again. An older one ending leaves the newer one in place.
            if (wifiMusicEvents == this) {
                wifiMusicEvents = null; // subscribed again on the next round
            }
        }

        @Override
        public void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
        }

        @Override
        public void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
        }

        @Override
        public void established(GENASubscription subscription) {
        }
    }

    /**
     * 接收WiFi音乐播放状态广播
     */
    private class WiFiMusicPlayBroadcast extends BroadcastReceiver {

        /**
         * Acts on the speaker's events. PAUSED shows the pause mark. PLAYING and NEXT both re-read
         * "CurrentQueue" and rebuild the device play list, and PLAYING also hides the pause mark
         * and clears ispause.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dorvarex.music.wifimusic.broadcast")) {
                // Any event hides the start-up placeholder.
                String type = intent.getStringExtra("type");
                if (init_musicplayerimg != null) {
                    init_musicplayerimg.setVisibility(View.GONE);
                }
                // ispause tracks the speaker's state for the tap toggle.
                if ("PAUSED".equals(type)) {
                    pauseimg.setVisibility(View.VISIBLE);
                    MusicApp.ispause = true;
                } else if ("PLAYING".equals(type)) {
                    pauseimg.setVisibility(View.GONE);
                    MusicApp.ispause = false;
                    try {
                        WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("CurrentQueue",
                                MusicApp.wifiDeviceInfo.device, new IWiimuActionCallback() {

                                    @Override
                                    public void success(Map map) {
                                        Log.e(this.getClass().getName(), "设备播放列表获取OK");
                                        System.out.println("QueueContext=" + map.get("QueueContext"));
                                        if (map.get("QueueContext") != null) {
                                            String QueueContext = map.get("QueueContext").toString();
                                            System.out.println("QueueContext=" + QueueContext);
                                            final int lastPlayIndex = Integer.parseInt(StringHelper.getMatchString(QueueContext, "<LastPlayIndex>", "</LastPlayIndex>", false)) - 1;
                                            final String listName = StringHelper.getMatchString(QueueContext, "<ListName>", "</ListName>", true);
                                            String name = StringHelper.getMatchString(QueueContext, "<SourceName>", "</SourceName>", true);
                                            Tools.setSourceName(name);
                                            final List<MusicInfo> queue = Tools.getMusicList(QueueContext, MusicApp.mDeviceMusicSourceName);
                                            // The shared playlist is emptied and refilled on the UI
                                            // thread, where it is also read. Message 4 is sent only
                                            // after the playlist has been refilled.
                                            mAlumHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MusicApp.devicePlaylist.clear();
                                                    MusicApp.mDeviceMusicIndex = lastPlayIndex;
                                                    MusicApp.mDeviceListName = listName;
                                                    MusicApp.devicePlaylist.addAll(queue);
                                                    mAlumHandler.sendEmptyMessage(4);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void failure(Exception e) {
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("NEXT".equals(type)) {
                    // The same queue refresh as PLAYING, without touching the pause mark or
                    // ispause.
                    try {
                        WiimuUpnpActionCaller.getPlayQueueHelper().browseQueue("CurrentQueue",
                                MusicApp.wifiDeviceInfo.device, new IWiimuActionCallback() {

                                    @Override
                                    public void success(Map map) {
                                        Log.e(this.getClass().getName(), "设备播放列表获取OK");
                                        System.out.println("QueueContext=" + map.get("QueueContext"));
                                        if (map.get("QueueContext") != null) {
                                            String QueueContext = map.get("QueueContext").toString();
                                            System.out.println("QueueContext=" + QueueContext);
                                            final int lastPlayIndex = Integer.parseInt(StringHelper.getMatchString(QueueContext, "<LastPlayIndex>", "</LastPlayIndex>", false)) - 1;
                                            final String listName = StringHelper.getMatchString(QueueContext, "<ListName>", "</ListName>", true);
                                            String name = StringHelper.getMatchString(QueueContext, "<SourceName>", "</SourceName>", true);
                                            Tools.setSourceName(name);
                                            final List<MusicInfo> queue = Tools.getMusicList(QueueContext, MusicApp.mDeviceMusicSourceName);
                                            mAlumHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MusicApp.devicePlaylist.clear();
                                                    MusicApp.mDeviceMusicIndex = lastPlayIndex;
                                                    MusicApp.mDeviceListName = listName;
                                                    MusicApp.devicePlaylist.addAll(queue);
                                                    mAlumHandler.sendEmptyMessage(4);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void failure(Exception e) {
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


	/**
	 * The player's own messages: 0 closes the side menu (closeMenu), 1 a Bluetooth speaker is
	 * connected, 2, 3 and 4 the Wi-Fi speaker paused, went to the next song or plays
	 * (MyIWiFiAudioCallback), 5 and 9 bring text search results and 6 and 10 voice search results
	 * (9 and 10 from SearchMusicThread, whose list is taken over; 5 and 6 from the callbacks that
	 * fill the search list themselves), 8 the pending volume was sent to the speaker, 11 and 12
	 * "next" over UPnP failed or worked, 13 the volume keys were left alone for 2 seconds.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by closeMenu after its delay.
			case 0:
				doMenu();
				break;
			case 1:
				musicplaydevice.setImageDrawable(getResources().getDrawable(R.drawable.btn_cubec_lanya));
				break;
			// The speaker paused, or the status read says "pause".
			case 2:
				MusicApp.ispause = true;
				pauseimg.setVisibility(View.VISIBLE);
				break;
			// Play (4) and next (3) both clear the pause state.
			case 3:
			case 4:
				MusicApp.ispause = false;
				pauseimg.setVisibility(View.GONE);
				break;
			// Text search results: 9 takes over SearchMusicThread's list, and 5 means a callback
			// has already filled the list.
			case 5:
			case 9:
				showSearchResult(msg.what == 9, false);
				break;
			case 6:
			case 10:
				showSearchResult(msg.what == 10, true);
				break;
			// The pending volume has been handled, so GetDevicePlayInfoThread stops sending until
			// the next change.
			case 8:
				mOpVolumeTime = 0;
				break;
			// UPnP next failed: the cover springs back. bNextWorkOver was not cleared on this
			// path.
			case 11:
				ViewPropertyAnimator.animate(mainLayout).translationX(0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						next_layout.setVisibility(RelativeLayout.INVISIBLE);
					}
				});
				break;
			case 12:
				// As the local service's next: the cover slides out, and the speaker's new track
				// (mAlumHandler 4) brings it back.
				bNextWorkOver = false;
				Toast.makeText(MusicPlay.this, R.string.nextmusic, Toast.LENGTH_LONG).show();
				ViewPropertyAnimator.animate(mainLayout).translationX(screenWidth).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mainLayout.setVisibility(RelativeLayout.INVISIBLE);
					}
				});
				break;
			// 2 s after the last volume key press.
			case 13:
				volumeprogressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	/**
	 * Shows the search list's new songs; a voice search also opens the search panel.
	 */
	private void showSearchResult(boolean fromSearchThread, boolean openPanel) {
		// A result arrived, so the search wait dialog closes.
		if (workingWaitDialog != null) {
			workingWaitDialog.cancel();
			workingWaitDialog = null;
		}
		if (fromSearchThread && mSearchMusicThread != null) {
			// The thread's list is copied first, so clearing the shared list cannot empty the
			// source if both are the same object.
			List<MusicInfo> found = new ArrayList<MusicInfo>(mSearchMusicThread.getSearchMusicList());
			MusicApp.getListView().clear();
			MusicApp.getListView().addAll(found);
		}
		// No row is marked as playing in a fresh result list.
		Search_adapter.setSelectItem(-1);
		Search_adapter.notifyDataSetChanged();
		// An empty result shows the no-data message.
		searchnodatamsg.setVisibility(MusicApp.getListView().isEmpty() ? LinearLayout.VISIBLE : LinearLayout.GONE);
		// performClick runs search_top's listener, which opens the panel unless a side menu is
		// open.
		if (openPanel && !isshowsearch) {
			search_top.performClick();
		}
	}

	/**
	 * The speaker's play position (GetDevicePlayInfoThread, msgType 20): the title and artist of
	 * its track metadata mark the playing entry of the device play list, as in PlayListDialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getDevicePlayInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Other message types are ignored.
			switch (data.getInt("msgType", -1)) {
			case 20:
				String metaData = data.getString("TrackMetaData");
				String title = StringHelper.getMatchString(metaData, "<dc:title>", "</dc:title>", true);
				String artist = StringHelper.getMatchString(metaData, "<upnp:artist>", "</upnp:artist>", true);
				// Title and artist are pulled from the DIDL tags; the first entry matching both
				// becomes current.
				for (int i = 0; i < MusicApp.devicePlaylist.size(); i++) {
					MusicInfo music = MusicApp.devicePlaylist.get(i);
					if (title.equals(music.musicName) && artist.equals(music.artist)) {
						// mAlumHandler 4 redraws only when the index moved; no match leaves the
						// index as it was.
						if (i != MusicApp.mDeviceMusicIndex) {
							MusicApp.mDeviceMusicIndex = i;
							mAlumHandler.sendEmptyMessage(4);
						}
						break;
					}
				}
				break;
			}
		}
	};

	/**
	 * External storage going away (initSDCard's actions other than MEDIA_MOUNTED): a song of the
	 * phone that lies on it can no longer be read, so its local playback stops.
	 */
	private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Mounting needs no action, and an intent without a data URI names no storage.
			if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || intent.getData() == null) {
				return;
			}
			// The URI's path is the mount point, e.g. /storage/sdcard1.
			String storage = intent.getData().getPath();
			MusicInfo cur = MusicApp.mServiceManager.getCurMusic();
			// A current phone track whose path starts with that mount point is stopped, and the
			// pause mark is shown.
			if (storage != null && cur != null && cur.data != null && cur.data.startsWith(storage)) {
				MusicApp.mServiceManager.stop();
				pauseimg.setVisibility(View.VISIBLE);
			}
		}
	};
}
