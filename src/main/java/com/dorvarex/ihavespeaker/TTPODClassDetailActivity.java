/*
 * Shows one remote song list, chosen by the songListName and songListID extras, fetched 20 songs a
 * page through INetRequestTTPOD from the connected WiFi device, and plays or assigns a tapped
 * song. Pull-to-refresh and load-more each start a GetClassDetailThread, which calls
 * doGetClassDetail off the UI thread. Its TTPODClassDetailHttpResponseHandler parses the JSON,
 * waits on a SingerPicHttpResponseHandler for each song's singer picture, replaces or appends
 * ttpod_class_detail_list, and posts a what 2 message. ttpodHandler then gives the list to the
 * adapter, ends the list view's refresh or load-more state and moves ttpodClassDetailPage. A tap
 * plays through Bluetooth, the WiFi device or the local service manager, or, while
 * MusicApp.isAlarmMusicSetting is non-zero, offers the song as alarm content.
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
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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

public class TTPODClassDetailActivity extends BaseActivity{

	private TextView ttpod_class_detail_topname ;
	private ImageView ttpod_class_detail_back;
	private ImageView ttpod_class_detail_home;
	private INetRequestTTPOD instance;
	private XListView ttpodClassDetaillistview;
	private MyAdapter ttpodClassDetailAdapter;
	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;
	
	/**
	 * Page most recently merged into the list: load-more asks for this plus one, and ttpodHandler
	 * resets it to 1 after a refresh or adds one after a successful load-more.
	 */
	private int ttpodClassDetailPage = 1;
	/**
	 * Backing list for the adapter, written by the response handler and handed to the adapter in
	 * ttpodHandler; a refresh replaces its contents and a load-more appends.
	 */
	private List<MusicInfo> ttpod_class_detail_list = new ArrayList<MusicInfo>();
	private String classDetailName="";
	private String classDetailId = "";
	
	private GetClassDetailThread getClassDetailThread;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TTPODClassDetailActivity", "------onDestroy------");
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ttpod_class_detail);
		
		instance = new NetRequestTTPODImpl();
		
		// Extras are read without a null check, so the launching Intent must carry songListName
		// and songListID.
		Bundle bundle = getIntent().getExtras();
		classDetailName = bundle.getString("songListName");
		classDetailId = bundle.getString("songListID");
		ttpod_class_detail_topname = (TextView) findViewById(R.id.ttpod_class_detail_name);
		ttpod_class_detail_topname.setText(classDetailName);
		
		ttpod_class_detail_back=(ImageView)findViewById(R.id.ttpod_class_detail_back);
		ttpod_class_detail_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ttpod_class_detail_home=(ImageView)findViewById(R.id.ttpod_class_detail_home);
		ttpod_class_detail_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TTPODClassDetailActivity.this,MusicPlay.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing MusicPlay instance and removes
				// the activities above it, this one included, instead of stacking a new player
				// screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
		ttpodClassDetaillistview = (XListView) findViewById(R.id.ttpodClassDetaillistview);
		ttpodClassDetailAdapter = new MyAdapter(this,MusicApp.mServiceManager);
		
		// The adapter reports the row position; the folder dialog gets that row's MusicInfo, and
		// choosing a new folder forwards the song's fields as extras to NewMusicFolderActivity.
		ttpodClassDetailAdapter.setOnMusicFolderCallback(new MyAdapter.OnMusicFolderCallback() {
			
			@Override
			public void onMusicFolder(int position) {
				System.out.println("----onMusicFolder-----");
				MusicFolderSelectDialog dialog = new MusicFolderSelectDialog(TTPODClassDetailActivity.this, R.style.musicFolderDialogstyle);
				dialog.setMusicInfo(ttpodClassDetailAdapter.getItem(position));
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.musicFolderDialogstyle); //添加动画
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				dialog.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {
					
					@Override
					public void onNewMusicFolder(MusicInfo musicInfo) {
						MusicUtils.addmusicfolderflag = 1;
						Intent intent = new Intent();
						intent.setClass(TTPODClassDetailActivity.this, NewMusicFolderActivity.class);
						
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
		
		ttpodClassDetailAdapter.setOnShareMusicCallback(new MyAdapter.OnShareMusicCallback() {
			
			@Override
			public void onShareMusic(MusicInfo musicInfo) {
				
				ShareDialog shareDialog = Tools.showShareDialog(mContext);
				shareDialog.setMusicInfo(musicInfo);
				shareDialog.show();
			}
		});
		
		ttpodClassDetaillistview.setAdapter(ttpodClassDetailAdapter);
		ttpodClassDetaillistview.setPullRefreshEnable(new MyIXListViewRefreshListener());
		ttpodClassDetaillistview.setPullLoadEnable(new MyIXListViewLoadMore());
		ttpodClassDetaillistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in a field because playOp may run later from the WiFi dialog callback. The
				// code treats the click position as one past the adapter index, so data is read at
				// mPosition - 1: tapping position 1 selects the first song.
				mPosition = position;

				// Zero means normal playback; any other value makes the tap choose alarm content
				// instead.
				if(MusicApp.isAlarmMusicSetting == 0){
					//播放音乐
					if(MusicApp.bWifiLoad && !Tools.isWifi(TTPODClassDetailActivity.this)){
						// With wifi-only loading on and no WiFi connection, playback waits for the
						// user's answer in this notice dialog.
						wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(TTPODClassDetailActivity.this, R.style.musicFolderDialogstyle);
						wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
						wifiLoadNoticeDialog.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback() {
							
							@Override
							public void onClose(int type) {
								// Close type 1 turns wifi-only loading off, both in memory and as
								// wifiload=0 in the ihavespeaker preferences, then plays; any
								// other type changes nothing and plays nothing.
								switch (type) {
								case 1:
									MusicApp.bWifiLoad = false;
									SharedPreferences settings = getSharedPreferences("ihavespeaker", 0);
									settings.edit().putInt("wifiload", 0).commit();
									playOp();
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
					}else{
						playOp();
					}
				}else{
					// Stored in a field so the dialog's OK callback acts on the same song.
					mSelectMusic = ttpodClassDetailAdapter.getData().get(mPosition - 1);
					if(mSelectMusic == null){
						//--no-op
					}else{
						AlarmMusicContext.ShowDialog(TTPODClassDetailActivity.this, "设置 \"" + mSelectMusic.musicName + "\" 为播放内容?", 
								new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
								
								@Override
								public void onAlarmMusicSetOk() {
									// The bell name joins a fixed prefix, the song name and
									// Tools.getCurData(), and also becomes the source; the alarm
									// selection is cut down to this one song.
									MusicApp.mAlarmBellInfo.bellName = "天天动听-"+mSelectMusic.musicName+"-"+Tools.getCurData();
									MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
									MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
									MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.add(mSelectMusic);
									// Value 1 returns to AlarmAddActivity, any other non-zero
									// value to ResetMusicListActivity.
									if(MusicApp.isAlarmMusicSetting == 1){
										Intent intent = new Intent(TTPODClassDetailActivity.this, AlarmAddActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果se clear_top,则会将加入intent找到的activity推到最上层，同时将此activity上的所有activity清除堆栈，然后再起一个新的此activity添加到顶部
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//目标activity已在栈顶时不再新建实例
									    startActivity(intent);
									}else{
										Intent intent = new Intent(TTPODClassDetailActivity.this, ResetMusicListActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果se clear_top,则会将加入intent找到的activity推到最上层，同时将此activity上的所有activity清除堆栈，然后再起一个新的此activity添加到顶部
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//目标activity已在栈顶时不再新建实例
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
		
		
		// In onCreate the list has just been created empty, so the list view starts in its
		// refreshing state.
		if(ttpod_class_detail_list.size() == 0){
			ttpodClassDetaillistview.startRefresh();
		}
		else{
			ttpodClassDetaillistview.NotRefreshAtBegin();
		}
	}
	
	private int mPosition;
	private MusicInfo mSelectMusic = null;
	/**
	 * Picks the output in order: a connected Bluetooth device when Bluetooth is enabled, then the
	 * WiFi device, then the local service manager. Each route marks the tapped song as selected in
	 * the adapter so its row redraws as playing.
	 */
	private void playOp(){
		if(MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice()!=null){
			// In play state 3 a tap on the paused song resumes it with rePlay instead of
			// starting the clicked index with play().
			if(MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(ttpodClassDetailAdapter.getData().get(mPosition - 1).data))
			{
				MusicApp.mServiceManager.rePlay();
				ttpodClassDetailAdapter.refreshPlayingList();
				ttpodClassDetailAdapter.setSelectMusicInfo(ttpodClassDetailAdapter.getData().get(mPosition - 1));
				ttpodClassDetailAdapter.notifyDataSetChanged();
			}
			else
			{
				ttpodClassDetailAdapter.refreshPlayingList();
				ttpodClassDetailAdapter.setSelectMusicInfo(ttpodClassDetailAdapter.getData().get(mPosition - 1));
				ttpodClassDetailAdapter.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(mPosition - 1);
			}
		}else if(MusicApp.wifiDeviceInfo != null){
			ttpodClassDetailAdapter.refreshPlayingList();
			ttpodClassDetailAdapter.setSelectMusicInfo(ttpodClassDetailAdapter.getData().get(mPosition - 1));
			ttpodClassDetailAdapter.notifyDataSetChanged();
			
			// The WiFi thread gets the whole adapter list and the raw click position, not
			// mPosition - 1, plus the constant 4.
			new WiFiMusicThread(ttpodClassDetailAdapter.getData(),mPosition, 4).start();
		}else{
			System.out.println("----------------------size="+ttpod_class_detail_list.size());
			// Same resume-or-play choice as the Bluetooth branch, made through the local service
			// manager.
			if(MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(ttpodClassDetailAdapter.getData().get(mPosition - 1).data))
			{
				MusicApp.mServiceManager.rePlay();
				ttpodClassDetailAdapter.refreshPlayingList();
				ttpodClassDetailAdapter.setSelectMusicInfo(ttpodClassDetailAdapter.getData().get(mPosition - 1));
				ttpodClassDetailAdapter.notifyDataSetChanged();
			}else{
				ttpodClassDetailAdapter.refreshPlayingList();
				ttpodClassDetailAdapter.setSelectMusicInfo(ttpodClassDetailAdapter.getData().get(mPosition - 1));
				ttpodClassDetailAdapter.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(mPosition - 1);
			}
		}
	}
	
	/**
	 * Label passed to stopRefresh: month, day and 24-hour time with Chinese month and day markers.
	 */
	public String getDate() {  
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);  
        return sdf.format(new Date());  
    } 
	
	/**
	 * Runs on a GetClassDetailThread. Without a WiFi device it sends the same what 2, result 1
	 * message as a failed request, so the list view still leaves its refreshing or loading state.
	 * A refresh asks for page 1 and a load-more for ttpodClassDetailPage + 1; e.g. after a refresh
	 * and two successful load-mores the page is 3, so the next load-more asks for page 4.
	 */
	private void doGetClassDetail(String url,boolean bLoad){
		
		if(MusicApp.wifiDeviceInfo != null){
			TTPODClassDetailHttpResponseHandler handler = new TTPODClassDetailHttpResponseHandler();
			handler.setLoad(bLoad);
			Log.e("TTPODClassDetailActivity", "classId="+classDetailId);
			if(bLoad)
				instance.getTTPodTagDetailList(MusicApp.wifiDeviceInfo.device, classDetailId, ttpodClassDetailPage+1, 20, handler);
			else
				instance.getTTPodTagDetailList(MusicApp.wifiDeviceInfo.device, classDetailId, 1, 20, handler);
		}else{
			Message msg = new Message();
			msg.what = 2;
			Bundle data = new Bundle();
			data.putInt("result", 1);
			msg.setData(data);
			ttpodHandler.sendMessage(msg);
		}
	}
	/**
	 * Takes results from the worker and network callbacks and does every view update on the thread
	 * that created the activity.
	 */
	private final Handler ttpodHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int msgType;
			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();
				msgType = data.getInt("msgType", -1);
				String msgstr = data.getString("msgdata");
				if (msgstr != null) {
					Toast.makeText(TTPODClassDetailActivity.this, msgstr, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Bundle data1 = msg.getData();
				int result = data1.getInt("result", -1);
				// The adapter is reloaded from the shared list before the result is examined, so
				// even a failure re-shows whatever the list holds.
				ttpodClassDetailAdapter.setDataNoSort(ttpod_class_detail_list, 6);
				switch (result) {
				// Result 1 is a failure (no device, failed request or parse error): both refresh
				// and load-more states end and the page stays, so a retry asks for the same page.
				case 1:
					System.out.println("--------网络信号不佳------------");
					
					ttpodClassDetaillistview.stopRefresh(getDate());
					ttpodClassDetaillistview.stopLoadMore();
					ttpodClassDetaillistview.NotRefreshAtBegin();
					break;
				case 2:
					System.out.println("--------无数据------------");
					ttpodClassDetaillistview.stopLoadMore();
					break;
				case 3:
					System.out.println("--------刷新------------");
					ttpodClassDetaillistview.stopRefresh(getDate());
					ttpodClassDetaillistview.NotRefreshAtBegin();
					// The list holds page 1 again, so the next load-more asks for page 2.
					ttpodClassDetailPage = 1;
					break;
				// The page only advances once a load-more's songs are in the list.
				case 4:
					ttpodClassDetaillistview.stopLoadMore();
					ttpodClassDetailPage++;
					break;
				}
				
				
				break;
			}
		}
	};
	/**
	 * Serves both refresh and load-more, one instance per request. setLoad must be called before
	 * each request, because its value decides how the response is merged.
	 */
	private class TTPODClassDetailHttpResponseHandler implements HttpResponseHandler{

		boolean bLoad = true;
		public void setLoad(boolean bLoad){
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
			System.out.println("JsonStr:"+JsonStr);
			System.out.println("...3");
			try {
				// A JSON error, missing field or interrupted sleep lands in the catch and reports
				// result 1; songs parsed so far are dropped, since the shared list is only touched
				// after the loop.
				JSONObject resultjson = new JSONObject(JsonStr);
				JSONArray array = resultjson.getJSONArray("data");
				int len = array.length();
				System.out.println("...len"+len);
				List<MusicInfo> temp_list = new ArrayList<MusicInfo>();
				
				for(int i = 0;i < len;i++)
				{
					JSONObject temp = (JSONObject) array.get(i);
					// Entries without a urlList are skipped entirely.
					if(!temp.isNull("urlList"))
					{
						int id = temp.getInt("songId");
						MusicInfo musicInfo = new MusicInfo();
						musicInfo._id = temp.getInt("songId");
						musicInfo.musicName = temp.getString("name");
						musicInfo.type = 4;
						
						JSONArray dataArray = temp.getJSONArray("urlList");
						// Each URL overwrites data in turn and the loop stops at the first
						// non-empty one whose typeDescription matches the given quality
						// description, so without a match data ends as the last URL; e.g. with
						// urls a, b, c and only b matching, data is b.
						for(int j = 0;j < dataArray.length();j++)
						{
							JSONObject dataobject = (JSONObject) dataArray.get(j);
							musicInfo.data = dataobject.getString("url");
							if(musicInfo.data != null && !musicInfo.data.equals("") && dataobject.getString("typeDescription").equals("超高品质"))
							{
								musicInfo.data = dataobject.getString("url");
								break;
							}
						}
						
						// albumId -1 goes with a picture URL in albumUrl; -2 goes with albumUrl
						// "-2" when none is found.
						musicInfo.albumId = -1;
						if(!temp.isNull("outList"))
						{
							JSONArray albumArray = temp.getJSONArray("outList");
							// 只取第一张封面
							for(int j = 0; j < 1 && j < albumArray.length(); j++)
							{
								JSONObject albumobject = (JSONObject) albumArray.get(j);
								musicInfo.albumUrl = albumobject.getString("url");
							}
						}
						
						musicInfo.artist = temp.getString("singerName");
						
						if(musicInfo.albumUrl == null || musicInfo.albumUrl.equals("")){
							musicInfo.albumUrl = "-2";
							musicInfo.albumId = -2;
						}
						// artistKey is cleared first because the loop below treats its being set
						// as the signal that the singer picture callback has finished.
						INetRequestTTPOD instance = new NetRequestTTPODImpl();
						musicInfo.artistKey = null;
						instance.getTTPodSingerPic(MusicApp.wifiDeviceInfo.device,musicInfo.artist, new SingerPicHttpResponseHandler(musicInfo));
						
						// 等待歌手图片回调完成（回调中会设置artistKey）
						while(musicInfo.artistKey == null){
							// The sleep limits the check to ten times a second; songs are
							// therefore completed one after another.
							Thread.sleep(100);
						}
						
						System.out.println("--------------id="+musicInfo._id);
						// Songs whose chosen URL is empty are left out, so a page can add fewer
						// than 20 rows.
						if(musicInfo.data != null && !musicInfo.data.equals("")){
							temp_list.add(musicInfo);
						}
					}
				}
				// A refresh replaces the list and a load-more appends; result 3 or 4 tells
				// ttpodHandler which page update to apply.
				if(bLoad){
					ttpod_class_detail_list.addAll(temp_list);
				}else{
					ttpod_class_detail_list.clear();
					ttpod_class_detail_list.addAll(temp_list);
				}
				
				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				if(bLoad)
					data.putInt("result", 4);
				else
					data.putInt("result", 3);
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
	 * Fills in the singer picture for one MusicInfo and, on success or failure, sets artistKey to
	 * the artist, which ends the wait in TTPODClassDetailHttpResponseHandler.onSuccess.
	 */
	private class SingerPicHttpResponseHandler implements HttpResponseHandler {

		private MusicInfo musicInfo = null;
		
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
				// A null data field keeps the cover from outList; a picture found here replaces it
				// and sets albumId to -1.
				if(!result.isNull("data"))
				{
					JSONObject urlInfo = (JSONObject) result.get("data");
					musicInfo.albumUrl = urlInfo.getString("singerPic");
					musicInfo.albumId = -1;
				}
				
		   	} catch (JSONException e) {
		   		e.printStackTrace();
		   		// A malformed reply marks the song as having no picture, even when outList
		   		// supplied one.
		   		musicInfo.albumId = -2;
		   		musicInfo.albumUrl = "-2";
			}
			musicInfo.artistKey = musicInfo.artist;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		 Bundle bundle = getIntent().getExtras();
		 if(!bundle.getString("songListID").equals(classDetailId)){
			 classDetailName = bundle.getString("songListName");
			 classDetailId = bundle.getString("songListID");
			 ttpod_class_detail_topname.setText(classDetailName);
			 ttpodClassDetaillistview.startRefresh();
		 }
	}
	
	class MyIXListViewRefreshListener implements IXListViewRefreshListener{

		@Override
		public void onRefresh() {
			String url = "";
			// Dropping the reference does not stop an earlier thread; it keeps running while the
			// new one fetches page 1.
			if (getClassDetailThread != null) {
				getClassDetailThread = null;
			}
			getClassDetailThread = new GetClassDetailThread(TTPODClassDetailActivity.this, url,false);
			getClassDetailThread.start();
		}	
	}
	
	class MyIXListViewLoadMore implements IXListViewLoadMore{

		@Override
		public void onLoadMore() {
			String url  = "";
			// Same as refresh but with bLoad true, which selects the next page and appending.
			if (getClassDetailThread != null) {
				getClassDetailThread = null;
			}
			getClassDetailThread = new GetClassDetailThread(TTPODClassDetailActivity.this, url,true);
			getClassDetailThread.start();
		}
		
	}
	
	/**
	 * Holds the activity only weakly so a running thread does not keep a finished activity
	 * reachable; if it has already been collected, no request is made.
	 */
	private static class GetClassDetailThread extends Thread{
		
		WeakReference<TTPODClassDetailActivity> mThreadActivityRef;
		boolean bLoad = false;
		String url = "";
		public GetClassDetailThread(TTPODClassDetailActivity activity,String url,boolean bLoad){
			mThreadActivityRef = new WeakReference<TTPODClassDetailActivity>(activity);
			this.bLoad = bLoad;
			this.url = url;
		}
		
		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null) {
				if (mThreadActivityRef.get() != null) {
					mThreadActivityRef.get().doGetClassDetail(url,bLoad);
				} else {
					System.out.println("--------mThreadActivityRef null   2----------");
				}
			} 
		}
	}
}
