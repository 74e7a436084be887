/*
 * Lists radio channels, read from the local database or, when none are stored, fetched once from
 * the web and then saved. Tapping a channel builds its playlist. Cached songs are used when
 * present; otherwise repeated Volley requests each post handler message 1 until mCount reaches
 * mCountMax. Message 1 then saves and converts the songs and posts message 2 to play them, or
 * message 3 to offer them as alarm music. mSelectChannel, mList_RadioInfo and mCount are shared by
 * the click handler, onLoading, sendHttp and the handler, so mSelectChannel must be set before
 * onLoading runs.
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
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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
import com.dorvarex.ihavespeaker.adapter.DouBanChannelBaseAdapter;
import com.dorvarex.ihavespeaker.interfaces.IDouBanOnItemClick;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley delivers its responses on the main thread, and mHandler is created on it too, so the
 * shared lists and counters are only touched from one thread.
 */
public class DouBanChannelActivity extends BaseActivity {

	private LinearLayout douban_channel_Layout;
	// 网络请求队列
	private RequestQueue mRequestQueue;
	// 豆瓣FM播放列表
	private List<RadioInfo> mList_RadioInfo = new ArrayList<RadioInfo>();// 豆瓣信息
	/**
	 * Built from mList_RadioInfo once loading ends; message 2 plays it and message 3 copies it
	 * into the alarm settings.
	 */
	private List<MusicInfo> mList_MusicInfo = new ArrayList<MusicInfo>();// 豆瓣列表
	// 豆瓣频道分类列表
	private String[] public_arr = null;
	private String[] mood_arr = null;
	private String[] style_arr = null;
	private String[] languageyear_arr = null;
	private String person_arr = null;
	private String channel_personal = null; // 私人频道名称
	private ImageView mImg_Back;

	private Context mContext = null;
	private ListView mListView = null;
	private TextView mTextView = null;

	private ImageView mImg_Home = null;// 返回播放页按钮

	/**
	 * Set by a list click or by randomMHz, and read by onLoading, sendHttp, getDouBanPlayList and
	 * the handler.
	 */
	private DouBanChannel mSelectChannel = null; // 已选择的频道信息

	private List<DouBanChannel> mList_Channel = new ArrayList<DouBanChannel>();
	private DouBanChannelBaseAdapter mAdapter = null; // 频道列表适配器
	/**
	 * Counts finished requests, failed ones included. onLoading resets it to 0 before the first
	 * request, or sets it to mCountMax when cached songs make the network loop unnecessary.
	 */
	private int mCount = 0; // 已请求播放列表的次数
	private int mCountMax = 5; // 最大刷新次数
	/**
	 * getDouBanPlayList forces mCount to mCountMax once the list holds more than this many songs.
	 */
	private int mMusicCount = 10; // 最大歌曲数

	private WorkingWaitDialog mWorkingDialog = null;

	private WiFiLoadNoticeDialog mWiFiLoadNoticeDialog = null;

	// 刷新结果
	private final Handler mHandler = new Handler() {
		// Message 1 either asks for more songs or finishes loading. Message 2 starts playback and
		// message 3 shows the alarm dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With mCountMax 5, a channel with no cache gets at most five playlist requests,
				// one after each reply.
				if (mCount < mCountMax) {// 如果没有达到最大获取次数，就继续获取
					sendHttp();
				} else {// 达到限制的时候，综合并保存并通知播放
					if (mWorkingDialog != null)
						mWorkingDialog.dismiss();
					// If every request failed or returned no songs, only a toast is shown and
					// nothing is played.
					if (mList_RadioInfo == null || mList_RadioInfo.size() < 1) {
						Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT)
								.show();
					} else {
						mAdapter.setSelectChannel(mSelectChannel);
						MusicUtils.mRadioInfoDao.saveRadioInfo(mList_RadioInfo);// 保存网络歌曲信息到本地数据库当中
						// 将RadioInfo换成MusicInfo
						mList_MusicInfo = Tools.getMusicInfo(mList_RadioInfo,
								3);
						
						VolleyLog.e("当前播放歌曲数目==============" + mList_MusicInfo.size());
						// A value of 0 means normal playback; any other value routes the songs
						// into the alarm setup instead.
						if (MusicApp.isAlarmMusicSetting == 0) {// 单独播放
							Message msg2 = new Message();
							msg2.what = 2;
							mHandler.sendMessage(msg2);
						} else {
							Message msg2 = new Message();
							msg2.what = 3;
							mHandler.sendMessage(msg2);// 跳出闹铃设置窗口
						}
					}
				}
				break;
			case 2:// 播放列表
				// When no Bluetooth device is in use and a WiFi speaker is known, the list goes to
				// a WiFiMusicThread and the method returns before local play(0).
				if (!(MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) && MusicApp.wifiDeviceInfo != null){//连接wifi小喇叭
					
					MusicApp.mServiceManager.refreshMusicList(mList_MusicInfo);// 刷新播放列表函数
					WiFiMusicThread tread = new WiFiMusicThread(mList_MusicInfo,0,3);
					tread.start();
					return;
				}
				
