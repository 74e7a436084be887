/*
 * Displays a grid of TTPOD song-list categories whose parent name equals the "className" extra. It
 * loads them on a background thread via getTTPodTagList, and the response handler parses the JSON
 * into class_list. The handler then posts to ttpodHandler, which copies the list into the adapter
 * on the thread that created the activity. Tapping a tile opens TTPODClassDetailActivity, unless
 * alarm-music setting is active. In that case it can instead fetch that category's songs into
 * MusicApp.mAlarmBellInfo inside a WorkingDialog task, which polls until the network callback
 * reports a result.
 */
package com.dorvarex.ihavespeaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.TTPODInfo;
import com.dorvarex.ihavespeaker.model.TaskResultInfo;
import com.dorvarex.ihavespeaker.util.AlarmMusicContext;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.AlarmMusicSetDialog;
import com.dorvarex.ihavespeaker.view.WorkingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTPODClassActivity extends BaseActivity {

	private FinalBitmap fb ;
	/**
	 * Written by the response handler and read by item clicks and the alarm task. Positions in the
	 * grid index into this list, so it must stay in step with the adapter's copy.
	 */
	private List<TTPODInfo> class_list = new ArrayList<TTPODInfo>();
	private GridView ttpod_class_gridview;
	private TextView ttpod_class_topname;
	private ImageView ttpod_class_back;
	private ImageView ttpod_class_home;
	private String className = "";
	private INetRequestTTPOD instance;
	ImageAdapter ttpodClassAdapter;
	/**
	 * A single handler instance serves every tag-list request made by this activity.
	 */
	private TTPODClassHttpResponseHandler ttpodClassHttpResponseHandler = new TTPODClassHttpResponseHandler();
	
	@Override
     protected void onDestroy() {
		super.onDestroy();
		Log.e("TTPODClassActivity", "------onDestroy------");
		
		// Drops the bitmaps FinalBitmap cached for the category covers when the screen goes away.
		fb.clearCache();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ttpod_class);
		
		// getExtras() must be non-null and carry "className". The same string is both the title
		// and the filter matched against each entry's "parentname".
		className = this.getIntent().getExtras().getString("className");
		
		instance = new NetRequestTTPODImpl();
		
		fb = FinalBitmap.create(TTPODClassActivity.this);	//初始化FinalBitmap模块
		fb.configLoadingImage(R.drawable.icon_default_loading);

		ttpod_class_topname = (TextView) findViewById(R.id.ttpod_class_topname);
		ttpod_class_topname.setText(className);
		
		ttpod_class_back = (ImageView) findViewById(R.id.ttpod_class_back);
		ttpod_class_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ttpod_class_home = (ImageView) findViewById(R.id.ttpod_class_home);
		ttpod_class_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent musicIntent = new Intent(TTPODClassActivity.this, MusicPlay.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MusicPlay in the task and removes
				// activities above it rather than stacking a new copy.
				musicIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				musicIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(musicIntent);
				
			}
		});
		
		ttpod_class_gridview = (GridView) findViewById(R.id.ttpod_class_gridview);
		ttpodClassAdapter = new ImageAdapter(class_list);
		ttpod_class_gridview.setAdapter(ttpodClassAdapter);
		ttpod_class_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,final View view, final int position, long id) {
				
				if (MusicApp.isAlarmMusicSetting == 0) {
					Intent intent = new Intent(TTPODClassActivity.this, TTPODClassDetailActivity.class);
					// The numeric id is sent as a string, so the receiver reads "songListID" as a
					// String extra.
					intent.putExtra("songListID", "" + class_list.get(position).getId());
					intent.putExtra("songListName", class_list.get(position).getName());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else {
					AlarmMusicContext.ShowDialog(TTPODClassActivity.this,  "点击确定：设置节目为播放内容\n点击取消：设置单曲播放", new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
						
						@Override
						public void onAlarmMusicSetOk() {
							
							// The dialog runs onDoTask and hands its result to onTaskOver.
							// setTaskTime(30) is passed the task time limit the dialog enforces.
							final WorkingDialog workingDialog = new WorkingDialog(TTPODClassActivity.this, R.style.TiYanDialog);
							workingDialog.setCanceledOnTouchOutside(false);
							workingDialog.setTaskInfo("正在生成播放内容列表...");
							workingDialog.setTaskTime(30);
							workingDialog.setOnTaskListener(new WorkingDialog.OnTaskListener() {
								@Override
								public TaskResultInfo onDoTask() {
									// Declared final so the anonymous HTTP callback can write into
									// it. The value -100 is a "still pending" marker that the
									// polling loop below waits on.
									final TaskResultInfo taskResultInfo = new TaskResultInfo();
									taskResultInfo.resultCode = -100;
									if (MusicApp.wifiDeviceInfo == null) {
										taskResultInfo.resultCode = -1;
										return taskResultInfo;
									}
									Log.e("TTPODClassActivity", "classId="+class_list.get(position).getId());
									// Requests the detail list for the tapped category's id with
									// the arguments 1 and 10. Only the songs in that response
									// become the alarm list.
									instance.getTTPodTagDetailList(MusicApp.wifiDeviceInfo.device, class_list.get(position).getId()+"", 1, 10, new HttpResponseHandler() {
										@Override
										public void onSuccess(String JsonStr) {

											System.out.println("JsonStr:"+JsonStr);
											try {
												JSONObject objectdata = new JSONObject(JsonStr);
												JSONArray data = objectdata.getJSONArray("data");
												int len = data.length();
												List<MusicInfo> temp_list = new ArrayList<MusicInfo>();
												for (int i = 0; i < len; i++) {

													JSONObject temp = (JSONObject) data.get(i);
													// Songs without a "urlList" are skipped entirely, so
													// they never reach the alarm list.
													if (!temp.isNull("urlList")){
														MusicInfo info = new MusicInfo();
														info._id = (temp.getInt("songId"));
														info.musicName = (temp.getString("name"));
														info.type = 4;
														//从歌曲链接数组中选择质量最高的一个
														JSONArray urlList = temp.getJSONArray("urlList");
														
														// Every iteration overwrites data, and the loop
														// stops at the first entry described as "超高品质". If
														// none match, the last URL wins. For three entries
														// with only the second matching, data ends as the
														// second URL. An empty urlList leaves data unset.
														for(int j=0;j<urlList.length();j++) {
                                                            JSONObject tempurlObj = (JSONObject) urlList.get(j);
                                                            info.data = (tempurlObj.getString("url"));
                                                            if(tempurlObj.getString("typeDescription").equals("超高品质")) {
                                                                info.data = (tempurlObj.getString("url"));
                                                                break;
                                                            }
                                                        }
														
														info.albumId = -1;
														if(!temp.isNull("outList")){
    														JSONArray outList = temp.getJSONArray("outList");
															// The unconditional break means only the first entry
															// is read. An empty or null outList leaves albumUrl
															// unset.
															for(int j=0;j<outList.length();j++) {		//取第一个封面地址
																info.albumUrl = ((JSONObject)outList.get(j)).getString("url");
																break;
															}
														}
														
														info.artist = (temp.getString("singerName"));
														System.out.println("--------------id="+info._id);
														
														temp_list.add(info);

													}
												}

												// The previous alarm selection is replaced only when
												// at least one playable song was parsed. Otherwise
												// it is kept and the task reports -1.
												if (!temp_list.isEmpty()) {
													MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
													MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(temp_list);
													MusicApp.mAlarmBellInfo.bellName = "天天动听-"
															+ class_list.get(position).getName()+"-"+
															Tools.getCurData();
													MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName; 
													
													taskResultInfo.resultCode = 1;
													taskResultInfo.resultMsg ="成功生成歌曲列表";
													
												} else {
													taskResultInfo.resultCode = -1;
													taskResultInfo.resultMsg ="未查找到歌曲列表";
												}

											} catch (Exception e) {
												e.printStackTrace();
												taskResultInfo.resultCode = -1;
												taskResultInfo.resultMsg = e.toString();
											} 
										}
										@Override
										public void onFailure(Throwable error) {
											taskResultInfo.resultCode = -1;
											taskResultInfo.resultMsg = error.toString();
										}
									});
									
									// Blocks the thread running onDoTask, checking once per
									// second, until onSuccess or onFailure replaces -100 with 1 or
									// -1.
									while (taskResultInfo.resultCode == -100) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									
									return taskResultInfo;
								}
								
								@Override
								public void onTaskOver(TaskResultInfo taskResultInfo) {
									switch (taskResultInfo.resultCode) {
									// onDoTask itself never returns 0; per its toast, this case is
									// the dialog's timeout result.
									case 0:
										Toast.makeText(TTPODClassActivity.this, "处理超时，请重试!", Toast.LENGTH_SHORT).show();
										break;

									case 1:
										Toast.makeText(TTPODClassActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
										
										//闹钟设置完成后打开相应闹钟界面
										if (MusicApp.isAlarmMusicSetting == 1) {
											Intent alarmIntent = new Intent(TTPODClassActivity.this, AlarmAddActivity.class);
											alarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(alarmIntent);
										} else {
											Intent alarmIntent = new Intent(TTPODClassActivity.this, ResetMusicListActivity.class);
											alarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(alarmIntent);
										}
										break;

									case -1:
										Toast.makeText(TTPODClassActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
										break;

									default:
										break;
									}
								}
							});
							workingDialog.show();
						}
						
						@Override
						public void onAlarmMusicCancel() {
							Intent intent = new Intent(TTPODClassActivity.this, TTPODClassDetailActivity.class);
							intent.putExtra("songListID", "" + class_list.get(position).getId());
							intent.putExtra("songListName", class_list.get(position).getName());
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});	
				}
				
			} 
		});

		if (getClassThread != null) {
			getClassThread = null;
		}
		// The worker holds the activity only through a WeakReference, so a pending thread does not
		// keep a destroyed activity reachable.
		getClassThread = new GetClassThread(this);
		getClassThread.start();
	}
	private GetClassThread getClassThread;

	private static class GetClassThread extends Thread{
		WeakReference<TTPODClassActivity> mThreadActivityRef;
		
		public GetClassThread(TTPODClassActivity activity) {
			mThreadActivityRef = new WeakReference<TTPODClassActivity>(activity);
		}
		
		@Override
		public void run(){
			super.run();
			if (mThreadActivityRef == null) {
				return;
			}
			// If the activity has already been collected, the fetch is skipped and nothing is
			// posted to the handler.
			if (mThreadActivityRef.get() != null) {
				mThreadActivityRef.get().doGetClass();  
			} else {
				System.out.println("--------mThreadActivityRef null   2----------");
			}
		}
	}
 
	private void doGetClass() {
		// Without a connected device no request is sent, so the grid stays empty and no failure
		// toast appears.
		if(MusicApp.wifiDeviceInfo != null) {
    		instance.getTTPodTagList(MusicApp.wifiDeviceInfo.device, ttpodClassHttpResponseHandler);
    	}
	}
	
	/**
	 * Built with the no-argument constructor during field initialization, so it is bound to the
	 * looper of the thread creating the activity. Messages sent from network callbacks are
	 * therefore handled there. what 1 refreshes the grid and 2 shows a failure toast.
	 */
	private final Handler ttpodHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			if (msg.what == 1) {
				ttpodClassAdapter.resh(class_list);
			} else if (msg.what == 2) {
				Toast.makeText(TTPODClassActivity.this, "获取分类失败，请重试!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Holds its own copy of the items rather than sharing class_list. Changes reach the grid only
	 * through resh.
	 */
	public class ImageAdapter extends BaseAdapter{

		private List<TTPODInfo> list = new ArrayList<TTPODInfo>();
		ImageAdapter(List<TTPODInfo> tempList){
			// At construction class_list is still empty, so the grid starts with no tiles until
			// the first refresh.
			list.addAll(tempList);
		}
		public void resh(List<TTPODInfo> tempList) {
			list.clear();
			list.addAll(tempList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so they change whenever the list is refreshed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Rows are recycled: a new layout is inflated only when no convertView is offered, and
			// the ViewHolder cached in its tag avoids repeated findViewById calls.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.ttpod_item, parent, false);
				mViewHolder =new ViewHolder();
				mViewHolder.ttpod_img = (ImageView) convertView.findViewById(R.id.ttpod_img);
				mViewHolder.ttpod_name = (TextView) convertView.findViewById(R.id.ttpod_name);
				convertView.setTag(mViewHolder);
			} else{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.ttpod_name.setText(list.get(position).getName() );
			mViewHolder.ttpod_name.setTextColor(getResources().getColor(R.color.black));
			// FinalBitmap loads the cover asynchronously, showing the loading drawable configured
			// in onCreate until it arrives.
			fb.display(mViewHolder.ttpod_img, list.get(position).getImgUrl());
			return convertView;
		}
	}
	private class TTPODClassHttpResponseHandler  implements HttpResponseHandler{

		@Override
		public void onSuccess(String JsonStr) {

			System.out.println("JsonStr:"+JsonStr);
			System.out.println("...3");
			try {
				JSONObject objectdata = new JSONObject(JsonStr);
				JSONArray data = objectdata.getJSONArray("data");
				int len = data.length();
				System.out.println("...len"+len);
				List<TTPODInfo> temp_list = new ArrayList<TTPODInfo>();
				for (int i = 0; i < len; i++) {

					JSONObject temp = (JSONObject) data.get(i);
					System.out.println("parentname:"+temp.getString("parentname"));
					// Only entries whose "parentname" equals className are kept. For className
					// "A", entries with parentname "A" become tiles and all others are ignored.
					if(className.equals(temp.getString("parentname"))) {		//在一级列表中取出对应的二级列表
						int id = temp.getInt("songlist_id");
						String title = temp.getString("songlist_name");
						System.out.println("...title"+title);
						String cover_url = temp.getString("pic_url_240_200");
						TTPODInfo info = new TTPODInfo();
						info.setId(id);
						info.setName(title);
						info.setImgUrl(cover_url);
						info.setDesc(temp.getString("details"));
						temp_list.add(info);
					}
				}

				// If nothing matches, class_list keeps its old contents. Message 1 is still sent,
				// so the grid simply redisplays the previous items.
				if (!temp_list.isEmpty()) {

					class_list.clear();
					class_list.addAll(temp_list);
				}

				Message msghandler = new Message();
				Bundle data2 = new Bundle();
				msghandler.what = 1;
				msghandler.setData(data2);
				ttpodHandler.sendMessage(msghandler);

			} catch (Exception e) {
				e.printStackTrace();
				// Any parsing error, such as a missing "data" array or a missing key on a matching
				// entry, is reported with the same failure toast as a network failure.
				ttpodHandler.sendEmptyMessage(2);
			} 
		}

		@Override
		public void onFailure(Throwable error) {
			ttpodHandler.sendEmptyMessage(2);
		}

	}
	/**
	 * Caches a tile's image and label views so recycled rows can be rebound without lookups.
	 */
	static class ViewHolder{
		ImageView ttpod_img;
		TextView ttpod_name;
	}
}
