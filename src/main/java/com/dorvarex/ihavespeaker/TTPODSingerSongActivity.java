/*
 * Shows one singer's songs in a pull-to-refresh, load-more list, fetched through the
 * INetRequestTTPOD request interface for the connected Wi-Fi device. A refresh or load-more
 * gesture starts GetSingerSongThread, which calls doGetSingerSong. Its response handler parses the
 * songs, fetches a singer picture for each one in turn, and updates the shared
 * ttpod_singer_song_list. It then posts a message to ttpodHandler, which gives the list to the
 * adapter and advances or resets ttpodSingerSongPage. Tapping a song plays it over Bluetooth,
 * through the Wi-Fi device or on the local player, or, in alarm-setting mode, offers it as alarm
 * content.
 */
package com.dorvarex.ihavespeaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.adapter.MyAdapter;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog;
import com.dorvarex.ihavespeaker.view.ShareDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog;
import com.dorvarex.ihavespeaker.view.xlistview.IXListViewLoadMore;
import com.dorvarex.ihavespeaker.view.xlistview.IXListViewRefreshListener;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTPODSingerSongActivity extends BaseActivity {

	private XListView ttpodSingerSonglistview;
	private GetSingerSongThread getSingerSongThread;
	private MyAdapter ttpodSingerSongAdapter;

	/**
	 * Number of the last page loaded. A load-more asks for this value plus 1, and the page is only
	 * moved once that request succeeds: after a refresh it is 1, a load-more requests page 2, and
	 * result 4 raises it to 2.
	 */
	private int ttpodSingerSongPage = 1;

	private ImageView ttpod_singer_song_back;
	private ImageView ttpod_singer_song_home;
	private TextView ttpod_singer_song_name;

	/**
	 * Written by the song-list response handler, which replaces it on refresh and appends to it on
	 * load-more; ttpodHandler passes it to the adapter on every refresh/load message.
	 */
	private List<MusicInfo> ttpod_singer_song_list = new ArrayList<MusicInfo>();

	private INetRequestTTPOD instance;

	private String singerName = "";
	private String singerId = "";
	/**
	 * Raw position from the list view. Adapter data is read at mPosition - 1, so position 1 is the
	 * first song; WiFiMusicThread receives the unadjusted value.
	 */
	private int mPosition;

	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;
	/**
	 * Kept in a field so the alarm dialog callback can read the song chosen when the dialog was
	 * opened.
	 */
	private MusicInfo mSelectMusic = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TTPODSingerSongActivity", "------onDestroy------");
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ttpod_singer_song);

		instance = new NetRequestTTPODImpl();

		// The starting intent must carry singerName and singerId extras; without extras, getExtras
		// returns null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		singerName = bundle.getString("singerName");
		singerId = bundle.getString("singerId");

		ttpod_singer_song_name = (TextView) findViewById(R.id.ttpod_singer_song_name);
		ttpod_singer_song_name.setText(singerName);

		ttpod_singer_song_back = (ImageView) findViewById(R.id.ttpod_singer_song_back);
		ttpod_singer_song_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ttpod_singer_song_home = (ImageView) findViewById(R.id.ttpod_singer_song_home);
		ttpod_singer_song_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODSingerSongActivity.this, MusicPlay.class);
				// CLEAR_TOP together with SINGLE_TOP brings an existing MusicPlay back to the top,
				// closing the activities above it, and delivers the intent to that instance
				// instead of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		ttpodSingerSonglistview = (XListView) findViewById(R.id.ttpodSingerSonglistview);

		ttpodSingerSongAdapter = new MyAdapter(this, MusicApp.mServiceManager);
		// The folder button opens a bottom-sheet dialog for the tapped song. Choosing a new folder
		// sets addmusicfolderflag to 1 and copies the song's fields into the extras of
		// NewMusicFolderActivity.
		ttpodSingerSongAdapter.setOnMusicFolderCallback(new MyAdapter.OnMusicFolderCallback() {
			@Override
			public void onMusicFolder(int position) {
				System.out.println("----onMusicFolder-----");
				final MusicFolderSelectDialog dialog = new MusicFolderSelectDialog(
						TTPODSingerSongActivity.this, R.style.musicFolderDialogstyle);
				dialog.setMusicInfo(ttpodSingerSongAdapter.getItem(position));
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
				window.setWindowAnimations(R.style.musicFolderDialogstyle); // 添加动画
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // 设置宽高(全屏)
				dialog.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {
							@Override
							public void onNewMusicFolder(MusicInfo musicInfo) {
								MusicUtils.addmusicfolderflag = 1;
								Intent intent = new Intent();
								intent.setClass(TTPODSingerSongActivity.this, NewMusicFolderActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("_id", musicInfo._id);
								bundle.putInt("albumId", musicInfo.albumId);
								bundle.putInt("duration", musicInfo.duration);
								bundle.putString("musicName", musicInfo.musicName);
								bundle.putString("data", musicInfo.data);
								bundle.putString("artist", musicInfo.artist);
								bundle.putString("folder", musicInfo.folder);
								bundle.putString("musicNameKey", musicInfo.musicNameKey);
								bundle.putString("artistKey", musicInfo.artistKey);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
				dialog.show();
			}
		});

		ttpodSingerSongAdapter.setOnShareMusicCallback(new MyAdapter.OnShareMusicCallback() {
			@Override
			public void onShareMusic(MusicInfo musicInfo) {
				ShareDialog shareDialog = Tools.showShareDialog(mContext);
				shareDialog.setMusicInfo(musicInfo);
				shareDialog.show();
			}
		});
		ttpodSingerSonglistview.setAdapter(ttpodSingerSongAdapter);
		ttpodSingerSonglistview.setPullRefreshEnable(new MyIXListViewRefreshListener());
		ttpodSingerSonglistview.setPullLoadEnable(new MyIXListViewLoadMore());
		// When isAlarmMusicSetting is 0 the tap plays the song; any other value offers the song as
		// alarm content instead.
		ttpodSingerSonglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPosition = position;
				if (MusicApp.isAlarmMusicSetting == 0) {
					// When loading is restricted to Wi-Fi and the phone is not on Wi-Fi, playback
					// waits for the notice dialog. Only close type 1 plays: it turns the
					// restriction off, saves wifiload=0 in the "ihavespeaker" preferences and then
					// calls playOp; other close types do nothing.
					if (MusicApp.bWifiLoad == true && !Tools.isWifi(TTPODSingerSongActivity.this)) {

						wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(TTPODSingerSongActivity.this,
								R.style.musicFolderDialogstyle);
						wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
						wifiLoadNoticeDialog.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback() {

							@Override
							public void onClose(int type) {
								switch (type) {
								case 1:
									MusicApp.bWifiLoad = false;
									SharedPreferences settings = TTPODSingerSongActivity.this.getSharedPreferences(
											"ihavespeaker", Context.MODE_PRIVATE);
									settings.edit().putInt("wifiload", 0).commit();
									playOp();
									break;
								}
							}
						});

						Window window = wifiLoadNoticeDialog.getWindow();
						window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
						window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // 设置宽高(全屏)
						wifiLoadNoticeDialog.show();
					} else {
						playOp();
					}
				} else {
					// Alarm mode. On confirmation the song becomes the only entry of the alarm
					// selection, and the bell name is built from a prefix, the song name and
					// Tools.getCurData(). The app then returns to AlarmAddActivity when
					// isAlarmMusicSetting is 1, and to ResetMusicListActivity for any other
					// non-zero value.
					mSelectMusic = ttpodSingerSongAdapter.getData().get(mPosition - 1);
					if (mSelectMusic != null) {
						AlarmMusicContext.ShowDialog(TTPODSingerSongActivity.this, "设置 \"" + mSelectMusic.musicName
								+ "\" 为播放内容?", new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
							@Override
							public void onAlarmMusicSetOk() {
								MusicApp.mAlarmBellInfo.bellName = "天天动听-" + mSelectMusic.musicName + "-" + Tools.getCurData();
								MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
								MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
								MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.add(mSelectMusic);
								if (MusicApp.isAlarmMusicSetting == 1) {
									Intent intent = new Intent(TTPODSingerSongActivity.this, AlarmAddActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								} else {
									Intent intent = new Intent(TTPODSingerSongActivity.this,
											ResetMusicListActivity.class);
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
			}
		});
		// A newly created activity always starts with an empty list, so opening the screen asks
		// the list view to begin a refresh.
		if (ttpod_singer_song_list.size() == 0) {
			ttpodSingerSonglistview.startRefresh();
		} else {
			ttpodSingerSonglistview.NotRefreshAtBegin();
		}
	}

	/**
	 * Chooses the output. A Bluetooth session with a connected device uses the music service;
	 * otherwise a known Wi-Fi device receives the whole list on a WiFiMusicThread; otherwise the
	 * local service plays it. Each route first marks the tapped song as selected in the adapter.
	 */
	private void playOp() {
		if (MusicApp.useBluetooth == true && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			// In play state 3 a tap on the paused song resumes it through rePlay() instead of
			// starting the tapped index.
			if (MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(ttpodSingerSongAdapter.getData().get(mPosition - 1).data)) {
				MusicApp.mServiceManager.rePlay();
				ttpodSingerSongAdapter.refreshPlayingList();
				ttpodSingerSongAdapter.setSelectMusicInfo(ttpodSingerSongAdapter.getData().get(mPosition - 1));
				ttpodSingerSongAdapter.notifyDataSetChanged();
			} else {
				ttpodSingerSongAdapter.refreshPlayingList();
				ttpodSingerSongAdapter.setSelectMusicInfo(ttpodSingerSongAdapter.getData().get(mPosition - 1));
				ttpodSingerSongAdapter.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(mPosition - 1);
			}
		} else if (MusicApp.wifiDeviceInfo != null) {
			ttpodSingerSongAdapter.refreshPlayingList();
			ttpodSingerSongAdapter.setSelectMusicInfo(ttpodSingerSongAdapter.getData().get(mPosition - 1));
			ttpodSingerSongAdapter.notifyDataSetChanged();
			new WiFiMusicThread(ttpodSingerSongAdapter.getData(), mPosition,
					4).start();
		} else {
			System.out.println("----------------------size=" + ttpod_singer_song_list.size());
			if (MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(ttpodSingerSongAdapter.getData().get(mPosition - 1).data)) {
				MusicApp.mServiceManager.rePlay();
				ttpodSingerSongAdapter.refreshPlayingList();
				ttpodSingerSongAdapter.setSelectMusicInfo(ttpodSingerSongAdapter.getData().get(mPosition - 1));
				ttpodSingerSongAdapter.notifyDataSetChanged();
			} else {
				ttpodSingerSongAdapter.refreshPlayingList();
				ttpodSingerSongAdapter.setSelectMusicInfo(ttpodSingerSongAdapter.getData().get(mPosition - 1));
				ttpodSingerSongAdapter.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(mPosition - 1);
			}
		}		
	}

	/**
	 * Drops the reference to any earlier fetch thread and starts a new one in refresh mode (bLoad
	 * false), which requests page 1.
	 */
	class MyIXListViewRefreshListener implements IXListViewRefreshListener {
		@Override
		public void onRefresh() {
			String url = "";
			if (getSingerSongThread != null) {
				getSingerSongThread = null;
			}
			getSingerSongThread = new GetSingerSongThread(TTPODSingerSongActivity.this, url, false);
			getSingerSongThread.start();
		}
	}

	/**
	 * Same as a refresh but with bLoad true, so the response is appended and the next page is
	 * requested.
	 */
	class MyIXListViewLoadMore implements IXListViewLoadMore {
		@Override
		public void onLoadMore() {
			String url = "";
			if (getSingerSongThread != null) {
				getSingerSongThread = null;
			}
			getSingerSongThread = new GetSingerSongThread(TTPODSingerSongActivity.this, url, true);
			getSingerSongThread.start();
		}
	}

	/**
	 * Holds the activity only weakly, so a fetch still running does not keep a finished activity
	 * in memory; if the activity has been collected, run does nothing.
	 */
	private static class GetSingerSongThread extends Thread {

		WeakReference<TTPODSingerSongActivity> mThreadActivityRef;

		boolean bLoad = false;
		String url = "";

		public GetSingerSongThread(TTPODSingerSongActivity oriContext, String url, boolean bLoad) {
			mThreadActivityRef = new WeakReference<TTPODSingerSongActivity>(oriContext);
			this.bLoad = bLoad;
			this.url = url;
		}

		/**
		 * Runs doGetSingerSong on this worker thread, so the request and the blocking picture
		 * waits in the response handler stay off the UI thread.
		 */
		public void run() {
			super.run();
			if (mThreadActivityRef == null) {
				return;
			}
			if (mThreadActivityRef.get() != null) {
				mThreadActivityRef.get().doGetSingerSong(url, bLoad);

			} else {
				System.out.println("--------mThreadActivityRef null   2----------");
			}
		}
	};

	/**
	 * Builds the "last updated" label passed to stopRefresh: month, day, hour and minute,
	 * formatted for the Chinese locale.
	 */
	public String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA); // 设置日期格式
		return sdf.format(new Date()); // new Date()为获取当前系统时间
	}

	/**
	 * Songs come only from the Wi-Fi device. With no device, result 1 is posted at once so the
	 * list view stops its spinners. Pages hold 20 songs; when ttpodSingerSongPage is 2, a
	 * load-more asks for page 3.
	 */
	private void doGetSingerSong(String url, boolean bLoad) {
		if (MusicApp.wifiDeviceInfo != null) {
			// Each request gets its own response handler, which keeps the mode of that request.
			TTPODSingerSongHttpResponseHandler handler = new TTPODSingerSongHttpResponseHandler();
			handler.setLoad(bLoad);
			if (bLoad) {
				instance.getTTPodSingerSongList(MusicApp.wifiDeviceInfo.device, singerId, ttpodSingerSongPage + 1,
						20, handler);
			} else {
				instance.getTTPodSingerSongList(MusicApp.wifiDeviceInfo.device, singerId, 1, 20,
						handler);
			}
		} else {
			Message msg = new Message();
			msg.what = 2;
			Bundle data = new Bundle();
			data.putInt("result", 1);
			msg.setData(data);
			ttpodHandler.sendMessage(msg);
		}
	}

	/**
	 * Turns one song-list response into a ttpodHandler message: result 1 on failure or a parse
	 * error, 3 after a refresh and 4 after a load-more.
	 */
	private class TTPODSingerSongHttpResponseHandler implements HttpResponseHandler {

		boolean bLoad;

		public void setLoad(boolean bLoad) {
			this.bLoad = bLoad;
		}

		@Override
		public void onFailure(Throwable arg0) {
			Message msg = new Message();
			msg.what = 2;
			Bundle data = new Bundle();
			data.putInt("result", 1);
			msg.setData(data);
			ttpodHandler.sendMessage(msg);
		}

		@Override
		public void onSuccess(String JsonStr) {
			System.out.println("JsonStr:" + JsonStr);
			System.out.println("...3");
			try {
				// The response must hold a "data" array. Entries whose urlList is null are
				// skipped; a malformed top level ends the whole response as result 1.
				JSONObject resultjson = new JSONObject(JsonStr);
				JSONArray array = resultjson.getJSONArray("data");
				int len = array.length();
				System.out.println("...len" + len);
				List<MusicInfo> temp_list = new ArrayList<MusicInfo>();
				for (int i = 0; i < len; i++) {
					JSONObject temp = (JSONObject) array.get(i);

					if (!temp.isNull("urlList")) {
						MusicInfo musicInfo = new MusicInfo();
						musicInfo._id = temp.getInt("songId");
						musicInfo.musicName = temp.getString("name");

						JSONArray dataArray = temp.getJSONArray("urlList");
						musicInfo.type = 4;

						// data takes each url in turn and stops at the first non-empty one
						// labelled 超高品质. With [a, b(超高品质), c] it keeps b; if no url has that label
						// it keeps the last url, which may be empty and then drops the song below.
						int j;
						for (j = 0; j < dataArray.length(); j++) {
							JSONObject dataobject = (JSONObject) dataArray.get(j);

							musicInfo.data = dataobject.getString("url");
							if (musicInfo.data != null && !musicInfo.data.equals("")) {
								String tt = dataobject.getString("typeDescription");
								if (tt.equals("超高品质")) {
									musicInfo.data = dataobject.getString("url");
									break;
								}
							}
						}

						// albumId -1 marks a network picture. The first mv_list entry's pic_url is
						// used; with none, albumUrl falls back to "-2". A later singer-picture
						// response may overwrite both fields.
						musicInfo.albumId = -1;
						if (!temp.isNull("mv_list")) {
							JSONArray albumArray = temp.getJSONArray("mv_list");
							for (j = 0; j < albumArray.length(); j++) {
								JSONObject albumobject = (JSONObject) albumArray.get(j);
								musicInfo.albumUrl = albumobject.getString("pic_url");
								break;
							}
							
						}
						
						if (musicInfo.albumUrl == null || musicInfo.albumUrl.equals(""))
							musicInfo.albumUrl = "-2";

						musicInfo.artist = temp.getString("singerName");

						// This worker thread blocks for each song in turn, so a page of 20 songs
						// makes 20 picture requests one after another. An exception here, such as
						// a lost Wi-Fi device, drops only this song and is logged.
						try {
							INetRequestTTPOD instance = new NetRequestTTPODImpl();
							// A null artistKey is what the wait loop below watches. Only
							// SingerPicHttpResponseHandler sets it, to the artist name.
							musicInfo.artistKey = null;
							instance.getTTPodSingerPic(MusicApp.wifiDeviceInfo.device, musicInfo.artist,
									new SingerPicHttpResponseHandler(musicInfo));
							// wait until the singer picture response has set artistKey
							while (musicInfo.artistKey == null) {
								Thread.sleep(100L);
							}

							System.out.println("--------------id=" + musicInfo._id);

							// Only songs with a playable url reach the list.
							if (musicInfo.data != null && !musicInfo.data.equals("")) {
								temp_list.add(musicInfo);
							}
						} catch (Exception e) {
							Log.e("TTPODSingerSongActivity", "处理异常,可能存在空指针!");
						}
					}
				}

				// Load-more appends the new songs; refresh replaces the list, so an empty refresh
				// result clears the screen.
				if (bLoad) {
					ttpod_singer_song_list.addAll(temp_list);
				} else {
					ttpod_singer_song_list.clear();
					ttpod_singer_song_list.addAll(temp_list);
				}

				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				if (bLoad) {
					data.putInt("result", 4);
				} else {
					data.putInt("result", 3);
				}
				msg.setData(data);
				ttpodHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putInt("result", 1);
				msg.setData(data);
				ttpodHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created with the default constructor while the activity is being built, so messages are
	 * handled on the main thread, where touching the views is allowed.
	 */
	private final Handler ttpodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Shows the msgdata string as a toast; messages without it are ignored.
			case 1:// 提示信息
				Bundle bundle = msg.getData();
				bundle.getInt("msgType", -1);
				String msgstr = bundle.getString("msgdata");
				if (msgstr != null) {
					Toast.makeText(TTPODSingerSongActivity.this, msgstr, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 刷新／加载
				int result = msg.getData().getInt("result", -1);
				// Every refresh/load result, including a failure, first pushes the current list to
				// the adapter unsorted, so the list view matches ttpod_singer_song_list before the
				// spinners stop.
				ttpodSingerSongAdapter.setDataNoSort(ttpod_singer_song_list, 6);
				switch (result) {
				case 1:
					System.out.println("--------网络信号不佳------------");
					// Failure stops both spinners and leaves the page number unchanged, so the
					// next load-more asks for the same page again.
					ttpodSingerSonglistview.stopRefresh(getDate());
					ttpodSingerSonglistview.stopLoadMore();
					ttpodSingerSonglistview.NotRefreshAtBegin();
					break;
				case 2:
					System.out.println("--------无数据------------");
					ttpodSingerSonglistview.stopLoadMore();
					break;
				case 3:
					System.out.println("--------刷新------------");
					ttpodSingerSonglistview.stopRefresh(getDate());
					ttpodSingerSonglistview.NotRefreshAtBegin();
					// After a refresh the list holds only page 1, so the counter goes back to 1.
					ttpodSingerSongPage = 1;
					break;
				case 4:
					ttpodSingerSonglistview.stopLoadMore();
					++ttpodSingerSongPage;
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * With SINGLE_TOP the existing activity gets the new intent. It reloads only when the singer
	 * name differs, and singerId is updated only in that case; the page counter is reset when the
	 * refresh result arrives.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		Bundle bundle = getIntent().getExtras();
		if (!bundle.getString("singerName").equals(singerName)) {
			singerName = bundle.getString("singerName");
			singerId = bundle.getString("singerId");
			ttpod_singer_song_name.setText(singerName);
			ttpodSingerSonglistview.startRefresh();
		}
	}

	/**
	 * Releases the wait loop in the song-list parser. Every path, whether success, failure or a
	 * JSON error, ends by setting artistKey to the artist name.
	 */
	private class SingerPicHttpResponseHandler implements HttpResponseHandler {

		private MusicInfo musicInfo;

		public SingerPicHttpResponseHandler(MusicInfo musicInfo) {
			this.musicInfo = musicInfo;
		}

		@Override
		public void onFailure(Throwable arg0) {
			musicInfo.artistKey = musicInfo.artist;
		}

		@Override
		public void onSuccess(String msg) {
			try {
				JSONObject result = new JSONObject(msg);
				if (!result.isNull("data")) {
					JSONObject urlInfo = (JSONObject) result.get("data");
					musicInfo.albumUrl = urlInfo.getString("singerPic");
					musicInfo.albumId = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				musicInfo.albumId = -2;
				musicInfo.albumUrl = "-2";
			}
			// This must stay the last step, because the waiting parser continues as soon as
			// artistKey is set and then reads albumUrl and albumId.
			musicInfo.artistKey = musicInfo.artist;
		}
	}
}
