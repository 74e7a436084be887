/*
 * Shows a grid of singer categories loaded from the network and opens a detail screen for the
 * tapped category. onCreate wires the views and then starts a background thread that asks the
 * request object for the category list of the current device. The response handler parses the JSON
 * into the shared singer_list and sends a message to ttpodHandler, which copies that list into the
 * adapter and redraws the grid. Item clicks read singer_list directly by grid position.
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
import android.widget.TextView;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.model.TTPODInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTPODSingerActivity extends BaseActivity{
	/**
	 * Message code that ttpodHandler matches to refresh the grid after a response is parsed.
	 */
	private static final int HANDLE_MESSAGE_GET_TTPOD_LIST = 1;
	private ImageView ttpod_singer_back,ttpod_singer_home;
	private GridView ttpod_singer_gridview;
	   private FinalBitmap fb;
		private GetSingerThread getSingerThread;
		private INetRequestTTPOD instance;
	@Override
	protected void onDestroy() {  
		super.onDestroy();
		Log.e("TTPODSingerActivity", "------onDestroy------");
	 // fb is only set in onCreate, so this call relies on onCreate having run.
	 fb.clearCache();
	}
	ImageAdapter ttpodSingerAdapter;
	/**
	 * Written by the response handler, which replaces its contents, and read by the item click
	 * listener by position.
	 */
	private List<TTPODInfo> singer_list = new ArrayList<TTPODInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ttpod_singer);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.icon_default_loading);
		instance=new NetRequestTTPODImpl();
		ttpod_singer_back=(ImageView)findViewById(R.id.ttpod_singer_back);
		ttpod_singer_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ttpod_singer_home=(ImageView)findViewById(R.id.ttpod_singer_home);
		ttpod_singer_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            Intent intent = new Intent(TTPODSingerActivity.this, MusicPlay.class);
	          // CLEAR_TOP with SINGLE_TOP reuses an existing MusicPlay already in the task and
	          // closes the activities above it, instead of stacking a new copy.
	          intent.setFlags( 
	                  Intent.FLAG_ACTIVITY_CLEAR_TOP);
	          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(intent);
			}
		});
		ttpod_singer_gridview =(GridView)findViewById(R.id.ttpod_singer_gridview);
		 ttpodSingerAdapter=new ImageAdapter(singer_list);
		ttpod_singer_gridview.setAdapter(ttpodSingerAdapter);
		ttpod_singer_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TTPODSingerActivity.this,
						TTPODSingerDetailActivity.class);
				// The id is passed as a string, so an id of 12 becomes "12".
				intent.putExtra("singerTypeID", singer_list.get(position).getId()+"");
				intent.putExtra("singerTypeName", singer_list.get(position).getName());
				// REORDER_TO_FRONT brings an existing detail activity forward instead of creating
				// another one.
				intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		// Any earlier thread reference is dropped before a fresh fetch starts, so each onCreate
		// launches exactly one fetch.
		if(getSingerThread!=null){
			getSingerThread=null;
		}
		getSingerThread=new GetSingerThread(TTPODSingerActivity.this);
		getSingerThread.start();
	}
	        private static class GetSingerThread extends Thread{
	    		/**
	    		 * The weak reference lets the activity be collected while the thread is pending;
	    		 * if it is already gone when run starts, the fetch is skipped.
	    		 */
	    		WeakReference<TTPODSingerActivity> mThreadActivityRef;
	    		
	    		public GetSingerThread(TTPODSingerActivity activity) {
	    			mThreadActivityRef = new WeakReference<TTPODSingerActivity>(activity);
	    		}
	    		
	    		@Override
	    		public void run() {
	    			super.run();
	    			if (mThreadActivityRef != null) {
	    				if (mThreadActivityRef.get() != null) {
	    					mThreadActivityRef.get().doGetSinger();
	    				}
	    				else {
	    					System.out.println("--------mThreadActivityRef null   2----------");
	    				}
	    			}
	    		}
	    	}
	        private void doGetSinger(){
			// Without a selected device no request is made, so no message is sent and the grid
			// stays empty.
			if (MusicApp.wifiDeviceInfo != null)
				instance.getTTPodSingerTypeList(MusicApp.wifiDeviceInfo.device, ttpodSingerTypeHttpResponseHandler);
	    	}
	private TTPODSingerTypeHttpResponseHandler ttpodSingerTypeHttpResponseHandler = new TTPODSingerTypeHttpResponseHandler();

	private class TTPODSingerTypeHttpResponseHandler implements HttpResponseHandler {

		public void onSuccess(String JsonStr) {
			System.out.println("JsonStr:" + JsonStr);
					System.out.println("...3");
					try {
						final JSONObject object = new JSONObject(JsonStr);
						final JSONArray data = object.getJSONArray("data");
						final int len = data.length();
						System.out.println("...len" + len);
				List<TTPODInfo> temp_list = new ArrayList<TTPODInfo>();
						for (int i = 0; i < len; i++) {
							JSONObject temp = (JSONObject) data.get(i);
							 int id = temp.getInt("id");
							 String title = temp.getString("title");
								System.out.println("...title" + title);
							String cover_url = temp.getString("pic_url");
							System.out.println("cover_url:" + cover_url);
							TTPODInfo info=new TTPODInfo();
							info.setId(id);
							info.setName(title);
							info.setImgUrl(cover_url);
							temp_list.add(info);
						}
						// An empty data array keeps the previous list, but the refresh message
						// below is still sent. A missing key or bad JSON throws before the
						// message, so the grid stays unchanged.
						if (!temp_list.isEmpty()) {
							singer_list.clear();
							singer_list.addAll(temp_list);
						}
						Message msg = new Message();
						Bundle data2 = new Bundle();
						msg.what = HANDLE_MESSAGE_GET_TTPOD_LIST;
						msg.setData(data2);
						ttpodHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
			
		}

		@Override
		public void onFailure(Throwable arg) {
			
		}

	}
	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the activity, the
	 * main thread, which lets handleMessage update the adapter.
	 */
	private final Handler ttpodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
				break;

			case HANDLE_MESSAGE_GET_TTPOD_LIST:
				// Copies singer_list into the adapter's own list and notifies the grid.
				ttpodSingerAdapter.resh(singer_list);
				break;
			default:
				break;
			}
		}
	};
    public class ImageAdapter extends BaseAdapter{
    	/**
    	 * The adapter keeps its own copy, so changes to singer_list show only after resh is
    	 * called.
    	 */
    	private List<TTPODInfo> list= new ArrayList<TTPODInfo>();
		/**
		 * Copies the list as it is at construction; in onCreate it is still empty.
		 */
		ImageAdapter(List<TTPODInfo> list){
			this.list.addAll(list);
		}
		public void resh(List<TTPODInfo> list){
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list==null? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list==null? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
         	 ViewHolder viewHolder;
         	 // A new row is inflated and tagged with its holder; a recycled row reuses the stored
         	 // holder and skips the findViewById lookups.
         	 if(convertView==null){
         		convertView = getLayoutInflater().inflate(R.layout.ttpod_item, parent, false);
         		viewHolder = new ViewHolder();
        		viewHolder.ttpod_img = (ImageView)convertView.findViewById(R.id.ttpod_img);
        		viewHolder.ttpod_name = (TextView)convertView.findViewById(R.id.ttpod_name);
        		convertView.setTag(viewHolder);
         	  }else {
         		viewHolder = (ViewHolder) convertView.getTag(); 
         	  }
         		viewHolder.ttpod_name.setText(list.get(position).getName());
         		viewHolder.ttpod_name.setTextColor(getResources().getColor(R.color.black));
				// Loads the cover image through fb, which shows the loading drawable set in
				// onCreate until the image arrives.
				fb.display(viewHolder.ttpod_img, list.get(position).getImgUrl());
			return convertView;
		}
		
    }
	/**
	 * Holds a row's views so recycled rows can be filled without looking them up again.
	 */
	static class ViewHolder{
   	 ImageView ttpod_img;
   	  TextView ttpod_name;
   	 }
}
