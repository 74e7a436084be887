/*
 * Shows one ranked song list fetched from a music service and lets the user play a song or pick
 * one as alarm music. A pull refresh runs MyIXListViewRefreshListener, which starts
 * GetTopDetailThread, and that thread calls doGetTopDetail off the main thread. The rank response
 * reaches TTPODTopDetailHttpResponseHandler, which parses each song, waits on a per-song singer
 * picture request, replaces ttpod_top_detail_list and posts a what-2 message. ttpodHandler then
 * rebinds the adapter to that list and stops the list animation on the main thread. Tapping a row
 * plays it over Bluetooth, a WiFi device or the local service, after an optional WiFi-only
 * warning.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.adapter.MyAdapter;
import com.dorvarex.ihavespeaker.adapter.MyAdapter.OnShareMusicCallback;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog.OnAlarmMusicSetListener;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog.OnNewMusicFolderCallback;
import com.dorvarex.ihavespeaker.view.ShareDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog.OnCloseCallback;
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

public class TTPODTopDetailActivity extends BaseActivity {

	private ImageView ttpod_top_detail_back;
	private ImageView ttpod_top_detail_home;
	private TextView ttpod_top_detail_topname;

	private XListView ttpodTopDetaillistview;
	private MyAdapter ttpodTopDetailAdapter;

	/**
	 * Starts at 1 and changes only when ttpodHandler receives result 4.
	 */
	private int ttpodTopDetailPage = 1;

	/**
	 * Parsed songs, replaced on the network callback thread and read by ttpodHandler on the main
	 * thread when it rebuilds the adapter.
	 */
	private List<MusicInfo> ttpod_top_detail_list = new ArrayList<MusicInfo>();

	private INetRequestTTPOD instance;

	private String topDetailName = "";
	private String topDetailId = "";

	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;

	private GetTopDetailThread getTopDetailThread;

	/**
	 * Raw list position of the last tapped row; every adapter lookup here uses mPosition - 1, so
	 * position 3 reads getData().get(2).
	 */
	private int mPosition;

	/**
	 * Song picked while choosing alarm music, kept for the confirmation callback that runs later.
	 */
	private MusicInfo mSelectMusic = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TTPODTopDetailActivity","------onDestroy------");

		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_ttpod_top_detail);
		instance = new NetRequestTTPODImpl();
		// The extras must carry songListName and songListID; the ID is what doGetTopDetail
		// requests.
		Bundle bundle = getIntent().getExtras();
		topDetailName = bundle.getString("songListName");
		topDetailId = bundle.getString("songListID");

		ttpod_top_detail_topname = (TextView) this
				.findViewById(R.id.ttpod_top_detail_name);
		ttpod_top_detail_topname.setText(topDetailName);

		ttpod_top_detail_back = (ImageView) this
				.findViewById(R.id.ttpod_top_detail_back);
		ttpod_top_detail_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ttpod_top_detail_home = (ImageView) this
				.findViewById(R.id.ttpod_top_detail_home);
		ttpod_top_detail_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODTopDetailActivity.this,
						MusicPlay.class);
				// CLEAR_TOP together with SINGLE_TOP reuses an existing MusicPlay on the back
				// stack and finishes the activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		ttpodTopDetaillistview = (XListView) this
				.findViewById(R.id.ttpodTopDetaillistview);
		ttpodTopDetailAdapter = new MyAdapter(this,MusicApp.mServiceManager);

		ttpodTopDetailAdapter
				.setOnMusicFolderCallback(new MyAdapter.OnMusicFolderCallback() {
					@Override
					public void onMusicFolder(int position) {
						System.out.println("----onMusicFolder-----");
						MusicFolderSelectDialog mSelectDialog = new MusicFolderSelectDialog(
								TTPODTopDetailActivity.this,
								R.style.musicFolderDialogstyle);
						MusicInfo mInfo = ttpodTopDetailAdapter
								.getItem(position);
						mSelectDialog.setMusicInfo(mInfo);
						mSelectDialog.setCanceledOnTouchOutside(true);
						Window mWindow = mSelectDialog.getWindow();
						mWindow.setGravity(Gravity.BOTTOM);
						mWindow.setWindowAnimations(R.style.musicFolderDialogstyle);
						mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
						mSelectDialog
								.setOnNewMusicFolderCallback(new OnNewMusicFolderCallback() {
									@Override
									public void onNewMusicFolder(MusicInfo musicInfo) {
										// The shared flag is set before NewMusicFolderActivity
										// starts, and the song's fields are copied into the extras
										// one by one.
										MusicUtils.addmusicfolderflag = 1;
										// open the new music folder screen with this song
										Intent intent = new Intent();
										intent.setClass(TTPODTopDetailActivity.this,
												NewMusicFolderActivity.class);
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
						mSelectDialog.show();
					}
				});
		ttpodTopDetailAdapter.setOnShareMusicCallback(new OnShareMusicCallback() {
			
			@Override
			public void onShareMusic(MusicInfo musicInfo) {
				ShareDialog dialog = Tools.showShareDialog(mContext);
				dialog.setMusicInfo(musicInfo);
				dialog.show();
			}
		});
		ttpodTopDetaillistview.setAdapter(ttpodTopDetailAdapter);

		ttpodTopDetaillistview
				.setPullRefreshEnable(new MyIXListViewRefreshListener());
		ttpodTopDetaillistview.setPullLoadEnable(null);
		ttpodTopDetaillistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				// When isAlarmMusicSetting is 0 the tap plays the song; any other value picks it
				// as alarm music instead.
				if (MusicApp.isAlarmMusicSetting == 0) {
					// With the WiFi-only setting on and no WiFi, a dialog asks first, and playback
					// starts only if the user closes it with choice 1.
					if (MusicApp.bWifiLoad&& !Tools.isWifi(TTPODTopDetailActivity.this)) {
						wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(
								TTPODTopDetailActivity.this,
								R.style.musicFolderDialogstyle);
						wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
						wifiLoadNoticeDialog
								.setOnCloseCallback(new OnCloseCallback() {
									@Override
									public void onClose(int type) {
										switch (type) {
										case 1: // allow loading without WiFi from now on
											MusicApp.bWifiLoad = false;
											// Stores wifiload 0 in the ihavespeaker preferences so
											// the choice lasts; commit writes it synchronously
											// before playOp runs.
											SharedPreferences settings = getSharedPreferences(
													"ihavespeaker", 0);
											settings.edit()
													.putInt("wifiload", 0)
													.commit();
											playOp();
											break;
										case 2:
											break;
										default:
											break;
										}
									}
								});
						Window mWindow = wifiLoadNoticeDialog.getWindow();
						mWindow.setGravity(Gravity.CENTER);
						mWindow.setLayout(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
						wifiLoadNoticeDialog.show();
					} else {
						playOp();
					}
				}else{// choosing the alarm music
					// Uses the same offset as playOp: the row position minus one indexes the
					// adapter data.
					mSelectMusic = ttpodTopDetailAdapter.getData().get(mPosition-1);
					if(mSelectMusic!=null){
						AlarmMusicContext.ShowDialog(TTPODTopDetailActivity.this,"\u8bbe\u7f6e \""+mSelectMusic.musicName+"\" \u4e3a\u64ad\u653e\u5185\u5bb9?",new OnAlarmMusicSetListener() {
							
							@Override
							public void onAlarmMusicSetOk() {
								// The bell name joins a fixed prefix, the song title and
								// Tools.getCurData(); source reuses that name and the selection
								// list is reset to this one song.
								MusicApp.mAlarmBellInfo.bellName = "\u5929\u5929\u52a8\u542c-"+mSelectMusic.musicName+"-"+Tools.getCurData();
								MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
								MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
								MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.add(mSelectMusic);
								
								// A value of 1 returns to AlarmAddActivity and any other non-zero
								// value returns to ResetMusicListActivity, both reusing the
								// existing instance.
								if(MusicApp.isAlarmMusicSetting==1){
									Intent mIntent = new Intent(TTPODTopDetailActivity.this,AlarmAddActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(mIntent);
								}else{
									Intent mIntent = new Intent(TTPODTopDetailActivity.this,ResetMusicListActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(mIntent);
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

		// The list field is freshly created and empty at this point, so onCreate always takes the
		// refresh branch.
		if (ttpod_top_detail_list.size() == 0) {
			ttpodTopDetaillistview.startRefresh();
		} else {
			ttpodTopDetaillistview.NotRefreshAtBegin();
		}
	}

	/**
	 * Chooses one of three routes in order: a connected Bluetooth device, then a WiFi device, then
	 * the local service. Each route first refreshes the adapter's playing mark and selects the
	 * tapped song so the row is highlighted.
	 */
	private void playOp() {
		if (MusicApp.useBluetooth
				&& MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			// Play state 3 resumes the paused song with rePlay() when it is the one tapped.
			if( MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(ttpodTopDetailAdapter.getData().get(mPosition - 1).data))
			{
				MusicApp.mServiceManager.rePlay();
				ttpodTopDetailAdapter.refreshPlayingList();
				ttpodTopDetailAdapter.setSelectMusicInfo(ttpodTopDetailAdapter.getData().get(
						mPosition - 1));
				ttpodTopDetailAdapter.notifyDataSetChanged();
			} else {
				ttpodTopDetailAdapter.refreshPlayingList();
				ttpodTopDetailAdapter.setSelectMusicInfo(ttpodTopDetailAdapter.getData().get(
						mPosition - 1));
				ttpodTopDetailAdapter.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(mPosition - 1);
			}
		
		} else if (MusicApp.wifiDeviceInfo != null) {
			ttpodTopDetailAdapter.refreshPlayingList();
			ttpodTopDetailAdapter.setSelectMusicInfo(ttpodTopDetailAdapter.getData().get(
					mPosition - 1));
			ttpodTopDetailAdapter.notifyDataSetChanged();
			// The thread receives the whole adapter list, the raw mPosition rather than mPosition
			// - 1, and mode 4.
			WiFiMusicThread mThread = new WiFiMusicThread(
					ttpodTopDetailAdapter.getData(), mPosition,
					4);
			mThread.start();
		} else {
			System.out
					.println("----------------------size="
							+ ttpod_top_detail_list.size());
			// Makes the same choice as the Bluetooth route: resume the matching paused song,
			// otherwise start playback at index mPosition - 1.
			if (MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(ttpodTopDetailAdapter.getData().get(mPosition - 1).data)) {
				MusicApp.mServiceManager.rePlay();
				ttpodTopDetailAdapter.refreshPlayingList();
				ttpodTopDetailAdapter.setSelectMusicInfo(ttpodTopDetailAdapter
						.getData().get(mPosition - 1));
				ttpodTopDetailAdapter.notifyDataSetChanged();
			} else {
				ttpodTopDetailAdapter.refreshPlayingList();
				ttpodTopDetailAdapter.setSelectMusicInfo(ttpodTopDetailAdapter
						.getData().get(mPosition - 1));
				ttpodTopDetailAdapter.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(mPosition - 1);
			}
		}
	
	}

	/**
	 * Formats the current time with the Chinese locale for the label passed to stopRefresh.
	 */
	public String getDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm",
				Locale.CHINA);

		return sdf.format(new Date());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent. A list with the same ID keeps its data,
		// while a different ID renames the header and starts a refresh.
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		if (!bundle.getString("songListID").equals(topDetailId)) {
			topDetailName = bundle.getString("songListName");
			topDetailId = bundle.getString("songListID");
			ttpod_top_detail_topname.setText(topDetailName);
			ttpodTopDetaillistview.startRefresh();
		}
	}

	/**
	 * Holds the activity only through a weak reference, so a pending request thread does not keep
	 * a finished activity in memory; if the activity has been collected, run only logs.
	 */
	private static class GetTopDetailThread extends Thread {
		WeakReference<TTPODTopDetailActivity> mThreadActivityRef;
		boolean bLoad = false;
		String url = "";

		public GetTopDetailThread(TTPODTopDetailActivity mActivity, String url,
				boolean bLoad) {
			mThreadActivityRef = new WeakReference<TTPODTopDetailActivity>(
					mActivity);
			this.bLoad = bLoad;
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null) {
				return;
			}
			if (mThreadActivityRef.get() != null) {
				mThreadActivityRef.get().doGetTopDetail(url, bLoad);
			} else {
				System.out
						.println("--------mThreadActivityRef null   2----------");
			}
		}
	}

	/**
	 * Runs on GetTopDetailThread. Without a WiFi device it posts result 1 at once, so the refresh
	 * animation still stops.
	 */
	private void doGetTopDetail(String url, boolean bLoad) {
		if (MusicApp.wifiDeviceInfo != null) {
			instance.getTTPodRankDetailList(MusicApp.wifiDeviceInfo.device, topDetailId,
					ttpodTopDetailHttpResponseHandler);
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
	 * Each refresh drops the reference to any earlier thread and starts a new one, but it does not
	 * stop a thread that is already running.
	 */
	class MyIXListViewRefreshListener implements IXListViewRefreshListener {
		@Override
		public void onRefresh() {
			String url = "";
			if (getTopDetailThread != null) {
				getTopDetailThread = null;
			}
			getTopDetailThread = new GetTopDetailThread(
					TTPODTopDetailActivity.this, url, false);
			getTopDetailThread.start();
		}
	}

	class MyIXListViewLoadMore implements IXListViewLoadMore {
		@Override
		public void onLoadMore() {
			if (getTopDetailThread != null) {
				getTopDetailThread = null;
			}
			getTopDetailThread = new GetTopDetailThread(
					TTPODTopDetailActivity.this, "", false);
			getTopDetailThread.start();
		}
	}

	/**
	 * Created without an explicit Looper in a field initializer, so it handles messages on the
	 * main thread. what 1 shows msgdata as a toast, and what 2 ends a load.
	 */
	private final Handler ttpodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();
				data.getInt("msgType", -1);
				String msgstr = data.getString("msgdata");
				if (msgstr != null) {
					Toast.makeText(TTPODTopDetailActivity.this, msgstr,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				int result = msg.getData().getInt("result", -1);
				// Every what-2 message rebinds the adapter to ttpod_top_detail_list, so after a
				// failure it still shows whatever the list held before.
				ttpodTopDetailAdapter.setDataNoSort(ttpod_top_detail_list, 6);
				// Result 1 (failure or no device) stops both refresh and load-more. Result 3
				// (parsed) stops only the refresh, and results 2 and 4 stop load-more, with 4 also
				// advancing the page.
				switch (result) {
				case 1:
					System.out.println("--------\u7f51\u7edc\u4fe1\u53f7\u4e0d\u4f73------------");
					ttpodTopDetaillistview.stopRefresh(getDate());
					ttpodTopDetaillistview.stopLoadMore();
					ttpodTopDetaillistview.NotRefreshAtBegin();
					break;
				case 2:
					ttpodTopDetaillistview.stopLoadMore();
					break;
				case 3:
					ttpodTopDetaillistview.stopRefresh(getDate());
					ttpodTopDetaillistview.NotRefreshAtBegin();
					break;
				case 4:
					ttpodTopDetaillistview.stopLoadMore();
					ttpodTopDetailPage++;
					break;
				}
				break;
			}
		}
	};

	private TTPODTopDetailHttpResponseHandler ttpodTopDetailHttpResponseHandler = new TTPODTopDetailHttpResponseHandler();

	private class TTPODTopDetailHttpResponseHandler implements
			HttpResponseHandler {

		@Override
		public void onFailure(Throwable error) {
			Message msg = new Message();
			msg.what = 2;
			Bundle data = new Bundle();
			data.putInt("result", 1);
			msg.setData(data);
			ttpodHandler.sendMessage(msg);
		}

		@Override
		public void onSuccess(String JsonStr) {
			// A null body skips parsing and falls through to the result-1 message at the end.
			if (JsonStr != null) {
				System.out.println("JsonStr:" + JsonStr);
				try {
					JSONObject resultjson = new JSONObject(JsonStr);
					JSONArray array = resultjson.getJSONArray("data");
					int len = array.length();

					List<MusicInfo> temp_list = new ArrayList<MusicInfo>();
					for (int i = 0; i < len; ++i) {
						JSONObject temp = (JSONObject) array.get(i);
						// Songs without a urlList are skipped entirely.
						if (!temp.isNull("urlList")) {
							MusicInfo musicInfo = new MusicInfo();
							musicInfo._id = temp.getInt("songId");

							musicInfo.musicName = temp.getString("name");

							JSONArray dataArray = temp.getJSONArray("urlList");
							// Each entry overwrites data, and the loop stops at the first
							// non-empty url whose typeDescription equals the fixed label.
							// Otherwise data ends as the last entry's url: with three entries
							// where the second matches, data is the second url. With no match and
							// an empty last url, data stays empty and the song is dropped below.
							for (int j = 0; j < dataArray.length(); ++j) {
								JSONObject dataobject = (JSONObject) dataArray
										.get(j);
								musicInfo.data = dataobject.getString("url");
								if (musicInfo.data != null
										&& !musicInfo.data.equals("")) {
									if (dataobject.getString("typeDescription")
											.equals("\u8d85\u9ad8\u54c1\u8d28")) {
										musicInfo.data = dataobject
												.getString("url");
										break;
									}
								}
							}

							musicInfo.albumId = -1;

							if (!temp.isNull("outList")) {
								// Only the first outList entry is used as the album picture.
								JSONArray albumArray = temp
										.getJSONArray("outList");
								for (int j = 0; j < albumArray.length(); ++j) {
									JSONObject albumobject = (JSONObject) albumArray
											.get(j);
									musicInfo.albumUrl = albumobject
											.getString("url");
									break;
								}
							}

							// "-2" marks missing album art; the singer picture response may later
							// overwrite albumUrl.
							if (musicInfo.albumUrl == null
									|| musicInfo.albumUrl.equals("")) {
								musicInfo.albumUrl = "-2";
							}
							musicInfo.artist = temp.getString("singerName");
							INetRequestTTPOD instance = new NetRequestTTPODImpl();

							musicInfo.artistKey = null;
							// Parsing blocks here, polling every 100 ms until the singer callback
							// sets artistKey, so songs are fetched one after another. This needs
							// MusicApp.wifiDeviceInfo, which doGetTopDetail checked before it sent
							// the rank request.
							instance.getTTPodSingerPic(MusicApp.wifiDeviceInfo.device,
									musicInfo.artist,
									new SingerPicHttpResponseHandler(musicInfo));
							// the singer picture handler sets artistKey once it is done
							while (musicInfo.artistKey == null) {
								Thread.sleep(100);
							}
							System.out
									.println("--------------id=" + musicInfo._id);

							if (musicInfo.data != null
									&& !musicInfo.data.equals(""))
								temp_list.add(musicInfo);
						}
					}
					// The list is replaced only after every song has parsed. Any exception skips
					// this, keeps the old list and sends result 1.
					ttpod_top_detail_list.clear();
					ttpod_top_detail_list.addAll(temp_list);

					Message msg = new Message();
					msg.what = 2;
					Bundle data = new Bundle();
					data.putInt("result", 3);
					msg.setData(data);
					ttpodHandler.sendMessage(msg);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.what = 2;
			Bundle data = new Bundle();
			data.putInt("result", 1);
			msg.setData(data);
			ttpodHandler.sendMessage(msg);
		}

	}

	// handles the response of the singer picture request
	private class SingerPicHttpResponseHandler implements HttpResponseHandler {
		private MusicInfo musicInfo;

		public SingerPicHttpResponseHandler(MusicInfo musicInfo) {
			this.musicInfo = musicInfo;
		}

		@Override
		public void onFailure(Throwable error) {
			// A failure still sets artistKey, which releases the waiting loop in the rank handler.
			musicInfo.artistKey = musicInfo.artist;
		}

		@Override
		public void onSuccess(String str) {
			try {
				JSONObject result = new JSONObject(str);
				// When data is null, the albumUrl taken from outList stays as it is.
				if (!result.isNull("data")) {
					JSONObject urlInfo = (JSONObject) result.get("data");
					musicInfo.albumUrl = urlInfo.getString("singerPic");
					musicInfo.albumId = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error marks both album fields with -2 before artistKey is set.
				musicInfo.albumId = -2;
				musicInfo.albumUrl = "-2";
			}
			// artistKey is written after the album fields; it is the signal the rank parser polls
			// for.
			musicInfo.artistKey = musicInfo.artist;
		}
	};

}
