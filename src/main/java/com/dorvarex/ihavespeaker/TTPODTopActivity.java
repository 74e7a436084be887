/*
 * Fetches a list of music charts on a background thread and shows each chart with its cover image
 * and up to three song names. The flow runs GetTopThread, then doGetTop, then
 * TTPODTopHttpResponseHandler, which parses the JSON into top_list and posts a message to
 * ttpodHandler, which copies top_list into the adapter. Tapping a row normally opens the chart's
 * detail screen. While MusicApp.isAlarmMusicSetting is nonzero, a tap instead asks whether to turn
 * the whole chart into the alarm play list. On confirm, a WorkingDialog task fetches the chart's
 * songs and waits for the result.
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
import android.widget.ImageView;
import android.widget.ListView;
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

public class TTPODTopActivity extends BaseActivity {

    private ImageView ttpod_top_back;//返回按钮
    private ImageView ttpod_top_home;//首页按钮

    private ListView ttpodtoplistView;    //音乐列表
    /**
     * Built in onCreate from top_list while it is still empty; it keeps its own copy and gets new
     * rows only through resh.
     */
    ImageAdapter ttpodTopAdapter;
    ImageAdapter ttpodSingerAdapter;
    /**
     * Loads row cover images; created in onCreate, and onDestroy clears its cache.
     */
    private FinalBitmap fb;
    /**
     * Master chart list, filled by the response handler; click handlers index it by row position,
     * so it must hold the same rows the adapter last copied.
     */
    private List<TTPODInfo> top_list=new ArrayList<TTPODInfo>();
    private INetRequestTTPOD instance;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("TTPODTopActivity", "------onDestroy------");
        // fb is assigned in onCreate, so it is set by the time the activity is destroyed.
        fb.clearCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ttpod_top);
        
        fb = FinalBitmap.create(TTPODTopActivity.this);
        // This image shows in a row until its cover download finishes.
        fb.configLoadingImage(R.drawable.icon_default_loading);
        
        
        // One request object serves both the chart list in doGetTop and each chart's song list in
        // the click task.
        instance=new NetRequestTTPODImpl();
        
        ttpod_top_back=(ImageView)findViewById(R.id.ttpod_top_back);
        ttpod_top_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        
        
        ttpod_top_home=(ImageView)findViewById(R.id.ttpod_top_home);
		ttpod_top_home.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent InfoIntent=new Intent(TTPODTopActivity.this,MusicPlay.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MusicPlay and drops the
				// activities above it, instead of stacking a new copy.
				InfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				InfoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(InfoIntent);
			}
        	
        });
		
        ttpodtoplistView=(ListView)findViewById(R.id.ttpodtoplistView);
        ttpodTopAdapter=new ImageAdapter(top_list);
        ttpodtoplistView.setAdapter(ttpodTopAdapter);
        ttpodtoplistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long id) {
				
				// A value of 0 is normal browsing. Any other value takes the dialog path; at task
				// end, 1 leads to AlarmAddActivity and any other nonzero value leads to
				// ResetMusicListActivity.
				if(MusicApp.isAlarmMusicSetting==0){
			  		   
			  		   Intent InfoIntent=new Intent(TTPODTopActivity.this,TTPODTopDetailActivity.class);
			  		   // The numeric id is sent as a string by concatenating it with "".
			  		   InfoIntent.putExtra("songListID", ""+top_list.get(position).getId());
			  		   InfoIntent.putExtra("songListName", top_list.get(position).getName());
			  		   // REORDER_TO_FRONT brings an existing detail activity forward instead of
			  		   // creating another.
			  		   InfoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			  		   startActivity(InfoIntent);
			  	   }else {
			  		  
			  		   // Confirm builds a play list from the whole chart; cancel falls back to
			  		   // opening the detail screen so single songs can be picked.
			  		   AlarmMusicContext.ShowDialog(TTPODTopActivity.this, "点击确定：设置节目为播放内容\n点击取消：设置单曲播放", 
			  				  new AlarmMusicSetDialog.OnAlarmMusicSetListener() {
									   
									   @Override
									   public void onAlarmMusicSetOk() {
										    WorkingDialog tiyanDialog=new WorkingDialog(TTPODTopActivity.this,R.style.TiYanDialog);
								            tiyanDialog.setCanceledOnTouchOutside(false);
								            tiyanDialog.setTaskInfo("正在生成播放内容列表...");
								            tiyanDialog.setTaskTime(30);
								            tiyanDialog.setOnTaskListener(new WorkingDialog.OnTaskListener(){

												

												@Override
												public void onTaskOver(TaskResultInfo taskResultInfo) {
													// onDoTask returns only -1 or 1, never its -100
													// placeholder; the 0 case shows the time-out
													// message.
													switch (taskResultInfo.resultCode) {
									                case  -1: 
									                        Toast.makeText(TTPODTopActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
									                      break;
									                case 1:
									                        Toast.makeText(TTPODTopActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
									                        // The mode is read again when the task ends, so it
									                        // picks the screen that matches the current setting.
									                        if(MusicApp.isAlarmMusicSetting==1){
									                        	Intent InfoIntent=new Intent(TTPODTopActivity.this,AlarmAddActivity.class);
									  			    			InfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									  			    			InfoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									  			    			startActivity(InfoIntent);
									                        }else {
									                        	Intent InfoIntent=new Intent(TTPODTopActivity.this,ResetMusicListActivity.class);
									  			    			InfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									  			    			InfoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									  			    			startActivity(InfoIntent);
														     }
									                      break;
									                case 0:
									                    	  Toast.makeText(TTPODTopActivity.this, "处理超时，请重试!", Toast.LENGTH_SHORT).show();
									                          break;
									                }
												}

												

												@Override
												public TaskResultInfo onDoTask() {
													// Final so the callbacks can write into it;
													// resultCode -100 marks the task as still pending
													// for the wait loop below.
													final TaskResultInfo taskResultInfo=new TaskResultInfo();
											    	taskResultInfo.resultCode=-100;
											    	// With no device there is nothing to query, so the
											    	// task fails at once without a request.
											    	if(MusicApp.wifiDeviceInfo==null){
											    		taskResultInfo.resultCode=-1;
											    		return taskResultInfo;
											    	}
													// The callbacks only set resultCode and resultMsg;
													// the loop after this call is what makes onDoTask
													// wait for them.
													instance.getTTPodRankDetailList(MusicApp.wifiDeviceInfo.device, top_list.get(position).getId()+"", new HttpResponseHandler(){

														@Override
														public void onFailure(
																Throwable arg0) {
															// Setting -1 also ends the wait loop in onDoTask.
															taskResultInfo.resultCode=-1;
													    	taskResultInfo.resultMsg=arg0.toString();
														}

														@Override
														public void onSuccess(String JsonStr) {
															System.out.println("JsonStr:"+JsonStr);
															try {
																JSONObject json=new JSONObject(JsonStr);
																JSONArray array = json.getJSONArray("data");
																int len = array.length();
																List<MusicInfo> temp_list=new ArrayList<MusicInfo>();
																for(int i=0;i<len;i++){
																	JSONObject temp=(JSONObject)array.get(i);
																	// Songs with no urlList have no playable address, so
																	// they are left out of the list.
																	if(temp.isNull("urlList")){
																		continue;
																	}
																	
																	MusicInfo info=new MusicInfo();
																	info._id=temp.getInt("songId");
																	info.musicName=temp.getString("name");
																	// Every song built here gets type 4.
																	info.type=4;
																	JSONArray dataArray = temp.getJSONArray("urlList");
																	// Each entry overwrites data, so it ends as the last
																	// URL unless an entry has the matching
																	// typeDescription. For example, with three entries
																	// and the match on the second, data is the second
																	// URL. An empty urlList leaves data unset.
																	for(int j=0;j<dataArray.length();j++){
																		JSONObject dataobject=(JSONObject)dataArray.get(j);
																		info.data=dataobject.getString("url");
																		if(dataobject.getString("typeDescription").equals("超高品质")){
																			info.data=dataobject.getString("url");
																			break;
																		}
																	}
																	
																	// albumId is always -1 here; only the first outList
																	// entry's url is used, since the loop breaks after
																	// one pass.
																	info.albumId=-1;
																	if(!temp.isNull("outList")){
																		JSONArray albumArray = temp.getJSONArray("outList");
																		for(int j=0;j<albumArray.length();j++){
																			JSONObject albumobject=(JSONObject)albumArray.get(j);
																			info.albumUrl=albumobject.getString("url");
																			break;
																		}
																	}
																	
																	info.artist=temp.getString("singerName");
																	System.out.println("--------------id="+info._id);
																	
																	
																	temp_list.add(info);
																}
																// With no playable songs, the alarm selection is
																// left untouched and the task reports failure.
																if(temp_list.isEmpty()){
																	taskResultInfo.resultCode=-1;
															    	taskResultInfo.resultMsg="未查找到歌曲列表";
															    	return;
																}else{
																	// The chart's songs replace the alarm's whole
																	// selection. The bell name and source are built from
																	// a fixed prefix, the chart name and
																	// Tools.getCurData().
																	MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
																	MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(temp_list);
																	String MusicListName="天天动听-"+top_list.get(position).getName()+"-"+Tools.getCurData();
																	MusicApp.mAlarmBellInfo.bellName=MusicListName;
																	MusicApp.mAlarmBellInfo.source=MusicListName;
																	
																	taskResultInfo.resultCode=1;
															    	taskResultInfo.resultMsg="成功生成歌曲列表";
															    	
																	
																}
																
																
															}catch (Exception e) {
																e.printStackTrace();
																// Any parse error, such as a missing key, becomes
																// -1, so the wait loop still ends.
																taskResultInfo.resultCode=-1;
														    	taskResultInfo.resultMsg=e.toString();
															}
															
														}
														
													});
											    	
											    	//while循环会阻塞线程，直到任务完成为止
											    	while(taskResultInfo.resultCode==-100){
											    		// Checks once a second; the loop ends only after one
											    		// of the callbacks above changes resultCode from
											    		// -100.
											    		try {
															Thread.sleep(1000);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
											    	}
											    	
													return taskResultInfo;
												}
							            	
								            });
								            tiyanDialog.show();
								            
									   }
			  				       
			  				   @Override
							   public void onAlarmMusicCancel() {
								   // Same target and extras as normal browsing mode.
								   Intent InfoIntent=new Intent(TTPODTopActivity.this,TTPODTopDetailActivity.class);
						  		   InfoIntent.putExtra("songListID", ""+top_list.get(position).getId());
						  		   InfoIntent.putExtra("songListName", top_list.get(position).getName());
						  		   InfoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						  		   startActivity(InfoIntent);
							  	   }
			  		   });
			  		  
			  	   }
			}
        	
        });
        
		if(getTopThread!=null)
			getTopThread=null;
		
		// The chart request is started from a separate thread so onCreate returns without waiting
		// on it.
		getTopThread=new GetTopThread(this);
		getTopThread.start();
    }
    
    
    /**
     * Holds the activity weakly, so the pending thread does not keep it alive; if it has already
     * been collected, run only prints a message.
     */
    private static class GetTopThread extends Thread{
		WeakReference<TTPODTopActivity> mThreadActivityRef;
		public GetTopThread(TTPODTopActivity activity){
			mThreadActivityRef=new WeakReference<TTPODTopActivity>(activity); 
		}
		@Override
		public void run() {
			super.run();
			if(mThreadActivityRef!=null){
				if ( mThreadActivityRef.get() != null) {
					mThreadActivityRef.get().doGetTop();
					
				}else {
					System.out.println("--------mThreadActivityRef null   2----------");
				}
			}
			
		}
    }
    
    /**
     * Without a device no request is made, and the list stays empty.
     */
    private void doGetTop(){
    	if(MusicApp.wifiDeviceInfo!=null){
    		instance.getTTPODRankList(MusicApp.wifiDeviceInfo.device, ttpodTopHttpResponseHandler);
    	}
    }
    
  //列表项视图缓存
 	static class ViewHolder {
 		/**
 		 * Row views, looked up once when a row is inflated and reused through the view's tag.
 		 */
 		ImageView ttpod_top_img;
 		TextView ttpod_top_name;
 		TextView ttpod_top_song1;
 		TextView ttpod_top_song2;
 		TextView ttpod_top_song3;
 	}

 	/**
 	 * Keeps a private copy of the rows; resh swaps in a new copy and tells the ListView to redraw.
 	 */
 	public class ImageAdapter extends BaseAdapter {
 		private List<TTPODInfo> list=new ArrayList<TTPODInfo>();
 		
 		ImageAdapter(List<TTPODInfo> list){
 			this.list.addAll(list);
         }
 		public void resh(List<TTPODInfo> list){
 			this.list.clear();
 			this.list.addAll(list);
         	notifyDataSetChanged();
         }
 		@Override
 		public int getCount() {
 			return list==null?0:list.size();
 		}

 		@Override
 		public Object getItem(int position) {
 			return list==null?null:list.get(position);
 		}

 		@Override
 		public long getItemId(int position) {
 			// The row position doubles as the item id.
 			return position;
 		}

 		@Override
 		public View getView(final int position, View convertView,
 				ViewGroup parent) {
 			ViewHolder holder = null;
 			// A null convertView means a fresh row that must be inflated; otherwise a scrolled-off
 			// row is reused along with its holder.
 			if(convertView==null){
 				convertView = getLayoutInflater().inflate(R.layout.ttpod_top_item, parent,false);
 				holder=new ViewHolder();
 				holder.ttpod_top_img=(ImageView)convertView.findViewById(R.id.ttpod_top_img);
 				holder.ttpod_top_name=(TextView)convertView.findViewById(R.id.ttpod_top_name);
 		 		holder.ttpod_top_song1=(TextView)convertView.findViewById(R.id.ttpod_top_song1);
 		 		holder.ttpod_top_song2=(TextView)convertView.findViewById(R.id.ttpod_top_song2);
 		 		holder.ttpod_top_song3=(TextView)convertView.findViewById(R.id.ttpod_top_song3);
 		 		convertView.setTag(holder);
 			}else {
 				holder=(ViewHolder)convertView.getTag();
 			}
 			
 			holder.ttpod_top_name.setText(list.get(position).getName());
 			// Recycled rows may still show an earlier chart's songs, so all three lines are
 			// blanked before filling.
 			holder.ttpod_top_song1.setText("");
 			holder.ttpod_top_song2.setText("");
 			holder.ttpod_top_song3.setText("");
 			// Only indexes 0 to 2 are shown; for example, five songs give "1.a", "2.b" and "3.c",
 			// and the rest hit default.
 			for(int i=0;i<list.get(position).getSongList().size();i++){
         		switch (i) {
 				case 0:
 					holder.ttpod_top_song1.setText(""+(i+1)+"."+list.get(position).getSongList().get(0));
 					break;
 				case 1:
 					holder.ttpod_top_song2.setText(""+(i+1)+"."+list.get(position).getSongList().get(1));
 					break;
 				case 2:
 					holder.ttpod_top_song3.setText(""+(i+1)+"."+list.get(position).getSongList().get(2));
 					break;
 				default:
 					break;
 				}
         	}
 			
 			// Loads the cover into the row, showing the loading image configured in onCreate until
 			// it arrives.
 			fb.display(holder.ttpod_top_img, list.get(position).getImgUrl());
 			convertView.setBackgroundResource(R.drawable.menu_list_selector); 
 			return convertView;
 		}
 	}
 	
 	/**
 	 * Parses the chart list response; onFailure does nothing, so the list keeps its current
 	 * content.
 	 */
 	private class TTPODTopHttpResponseHandler implements HttpResponseHandler{
         
        @Override
        public void onFailure(Throwable arg0) {
        }

        @Override
        public void onSuccess(String JsonStr) {
        		
				System.out.println("JsonStr:"+JsonStr);
				System.out.println("...3");
				try {
					JSONObject resultjson=new JSONObject(JsonStr);
					JSONArray array = resultjson.getJSONArray("data");
					int len = array.length();
					System.out.println("...len"+len);
					List<TTPODInfo> temp_list=new ArrayList<TTPODInfo>();
					for(int i=0;i<len;i++){
						JSONObject temp=(JSONObject)array.get(i);
						// Every chart needs id, title, pic_url and songlist; a missing key throws,
						// and the catch below skips the update and the message.
						int id=temp.getInt("id");
						String title=temp.getString("title");
						System.out.println("...title"+title);
						String cover_url=temp.getString("pic_url");
						System.out.println("cover_url:"+cover_url);
						TTPODInfo info=new TTPODInfo();
						info.setId(id);
						info.setName(title);
						info.setImgUrl(cover_url);
						List<String> songList=new ArrayList<String>();
						JSONArray songListJson=temp.getJSONArray("songlist");
						for(int j=0;j<songListJson.length();j++){
							JSONObject songListTemp=(JSONObject)songListJson.get(j);
							songList.add(songListTemp.getString("songName"));
						}
						info.setSongList(songList);
						temp_list.add(info);
						
					}
					
					
					// An empty result keeps the previous charts, but the refresh message is still
					// sent.
					if(!temp_list.isEmpty()){
						top_list.clear();
						top_list.addAll(temp_list);
					}
					
					// The response may arrive off the UI thread, so the adapter refresh is handed
					// to ttpodHandler rather than done here.
					Message msghand = new Message();
                	Bundle data = new Bundle();
					msghand.what =0;
					msghand.setData(data);
					ttpodHandler.sendMessage(msghand);
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
        	
        }

	}
    
 	/**
 	 * Created with the no-argument constructor during construction of the activity, so it runs on
 	 * that thread's looper. A message with what 0 makes the adapter copy top_list.
 	 */
 	private final Handler ttpodHandler = new Handler() { 
		@Override 
    	public void handleMessage(Message msg) { 
    		
    		msg.getData();
			switch(msg.what){
			case 0:
				ttpodTopAdapter.resh(top_list);
				break;
			}
    	}
	};
	/**
	 * A single handler instance is reused for every chart list request.
	 */
	private TTPODTopHttpResponseHandler ttpodTopHttpResponseHandler=new TTPODTopHttpResponseHandler();
	private GetTopThread getTopThread;
}
