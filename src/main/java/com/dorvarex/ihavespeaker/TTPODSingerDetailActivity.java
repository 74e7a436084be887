/*
 * Shows a paged list of singers for one singer category and lets the user open a singer's songs
 * or, in alarm-music mode, turn that singer's first 20 songs into the alarm's play list.
 * Pull-to-refresh and load-more each start a GetSingerDetailThread, which calls doGetSingerDetail
 * to send the request. The reply handler parses singers into singer_detail_list and posts a what=2
 * message to ttpodHandler. ttpodHandler copies that list into the adapter on the main thread and
 * updates singerDetailPage. The shared state is singer_detail_list, singerDetailPage, and the
 * MusicApp static fields that hold the device and the alarm data.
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
import com.dorvarex.ihavespeaker.view.xlistview.IXListViewLoadMore;
import com.dorvarex.ihavespeaker.view.xlistview.IXListViewRefreshListener;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTPODSingerDetailActivity extends BaseActivity{
	
	/**
	 * Request object for the music source; each singer page request and each song list request in
	 * this class goes through it.
	 */
	private INetRequestTTPOD instance;
	private String singerTypeID="0";
	private String singerTypeName="";
	private TextView ttpod_singer_detail_topname;
	private ImageView ttpod_singer_detail_back;
	private ImageView ttpod_singer_detail_home;
	private XListView ttpodsingerdetaillistView;
	/**
	 * Last page loaded into singer_detail_list. A refresh resets it to 1, and a load-more asks for
	 * the next page and bumps it only once that page has arrived.
	 */
	private int singerDetailPage=1;
	private FinalBitmap fb;
	/**
	 * Source list filled by the reply handler. The adapter keeps its own copy, which is updated
	 * only from ttpodHandler.
	 */
	private List<TTPODInfo> singer_detail_list=new ArrayList<TTPODInfo>();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TTPODSingerDetailActivity", "------onDestroy------");
		// Clears the cache of the image loader created in onCreate, so fb must not be null here.
		fb.clearCache();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ttpod_singer_detail);	
		fb = FinalBitmap.create(this);//初始化
		fb.configLoadingImage(R.drawable.icon_default_loading);
		instance=new NetRequestTTPODImpl();		
		// The starting Intent must carry extras with singerTypeID and singerTypeName, or getString
		// is called on a null Bundle.
		Bundle bundle = getIntent().getExtras(); 
		singerTypeID= bundle.getString("singerTypeID");
		singerTypeName=bundle.getString("singerTypeName");
		ttpod_singer_detail_topname=(TextView)findViewById(R.id.ttpod_singer_detail_topname);
		ttpod_singer_detail_topname.setText(singerTypeName);
		ttpod_singer_detail_back=(ImageView)findViewById(R.id.ttpod_singer_detail_back);
		ttpod_singer_detail_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				TTPODSingerDetailActivity.this.finish();	
				}
			});		
		ttpod_singer_detail_home=(ImageView)findViewById(R.id.ttpod_singer_detail_home);
		ttpod_singer_detail_home.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(TTPODSingerDetailActivity.this, MusicPlay.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing MusicPlay instance and drops
				// the activities stacked above it, instead of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				}
			});	
		ttpodsingerdetaillistView=(XListView)findViewById(R.id.ttpodsingerdetaillistView);
		ttpodSingerDetailAdapter=new ImageAdapter(singer_detail_list);		
		ttpodsingerdetaillistView.setAdapter(ttpodSingerDetailAdapter);	
		ttpodsingerdetaillistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, final int position, long id) {
				// Mode 0 means plain browsing. Any other value means the user is choosing alarm
				// music and gets the program/single-song dialog.
				if(MusicApp.isAlarmMusicSetting==0){
					Intent intent = new Intent(TTPODSingerDetailActivity.this, TTPODSingerSongActivity.class);
					// List positions are one ahead of singer_detail_list indices. For example,
					// position 1 reads element 0.
					intent.putExtra("singerName", ""+singer_detail_list.get(position-1).getName());
					intent.putExtra("singerId", ""+singer_detail_list.get(position-1).getId());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
					startActivity(intent);
				}else{
					AlarmMusicContext.ShowDialog(TTPODSingerDetailActivity.this, "点击确定：设置节目为播放内容" + "\n" + "点击取消：设置单曲播放", new AlarmMusicSetDialog.OnAlarmMusicSetListener(){

						@Override
						public void onAlarmMusicSetOk() {
							final WorkingDialog workingDlg=new WorkingDialog(TTPODSingerDetailActivity.this,R.style.TiYanDialog);				
							workingDlg.setCanceledOnTouchOutside(false);
							workingDlg.setTaskInfo("正在生成播放内容列表...");
							// The task time is handed to WorkingDialog. onTaskOver shows result
							// code 0 as a timeout message.
							workingDlg.setTaskTime(30);								
							workingDlg.setOnTaskListener(new WorkingDialog.OnTaskListener() {			
								@Override
								public void onTaskOver(TaskResultInfo taskResultInfo) {						
									switch (taskResultInfo.resultCode) {
									case -1:
										Toast.makeText(TTPODSingerDetailActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
										break;
									case 0:
										Toast.makeText(TTPODSingerDetailActivity.this, "处理超时，请重试!", Toast.LENGTH_SHORT).show();
										break;
									case 1:
										Toast.makeText(TTPODSingerDetailActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
										// Mode 1 returns to the alarm editor; any other non-zero
										// mode returns to the music list reset screen.
										if(MusicApp.isAlarmMusicSetting==1){
											Intent intent = new Intent(TTPODSingerDetailActivity.this, AlarmAddActivity.class);				
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
										}
										else{
											Intent intent = new Intent(TTPODSingerDetailActivity.this, ResetMusicListActivity.class);				
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
										}
										break;
									}
								}						
								@Override
								public TaskResultInfo onDoTask() {
									final TaskResultInfo taskResultInfo = new TaskResultInfo();
									// -100 marks "no reply yet". Both callbacks overwrite it,
									// which ends the polling loop below.
									taskResultInfo.resultCode=-100;
									if(MusicApp.wifiDeviceInfo==null){
										taskResultInfo.resultCode=-1;
										return taskResultInfo;
									}
									// Asks for page 1 with 20 songs of the tapped singer. The
									// callback fills taskResultInfo, which onDoTask returns after
									// polling.
									instance.getTTPodSingerSongList(MusicApp.wifiDeviceInfo.device, ""+singer_detail_list.get(position-1).getId(), 1, 20,
											new HttpResponseHandler(){
												@Override
												public void onFailure(Throwable e) {
													taskResultInfo.resultCode=-1;
													taskResultInfo.resultMsg=e.toString();
												}
												@Override
												public void onSuccess(String JsonStr) {
													System.out.println("JsonStr:"+JsonStr);
													try{
														JSONObject resultjson = new JSONObject(JsonStr);
														JSONArray array = resultjson.getJSONArray("data");
														int len = array.length();
														List<MusicInfo> temp_list=new ArrayList<MusicInfo>();
														for(int i=0;i<len;i++){
															JSONObject temp=(JSONObject)array.get(i);
															// Songs without a urlList have no playable address
															// and are left out of the play list.
															if(temp.isNull("urlList"))
																continue;
															MusicInfo musicInfo = new MusicInfo();
															musicInfo._id=temp.getInt("songId");
															musicInfo.musicName=temp.getString("name");
															musicInfo.type=4;
															JSONArray dataArray = temp.getJSONArray("urlList");
															for(int j=0;j<dataArray.length();j++){
																JSONObject temp2=(JSONObject)dataArray.get(j);		
																// Each entry overwrites data, and the loop stops at
																// the first entry marked with the top quality label.
																// So [a, b(top), c] picks b, and with no top-quality
																// entry the last url wins.
																musicInfo.data=temp2.getString("url");
																if(temp2.getString("typeDescription").equals("超高品质"))
																{
																	musicInfo.data=temp2.getString("url");
																	break;
																}															
															}										
															// No local album is linked, so the cover comes only
															// from albumUrl when outList is present.
															musicInfo.albumId=-1;	
															if(!temp.isNull("outList")){
																JSONArray dataArray2=temp.getJSONArray("outList");
																// only the first cover entry is used
																if(dataArray2.length()>0){
																	JSONObject temp2=(JSONObject)dataArray2.get(0);		
																	musicInfo.albumUrl=temp2.getString("url");
																}
															}
															musicInfo.artist=temp.getString("singerName");
															System.out.println("--------------id="+musicInfo._id);											
															temp_list.add(musicInfo);					
													}
														// An empty result is a failure, so the alarm's
														// existing selection is kept untouched.
														if(temp_list.isEmpty()){
															taskResultInfo.resultCode=-1;
															taskResultInfo.resultMsg="未查找到歌曲列表";
														}else{
														// Replaces, rather than appends to, the alarm's song
														// selection. The bell name and source get the singer
														// name and Tools.getCurData().
														MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
														MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(temp_list);
														MusicApp.mAlarmBellInfo.bellName="天天动听-"+singer_detail_list.get(position-1).getName()+"-"+Tools.getCurData();
														MusicApp.mAlarmBellInfo.source=MusicApp.mAlarmBellInfo.bellName;
														taskResultInfo.resultCode=1;
														taskResultInfo.resultMsg="成功生成歌曲列表";
														}											
													}
													catch(Exception e){
														e.printStackTrace();
														taskResultInfo.resultCode=-1;
														taskResultInfo.resultMsg=e.toString();
													}
												}									
											});
									// wait until the request callback has set a result
									while(taskResultInfo.resultCode==-100){
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}										
									return taskResultInfo;
								}
							});
							workingDlg.show();									
						}

						@Override
						public void onAlarmMusicCancel() {
							Intent intent = new Intent(TTPODSingerDetailActivity.this, TTPODSingerSongActivity.class);
							intent.putExtra("singerName", ""+singer_detail_list.get(position-1).getName());
							intent.putExtra("singerId", ""+singer_detail_list.get(position-1).getId());
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
							startActivity(intent);
						}										
					});		
				}			
			}
			
		});
		// Both listeners only start a background request; the list view is updated later through
		// ttpodHandler.
		ttpodsingerdetaillistView.setPullRefreshEnable(new MyIXListViewRefreshListener());
		ttpodsingerdetaillistView.setPullLoadEnable(new MyIXListViewLoadMore());
		// On a fresh activity the list is empty, so the list view starts in its refreshing state.
		if (singer_detail_list.size() == 0) {
			ttpodsingerdetaillistView.startRefresh();
		} else {
			ttpodsingerdetaillistView.NotRefreshAtBegin();
		}	
	}
	
	class MyIXListViewLoadMore implements IXListViewLoadMore{
		@Override
		public void onLoadMore() {
			// The url is passed through to doGetSingerDetail, which builds its request without it.
			String url="";		
			if(getSingerDetailThread!=null)
				getSingerDetailThread=null;
			// true marks a load-more, so the reply is appended and the next page number is
			// requested.
			getSingerDetailThread=new GetSingerDetailThread(TTPODSingerDetailActivity.this,url,true);
			getSingerDetailThread.start();  			
		}
	}
	
	class MyIXListViewRefreshListener implements IXListViewRefreshListener{
		@Override
		public void onRefresh() {
			String url="";		
			if(getSingerDetailThread!=null)
				getSingerDetailThread=null;
			// false marks a refresh, so page 1 is requested and the reply replaces the list.
			getSingerDetailThread=new GetSingerDetailThread(TTPODSingerDetailActivity.this,url,false);
			getSingerDetailThread.start();  			
			
		}	
	}
	
	private GetSingerDetailThread getSingerDetailThread;
	/**
	 * Static, and holding the activity only weakly, so a running request thread does not keep a
	 * finished activity in memory. If the activity is already collected, nothing is sent.
	 */
	private static class GetSingerDetailThread extends Thread{
		WeakReference<TTPODSingerDetailActivity> mThreadActivityRef;
		boolean bLoad=false;
		String url="";
		public GetSingerDetailThread(TTPODSingerDetailActivity activity,String url,boolean bLoad){
			mThreadActivityRef=new WeakReference<TTPODSingerDetailActivity>(activity);
			this.bLoad=bLoad;
			this.url=url;
		}
		
		@Override
		public void run() {
			super.run();
			if (mThreadActivityRef != null) {
				if (mThreadActivityRef.get() != null) {
					mThreadActivityRef.get().doGetSingerDetail(url,bLoad);
				}else{
					System.out.println("--------mThreadActivityRef null   2----------");
				}
			}
		}
		
	}
	ImageAdapter ttpodSingerDetailAdapter;
	/**
	 * Sends the request when a device is known. With no device, it posts result 1 so the list view
	 * still leaves its refresh and load-more states.
	 */
	private void doGetSingerDetail(String url,boolean bLoad){
		if(MusicApp.wifiDeviceInfo!=null){
			// Each request gets its own handler. Its bLoad is set just before the request and
			// read when the reply arrives.
			TTPODSingerDetailHttpResponseHandler handler=new TTPODSingerDetailHttpResponseHandler();
			handler.setLoad(bLoad);
			// Load-more asks for singerDetailPage+1 and refresh asks for page 1, both with 20
			// items. After a refresh (page 1) a load-more asks for page 2. If that fails the
			// counter stays at 1, so the next try asks for page 2 again.
			if(bLoad)
				instance.getTTPodSingerTypeDetailList(MusicApp.wifiDeviceInfo.device, singerTypeID, singerDetailPage+1, 20,handler);
			else
				instance.getTTPodSingerTypeDetailList(MusicApp.wifiDeviceInfo.device, singerTypeID, 1, 20,handler);	
		}else{
			Message msg=new Message();
			msg.what=2;
			Bundle data=new Bundle();
			data.putInt("result", 1);
			msg.setData(data);		
			ttpodHandler.sendMessage(msg);		
			
	}
	}
	/**
	 * Adapter over a private copy of the singer list. The copy changes only through resh, which
	 * ttpodHandler calls on the main thread.
	 */
	public class ImageAdapter extends BaseAdapter{
		private List<TTPODInfo> list=new ArrayList<TTPODInfo>();
		/**
		 * Replaces the adapter's copy with the given list and redraws. Passing the adapter's own
		 * list would clear it before copying.
		 */
		public void  resh(List<TTPODInfo> list){
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();			
		}
		
		ImageAdapter(List<TTPODInfo> list){
			this.list.addAll(list);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		// A new row is inflated only when no recycled view is given. Recycled rows reuse the
		// ViewHolder stored in their tag, which saves the findViewById lookups.
		if (convertView == null) {		
			convertView = getLayoutInflater().inflate(R.layout.ttpod_singer_detail_item, parent, false);
					
			holder = new ViewHolder();
			holder.ttpod_singer_detail_img = (ImageView) convertView.findViewById(R.id.ttpod_singer_detail_img);
			holder.ttpod_singer_detail_name = (TextView) convertView.findViewById(R.id.ttpod_singer_detail_name);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.ttpod_singer_detail_name.setText(list.get(position).getName());
		holder.ttpod_singer_detail_name.setTextColor(getResources().getColor(R.color.black));	
		
		// Loads the singer image through FinalBitmap into the row. The loading drawable set in
		// onCreate shows until the image arrives.
		fb.display(holder.ttpod_singer_detail_img, list.get(position).getImgUrl());//设置imageview的路径
				
		convertView.setBackgroundResource(R.drawable.menu_list_selector);
	
		return convertView;
	
		}
	}	
	static class ViewHolder{
		ImageView ttpod_singer_detail_img;
		TextView ttpod_singer_detail_name;	
	}
	
	
	/**
	 * Builds the "last refreshed" label from the current time as month, day, hour and minute,
	 * using Chinese month/day markers.
	 */
	public String getDate(){
		SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA);
		return sdf.format(new Date());
	}
	
	/**
	 * Parses a reply to one singer page request into TTPODInfo items. bLoad decides whether they
	 * are appended or replace singer_detail_list.
	 */
	private class TTPODSingerDetailHttpResponseHandler implements HttpResponseHandler {
		
		boolean bLoad;
		public void setLoad(boolean bLoad){
			this.bLoad=bLoad;
		}
		
		@Override
		public void onFailure(Throwable throwable) {
	
			// Failure is reported as result 1, which stops both the refresh and load-more
			// indicators without changing the page counter.
			Message msg=new Message();
			msg.what=2;
			Bundle data=new Bundle();
			data.putInt("result", 1);
			msg.setData(data);
			ttpodHandler.sendMessage(msg);
			
		}

		@Override
		public void onSuccess(String JsonStr) {
			System.out.println("JsonStr:"+JsonStr);
			try{
				System.out.println("...3");
		    	JSONObject resultjson = new JSONObject(JsonStr);
		    	JSONArray array = resultjson.getJSONArray("data");
		    	int len = array.length();
		    	
		    	System.out.println("...len"+len);
		    	List<TTPODInfo> temp_list=new ArrayList<TTPODInfo>();
		    	for(int i=0;i<len;i++){		    		
		    		JSONObject temp=(JSONObject)array.get(i);
		    		// singer_id, singer_name and pic_url are required in each entry; a missing one
		    		// throws and the whole page is reported as a failure.
		    		int id=temp.getInt("singer_id");
		    		String title=temp.getString("singer_name");		
		    		System.out.println("...singer_name"+title);
		    		String cover_url=temp.getString("pic_url");
		    		System.out.println("cover_url:"+cover_url);
		    		TTPODInfo info=new TTPODInfo();
		    		info.setId(id);
		    		info.setName(title);
		    		info.setImgUrl(cover_url);
		    		// songlist is optional. When present, only each song's songName is kept on the
		    		// singer.
		    		if(!temp.isNull("songlist")){
		    			JSONArray songlist=temp.getJSONArray("songlist");
		    			List<String> ttpodsonglist=new ArrayList<String>();
		    			for(int j=0;j<songlist.length();j++){
		    				JSONObject songJson=(JSONObject)songlist.get(j);			    				
		    				ttpodsonglist.add(songJson.getString("songName"));
		    			}
		    			info.setSongList(ttpodsonglist);
		    			
		    		}
		    		
		    		temp_list.add(info);		    			    
		    	}
		    	// A load-more appends the page; a refresh replaces everything with page 1.
		    	if(bLoad)
					singer_detail_list.addAll(temp_list);
				else{
		    		singer_detail_list.clear();	
		    		singer_detail_list.addAll(temp_list);
		    		}
		    	
		    		Message msg=new Message();
					msg.what=2;
					Bundle data=new Bundle();
					// Result 4 tells ttpodHandler to advance the page counter; result 3 tells it
					// to reset the counter to 1.
					if(bLoad)
						data.putInt("result", 4);
					else
						data.putInt("result", 3);
					msg.setData(data);
					ttpodHandler.sendMessage(msg);				    
		    
		    }catch(Exception e){
		    	e.printStackTrace();
		    	Message msg=new Message();
				msg.what=2;
				Bundle data=new Bundle();
				data.putInt("result", 1);
				msg.setData(data);
				ttpodHandler.sendMessage(msg);
	    	}			
		}		
	}
	
