/*
 * Lists the channels passed in the intent extras; tapping one pauses, resumes, loads or fetches
 * its song list, then either plays it or offers it as alarm music. A tap goes through the Wi-Fi
 * notice check to onLoading, which toggles playback if the channel is already the current
 * playlist, otherwise uses cached RadioInfo rows or starts sendHttp. Every network reply, good or
 * failed, bumps mCount and posts message 1 to mHandler. The handler repeats the request until
 * mCount reaches mCountMax, then saves and converts the list and posts 2 (play) or 3 (alarm
 * prompt). mCount, mList_RadioInfo and mSelectChannel are shared across these steps, all run on
 * the main thread.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorvarex.ihavespeaker.adapter.DoubanChannelAdapter;
import com.dorvarex.ihavespeaker.model.DouBanChannel;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.HostSetting;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 豆瓣MHz更多页面
 * 
 */
public class DouBanChannelMore extends BaseActivity {

	private Context mContext = null;
	private ListView mListView = null;
	private TextView mTextView = null;

	private DoubanChannelAdapter mAdapter = null;
	private ArrayList<DouBanChannel> mList = new ArrayList<DouBanChannel>();
	private ImageView mImg_Back, mImg_Home = null;
	public DouBanChannel mSelectChannel = null;
	private RequestQueue mRequestQueue;
	private LinearLayout douban_channel_Layout;
	// 用来计算异步访问的次数
	private int mCount = 0;
	// 最大异步访问次数
	private int mCountMax = 5;
	// 豆瓣列表最多可加载的音乐数量
	private int mMusicCount = 10;

	private WorkingWaitDialog mWorkingDialog = null;

	private WiFiLoadNoticeDialog mWiFiLoadNoticeDialog = null;
	/**
	 * Button type 1 turns off the Wi-Fi-only restriction, both in MusicApp and in the
	 * "ihavespeaker" preferences (wifiload = 0), then loads the channel picked in the list; any
	 * other button leaves the channel unloaded.
	 */
	private WiFiLoadNoticeDialog.OnCloseCallback mOnCloseCallback = new WiFiLoadNoticeDialog.OnCloseCallback() {

		@Override
		public void onClose(int buttonType) {
			switch (buttonType) {
			case 1:
				MusicApp.bWifiLoad = false;
				final SharedPreferences settings = getSharedPreferences("ihavespeaker", 0);
				settings.edit().putInt("wifiload", 0).commit();
				// 播放电台
				onLoading();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Songs gathered for mSelectChannel: onLoading replaces it with the cached rows, and each
	 * network reply appends to it.
	 */
	private List<RadioInfo> mList_RadioInfo = new ArrayList<RadioInfo>();
	/**
	 * Playable form of mList_RadioInfo, built once loading ends and shared by playback (message 2)
	 * and the alarm prompt (message 3).
	 */
	private List<MusicInfo> mList_MusicInfo = new ArrayList<MusicInfo>();

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: with mCountMax 5 and no reply reaching the song limit, the fifth reply
				// brings mCount to 5 and requests stop; onLoading sets mCount to mCountMax up
				// front for cached lists so this goes straight to the else branch.
				if (mCount < mCountMax) {
					sendHttp();// 继续异步访问
				} else {
					if (mWorkingDialog != null) {
						mWorkingDialog.dismiss();
					}
					if (mList_RadioInfo == null || mList_RadioInfo.size() < 1) {
						Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
					} else {
						mAdapter.setSelectChannel(mSelectChannel);
						MusicUtils.mRadioInfoDao.saveRadioInfo(mList_RadioInfo);
						// Source type 3 matches the sourcetype set on each parsed RadioInfo and
						// the type used for the cache lookup.
						mList_MusicInfo = Tools.getMusicInfo(mList_RadioInfo, 3);
						VolleyLog.e("当前播放歌曲数目==============" + mList_MusicInfo.size());
						// isAlarmMusicSetting 0 means normal playback (message 2); any other value
						// means the list is being picked as alarm music (message 3).
						if (MusicApp.isAlarmMusicSetting == 0) {
							Message message = new Message();
							message.what = 2;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 3;
							mHandler.sendMessage(message);
						}
					}
				}
				break;
			case 2:
				// Plays on the phone when Bluetooth is chosen and a device is connected, or when
				// no Wi-Fi speaker is known; otherwise the list is still stored in the local
				// service and sent to the Wi-Fi speaker from a worker thread starting at index 0.
				if ((MusicApp.useBluetooth == true && MyBluetoothManager.getInstance().getConnectedDevice() != null) || MusicApp.wifiDeviceInfo == null) {
					MusicApp.mServiceManager.refreshMusicList(mList_MusicInfo);
					MusicApp.mServiceManager.play(0);
					mAdapter.setSelectChannel(mSelectChannel);
				} else {
					MusicApp.mServiceManager.refreshMusicList(mList_MusicInfo);
					WiFiMusicThread mWiFiMusicThread = new WiFiMusicThread(mList_MusicInfo, 0, 3);
					mWiFiMusicThread.start();
				}
				break;
			case 3:
				AlarmMusicContext.ShowDialog(mContext, "设置 \"" + mSelectChannel.getName() + " MHz\" 为播放内容?", new AlarmMusicSetDialog.OnAlarmMusicSetListener() {

					@Override
					public void onAlarmMusicSetOk() {
						// The bell name joins the channel name with Tools.getCurData, and the
						// alarm selection is replaced rather than appended to.
						MusicApp.mAlarmBellInfo.bellName = "豆瓣-" + mSelectChannel.getName() + "-" + Tools.getCurData();
						MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
						MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
						MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(mList_MusicInfo);
						// Value 1 returns to the alarm editor, any other non-zero value to
						// ResetMusicListActivity; both reuse an existing instance through
						// CLEAR_TOP and SINGLE_TOP.
						if (MusicApp.isAlarmMusicSetting == 1) {
							Intent intent = new Intent(mContext, AlarmAddActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ResetMusicListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							mContext.startActivity(intent);
						}

					}

					@Override
					public void onAlarmMusicCancel() {
					}
				});
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels pending requests tagged with this activity in sendHttp so no callback posts to
		// mHandler after destruction, then stops the queue created in init_View.
		mRequestQueue.cancelAll(this);
		mRequestQueue.stop();
		Tools.setDrawRecycle(douban_channel_Layout);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_douban_channel);

		douban_channel_Layout = (LinearLayout) findViewById(R.id.douban_channel_Layout);
		Tools.setDrawResource(this, douban_channel_Layout, R.drawable.bg_douban);
		// init_View must run first: it sets mContext, which the adapter below and the dialogs use.
		init_View();

		Bundle mBundle = new Bundle();
		mBundle = getIntent().getExtras();
		// Expects the extras to carry the title under "DouBanChannelMore" and the channel list
		// under "DouBanChannelMoreList".
		String type = mBundle.getString("DouBanChannelMore");
		mList = mBundle.getParcelableArrayList("DouBanChannelMoreList");
		mTextView.setText(type);
		mAdapter = new DoubanChannelAdapter(mContext, R.layout.douban_list_item_2, mList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DouBanChannel mChannel = (DouBanChannel) mListView.getItemAtPosition(position);
				if (mChannel != null) {
					mSelectChannel = mChannel;
					// When loading is limited to Wi-Fi and the device is not on Wi-Fi, the notice
					// dialog decides; its callback calls onLoading only for button 1.
					if (MusicApp.bWifiLoad && !Tools.isWifi(mContext)) {
						mWiFiLoadNoticeDialog.show();
					} else {
						onLoading();
					}
				}
			}
		});
	}