				MusicApp.mServiceManager.refreshMusicList(mList_MusicInfo);// 刷新播放列表函数
				MusicApp.mServiceManager.play(0);
				mAdapter.setSelectChannel(mSelectChannel);
				break;
			case 3:// 闹铃设置 / 在线闹铃
				// On confirm the alarm takes a name built from the channel and the current date,
				// and its song list is replaced by this playlist.
				AlarmMusicContext.ShowDialog(mContext,"设置 \""+mSelectChannel.getName()+" MHz\" 为播放内容?", new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
					
					@Override
					public void onAlarmMusicSetOk() {
						// 点击确定进入播放列表
						MusicApp.mAlarmBellInfo.bellName = "豆瓣-"+mSelectChannel.getName() + "-"+ Tools.getCurData();
						MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName; 
						MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
						MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(mList_MusicInfo);
						// A value of 1 returns to AlarmAddActivity; any other non-zero value goes
						// to ResetMusicListActivity. The flags reuse an existing instance rather
						// than stacking a new one.
						if (MusicApp.isAlarmMusicSetting == 1){// 进入主界面的方式
							Intent intent = new Intent(mContext,AlarmAddActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext,ResetMusicListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							mContext.startActivity(intent);
						}
					}
					
					@Override
					public void onAlarmMusicCancel() {
						// 取消
					}
				});
				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Every request here is tagged with this activity, so cancelAll stops their callbacks.
	 * Clearing the handler keeps queued messages from touching the destroyed views.
	 */
	protected void onDestroy() {
		Tools.setDrawRecycle(douban_channel_Layout);
		mRequestQueue.cancelAll(this);// 取消，防止下次进入没有数据
		mRequestQueue.stop();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	};

	/**
	 * init_View must run before the channel loop, because getChannelType needs the category arrays
	 * and the personal-channel name it loads.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_douban_channel);
		

		douban_channel_Layout = (LinearLayout) findViewById(R.id.douban_channel_Layout);
		Tools.setDrawResource(this,
							douban_channel_Layout, R.drawable.bg_douban);
		init_View();

		/**
		 * 通过读取本地数据库刷新列表
		 */
		List<RadioInfo> list = MusicUtils.mRadioInfoDao.getRadioInfoByType(3,-1);
		// The rows are stored channels of source type 3 with parent -1, written by the network
		// callback below.
		for(RadioInfo i : list ){
			int type = getChannelType(i.radioname);
			DouBanChannel channel = new DouBanChannel(i.radioname,i.radiochannelid, type);
			mList_Channel.add(channel);
		}
		
		mAdapter = new DouBanChannelBaseAdapter(mContext, mList_Channel);
		// 设置点击监听
		mAdapter.setOnItemClick(new IDouBanOnItemClick() {
			@Override
			public void onItemClick(String type, ArrayList<DouBanChannel> list) {
				Log.e("list 长度", list.size()+"");
				Intent intent = new Intent();
				intent.setClass(mContext, DouBanChannelMore.class);
				Bundle bundle = new Bundle();
				bundle.putString("DouBanChannelMore", type);
				bundle.putParcelableArrayList("DouBanChannelMoreList", list);
				intent.putExtras(bundle);
				//预防打开太多重复的activity实例
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(intent);
				
			}
		});
		mListView.setAdapter(mAdapter);

