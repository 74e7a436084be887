/*
 * Shows the albums of one category, which the caller passes in as a parcelable intent extra, in a
 * paged pull-to-refresh list. onCreate first tries the category totals and page 1 from the local
 * DAOs; if either is missing it starts a refresh, and the refresh downloads page 1 with FinalHttp,
 * parses it with getCategorieList and replaces both the cached rows and the shown list. Load-more
 * moves through later pages, reading the DAO first and the network second, and mCurrent_page,
 * mTotal_Page and the other paging fields carry state between these callbacks. Tapping an album
 * opens its detail screen, or, while an alarm is being set, can turn the album's tracks into the
 * shared alarm playlist.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.model.Himalaya_Album_Info;
import com.dorvarex.ihavespeaker.model.Himalaya_Album_Total_Info;
import com.dorvarex.ihavespeaker.model.Himalaya_Categorie_Info;
import com.dorvarex.ihavespeaker.model.Himalaya_Music_Info;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.TaskResultInfo;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.HimalayaSignature;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;
import com.dorvarex.ihavespeaker.view.WorkingDialog;
import com.dorvarex.ihavespeaker.view.xlistview.IXListViewLoadMore;
import com.dorvarex.ihavespeaker.view.xlistview.IXListViewRefreshListener;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class HimalayaAlbumActivity extends BaseActivity 
{
	/**
	 * List view with pull-to-refresh and load-more. Refresh triggers XListViewRefreshListener and
	 * load-more triggers XListViewLoadMore; each must stop its own indicator on every path.
	 */
	private XListView mXListview;
	/**
	 * Albums that clicks index into. The adapter keeps a separate copy, so every change is applied
	 * to both.
	 */
	private List<Himalaya_Album_Info> mList = new ArrayList<Himalaya_Album_Info>();
	private ImageAdapter mImageAdapter;
	private FinalBitmap fb;
	private Himalaya_Album_Info mSelectAlbum;//当前选择的专辑
	private HimalayaSignature	mHimalayaSignature;
	private TextView album_name;//顶端的文件夹名称
	private ImageView img_back, img_home;//返回按钮和home按钮
	private Himalaya_Categorie_Info mCategorieInfo = null;//父级类目，要从主界面里传进来的
	private String LogTag = "XimalayaAlbumActivity";
	private Himalaya_Album_Total_Info mHimalayaCategorieAlbumInfo = null;//总的一级文件夹信息
	/**
	 * Paging state, overwritten by getCategorieList on each parsed page and copied into the totals
	 * row that is saved. Starting at page 1 with total 0 means load-more stops at once until a
	 * page has been parsed.
	 */
	int mTotal_Page = 0, mCurrent_page = 1, mTotal_count = 0,mCategory_id = 0;
	String mTag_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_himalaya_album);
		// The caller must supply this extra, because every later step dereferences mCategorieInfo.
		mCategorieInfo =  (Himalaya_Categorie_Info) getIntent().getParcelableExtra("SelectHimalayaAlbumActivityCategorie");
		Toast.makeText(mContext, mCategorieInfo.getCategory_name(), Toast.LENGTH_LONG).show();
		album_name = (TextView) findViewById(R.id.album_name);
		album_name.setText(mCategorieInfo.getCategory_name());
		mHimalayaSignature = HimalayaSignature.getInstance();
		mImageAdapter = new ImageAdapter(mList);
		mXListview = (XListView)findViewById(R.id.Albumlistview);
		mXListview.setAdapter(mImageAdapter);
		mXListview.setPullRefreshEnable(new XListViewRefreshListener());
		mXListview.setPullLoadEnable(new XListViewLoadMore());
		mXListview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				xListViewItemClick(position);
			}
		});
		OnItemClick click = new OnItemClick();
		img_back = (ImageView) findViewById(R.id.album_back);
		img_back.setOnClickListener(click);
		img_home = (ImageView) findViewById(R.id.album_home);
		img_home.setOnClickListener(click);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.icon_default_loading);
		// Looks up the cached totals for this category by id and name. A null result means nothing
		// has been stored yet, so the list is filled from the network.
		mHimalayaCategorieAlbumInfo = MusicUtils.mHimalayaAlbumTotalInfoDao.getHimalayaAlbumInfo(mCategorieInfo.getId(), mCategorieInfo.getCategory_name());
		if (mHimalayaCategorieAlbumInfo == null)
		{
			Log.i(LogTag, "mHimalayaCategorieAlbumInfo为空，准备下载...");
			mXListview.startRefresh();
		}
		else
		{
			mTotal_Page = mHimalayaCategorieAlbumInfo.getTotal_page();
			mCurrent_page = 1;
			mTotal_count = mHimalayaCategorieAlbumInfo.getTotal_count();
			mCategory_id = mHimalayaCategorieAlbumInfo.getCategory_id();
			mTag_name = mHimalayaCategorieAlbumInfo.getTag_name();
			// Page 1 is read with the category id stored in the cached totals rather than the id
			// from the intent, together with the category name.
			List<Himalaya_Album_Info> list = MusicUtils.mHimalayaAlbumInfoDao.getHimalayaAlbumInfo(mCategory_id, mCategorieInfo.getCategory_name(), mCurrent_page);
			if (!list.isEmpty())
			{
				mXListview.NotRefreshAtBegin();
				Log.i(LogTag, "获取数据库里的数据 Total_Page="+mTotal_Page + " Current_page="+mCurrent_page);
				// Both lists get the rows because the adapter copied mList when it was still empty
				// in its constructor. Clicks read mList and rows are drawn from the adapter's
				// list, so the two must stay in step.
				mList.addAll(list);
				mImageAdapter.addData(list);
				mImageAdapter.notifyDataSetChanged();
			}
			else
			{
				Log.i(LogTag, "数据库里的数据为空，准备下载...");
				mXListview.startRefresh();
			}
		}
	}
	/**
	 * Builds the last-refresh label for stopRefresh: the current month, day, hour and minute in a
	 * Chinese-labelled pattern.
	 */
	private String getDate() {
		 SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA);
		 return sdf.format(new Date());
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Only later getIntent calls see the new extras. The album list is not reloaded, because
		// the extra is read only in onCreate.
		setIntent(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back closes this screen and reports the key as handled. Every other key goes to the
		// superclass.
		boolean isProcessed = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		else
			isProcessed =  super.onKeyDown(keyCode, event);
		return isProcessed;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the FinalBitmap cache created in onCreate, which held the cover images loaded for
		// the rows.
		fb.clearCache();
	}
	/**
	 * Parses an album page into new objects. As a side effect it overwrites mTotal_count and, if
	 * that is non-zero, mTag_name, mTotal_Page, mCategory_id and mCurrent_page, which the callers
	 * then store. A null, empty or zero-count body returns an empty list. On a parse error it
	 * returns null, and the fields already set keep their new values.
	 */
	private List<Himalaya_Album_Info> getCategorieList(String t)
	{
		List<Himalaya_Album_Info> albumList = new ArrayList<Himalaya_Album_Info>();
		if (t != null && !t.equals(""))
		{
			try {
				JSONObject json = new JSONObject(t);
				mTotal_count = json.getInt("total_count");
				if (mTotal_count != 0)
				{
					mTag_name = json.getString("tag_name");
					if (mTag_name == null)
						mTag_name = "";
					mTotal_Page = json.getInt("total_page");
					mCategory_id = json.getInt("category_id");
					mCurrent_page = json.getInt("current_page");
					// The albums array is read back through its string form and parsed again as a
					// JSONArray.
					JSONArray list = new JSONArray(json.getString("albums"));
					int size = list.length();
					JSONObject itemJson = null;
					Himalaya_Album_Info mAlbumInfo = null;
					String timeStr = "";
					// One formatter serves every album on the page, built once outside the loop.
					SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA);
					for (int i=0;i<size;i++)
					{
						mAlbumInfo = new Himalaya_Album_Info();
						itemJson = (JSONObject)list.get(i);
						mAlbumInfo.setAlbum_id(itemJson.getInt("id"));
						mAlbumInfo.setKind(itemJson.getString("kind"));
						mAlbumInfo.setCategory_id(itemJson.getInt("category_id"));
						// Each album takes the page-level tag name instead of a per-item field.
						mAlbumInfo.setTag_name(mTag_name);
						mAlbumInfo.setAlbum_title(itemJson.getString("album_title"));
						mAlbumInfo.setAlbum_tags(itemJson.getString("album_tags"));
						mAlbumInfo.setAlbum_intro(itemJson.getString("album_intro"));
						mAlbumInfo.setCover_url_large(itemJson.getString("cover_url_large"));
						mAlbumInfo.setPlaysCount(itemJson.getInt("play_count"));
						// The timestamp is passed as a Long, which DateFormat.format treats as
						// epoch milliseconds, and is stored as display text.
						timeStr = sdf.format(itemJson.getLong("created_at"));
						mAlbumInfo.setCreated_at(timeStr);
						timeStr = sdf.format(itemJson.getLong("updated_at"));
						mAlbumInfo.setUpdated_at(timeStr);
						// Each album is stamped with the page it came from, because the DAO reads
						// cached albums back by page number.
						mAlbumInfo.setCurrent_page(mCurrent_page);
						albumList.add(mAlbumInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any missing or mistyped key discards the whole page. The callers treat null as a
				// failure and keep what is already shown.
				return null;
			}
		}
		return albumList;
	}
	
	/**
	 * Parses an album's track list. Unlike getCategorieList, a parse error is only logged, and the
	 * method returns the tracks parsed before the error, possibly none. A null, empty or
	 * zero-count body gives an empty list.
	 */
	private List<Himalaya_Music_Info> getAlbumMusicList(String t)
	{
		List<Himalaya_Music_Info> musicList = new ArrayList<Himalaya_Music_Info>();
		if (t != null && !t.equals(""))
		{
			try {
				JSONObject json = new JSONObject(t);
				int total_count = json.getInt("total_count");
				if (total_count != 0)
				{
					// The album id and title are read once at the top level and copied into every
					// track.
					int album_id = json.getInt("album_id");
					String album_title = json.getString("album_title");
					JSONArray list = new JSONArray(json.getString("tracks"));
					int size = list.length();
					JSONObject itemJson = null;
					Himalaya_Music_Info mMusicInfo = null;
					for (int i=0;i<size;i++)
					{
						mMusicInfo = new Himalaya_Music_Info();
						itemJson = (JSONObject)list.get(i);
						mMusicInfo.setAlbum_id(album_id);
						mMusicInfo.setAlbum_title(album_title);
						mMusicInfo.setId(itemJson.getInt("id"));
						mMusicInfo.setKind(itemJson.getString("kind"));
						mMusicInfo.setCategory_id(itemJson.getInt("category_id"));
						mMusicInfo.setTrack_title(itemJson.getString("track_title"));
						// Tags and cover use optString, so a missing key gives an empty string,
						// while every other key is required.
						mMusicInfo.setTrack_tags(itemJson.optString("track_tags"));
						mMusicInfo.setCover_url_large(itemJson.optString("cover_url_large"));
						mMusicInfo.setPlay_url_64(itemJson.getString("play_url_64"));
						musicList.add(mMusicInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return musicList;
	}
	/**
	 * Converts tracks into player entries, one per track in the same order, so the result is empty
	 * exactly when the input is null or empty.
	 */
	private List<MusicInfo> getHimalayaMusicInfo(List<Himalaya_Music_Info> list)
	{
		List<MusicInfo>	musicList = new ArrayList<MusicInfo>();
		if (list != null && !list.isEmpty())
		{
			Himalaya_Music_Info  mRadioInfo = null;
			MusicInfo tempInfo = null;
			int radioListSize = list.size();
			for (int i=0;i<radioListSize;i++)
			{
				tempInfo = new MusicInfo();
				mRadioInfo = list.get(i);
				// The id is the track's index in this list, not its server id.
				tempInfo._id = i;
				tempInfo.musicName = mRadioInfo.getTrack_title();
				tempInfo.data = mRadioInfo.getPlay_url_64();
				tempInfo.artist = mRadioInfo.getTrack_tags();
				tempInfo.albumUrl = mRadioInfo.getCover_url_large();//声音的专辑图片
				tempInfo.type = 5;
				musicList.add(tempInfo);
			}
		}
		return musicList;
	}
	//点击专辑列表
		private void xListViewItemClick(int position)
		{
			// Subtracts one from the list-view position, so position 1 maps to mList index 0.
			mSelectAlbum = mList.get(position-1);
			if (mSelectAlbum != null)
			{
				// Mode 0 is normal browsing. Any other value means an alarm sound is being chosen,
				// and the value also picks the screen to return to after success.
				if (MusicApp.isAlarmMusicSetting == 0)
				{
					Intent intent = new Intent( mContext, HimalayaAlbumDetailActivity.class);
					// REORDER_TO_FRONT brings an existing detail activity in this task forward
					// instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Bundle bundle = new Bundle();
					bundle.putParcelable("SelectAlbum",mSelectAlbum);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else //当前是正在设置闹钟音乐
				{
					AlarmMusicContext.ShowDialog(
							mContext, 
							 "点击确定：设置节目为播放内容\n点击取消：设置单曲播放", 
							 new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
								
								@Override
								public void onAlarmMusicSetOk() {
									// The dialog runs onDoTask and then hands its result to
									// onTaskOver. setTaskTime gives the task a 30-unit limit, and
									// result code 0 is answered with a timeout message.
									WorkingDialog waitingDialog = new WorkingDialog( mContext, R.style.TiYanDialog);
									waitingDialog.setCanceledOnTouchOutside(false);
									waitingDialog.setTaskInfo("正在生成播放内容列表...");
									waitingDialog.setTaskTime(30);
									waitingDialog.setOnTaskListener(new WorkingDialog.OnTaskListener()
									{
										@Override
										public void onTaskOver(TaskResultInfo resultInfo) 
										{
											switch(resultInfo.resultCode)
											{
												case -1:
													Toast.makeText(mContext, "处理失败", Toast.LENGTH_SHORT).show();
													break;
												case 1:
													Toast.makeText(mContext, "处理成功", Toast.LENGTH_SHORT).show();
													// Value 1 returns to the alarm editor. Any other
													// non-zero value returns to the playlist reset
													// screen. CLEAR_TOP with SINGLE_TOP reuses the
													// existing instance and removes the activities above
													// it, including this one.
													if (MusicApp.isAlarmMusicSetting == 1)
													{
														Intent intent = new Intent( mContext, AlarmAddActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
														startActivity(intent);
													}
													else
													{
														Intent intent = new Intent( mContext, ResetMusicListActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
														startActivity(intent);
													}
														
													break;
												case 0:
													Toast.makeText(mContext, "处理超时，请重试!", Toast.LENGTH_SHORT).show();
													break;
												default:
													break;
											}
										}
										@Override
										public TaskResultInfo onDoTask() 
										{
											TaskResultInfo res = new TaskResultInfo();
											// Starts at -100, but every branch below overwrites it
											// with 1 or -1.
											res.resultCode = -100;
											// Fetches the album's tracks with a blocking HTTP GET,
											// using the URL that HimalayaSignature builds from the
											// album id.
											String result = Tools.HttpGet(mHimalayaSignature.getUrl_AlbumsMusicList(mSelectAlbum.getAlbum_id()+""));
											
											if (result!=null)
											{
												Log.i(LogTag, "result="+result);
												List<Himalaya_Music_Info> list_album = getAlbumMusicList(result);
												List<MusicInfo> list_music = getHimalayaMusicInfo(list_album);
												// getHimalayaMusicInfo never returns null, so only
												// the emptiness test matters here.
												if (list_music!=null && !list_music.isEmpty())
												{
													// The shared alarm selection is replaced only after
													// a non-empty result, so a failed fetch leaves the
													// previous selection in place.
													MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
													MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(list_music);
													// every track carries the album title of the requested album
													MusicApp.mAlarmBellInfo.bellName = "喜马拉雅-"+(list_album.get(0).getAlbum_title())+"-"+Tools.getCurData();
													MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
													res.resultCode = 1;
													res.resultMsg = "成功生成歌曲列表";
												}
												else
												{
													res.resultCode = -1;
													res.resultMsg = "未查找到歌曲列表";
												}
												
											}
											else
											{
												res.resultCode = -1;
												res.resultMsg = "未查找到歌曲列表";
											}
											return res;
										}
									});
									waitingDialog.show();
								}
								
								@Override
								public void onAlarmMusicCancel() {
									// Cancelling falls back to normal browsing, opening the detail
									// screen exactly as mode 0 does.
									Intent intent = new Intent( mContext, HimalayaAlbumDetailActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									Bundle bundle = new Bundle();
									bundle.putParcelable("SelectAlbum",mSelectAlbum);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
				}
				
			}
		}
	// 适配器
	public class ImageAdapter extends BaseAdapter 
	{

		/**
		 * Owned copy of the rows. The constructor and addData append, setData replaces, and each
		 * mutation notifies the view.
		 */
		private List<Himalaya_Album_Info> list = new ArrayList<Himalaya_Album_Info>();
		ImageAdapter(List<Himalaya_Album_Info> l) {
			this.list.addAll(l);
		}
		public void setData(List<Himalaya_Album_Info> l)
		{
			list.clear();
			list.addAll(l);
			notifyDataSetChanged();
		}
		public void addData(List<Himalaya_Album_Info> l)
		{
			list.addAll(l);
			notifyDataSetChanged();
		}
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			Himalaya_Album_Info link = list.get(position);
			// Inflates the row and caches its child views in a ViewHolder only when no recycled
			// view is given. Recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.hmalaya_album_item, parent, false);
				holder = new ViewHolder();
				holder.album_play_count = (TextView)convertView.findViewById(R.id.album_play_count);
				holder.last_update = (TextView)convertView.findViewById(R.id.last_update);
				holder.album_name = (TextView) convertView.findViewById(R.id.album_name);
				holder.album_img = (ImageView)convertView.findViewById(R.id.album_img);
				holder.album_item_layout = (RelativeLayout) convertView.findViewById(R.id.album_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.album_name.setText(" "+link.getAlbum_title());
			// Counts of 10000 or more are shown in units of ten thousand with four decimal places.
			// For example, 123456 gives 12 and 3456, so " 12.3456 万", and 50000 gives " 5.0000 万".
			// 9999 is shown as " 9999". Locale.US keeps the digits ASCII.
			if (link.getPlaysCount() / 10000 > 0)
				holder.album_play_count.setText(" "+link.getPlaysCount()/10000+"."+String.format(Locale.US, "%04d", link.getPlaysCount()%10000)+" 万");
			else
				holder.album_play_count.setText(" "+link.getPlaysCount());
			holder.last_update.setText(getResources().getString(R.string.himalaya_update)+" "+link.getUpdated_at());
			// Loads the cover asynchronously into the reused ImageView, showing the loading image
			// configured in onCreate until it arrives.
			fb.display(holder.album_img, link.getCover_url_large());
			holder.album_item_layout.setBackgroundResource(R.drawable.himalaya_album_list_selector);
			return convertView;
		}
	}
	class ViewHolder {
		TextView album_play_count, last_update, album_name;
		ImageView album_img;
		RelativeLayout album_item_layout;
	}
	
	/**
	 * Handles the two title-bar buttons: back closes this screen, and home returns to an existing
	 * MusicPlay, clearing the activities above it, then closes this one.
	 */
	class OnItemClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.album_back:
					finish();
					break;
				case R.id.album_home:
					Intent intent = new Intent(mContext,MusicPlay.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					break;
			}
		}
	}
	/**
	 * Pull-to-refresh: downloads page 1 of the category, then replaces the shown albums and the
	 * cached totals and albums.
	 */
	class XListViewRefreshListener implements IXListViewRefreshListener
	{
		@Override
		public void onRefresh() 
		{
			Log.i(LogTag, "onRefresh=开始刷新下载数据");
			FinalHttp fh = new FinalHttp();
			// Up to three retries with a 5000 ms timeout per attempt.
			fh.configRequestExecutionRetryCount(3);
			fh.configTimeout(5000);  
			fh.get(mHimalayaSignature.getUrl_AlbumsList(mCategorieInfo.getId()+"",mCategorieInfo.getCategory_name()),  
		            new AjaxCallBack<String>() 
		            {
		                @Override  
		                public void onSuccess(String t) 
		                {  
		                    if (t!=null && !t.toString().equals(""))
		                    {
		                    	Log.i(LogTag,"String="+t);
		                    	List<Himalaya_Album_Info> albums = getCategorieList(t);
		                    	if (albums == null)
		                    	{
		                    		if (mXListview.isRefreshing())
		                    		{
		                    			mXListview.stopRefresh();
		                    		}
		                    		return;
		                    	}
		                    	// A zero-count response gives an empty list, so the shown list and
		                    	// the cache are both emptied. The other paging fields keep their
		                    	// previous values in that case.
		                    	mList.clear();
		                    	mList.addAll(albums);
		                    	Himalaya_Album_Total_Info albumInfo = new Himalaya_Album_Total_Info();
		                    	albumInfo.setCategory_id(mCategory_id);
		                    	albumInfo.setCategory_name(mCategorieInfo.getCategory_name());
		                    	albumInfo.setTag_name(mTag_name);
		                    	albumInfo.setTotal_page(mTotal_Page);
		                    	albumInfo.setCurrent_page(mCurrent_page);
		                    	albumInfo.setTotal_count(mTotal_count);
		                    	Log.i(LogTag, "保存到数据库里的 Total_Page="+mTotal_Page + " Current_page="+mCurrent_page + " category_id="+mCategory_id);
		                    	// The old rows are deleted before saving, keyed by the category id
		                    	// and tag name from the response, so refreshing never duplicates
		                    	// cached rows.
		                    	MusicUtils.mHimalayaAlbumTotalInfoDao.delete(mCategory_id,mTag_name);
		                    	MusicUtils.mHimalayaAlbumTotalInfoDao.saveHimalayaAlbumInfo(albumInfo);
		                    	MusicUtils.mHimalayaAlbumInfoDao.delete(mCategory_id,mTag_name);
		                    	MusicUtils.mHimalayaAlbumInfoDao.saveHimalayaAlbumInfo(mList);
		                    	mImageAdapter.setData(mList);
		                    	mImageAdapter.notifyDataSetChanged();
		                    }
		                    else
		                    {
		                    	Log.e(LogTag, "JsonStr空");
		                    }
		                    // Stopping with getDate records the refresh time. This also runs for
		                    // an empty body, where nothing changed.
		                    if (mXListview.isRefreshing()) 
	                    	{
	                    		mXListview.stopRefresh(getDate());
	                    	}
		                }  
		                @Override  
		                public void onFailure(Throwable t, int errorNo,  String strMsg) 
		                {
		                	 Log.e(LogTag, "fail="+strMsg);
		                	 if (mXListview.isRefreshing())
		                	 {
		                		 mXListview.stopRefresh();
		                	 }
		                }
		            });
		}
	}
	/**
	 * Load-more: advances one page, using cached rows when the DAO has them and downloading the
	 * page otherwise.
	 */
	class XListViewLoadMore implements IXListViewLoadMore
	{
		@Override
		public void onLoadMore() 
		{
			// For example, with mCurrent_page 2 and mTotal_Page 2, tempNext is 3, which exceeds
			// the total, so loading stops. A non-positive total means no page has been parsed yet.
			int tempNext = mCurrent_page+1;
			if (tempNext > mTotal_Page || mTotal_Page<=0)
			{
				
				mXListview.stopLoadMore();
				
			}
			else
			{
				Log.i(LogTag, "onLoadMore=开始下载更多数据");
				List<Himalaya_Album_Info> list = MusicUtils.mHimalayaAlbumInfoDao.getHimalayaAlbumInfo(mCategory_id, mCategorieInfo.getCategory_name(), tempNext);
				if (!list.isEmpty())
				{
					Log.i(LogTag, "获取数据库里的数据 Total_Page="+mTotal_Page + " current_page="+tempNext + " category_id="+mCategory_id + " tag_name=" + mCategorieInfo.getCategory_name());
					// On a cache hit the page counter moves forward here. On the network path it
					// moves forward inside getCategorieList, from the response's current_page.
					mCurrent_page = tempNext;
					mList.addAll(list);
					mImageAdapter.addData(list);
					mImageAdapter.notifyDataSetChanged();
					mXListview.NotRefreshAtBegin();
					mXListview.stopLoadMore();
				}
				else
				{
					FinalHttp fh = new FinalHttp();
					fh.configRequestExecutionRetryCount(3);
					fh.configTimeout(5000);  
					Log.i(LogTag, " 下载更多所请求的页面="+tempNext);
					fh.get(mHimalayaSignature.getUrl_AlbumsList(mCategorieInfo.getId()+"",mCategorieInfo.getCategory_name(),tempNext),  
				            new AjaxCallBack<String>() 
				            {
				                @Override  
				                public void onSuccess(String t) 
				                {  
				                    if (t!=null && !t.toString().equals(""))
				                    {
				                    	Log.i(LogTag,"String="+t);
				                    	List<Himalaya_Album_Info> albums = getCategorieList(t);
				                    	if (albums == null)
				                    	{
				                    		// A parse failure leaves mList, the adapter and the
				                    		// cache as they were.
				                    		mXListview.stopLoadMore();
				                    		return;
				                    	}
				                    	mList.addAll(albums);
				                    	// getCategorieList is parsed again for the adapter and
				                    	// again for the DAO, so each receives its own new objects.
				                    	// Each call sets the paging fields to the same values.
				                    	mImageAdapter.addData(getCategorieList(t));
					                	mImageAdapter.notifyDataSetChanged();
					                	Himalaya_Album_Total_Info albumInfo = new Himalaya_Album_Total_Info();
				                    	albumInfo.setCategory_id(mCategory_id);
				                    	albumInfo.setCategory_name(mCategorieInfo.getCategory_name());
				                    	albumInfo.setTag_name(mTag_name);
				                    	albumInfo.setTotal_page(mTotal_Page);
				                    	albumInfo.setCurrent_page(mCurrent_page);
				                    	albumInfo.setTotal_count(mTotal_count);
				                    	Log.i(LogTag, "保存到数据库里的 Total_Page="+mTotal_Page + " Current_page="+mCurrent_page + " category_id="+mCategory_id);
				                    	// Updates the existing totals row instead of deleting and
				                    	// saving it, storing the new current page. The new albums
				                    	// are saved without deleting any, since they belong to a
				                    	// page that was not cached.
				                    	MusicUtils.mHimalayaAlbumTotalInfoDao.updataHimalayaAlbumInfo(albumInfo);//更新总页数信息
				                    	MusicUtils.mHimalayaAlbumInfoDao.saveHimalayaAlbumInfo(getCategorieList(t));//保存到数据库
				                    }
				                    else
				                    {
				                    	Log.e(LogTag, "JsonStr空");
				                    }
				                    // The indicator is stopped on every outcome except a parse
				                    // failure, which already stopped it and returned.
				                    mXListview.stopLoadMore();
				                }  
				                @Override  
				                public void onFailure(Throwable t, int errorNo,  String strMsg) 
				                {
				                	 Log.e(LogTag, "fail="+strMsg);
					                mXListview.stopLoadMore();
				                }
				            });
				}
			}
		}
	}
}