/**
 * Created on the main thread with the activity, so handleMessage runs there and can touch the
 * adapter and the list view. Background replies hand over their results through it.
 */
private final Handler ttpodHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {	
		System.out.println("--------ttpodHandler------------msg.what="+msg.what);
		switch (msg.what) 
		{	
		case 2:
			int result=msg.getData().getInt("result", -1);	
			// Every what=2 message copies singer_detail_list into the adapter first, whatever the
			// result, so even a failure redraws from the current data.
			ttpodSingerDetailAdapter.resh(singer_detail_list);				
			switch(result){
				// Result 1 (no device, network failure or bad reply) stops both indicators and
				// leaves singerDetailPage unchanged.
				case 1:
				System.out.println("--------网络信号不佳------------");
				ttpodsingerdetaillistView.stopRefresh(getDate());
				ttpodsingerdetaillistView.stopLoadMore();
				ttpodsingerdetaillistView.NotRefreshAtBegin();
				break;
				case 2:
				ttpodsingerdetaillistView.stopLoadMore();				
				break;
				case 3:
				ttpodsingerdetaillistView.stopRefresh(getDate());
				ttpodsingerdetaillistView.NotRefreshAtBegin();
				singerDetailPage=1;
				break;
				case 4:
				ttpodsingerdetaillistView.stopLoadMore();
				singerDetailPage++;
				break;
			}
		break;
		// what=1 only shows the msgdata text as a toast, if present; the msgType value is read and
		// not used.
		case 1:
			Bundle bundle=msg.getData();
			bundle.getInt("msgType", -1);
			String msgstr = bundle.getString("msgdata");
			if(msgstr != null){
				Toast.makeText(TTPODSingerDetailActivity.this, msgstr, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
};

}