	private void init_View() {
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);

		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.douban_channel_list);
		}
		if (mTextView == null) {
			mTextView = (TextView) findViewById(R.id.douban_channel_tv);
		}
		if (mImg_Back == null) {
			mImg_Back = (ImageView) findViewById(R.id.douban_channel_imgback);
		}
		if (mImg_Home == null) {
			mImg_Home = (ImageView) findViewById(R.id.douban_channel_imghome);
		}
		ClickListener mClickListener = new ClickListener();
		mImg_Back.setOnClickListener(mClickListener);
		mImg_Home.setOnClickListener(mClickListener);

		if (mWiFiLoadNoticeDialog == null) {
			mWiFiLoadNoticeDialog = new WiFiLoadNoticeDialog(mContext, R.style.musicFolderDialogstyle);
			mWiFiLoadNoticeDialog.setCanceledOnTouchOutside(false);
			mWiFiLoadNoticeDialog.setOnCloseCallback(mOnCloseCallback);
			Window mDialogWindow = mWiFiLoadNoticeDialog.getWindow();
			mDialogWindow.setGravity(Gravity.CENTER);
			mDialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 异步获取单个频道的播放列表
	private void sendHttp() {
		// One request per call for the selected channel; the repetition comes from the handler
		// calling back here while mCount is below mCountMax.
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(HostSetting.url("http://douban.fm/j/mine/playlist?type=n&from=mainsite&channel=" + mSelectChannel.getChannel_id()), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject mJSONObject) {
				mList_RadioInfo.addAll(getDouBanPlayList(mJSONObject));
				mCount += 1;
				// 成功加载
				Message mMessage = new Message();
				mMessage.what = 1;
				mHandler.sendMessage(mMessage);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError mVolleyError) {
				VolleyLog.e(mVolleyError.toString());
				// 加载失败
				Message mMessage = new Message();
				mMessage.what = 1;
				mHandler.sendMessage(mMessage);
				// Incremented after posting, but the message is handled later on the main thread,
				// so the handler still sees the new count.
				mCount += 1;
			}
		});
		mJsonObjectRequest.setTag(this);
		mRequestQueue.add(mJsonObjectRequest);
	}

	/**
	 * 获取频道中的播放列表
	 * 
	 * @param obejct
	 */
	private List<RadioInfo> getDouBanPlayList(JSONObject obejct) {
		List<RadioInfo> list = new ArrayList<RadioInfo>();
		try {
			Log.e("obejct", obejct.toString());
			JSONArray mArray = obejct.getJSONArray("song");
			if (mArray.length() > 0) {
				HashSet<String> mSet = new HashSet<String>();
				for (int i = 0; i < mArray.length(); i++) {
					// Checks the accumulated list, not this reply's list, so a reply that starts
					// with 10 or fewer stored songs is added in full (e.g. 8 stored plus 6 new
					// gives 14); once more than mMusicCount are stored, the next reply adds
					// nothing and forces mCount to mCountMax so the handler stops.
					if (mList_RadioInfo.size() > mMusicCount) {
						// 达到加载数量
						mCount = mCountMax;
						return list;
					}
					JSONObject mJSONObject = (JSONObject) mArray.get(i);
					String rassetid = mJSONObject.getString("albumtitle");
					String url = mJSONObject.getString("url");
					// Duplicate URLs are dropped only within this reply; a song repeated in a
					// later reply is stored again.
					if (!mSet.contains(url)) {
						mSet.add(url);
						RadioInfo radio = new RadioInfo();
						radio.sourcetype = 3;
						radio.parentid = Integer.valueOf(mSelectChannel.getChannel_id());
						// 标题
						radio.radioname = mJSONObject.getString("title");
						// 音乐id作为播放列表的Item_id
						radio.radiochannelid = mJSONObject.getString("ssid");
						// 音乐播放url
						radio.radiourl = url;
						// 描述
						radio.radiodesc = mJSONObject.getString("artist") + "--" + rassetid;
						radio.radioimg = mJSONObject.getString("picture");
						// An empty picture is replaced by "-3"; a missing picture key instead
						// throws and ends parsing.
						if (radio.radioimg == null || radio.radioimg.equals("")) {
							radio.radioimg = "-3";
						}
						list.add(radio);
					}
				}
			}
		} catch (JSONException e) {
			// A malformed entry ends the loop, but songs parsed before it are still returned.
			Log.e("DouBanChannelActivity", e.toString());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 首选判断是否加载新的播放列表
	 */
	private void onLoading() {
		// 判断是否加载新的播放列表
		boolean bLoading = true;
		// 判断当前的电台列表与要加载的列表是否一致
		if (mSelectChannel.getName().equals(MusicApp.curPlayListName)) {
			// 判断播放状态
			if (MusicApp.mServiceManager.getPlayState() == 2) {
				bLoading = false;
				// 当前列表正在播放，暂停
				MusicApp.mServiceManager.pause();
				mAdapter.notifyDataSetChanged();
			} else if (MusicApp.mServiceManager.getPlayState() == 3) {
				// 当前列表暂停中，继续播放
				MusicApp.mServiceManager.rePlay();
				mAdapter.notifyDataSetChanged();
				bLoading = false;
			}
		}

		if (bLoading) {
			// Cached songs for type 3 and this channel id are used as they are when present; only
			// an empty cache starts network requests.
			mList_RadioInfo = MusicUtils.mRadioInfoDao.getRadioInfoByType(3, mSelectChannel.getChannel_id());
			if (mList_RadioInfo.isEmpty()) {
				// Reset so the handler allows up to mCountMax requests for this channel.
				mCount = 0;
				sendHttp();
				// 显示对话框
				if (mWorkingDialog == null) {
					mWorkingDialog = new WorkingWaitDialog(mContext, R.style.TiYanDialog);
				}
				mWorkingDialog.setCancelable(false);
				mWorkingDialog.setCanceledOnTouchOutside(false);
				mWorkingDialog.setWorkInfo("加载中...");
				mWorkingDialog.show();
			} else {
				// 默认能进来的就是最新的播放列表，则直接播放
				mCount = mCountMax;
				Message mMessage = new Message();
				mMessage.what = 1;
				mHandler.sendMessage(mMessage);
			}
		}
	}

	class ClickListener implements View.OnClickListener {
		/**
		 * Back finishes the screen; home brings MusicPlay to the front, clearing activities above
		 * it.
		 */
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.douban_channel_imgback:
				finish();
				break;
			case R.id.douban_channel_imghome:
				Intent intent = new Intent(DouBanChannelMore.this, MusicPlay.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