		// 动态刷新列表
		if (mList_Channel.isEmpty()) {
			// The web request only runs when the database has no channels. Its result replaces the
			// list and is saved with the same type and parent values that are read above, so later
			// launches skip the network.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					HostSetting.url("http://www.douban.com/j/app/radio/channels"), null,

					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mList_Channel.clear();
							mList_Channel.addAll(setChannelList(response));
							mAdapter.reFreshData(mList_Channel);
							List<RadioInfo> list = new ArrayList<RadioInfo>();
							for(DouBanChannel i : mList_Channel){
								RadioInfo info = new RadioInfo();
								info.parentid = -1;
								info.sourcetype = 3;
								info.radiochannelid = i.getChannel_id();
								info.radioname = i.getName();
								list.add(info);
							}
							MusicUtils.mRadioInfoDao.saveRadioInfo(list);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e(error.toString());
						}
					});
			jsonObjectRequest.setTag(this);
			mRequestQueue.add(jsonObjectRequest);
		}

		/**
		 * 列表点击事件
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These fixed indices must change if the order of list rows changes.
				if(position == 0 || position == 3 || position == 9 
					|| position == 15 || position == 18 )// 点击分类标题行无效
					return;
				// 获取含通道号的频道
				mSelectChannel = (DouBanChannel) mListView
						.getItemAtPosition(position);
				// Position 2 is let through even with no item, because randomMHz creates that
				// channel.
				if (mSelectChannel == null && position != 2)
					return;
				if (position == 2) {// 获取随机频道
					// A new random channel is drawn when none exists yet or when the random
					// channel is not the one selected. Tapping the selected random channel again
					// keeps it, so onLoading can pause or resume it.
					if (mAdapter.getRandomChannel().getChannel_id().isEmpty()
							|| !mAdapter.getRandomChannel().getChannel_id()
									.equals(mAdapter.getSelectChannel().getChannel_id())) {
						randomMHz();
					}
				}
				// When WiFi-only loading is on and the device is not on WiFi, loading waits for
				// the notice dialog; mOnCloseCallback calls onLoading if the user accepts mobile
				// data.
				if (MusicApp.bWifiLoad && !Tools.isWifi(mContext)) {
					mWiFiLoadNoticeDialog.show();
				} else {
					onLoading();
				}
			}
		});
	}

	/**
	 * 初始化当前界面
	 */
	private void init_View() {
		// mContext must be set first, since every following lookup uses it.
		mContext = this;
		// volley请求队列
		mRequestQueue = Volley.newRequestQueue(mContext);
		
		public_arr = mContext.getResources().getStringArray(R.array.douban_channel_public_arr); //公共频道
		mood_arr = mContext.getResources().getStringArray(R.array.douban_channel_mood_arr);//心情频道
		style_arr =  mContext.getResources().getStringArray(R.array.douban_channel_style_arr);//风格频道
		languageyear_arr = mContext.getResources().getStringArray(R.array.douban_channel_languageyear_arr);//语言年代

		person_arr = mContext.getResources().getString(R.string.douban_channel_personal);//私人
		channel_personal = mContext.getResources().getString(R.string.douban_channel_personal);//私人

		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.douban_channel_list);
		}
		if (mTextView == null) {
			mTextView = (TextView) findViewById(R.id.douban_channel_tv);
			mTextView.setText(mContext.getString(R.string.douban_channel_FM));
		}
		
		if(mImg_Back == null) {
			mImg_Back = (ImageView) findViewById(R.id.douban_channel_imgback);
		}
		if (mImg_Home == null) {
			mImg_Home = (ImageView) findViewById(R.id.douban_channel_imghome);
		}
		
		ClickListener listener = new ClickListener();
		mImg_Back.setOnClickListener(listener);
		mImg_Home.setOnClickListener(listener);
		
		// 初始化
		if (mWiFiLoadNoticeDialog == null) {
			mWiFiLoadNoticeDialog = new WiFiLoadNoticeDialog(mContext,
					R.style.musicFolderDialogstyle);
			mWiFiLoadNoticeDialog.setCanceledOnTouchOutside(false);
			mWiFiLoadNoticeDialog.setOnCloseCallback(mOnCloseCallback);
			Window window = mWiFiLoadNoticeDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

	protected void onRestart() {
		super.onRestart();
		// Redraws rows so they reflect any state changed while the activity was stopped.
		mAdapter.notifyDataSetChanged();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;

		// Back opens the player screen instead of finishing this activity, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			Intent intent = new Intent(DouBanChannelActivity.this,
					MusicPlay.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}

		return bReturn;
	}

	/**
	 * 解析频道列表
	 * 
	 * @param obejct
	 */
	private List<DouBanChannel> setChannelList(JSONObject obejct) {
		// Only channels whose trimmed name matches a known category are kept. For example, a name
		// in none of the arrays gets type 0 and is dropped. On a JSON error, the channels parsed
		// before it are still returned.
		List<DouBanChannel> list = new ArrayList<DouBanChannel>();
		try {
			JSONArray arr = obejct.getJSONArray("channels"); // 返回频道json数组
			String name;
			String id;
			int channelType;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject temp = (JSONObject) arr.get(i);
				name =  temp.getString("name").trim();
				channelType = getChannelType(name);
				if(channelType != 0){
					id = temp.getString("channel_id");
					DouBanChannel channel = new DouBanChannel(name, id, channelType);
					list.add(channel);
				}
			}
		} catch (JSONException e) {
			Log.e("DoubanFMThread setChannelList", e.toString());
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取频道的类型
	 * @param name
	 * @return
	 */
	private int getChannelType(String name){
		
		
		// Checks run in this order, so a name listed in several arrays takes the first match. The
		// result is 1 to 5, or 0 for an unknown name.
		if (channel_personal.equals(name)) {//私人频道
			return 1;
		} else if (Tools.isInArr(languageyear_arr, name)) {//语言年代
			return 2;
		} else if (Tools.isInArr(style_arr, name)) {//风格频道
			return 3;
		} else if (Tools.isInArr(mood_arr, name)) {//心情频道
			return 4;
		} else if(Tools.isInArr(public_arr, name)){ //公共频道
			return 5;
		} else {
			return 0;
		}
	}

	/**
	 * 获取播放列表
	 * 
	 * @param obejct
	 */
	private List<RadioInfo> getDouBanPlayList(JSONObject obejct) {
		// Parses the "song" array of one playlist reply into RadioInfo rows tied to the selected
		// channel.
		List<RadioInfo> list = new ArrayList<RadioInfo>();
		try {
			Log.e("obejct", obejct.toString());
			JSONArray arr = obejct.getJSONArray("song");
			if (arr.length() > 0) {
				RadioInfo song = null;
				String albumtitleStr = null;
				String url = null;
				// Duplicates are removed by URL only within this reply; songs repeated across
				// replies are not filtered.
				HashSet<String> set = new HashSet<String>();
				for (int i = 0; i < arr.length(); i++) {
					// This checks the songs merged from earlier replies, not this one. For
					// example, with 11 already merged, 11 > 10 adds nothing and ends the loop,
					// while at 10 this whole reply is still added.
					if (mList_RadioInfo.size() > mMusicCount) { // 控制播放数目
						mCount = mCountMax;
						break;
					}
					JSONObject temp = (JSONObject) arr.get(i);
					albumtitleStr = temp.getString("albumtitle");
					url = temp.getString("url");
					if (!set.contains(url)) {
						set.add(url);
						song = new RadioInfo();
						song.sourcetype = 3;
						song.parentid = Integer.valueOf(mSelectChannel.getChannel_id());
						song.radioname = temp.getString("title");
						song.radiochannelid = temp.getString("ssid");
						song.radiourl = url;
						song.radiodesc = temp.getString("artist") + "--"
								+ albumtitleStr;
						song.radioimg = temp.getString("picture");
						// A missing or empty picture is stored as "-3".
						if (song.radioimg == null
								|| song.radioimg.equals("")) {
							song.radioimg = "-3";
						}
						list.add(song);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("DouBanChannelActivity", e.toString());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 发送Http刷新列表
	 */
	private void sendHttp() {
		// Success and error both increment mCount and post message 1, so a failing channel still
		// stops after mCountMax attempts. In the error path, the increment after sendMessage still
		// happens before the handler runs, because both run on the main thread.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				HostSetting.url("http://douban.fm/j/mine/playlist?"
						+ "type=n&from=mainsite&channel="+ mSelectChannel.getChannel_id()), null,

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mList_RadioInfo.addAll(getDouBanPlayList(response));// 合并播放列表
						mCount++; // 增加刷新次数
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e(error.toString());
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						mCount++; // 增加刷新次数
					}
				});
		jsonObjectRequest.setTag(DouBanChannelActivity.this);
		mRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 随机频道
	 */
	private void randomMHz() {
		// Gives a channel id from 0 to 199. Storing it as the adapter's random channel lets the
		// click handler compare it with the selection later.
		int channelid = new Random().nextInt(200);// 随机频道
		mSelectChannel = new DouBanChannel();
		mSelectChannel.setName(mContext.getResources().getString(R.string.douban_random_mhz));
		mSelectChannel.setChannel_id("" + channelid);
		mAdapter.setRandomChannel(mSelectChannel);
	}

	/**
	 * 非wifi流量提示回调
	 */
	private WiFiLoadNoticeDialog.OnCloseCallback mOnCloseCallback = new WiFiLoadNoticeDialog.OnCloseCallback() {
		// Action 1 turns off WiFi-only loading in memory and in preferences, then loads the
		// channel. Other actions do nothing.
		public void onClose(int action) {
			switch (action) {
			case 1:// 继续使用流量
				MusicApp.bWifiLoad = false;
				SharedPreferences settings = getSharedPreferences(
						"ihavespeaker", Context.MODE_PRIVATE);
				settings.edit().putInt("wifiload", 0).commit();
				onLoading();
				break;
			}
		}
	};

	/**
	 * 播放
	 */
	private void onLoading() {
		boolean isLoading = true;// 是否加载中的状态
		// Tapping the channel that is already the current playlist toggles it: state 2 pauses and
		// state 3 resumes. Any other state falls through to a full reload.
		if (mSelectChannel.getName().equals(MusicApp.curPlayListName)) {// 播放相同
			if (MusicApp.mServiceManager.getPlayState() == 2) {// 播放中
				isLoading = false;
				MusicApp.mServiceManager.pause();
				mAdapter.notifyDataSetChanged();
			} else if (MusicApp.mServiceManager.getPlayState() == 3) {// 暂停
				MusicApp.mServiceManager.rePlay();
				mAdapter.notifyDataSetChanged();
				isLoading = false;
			}
		}
		if (isLoading) {
			// Cached songs are rows of source type 3 whose parent is this channel's id, as saved
			// by message 1.
			mList_RadioInfo = MusicUtils.mRadioInfoDao.getRadioInfoByType(3, mSelectChannel.getChannel_id());
			if (mList_RadioInfo.isEmpty()) {
				mCount = 0;
				// The wait dialog shown here is dismissed by message 1 once the request loop ends.
				sendHttp(); //请求网络歌曲
				if (mWorkingDialog == null) {
					mWorkingDialog = new WorkingWaitDialog(mContext,
							R.style.TiYanDialog);
				}

				mWorkingDialog.setCancelable(false);// 返回无效
				mWorkingDialog.setCanceledOnTouchOutside(false);// 外界不能点击
				mWorkingDialog.setWorkInfo("加载中...");
				mWorkingDialog.show();
			} else {
				// With cached songs the loop count is already at its limit, so message 1 goes
				// straight to saving and playing.
				mCount = mCountMax;
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);// 处理结果
			}
		}
	}
	
	class ClickListener implements View.OnClickListener {
		/**
		 * The back and home icons both return to the player screen, the same as the Back key.
		 */
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.douban_channel_imgback:
			case R.id.douban_channel_imghome:
				Intent intent1 = new Intent(DouBanChannelActivity.this,
						MusicPlay.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
				break;
			}
		}

	}
}
