/*
 * Shows a TTPOD browsing screen. It has eight category shortcuts and four image grids: ranking
 * lists, singer types, and two tag groups labelled "特色" and "心情". Each grid is filled from the
 * network. onCreate starts three worker threads, each holding the activity weakly. Each thread
 * calls a doGet method, which asks the INetRequestTTPOD client for data about the connected
 * device. The matching response handler parses the JSON, trims it, and replaces the activity's
 * shared list only when it got items. It then posts a message to ttpodHandler, which copies the
 * list into the grid's adapter. onNewIntent and onRestart repeat only the requests whose lists are
 * still empty.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.model.TTPODInfo;
import com.dorvarex.ihavespeaker.util.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTPODIndexActivity extends BaseActivity {

	// 天天专区主页面


	private INetRequestTTPOD instance;

	/**
	 * Image loader created in onCreate with a loading placeholder; ImageAdapter.getView uses it
	 * for every cell, and onDestroy clears its cache.
	 */
	private FinalBitmap fb;

	private ImageView ttpod_back;

	private ImageView ttpod_home;

	private TextView ttpod_hot;// 热门

	private TextView ttpod_ts;// 特色

	private TextView ttpod_fg;// 风格

	private TextView ttpod_nd;// 年代

	private TextView ttpod_yy;// 语言

	private TextView ttpod_cj;// 场景

	private TextView ttpod_xq;// 心情

	private TextView ttpod_ws;// 无损

	/**
	 * Tapping the section title reloads that section; tapping the matching "_more" view opens a
	 * full-screen activity instead.
	 */
	private TextView ttpod_top;
	private TextView ttpod_top_more;

	private TextView ttpod_singer;
	private TextView ttpod_singer_more;

	private TextView ttpod_ts_list;
	private TextView ttpod_ts_more;

	private TextView ttpod_xq_list;
	private TextView ttpod_xq_more;

	private GridView ttpod_top_gridview;
	private GridView ttpod_singer_gridview;
	private GridView ttpod_ts_gridview;
	private GridView ttpod_xq_gridview;

	private LinearLayout root_layout;

	/**
	 * These lists are what the item click listeners index by position, and what onNewIntent and
	 * onRestart test for emptiness; the response handlers replace their contents and the adapters
	 * only hold copies.
	 */
	private List<TTPODInfo> top_list = new ArrayList<TTPODInfo>();
	private List<TTPODInfo> singer_list = new ArrayList<TTPODInfo>();
	private List<TTPODInfo> ts_list = new ArrayList<TTPODInfo>();
	private List<TTPODInfo> xq_list = new ArrayList<TTPODInfo>();
	ImageAdapter ttpodTopAdapter;
	ImageAdapter ttpodSingerAdapter;
	ImageAdapter ttpodtsAdapter;
	ImageAdapter ttpodxqAdapter;
	/**
	 * Only the most recent thread started from a lifecycle method is kept here; the title-tap
	 * handlers start threads without storing them.
	 */
	private GetTopThread getTopThread;
	private GetSingerThread getSingerThread;
	private GetClassThread getClassThread;

	@Override
	protected void onDestroy() {
		// Tools.setDrawRecycle releases the background set with Tools.setDrawResource in onCreate.
		super.onDestroy();
		Tools.setDrawRecycle(root_layout);
		Log.e("TTPODIndexActivity", "------onDestroy------");
		fb.clearCache();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when an existing instance is brought back, for example by the REORDER_TO_FRONT
		// launches used across this screen.
		super.onNewIntent(intent);
		// A non-empty list means an earlier response already filled that section, so only sections
		// still empty are requested again.
		if (top_list.isEmpty()) {
			if (getTopThread != null) {
				// Dropping the old reference does not stop that thread; it keeps running and may
				// still deliver its result.
				getTopThread = null;
			}
			getTopThread = new GetTopThread(this);
			getTopThread.start();
		}
		if (singer_list.isEmpty()) {
			if (getSingerThread != null) {
				getSingerThread = null;
			}
			getSingerThread = new GetSingerThread(this);
			getSingerThread.start();
		}
		// The "特色" and "心情" grids come from one tag request, so if either is empty both are
		// fetched again.
		if (ts_list.isEmpty() || xq_list.isEmpty()) {
			if (getClassThread != null) {
				getClassThread = null;
			}
			getClassThread = new GetClassThread(this);
			getClassThread.start();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (top_list.isEmpty()) {
			if (getTopThread != null) {
				getTopThread = null;
			}
			getTopThread = new GetTopThread(this);
			getTopThread.start();
		}
		if (singer_list.isEmpty()) {
			if (getSingerThread != null) {
				getSingerThread = null;
			}
			getSingerThread = new GetSingerThread(this);
			getSingerThread.start();
		}
		if (ts_list.isEmpty() || xq_list.isEmpty()) {
			if (getClassThread != null) {
				getClassThread = null;
			}
			getClassThread = new GetClassThread(this);
			getClassThread.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ttpod_index);
		// The loader must exist before any adapter draws a cell, because getView calls fb.display.
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.icon_default_loading);
		instance = new NetRequestTTPODImpl();
		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		Tools.setDrawResource(this, root_layout, R.drawable.bg_ttpod);
		ttpod_back = (ImageView) findViewById(R.id.ttpod_back);
		ttpod_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ttpod_home = (ImageView) findViewById(R.id.ttpod_home);
		ttpod_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						MusicPlay.class);
				// With CLEAR_TOP plus SINGLE_TOP, an existing MusicPlay in the task is reused: the
				// activities above it are closed and it receives the intent in onNewIntent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		ttpod_hot = (TextView) findViewById(R.id.ttpod_hot);
		ttpod_hot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				// The category is passed as its label in the "className" extra; each of the eight
				// shortcuts differs only in this string.
				intent.putExtra("className", "热门");
				// REORDER_TO_FRONT moves an existing TTPODClassActivity to the front instead of
				// stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_ts = (TextView) findViewById(R.id.ttpod_ts);
		ttpod_ts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				intent.putExtra("className", "特色");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_fg = (TextView) findViewById(R.id.ttpod_fg);
		ttpod_fg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				intent.putExtra("className", "风格");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_nd = (TextView) findViewById(R.id.ttpod_nd);
		ttpod_nd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				intent.putExtra("className", "年代");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_yy = (TextView) findViewById(R.id.ttpod_yy);
		ttpod_yy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				intent.putExtra("className", "语言");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_cj = (TextView) findViewById(R.id.ttpod_cj);
		ttpod_cj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				intent.putExtra("className", "场景");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_xq = (TextView) findViewById(R.id.ttpod_xq);
		ttpod_xq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				intent.putExtra("className", "心情");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_ws = (TextView) findViewById(R.id.ttpod_ws);
		ttpod_ws.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				intent.putExtra("className", "无损");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		ttpod_top = (TextView) findViewById(R.id.ttpod_top);
		ttpod_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A manual refresh: a new thread fetches the rankings again, and a successful
				// reply overwrites top_list.
				new GetTopThread(TTPODIndexActivity.this).start();
			}
		});
		ttpod_top_more = (TextView) findViewById(R.id.ttpod_top_more);
		ttpod_top_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODTopActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_singer = (TextView) findViewById(R.id.ttpod_singer);
		ttpod_singer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetSingerThread(TTPODIndexActivity.this).start();
			}
		});
		ttpod_singer_more = (TextView) findViewById(R.id.ttpod_singer_more);
		ttpod_singer_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODSingerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_ts_list = (TextView) findViewById(R.id.ttpod_ts_list);
		ttpod_ts_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both tag titles trigger the same request, which refreshes the "特色" and "心情"
				// grids together.
				new GetClassThread(TTPODIndexActivity.this).start();
			}
		});
		ttpod_ts_more = (TextView) findViewById(R.id.ttpod_ts_more);
		ttpod_ts_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				// The tag "more" views open the same category screens as the matching shortcuts at
				// the top.
				intent.putExtra("className", "特色");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_xq_list = (TextView) findViewById(R.id.ttpod_xq_list);
		ttpod_xq_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetClassThread(TTPODIndexActivity.this).start();
			}
		});
		ttpod_xq_more = (TextView) findViewById(R.id.ttpod_xq_more);
		ttpod_xq_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassActivity.class);
				intent.putExtra("className", "心情");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_ts_gridview = (GridView) findViewById(R.id.ttpod_ts_gridview);
		ttpod_xq_gridview = (GridView) findViewById(R.id.ttpod_xq_gridview);
		// The adapters copy the lists at construction, so they start empty and change only through
		// resh.
		ttpodtsAdapter = new ImageAdapter(ts_list);
		ttpod_ts_gridview.setAdapter(ttpodtsAdapter);
		ttpodxqAdapter = new ImageAdapter(xq_list);
		ttpod_xq_gridview.setAdapter(ttpodxqAdapter);
        ttpod_ts_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassDetailActivity.class);
				// The position is looked up in the activity's list, and the numeric id is turned
				// into a String by concatenation because the extra is read as text.
				intent.putExtra("songListID", ""+ts_list.get(position).getId());
				intent.putExtra("songListName", ts_list.get(position).getName());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
        ttpod_xq_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODClassDetailActivity.class);
				intent.putExtra("songListID", ""+xq_list.get(position).getId());
				intent.putExtra("songListName", xq_list.get(position).getName());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		ttpod_top_gridview = (GridView) findViewById(R.id.ttpod_top_gridview);
		ttpod_singer_gridview = (GridView) findViewById(R.id.ttpod_singer_gridview);
		ttpodTopAdapter = new ImageAdapter(top_list);
		ttpod_top_gridview.setAdapter(ttpodTopAdapter);
		ttpodSingerAdapter = new ImageAdapter(singer_list);
		ttpod_singer_gridview.setAdapter(ttpodSingerAdapter);
        ttpod_top_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODTopDetailActivity.class);
				intent.putExtra("songListID", ""+top_list.get(position).getId());
				intent.putExtra("songListName", top_list.get(position).getName());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
        ttpod_singer_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TTPODIndexActivity.this,
						TTPODSingerDetailActivity.class);
				// Singer types use their own extra keys, "singerTypeID" and "singerTypeName",
				// unlike the song-list grids.
				intent.putExtra("singerTypeID", ""+singer_list.get(position).getId());
				intent.putExtra("singerTypeName", singer_list.get(position).getName());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		if (getTopThread != null) {
			getTopThread = null;
		}
		// The three requests start in parallel and may finish in any order; each one refreshes
		// only its own grids.
		getTopThread = new GetTopThread(this);
		getTopThread.start();
		if (getSingerThread != null) {
			getSingerThread = null;
		}
		getSingerThread = new GetSingerThread(this);
		getSingerThread.start();
		if (getClassThread != null) {
			getClassThread = null;
		}
		getClassThread = new GetClassThread(this);
		getClassThread.start();
	}

	/**
	 * The weak reference lets a destroyed activity be collected even if this thread has not run
	 * yet; in that case the thread only logs and exits.
	 */
	private static class GetTopThread extends Thread {
		WeakReference<TTPODIndexActivity> mThreadActivityRef;

		public GetTopThread(TTPODIndexActivity activity) {
			mThreadActivityRef = new WeakReference<TTPODIndexActivity>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null) {
				return;
			}
			if (mThreadActivityRef.get() != null) {
				mThreadActivityRef.get().doGetTop();
			} else {
				System.out
						.println("--------mThreadActivityRef null   2----------");
			}
		}
	}

	/**
	 * Nothing is requested when no device is connected; otherwise the reply goes to
	 * ttpodTopHttpResponseHandler.
	 */
	private void doGetTop() {
		if (MusicApp.wifiDeviceInfo != null) {
			instance.getTTPODRankList(MusicApp.wifiDeviceInfo.device,
					ttpodTopHttpResponseHandler);
		}
	}
	/**
	 * Same pattern as GetTopThread, but it loads singer types through doGetSinger.
	 */
	private static class GetSingerThread extends Thread {
		WeakReference<TTPODIndexActivity> mThreadActivityRef;

		public GetSingerThread(TTPODIndexActivity activity) {
			mThreadActivityRef = new WeakReference<TTPODIndexActivity>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null) {
				return;
			}
			if (mThreadActivityRef.get() != null) {
				mThreadActivityRef.get().doGetSinger();
			} else {
				System.out
						.println("--------mThreadActivityRef null   2----------");
			}
		}
	}

	/**
	 * Skipped without a connected device; the reply goes to ttpodSingerTypeHttpResponseHandler.
	 */
	private void doGetSinger() {
		if (MusicApp.wifiDeviceInfo != null) {
			instance.getTTPodSingerTypeList(MusicApp.wifiDeviceInfo.device,
					ttpodSingerTypeHttpResponseHandler);
		}
	}
	/**
	 * Same pattern again, but it loads the tag lists that feed both the "特色" and "心情" grids.
	 */
	private static class GetClassThread extends Thread {
		WeakReference<TTPODIndexActivity> mThreadActivityRef;

		public GetClassThread(TTPODIndexActivity activity) {
			mThreadActivityRef = new WeakReference<TTPODIndexActivity>(activity);
		}

		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef == null) {
				return;
			}
			if (mThreadActivityRef.get() != null) {
				mThreadActivityRef.get().doGetClass();
			} else {
				System.out
						.println("--------mThreadActivityRef null   2----------");
			}
		}
	}

	/**
	 * Skipped without a connected device; the reply goes to ttpodClassHttpResponseHandler.
	 */
	private void doGetClass() {
		if (MusicApp.wifiDeviceInfo != null) {
			instance.getTTPodTagList(MusicApp.wifiDeviceInfo.device,
					ttpodClassHttpResponseHandler);
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so adapter updates happen where views may be touched. Codes: 0 rankings, 1 singer
	 * types, 2 both tag grids.
	 */
	private final Handler ttpodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
				// resh copies the current list into the adapter and redraws the grid.
				ttpodTopAdapter.resh(top_list);
				break;
			case 1:
				ttpodSingerAdapter.resh(singer_list);
				break;
			case 2:
				ttpodtsAdapter.resh(ts_list);
				ttpodxqAdapter.resh(xq_list);
				break;

			}
		};
	};

	/**
	 * One handler of each kind is built with the activity and reused for every request of that
	 * kind, including manual refreshes.
	 */
	private TTPODTopHttpResponseHandler ttpodTopHttpResponseHandler = new TTPODTopHttpResponseHandler();
	private TTPODClassHttpResponseHandler ttpodClassHttpResponseHandler = new TTPODClassHttpResponseHandler();
	private TTPODSingerTypeHttpResponseHandler ttpodSingerTypeHttpResponseHandler = new TTPODSingerTypeHttpResponseHandler();

	/**
	 * Sorts tag entries by "parentname" and keeps the first six "特色" and the first six "心情"
	 * entries in array order; other parents are ignored. Example: 8 "特色" and 3 "心情" entries give
	 * grids of 6 and 3.
	 */
	private class TTPODClassHttpResponseHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String JsonStr) {
			System.out.println("JsonStr:" + JsonStr);
			System.out.println("...3");
			try {

				JSONObject resultjson = new JSONObject(JsonStr);
				JSONArray array = resultjson.getJSONArray("data");
				int len = array.length();
				System.out.println("...len" + len);
				List<TTPODInfo> temp_ts_list = new ArrayList<TTPODInfo>();
				List<TTPODInfo> temp_xq_list = new ArrayList<TTPODInfo>();
				for (int i = 0; i < len; i++) {
					// Any missing key makes getString or getInt throw, which ends the whole parse
					// in the catch: no list is changed and no message is sent.
					JSONObject temp = (JSONObject) array.get(i);
					System.out.println("parentname:"+temp.getString("parentname"));
					if ("特色".equals(temp.getString("parentname"))) {
						int id = temp.getInt("songlist_id");
						String title = temp.getString("songlist_name");
						System.out.println("...title" + title);
						// The fields are read before the size check, so even an entry past the
						// sixth can abort parsing if it lacks a key.
						String cover_url = temp.getString("pic_url_240_200");
						if(temp_ts_list.size() < 6){
							TTPODInfo info = new TTPODInfo();
							info.setId(id);
							info.setName(title);
							info.setImgUrl(cover_url);
							info.setDesc(temp.getString("details"));
							temp_ts_list.add(info);
						}
					}else if("心情".equals(temp.getString("parentname"))){
						int id = temp.getInt("songlist_id");
						String title = temp.getString("songlist_name");
						System.out.println("...title" + title);
						String cover_url = temp.getString("pic_url_240_200");
						if(temp_xq_list.size() < 6){
							TTPODInfo info = new TTPODInfo();
							info.setId(id);
							info.setName(title);
							info.setImgUrl(cover_url);
							info.setDesc(temp.getString("details"));
							temp_xq_list.add(info);
						}
					}
				}
				// A reply with no matching entries keeps the previous items instead of blanking
				// the grid.
				if(!temp_ts_list.isEmpty()){
					ts_list.clear();
					ts_list.addAll(temp_ts_list);
				}
				if(!temp_xq_list.isEmpty()){
					xq_list.clear();
					xq_list.addAll(temp_xq_list);
				}
				// Message 2 is sent after every successful parse, even when neither list changed.
				Message msghand = new Message();
				Bundle data = new Bundle();
				msghand.what = 2;
				msghand.setData(data);
				ttpodHandler.sendMessage(msghand);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Failures are ignored; the section keeps its old items until a title tap, onNewIntent or
		 * onRestart requests it again.
		 */
		@Override
		public void onFailure(Throwable error) {

		}

	}

	/**
	 * Keeps only the first three singer types, but it parses every entry, so a malformed entry
	 * anywhere in the array discards the whole reply.
	 */
	private class TTPODSingerTypeHttpResponseHandler implements
			HttpResponseHandler {

		@Override
		public void onSuccess(String JsonStr) {
			System.out.println("JsonStr:" + JsonStr);
			System.out.println("...3");
			try {

				JSONObject resultjson = new JSONObject(JsonStr);
				JSONArray array = resultjson.getJSONArray("data");
				int len = array.length();
				System.out.println("...len" + len);
				List<TTPODInfo> temp_list = new ArrayList<TTPODInfo>();
				for (int i = 0; i < len; i++) {
					JSONObject temp = (JSONObject) array.get(i);
					int id = temp.getInt("id");
					String title = temp.getString("title");
					System.out.println("...title" + title);
					String cover_url = temp.getString("pic_url");
					System.out.println("cover_url:" + cover_url);
					if (i < 3) {
						TTPODInfo info = new TTPODInfo();
						info.setId(id);
						info.setName(title);
						info.setImgUrl(cover_url);
						temp_list.add(info);
					}
				}
				// Replaces singer_list only when at least one item was read, so an empty "data"
				// array leaves the grid as it was.
				if(!temp_list.isEmpty()){
					singer_list.clear();
					singer_list.addAll(temp_list);
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				msg.what = 1;
				msg.setData(data);
				ttpodHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {

		}

	}

	/**
	 * Reads at most four entries and keeps three. Example: with 10 entries, indices 0 to 3 are
	 * parsed and 0 to 2 are stored, so a bad fourth entry still aborts the reply.
	 */
	private class TTPODTopHttpResponseHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String JsonStr) {
			System.out.println("JsonStr:" + JsonStr);
			System.out.println("...3");
			try {

				JSONObject resultjson = new JSONObject(JsonStr);
				JSONArray array = resultjson.getJSONArray("data");
				int len = array.length();
				System.out.println("...len" + len);
				List<TTPODInfo> temp_list = new ArrayList<TTPODInfo>();
				for (int i = 0; i < len && i < 4; i++) {
					JSONObject temp = (JSONObject) array.get(i);
					int id = temp.getInt("id");
					String title = temp.getString("title");
					System.out.println("...title" + title);
					String cover_url = temp.getString("pic_url");
					System.out.println("cover_url:" + cover_url);
					if (i < 3) {
						TTPODInfo info = new TTPODInfo();
						info.setId(id);
						info.setName(title);
						info.setImgUrl(cover_url);
						temp_list.add(info);
					}
				}
				// Same rule as the other handlers: an empty result leaves top_list and the grid
				// unchanged.
				if(!temp_list.isEmpty()){
					top_list.clear();
					top_list.addAll(temp_list);
				}
				Message msghand = new Message();
				Bundle data = new Bundle();
				msghand.what = 0;
				msghand.setData(data);
				ttpodHandler.sendMessage(msghand);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {

		}

	}
	/**
	 * An inner class, so it can use the activity's getLayoutInflater and image loader; it displays
	 * its own copy of a list, which resh replaces.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<TTPODInfo> list = new ArrayList<TTPODInfo>();

		ImageAdapter(List<TTPODInfo> list) {
			this.list.addAll(list);
		}
		/**
		 * Must run on the main thread because it calls notifyDataSetChanged; in this screen it is
		 * only called from ttpodHandler.
		 */
		public void resh(List<TTPODInfo> list){
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return null == list ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null == list ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position; the click listeners read the real TTPODInfo id
			// from the activity's lists.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only new cells are inflated and searched for their children; recycled cells reuse
			// the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.ttpod_item,
						parent, false);
				holder = new ViewHolder();
				holder.ttpod_img = (ImageView) convertView
						.findViewById(R.id.ttpod_img);
				holder.ttpod_name = (TextView) convertView
						.findViewById(R.id.ttpod_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ttpod_name.setText(list.get(position).getName());
			// The loader shows the placeholder set in onCreate until the cover image for this URL
			// is displayed.
			fb.display(holder.ttpod_img, list.get(position).getImgUrl());
			return convertView;
		}

	}

	/**
	 * Caches a cell's image and label views so getView does not search the layout again on every
	 * bind.
	 */
	static class ViewHolder {
		ImageView ttpod_img;
		TextView ttpod_name;
	}
}
