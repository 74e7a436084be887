/*
 * Shows the tracks of one album from an online audio catalogue in a pull-to-refresh list, and
 * either plays a tapped track or offers it as alarm content. The album arrives in the
 * "SelectAlbum" intent extra. Track pages come from a local DAO cache when one exists and
 * otherwise from a signed HTTP request. getAlbumMusicList parses a page into Himalaya_Music_Info
 * records and updates the paging fields as it goes, and getHimalayaMusicInfo turns those records
 * into the MusicInfo rows the adapter shows. A refresh replaces the list with page 1 and rewrites
 * the cache, while load more appends the next page; a tap runs through xListViewItemClick, which
 * calls playOp or opens the alarm dialog depending on MusicApp.isAlarmMusicSetting.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.adapter.MyAdapter;
import com.dorvarex.ihavespeaker.model.Himalaya_Album_Info;
import com.dorvarex.ihavespeaker.model.Himalaya_Music_Info;
import com.dorvarex.ihavespeaker.model.Himalaya_Music_Total_Info;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.MyBluetoothManager;
import com.dorvarex.ihavespeaker.service.WiFiMusicThread;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.HimalayaSignature;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;
import com.dorvarex.ihavespeaker.view.MusicFolderSelectDialog;
import com.dorvarex.ihavespeaker.view.ShareDialog;
import com.dorvarex.ihavespeaker.view.WiFiLoadNoticeDialog;
import com.dorvarex.ihavespeaker.view.xlistview.IXListViewLoadMore;
import com.dorvarex.ihavespeaker.view.xlistview.IXListViewRefreshListener;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class HimalayaAlbumDetailActivity extends BaseActivity{
	private XListView mXListview;

	private HimalayaSignature mHimalayaSignature;
	
	private String Tag = "XimalayaAlbumDetailActivity";
	
	private TextView top_Title; 
	
	private MyAdapter mAdapter;
	private ImageView img_back;
	private ImageView img_home;
	
	private WiFiLoadNoticeDialog wifiLoadNoticeDialog;
	
	/**
	 * Last tapped list position, kept in a field because playOp can run later from the Wi-Fi
	 * notice dialog callback; the code reads the adapter index as mPosition - 1, so tapping the
	 * first track gives position 1 and index 0.
	 */
	private int mPosition;
	
	/**
	 * Album passed in by the caller; its id keys every cache lookup and request URL, and its cover
	 * is the fallback artwork for tracks that have none.
	 */
	private Himalaya_Album_Info mHimalayaAlbumInfo = null;
	
	/**
	 * Rows built from parsed records on the network paths; mList_AlbumMusic below keeps the raw
	 * records of every loaded page in load order.
	 */
	private List<MusicInfo> mList_Music = new ArrayList<MusicInfo>();
	private List<Himalaya_Music_Info> mList_AlbumMusic = new ArrayList<Himalaya_Music_Info>();
	
	private MusicInfo mSelectMusic = null;
	
	/**
	 * These paging fields are overwritten by getAlbumMusicList on each parsed response and by
	 * onCreate from the cached totals; onLoadMore compares mCurrent_page with mTotal_Page to
	 * decide whether another page exists.
	 */
	private int mTotal_Page = 0;					//总页数
	private int mCurrent_page = 0;					//当前页
	private int mTotal_count = 0;					//总数
	private int mAlbum_id = 0;					//专辑ID
	private int mCategory_id = 0;					//分类ID
	private String mAlbum_title;			//专辑标题
	
	private Himalaya_Music_Total_Info mSelect_Music_Total_Info = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_himalaya_album_detail);
		
		top_Title = (TextView) findViewById(R.id.album_top_title);
		mHimalayaAlbumInfo = (Himalaya_Album_Info)getIntent().getParcelableExtra("SelectAlbum");
		// A missing extra shows a toast and finishes; the else branch is skipped, so the list,
		// adapter and signature helper stay unset.
		if(mHimalayaAlbumInfo == null)
		{
			Toast.makeText(mContext, "选择的专辑为空", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			mHimalayaSignature = HimalayaSignature.getInstance();
			top_Title.setText(mHimalayaAlbumInfo.getAlbum_title());
			mXListview = (XListView) findViewById(R.id.album_xlistview);
			mAdapter = new MyAdapter(this, MusicApp.mServiceManager);
			
			// Folder action: opens a bottom-anchored, full-width dialog for the tapped row, and
			// its "new folder" choice passes the track's fields to NewMusicFolderActivity as
			// separate extras.
			mAdapter.setOnMusicFolderCallback(new MyAdapter.OnMusicFolderCallback() {
				
				@Override
				public void onMusicFolder(int position) {
					System.out.println("----onMusicFolder-----");
					MusicFolderSelectDialog mDialog = new MusicFolderSelectDialog(HimalayaAlbumDetailActivity.this, R.style.musicFolderDialogstyle);
					mDialog.setMusicInfo(mAdapter.getItem(position));
					mDialog.setCanceledOnTouchOutside(true);
					Window window = mDialog.getWindow();              
					window.setGravity(Gravity.BOTTOM);              
					window.setWindowAnimations(R.style.musicFolderDialogstyle); 
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mDialog.setOnNewMusicFolderCallback(new MusicFolderSelectDialog.OnNewMusicFolderCallback() {
						
						@Override
						public void onNewMusicFolder(MusicInfo musicInfo) {
							MusicUtils.addmusicfolderflag = 1;
							Intent intent = new Intent();
							intent.setClass(HimalayaAlbumDetailActivity.this, NewMusicFolderActivity.class);
							Bundle args = new Bundle();
							args.putInt("_id", musicInfo._id);
							args.putInt("albumId", musicInfo.albumId);
							args.putInt("duration", musicInfo.duration);
							args.putString("musicName", musicInfo.musicName);
							args.putString("data", musicInfo.data);
							args.putString("artist", musicInfo.artist);
							args.putString("folder", musicInfo.folder);
							args.putString("musicNameKey", musicInfo.musicNameKey);
							args.putString("artistKey", musicInfo.artistKey);
							intent.putExtras(args);
							startActivity(intent);
						}
					});
					mDialog.show();
				}
			});
			mAdapter.setOnShareMusicCallback(new MyAdapter.OnShareMusicCallback() {
				
				@Override
				public void onShareMusic(MusicInfo musicInfo) {
					ShareDialog mDialog = Tools.showShareDialog(mContext);
					mDialog.setMusicInfo(musicInfo);
					mDialog.show();
				}
			});
			mXListview.setAdapter(mAdapter);
			mXListview.setPullRefreshEnable(new MyIXListViewRefreshListener());
			mXListview.setPullLoadEnable(new MyIXListViewLoadMore());
			mXListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					xListViewItemClick(position);
				}
			});
			
			OnItemClick click = new OnItemClick();
			
			img_back = (ImageView)findViewById(R.id.img_back);
			img_back.setOnClickListener(click);
			
			
			img_home = (ImageView)findViewById(R.id.img_home);   
			img_home.setOnClickListener(click);
			
			// The cached totals decide the start-up path. With no totals, or totals but no cached
			// page-1 rows, a refresh starts so the list comes from the network. Otherwise page 1
			// is shown from the cache and the automatic refresh is turned off.
			mSelect_Music_Total_Info = MusicUtils.mHimalayaMusicTotalInfoDao.getHimalayaAlbumInfo(mHimalayaAlbumInfo.getAlbum_id());
			if(mSelect_Music_Total_Info == null)
			{
				mXListview.startRefresh();
			}
			else
			{
				mTotal_Page = mSelect_Music_Total_Info.getTotal_page();
				// Only page 1 is loaded here, so mCurrent_page is 1 whatever the cached current
				// page says, and onLoadMore asks for page 2 next.
				mCurrent_page = 1;
				mTotal_count = mSelect_Music_Total_Info.getTotal_count();
				List<Himalaya_Music_Info> mList_Temp_Music_Info = MusicUtils.mHimalayaMusicInfoDao.getHimalayaMusicInfo(mHimalayaAlbumInfo.getAlbum_id(), mCurrent_page);
				if(!mList_Temp_Music_Info.isEmpty())
				{
					mXListview.NotRefreshAtBegin();
					Log.i(Tag, "获取数据库里的数据 Total_Page=" + mTotal_Page + " Current_page=" + mCurrent_page);
					mList_AlbumMusic.addAll(mList_Temp_Music_Info);
					mAdapter.setNoSortData(getHimalayaMusicInfo(mList_Temp_Music_Info));	
					mAdapter.notifyDataSetChanged();
				}
				else
					mXListview.startRefresh();
				
			}
		}
		

	}
	
	/**
	 * Builds the "last refreshed" label that stopRefresh receives: month, day and 24-hour time
	 * from the current clock, in Chinese-locale format.
	 */
	public String getDate(){
	    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
	    return sdf.format(new Date());
	}



	/**
	 * One listener serves both top-bar icons and dispatches on view id. Back just finishes. Home
	 * starts MusicPlay with CLEAR_TOP plus SINGLE_TOP, so an existing MusicPlay below is reused
	 * and the activities above it are removed, then finishes this one.
	 */
	class OnItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				HimalayaAlbumDetailActivity.this.finish();
				break;
			case R.id.img_home:
				Intent intent = new Intent(mContext, MusicPlay.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				HimalayaAlbumDetailActivity.this.finish();
				break;
			}
		}

	}
	

	@Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	// Storing the new intent makes later getIntent calls see it; the album already shown is
    	// not reloaded, since only onCreate reads the extra.
    	setIntent(intent);
    }
	
	// Play state 3 resumes the current track, play state 2 pauses it
	private void playOp() {
		// Picks the output: a connected Bluetooth device when Bluetooth use is on, else a Wi-Fi
		// speaker if one is known, else the local service. Tapping the track that is already
		// loaded (matched by its data field, the play URL) resumes or pauses it. Any other tap
		// marks the row selected and starts it by adapter index.
		if (MusicApp.useBluetooth && MyBluetoothManager.getInstance().getConnectedDevice() != null) {
			if (MusicApp.mServiceManager.getPlayState() == 3
					&& MusicApp.mServiceManager.getCurMusic().data.equals(mAdapter.getData().get(mPosition - 1).data)) {
				MusicApp.mServiceManager.rePlay();
				mAdapter.refreshPlayingList();
				mAdapter.setSelectMusicInfo(mAdapter.getData().get(mPosition - 1));
				mAdapter.notifyDataSetChanged();
			} else if (MusicApp.mServiceManager.getPlayState() == 2
					&& MusicApp.mServiceManager.getCurMusic().data.equals(mAdapter.getData().get(mPosition - 1).data)) {
				MusicApp.mServiceManager.pause();
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.refreshPlayingList();
				mAdapter.setSelectMusicInfo(mAdapter.getData().get(mPosition - 1));
				mAdapter.notifyDataSetChanged();
				MusicApp.setAnimation(false);
				MusicApp.mServiceManager.play(mPosition - 1);
			}

		} else {
			if(MusicApp.wifiDeviceInfo != null)
			{
				mAdapter.refreshPlayingList();
				mAdapter.setSelectMusicInfo(mAdapter.getData().get(mPosition - 1));
				mAdapter.notifyDataSetChanged();
				// On the Wi-Fi path the whole adapter list and the position go to a
				// WiFiMusicThread with type 5, the same type every row carries, and there is no
				// check against the current track first.
				WiFiMusicThread mWiFiMusicThread = new WiFiMusicThread(mAdapter.getData(), mPosition, 5);
				mWiFiMusicThread.start();
			}
			else
			{
				System.out.println("----------------------size=" + mList_Music.size());
				if (MusicApp.mServiceManager.getPlayState() == 3
						&& MusicApp.mServiceManager.getCurMusic().data.equals(mAdapter.getData().get(mPosition - 1).data)) {
					MusicApp.mServiceManager.rePlay();
					mAdapter.refreshPlayingList();
					mAdapter.setSelectMusicInfo(mAdapter.getData().get(mPosition - 1));
					mAdapter.notifyDataSetChanged();
				} else if (MusicApp.mServiceManager.getPlayState() == 2
						&& MusicApp.mServiceManager.getCurMusic().data.equals(mAdapter.getData().get(mPosition - 1).data)) {
					MusicApp.mServiceManager.pause();
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.refreshPlayingList();
					mAdapter.setSelectMusicInfo(mAdapter.getData().get(mPosition - 1));
					mAdapter.notifyDataSetChanged();
					MusicApp.setAnimation(false);
					MusicApp.mServiceManager.play(mPosition - 1);
				}
			}

		}
	}

	class MyIXListViewRefreshListener implements IXListViewRefreshListener {

		@Override
		public void onRefresh() {
			// Each refresh builds a new client with 3 retries and a 5000 ms timeout, resets
			// mCurrent_page to 1 and requests the album's first page.
			FinalHttp fh = new FinalHttp();
			fh.configRequestExecutionRetryCount(3); 				//获取失败设置3次失败
			fh.configTimeout(5000);									//超时时间为5秒
			
			mCurrent_page = 1;
			
			fh.get(mHimalayaSignature.getUrl_AlbumsMusicList("" + mHimalayaAlbumInfo.getAlbum_id()), new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String JsonStr) {
					// An empty body or a null parse result only stops the refresh indicator,
					// leaving the list and the cache as they were.
					if((JsonStr != null) && (!JsonStr.toString().equals("")))
					{
						Log.i(Tag, "String=" + JsonStr);
						List<Himalaya_Music_Info> mList_Parsed = getAlbumMusicList(JsonStr);
						if(mList_Parsed == null)
						{
							if(mXListview.isRefreshing())
								mXListview.stopRefresh();
							return;
						}
						// Success replaces both lists instead of appending, because a refresh
						// always restarts at page 1.
						mList_AlbumMusic.clear();
						mList_AlbumMusic.addAll(mList_Parsed);
						mList_Music.clear();
						mList_Music.addAll(getHimalayaMusicInfo(mList_AlbumMusic));
						mAdapter.setNoSortData(mList_Music);
						mAdapter.notifyDataSetChanged();
						if(mXListview.isRefreshing())
							mXListview.stopRefresh(getDate());
						
						// The totals record is built from the fields getAlbumMusicList has just
						// set, so its album id comes from the response and not from
						// mHimalayaAlbumInfo.
						Himalaya_Music_Total_Info mHimalayaMusicTotalInfo = new Himalaya_Music_Total_Info();
						mHimalayaMusicTotalInfo.setAlbum_id(mAlbum_id);
						mHimalayaMusicTotalInfo.setCategory_id(mCategory_id);
						mHimalayaMusicTotalInfo.setCurrent_page(mCurrent_page);
						mHimalayaMusicTotalInfo.setTotal_count(mTotal_count);
						mHimalayaMusicTotalInfo.setTotal_page(mTotal_Page);
						
						// Old rows and totals for the album are deleted before saving, so the
						// cache then holds only this page 1; later pages miss the cache in
						// onLoadMore and are fetched again.
						MusicUtils.mHimalayaMusicInfoDao.delete(mAlbum_id);
						MusicUtils.mHimalayaMusicInfoDao.saveHimalayaMusicInfo(mList_AlbumMusic);
						MusicUtils.mHimalayaMusicTotalInfoDao.delete(mAlbum_id);
						MusicUtils.mHimalayaMusicTotalInfoDao.saveHimalayaMusicInfo(mHimalayaMusicTotalInfo);
					}
					else
					{
						if(mXListview.isRefreshing())
							mXListview.stopRefresh();
						Log.e(Tag, "JsonStr空");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.e(Tag, strMsg);
					if(mXListview.isRefreshing())
						mXListview.stopRefresh();
				}
			});
		}
	}

	class MyIXListViewLoadMore implements IXListViewLoadMore {

		@Override
		public void onLoadMore() {
			// The next page number is worked out in a local and written to mCurrent_page only when
			// cached rows are found; on the network path, getAlbumMusicList sets mCurrent_page
			// from the response. Example: with mTotal_Page 3 and mCurrent_page 3, the next page is
			// 4 > 3, so loading stops. mTotal_Page 0, meaning no totals yet or an empty album,
			// stops it too.
			int mTempCurrentPage = mCurrent_page;
			mTempCurrentPage++;
			
			if((mTempCurrentPage > mTotal_Page) || (mTotal_Page <= 0))
			{
				mXListview.stopLoadMore();
				return ;
			}
			Log.i(Tag, "onLoadMore=开始下载更多数据");
			List<Himalaya_Music_Info> mList_Temp_Music_Info = MusicUtils.mHimalayaMusicInfoDao.getHimalayaMusicInfo(mHimalayaAlbumInfo.getAlbum_id(), mTempCurrentPage);
			if(!mList_Temp_Music_Info.isEmpty())
			{
				Log.i(Tag, "获取数据库里的数据 Total_Page=" + mTotal_Page + " current_page=" + mTempCurrentPage);
				mCurrent_page = mTempCurrentPage;
				mList_AlbumMusic.addAll(mList_Temp_Music_Info);
				// addNoSortData appends after the rows already shown, so earlier pages keep their
				// positions.
				mAdapter.addNoSortData(getHimalayaMusicInfo(mList_Temp_Music_Info));
				mAdapter.notifyDataSetChanged();
				mXListview.NotRefreshAtBegin();
				mXListview.stopLoadMore();
			}
			else
			{
				FinalHttp fh = new FinalHttp();
				fh.configRequestExecutionRetryCount(3); 				//获取失败设置3次失败
				fh.configTimeout(5000);									//超时时间为5秒
				
				// Same client settings as a refresh, but the URL also carries the page number.
				fh.get(mHimalayaSignature.getUrl_AlbumsMusicList("" + mHimalayaAlbumInfo.getAlbum_id(), mTempCurrentPage), new AjaxCallBack<String>(){

					@Override
					public void onSuccess(String JsonStr) {
						if((JsonStr != null) && (!JsonStr.toString().equals("")))
						{
							Log.i(Tag, "String=" + JsonStr);
							List<Himalaya_Music_Info> mList_Temp_Music_Info = getAlbumMusicList(JsonStr);
							if(mList_Temp_Music_Info == null)
							{
								mXListview.stopLoadMore();
								return;
							}
							// A network page is appended to both lists and to the adapter. The new
							// rows are saved alongside the cached ones, and the totals row is
							// updated in place with the current page read from the response, not
							// deleted and rewritten.
							mList_AlbumMusic.addAll(mList_Temp_Music_Info);
							mList_Music.addAll(getHimalayaMusicInfo(mList_Temp_Music_Info));
							mAdapter.addNoSortData(getHimalayaMusicInfo(mList_Temp_Music_Info));
							mAdapter.notifyDataSetChanged();
							
							Himalaya_Music_Total_Info mHimalayaMusicTotalInfo = new Himalaya_Music_Total_Info();
							mHimalayaMusicTotalInfo.setAlbum_id(mAlbum_id);
							mHimalayaMusicTotalInfo.setCategory_id(mCategory_id);
							mHimalayaMusicTotalInfo.setCurrent_page(mCurrent_page);
							mHimalayaMusicTotalInfo.setTotal_count(mTotal_count);
							mHimalayaMusicTotalInfo.setTotal_page(mTotal_Page);
							
							MusicUtils.mHimalayaMusicInfoDao.saveHimalayaMusicInfo(mList_Temp_Music_Info);
							MusicUtils.mHimalayaMusicTotalInfoDao.updataHimalayaMusicInfo(mHimalayaMusicTotalInfo);
						}
						else
							Log.e(Tag, "JsonStr空");
						// Also reached when the body is empty; a null parse result has already
						// stopped loading and returned above.
						mXListview.stopLoadMore();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e(Tag, strMsg);
						mXListview.stopLoadMore();
					}
				});
				
			}
			
			
		}

	}

	/**
	 * Parses one page of the album track list. As a side effect it overwrites mTotal_count,
	 * mTotal_Page, mCategory_id, mCurrent_page, mAlbum_id and mAlbum_title from the response, and
	 * callers read those fields right after this call. When total_count is 0, only mTotal_count
	 * changes and an empty list is returned. Any parse error is caught and null is returned,
	 * leaving the fields set so far.
	 */
	private List<Himalaya_Music_Info> getAlbumMusicList(String JsonStr)
	{
		List<Himalaya_Music_Info> mTemp_Music_List = new ArrayList<Himalaya_Music_Info>();
		if((JsonStr != null) && (!JsonStr.equals("")))
		{
			try {
				
				JSONObject jsonObj = new JSONObject(JsonStr);
				mTotal_count = jsonObj.getInt("total_count");		//总数
				if(mTotal_count != 0)
				{
					mTotal_Page = jsonObj.getInt("total_page"); 			//总页数
					mCategory_id = jsonObj.getInt("category_id");		//分类ID
					mCurrent_page = jsonObj.getInt("current_page");		//当前页
					mAlbum_id = jsonObj.getInt("album_id");				//专辑ID
					mAlbum_title = jsonObj.getString("album_title");	//专辑标题
					
					// The tracks array is read as a string and parsed again; each record takes the
					// album id and title from the top level, not from the track.
					JSONArray jsontrack = new JSONArray(jsonObj.getString("tracks"));		//专辑音乐列表
					
					int len = jsontrack.length();		
					for(int j=0;j<len;j++){
						Himalaya_Music_Info mTemp_Music_Info = new Himalaya_Music_Info();		//创建新的对象
						JSONObject temptrack=(JSONObject) jsontrack.get(j);
						mTemp_Music_Info.setAlbum_id(mAlbum_id);
						mTemp_Music_Info.setAlbum_title(mAlbum_title);
						
						// getInt and getString throw when a key is missing, so a track without id,
						// kind, category_id, track_title or play_url_64 makes the whole page null.
						// optString returns "" for missing tags or cover.
						mTemp_Music_Info.setId(temptrack.getInt("id"));
						mTemp_Music_Info.setKind(temptrack.getString("kind"));
						mTemp_Music_Info.setCategory_id(temptrack.getInt("category_id"));
						mTemp_Music_Info.setTrack_title(temptrack.getString("track_title"));
						mTemp_Music_Info.setTrack_tags(temptrack.optString("track_tags"));
						
						mTemp_Music_Info.setCover_url_large(temptrack.optString("cover_url_large"));
						mTemp_Music_Info.setPlay_url_64(temptrack.getString("play_url_64"));
						// Each record is stamped with its page number, which matches the page
						// argument the DAO lookups take.
						mTemp_Music_Info.setCurrent_page(mCurrent_page);
						
						mTemp_Music_List.add(mTemp_Music_Info);
					}
				}
				
				
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}	
		return mTemp_Music_List;
	}
	
	/**
	 * 获取专辑音乐信息
	 */
	private List<MusicInfo> getHimalayaMusicInfo(List<Himalaya_Music_Info> mList_AlbumInfo)
	{
		// Null or empty input gives an empty list; otherwise one MusicInfo is built per record, in
		// order.
		List<MusicInfo> mTemp_Music_List = new ArrayList<MusicInfo>();
		if((mList_AlbumInfo != null) && (!mList_AlbumInfo.isEmpty()))
		{
			int radioListSize = mList_AlbumInfo.size();
			for (int i = 0; i < radioListSize; i++) 
			{
				MusicInfo mMusicInfo = new MusicInfo();
				Himalaya_Music_Info mHimalaya_Music_Info = mList_AlbumInfo.get(i);
				
				// The id is the index within the list passed in, so it restarts at 0 on each call:
				// a second page of 20 tracks gets ids 0 to 19, not 20 to 39.
				mMusicInfo._id = i;
				mMusicInfo.musicName = "" + mHimalaya_Music_Info.getTrack_title();
				mMusicInfo.data = mHimalaya_Music_Info.getPlay_url_64();
				// The artist field carries the track tags.
				mMusicInfo.artist = mHimalaya_Music_Info.getTrack_tags();
				
				// A missing cover arrives as "" from optString, so the row falls back to the album
				// cover from the intent.
				if(mHimalaya_Music_Info.getCover_url_large().equals(""))
					mMusicInfo.albumUrl = mHimalayaAlbumInfo.getCover_url_large();
				else
					mMusicInfo.albumUrl = mHimalaya_Music_Info.getCover_url_large();
						
				mMusicInfo.type = 5;
				mTemp_Music_List.add(mMusicInfo);
			}
		}
		return mTemp_Music_List;
	}
	
	private void xListViewItemClick(int position)
	{
		// Taps are refused while a refresh is running, since a refresh replaces the rows the tap
		// position points into.
		if (mXListview.isRefreshing()) {
			Toast.makeText(mContext, "正在加载中，请稍后再试...", Toast.LENGTH_SHORT).show();
			return;
		}
		
		mPosition = position;
		
		// Value 0 means ordinary playback. Other values come from alarm setup: 1 leads to
		// AlarmAddActivity after confirming, and any other value leads to ResetMusicListActivity.
		if(MusicApp.isAlarmMusicSetting == 0)
		{
			// With the Wi-Fi-only option on and no Wi-Fi, a notice dialog asks first. Choice 1
			// clears the option in memory and under "wifiload" in the "ihavespeaker" preferences,
			// then plays; any other choice closes without playing.
			if(MusicApp.bWifiLoad && !Tools.isWifi(HimalayaAlbumDetailActivity.this))	//勾选了只在wifi下加载
			{
				wifiLoadNoticeDialog = new WiFiLoadNoticeDialog(HimalayaAlbumDetailActivity.this, R.style.musicFolderDialogstyle);
				wifiLoadNoticeDialog.setCanceledOnTouchOutside(false);
				wifiLoadNoticeDialog.setOnCloseCallback(new WiFiLoadNoticeDialog.OnCloseCallback() {
					
					@Override
					public void onClose(int flag) {
						switch (flag) {
						case 1:		//仅播放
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
			}
			else
				playOp();
		}
		else
		{
			// The selected row is kept in a field so the confirm callback can read it; confirming
			// makes it the alarm's only track and its bell name and source.
			mSelectMusic = mAdapter.getData().get(mPosition - 1);
			if(mSelectMusic != null)
			{
				AlarmMusicContext.ShowDialog(mContext, "设置 \"" + mSelectMusic.musicName + "\" 为播放内容?", new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
					
					@Override
					public void onAlarmMusicSetOk() {
						MusicApp.mAlarmBellInfo.bellName = mSelectMusic.musicName;
						MusicApp.mAlarmBellInfo.source = mSelectMusic.musicName;
						MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
						MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.add(mSelectMusic);
						if(MusicApp.isAlarmMusicSetting == 1)		//新增闹钟
						{
							Intent alarmadd;
							alarmadd = new Intent(HimalayaAlbumDetailActivity.this, AlarmAddActivity.class);
							// CLEAR_TOP with SINGLE_TOP returns to an existing instance of the
							// target screen in the task instead of stacking a new one.
							alarmadd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    alarmadd.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(alarmadd);
							
						}
						else
						{
							Intent mResetMusicListActivity = new Intent(HimalayaAlbumDetailActivity.this, ResetMusicListActivity.class);
							mResetMusicListActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mResetMusicListActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(mResetMusicListActivity);
						}
							
					}
					
					@Override
					public void onAlarmMusicCancel() {
						
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns true, so the key event goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	
  
}
