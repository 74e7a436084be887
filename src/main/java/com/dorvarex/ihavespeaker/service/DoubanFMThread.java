/*
 * Runs one Douban FM request off the UI thread, with the integer type choosing the work: 1 fetches
 * and stores the channel list, 2 loads a channel's songs and starts or toggles playback, 3 loads a
 * channel's songs and notifies a handler, and 4 turns a channel's songs into the alarm bell list.
 * Types 2 to 4 read songs from the local radio DAO first and go to the network only when nothing
 * is stored for that channel, saving what they fetch. Parsed RadioInfo entries become MusicInfo
 * through getMusicInfo and land in the static mList_Music. The first instance built loads the
 * static name tables from resources and later instances share them. setChannel must be called
 * before execute for types 2 to 4, and setHandler as well for types 3 and 4.
 */
package com.dorvarex.ihavespeaker.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.adapter.DouBanChannelBaseAdapter;
import com.dorvarex.ihavespeaker.adapter.DoubanChannelAdapter;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoubanFMThread extends AsyncTask<Void, Void, Boolean> {

    private static final String DoubanFM_getChannelsListUrl = "http://www.douban.com/j/app/radio/channels";
	private static final String DoubanFM_getPlayListUrl = "http://douban.fm/j/mine/playlist?type=n&from=mainsite&channel=";
	
	/**
	 * Name tables loaded from resources and shared by all instances; getChannelType classifies
	 * channel names against them, and setPlayList uses forbid_play to drop songs by album title.
	 */
	private static String[] forbid_channelname_arr = null;
	private static String forbid_play = null;
	private static String[] channel_languageyear_arr = null;
	private static String[] channel_style_arr = null;
	private static String[] channel_public_arr = null;
	private static String[] channel_mood_arr = null;
	private static String channel_personal = null;

	private List<RadioInfo> mList_Channel = null;
	private List<RadioInfo> mList_Play = null;
	/**
	 * Public and static, so it outlives each task; song loads in types 2 to 4 replace it.
	 */
	public static List<MusicInfo> mList_Music = null;
	private RadioInfo mRadioInfo = null;
	/**
	 * Counts constructed instances, so only the first constructor call runs initData and the
	 * resource tables load once per process.
	 */
	private static int count = 0; 
	
	private Context context;
	private WorkingWaitDialog workingWaitDialog;
	private StringBuffer url;
	private int type;
    /**
     * Static, so an adapter set by an earlier instance is still notified by later instances built
     * with the other constructor.
     */
    private static DouBanChannelBaseAdapter mAdapter1;
    private DoubanChannelAdapter mAdapter2;
    
    private Handler handler;
    /**
     * Shared by all instances: doInBackground sets it and onPostExecute clears it.
     */
    private static boolean isRunning = false;
    
	/**
	 * Url is the request type (1 to 4), not an address; getUrl and every branch switch on it.
	 */
	public DoubanFMThread(Context appContext, int Url, DouBanChannelBaseAdapter adapter ){
        type = Url;
        context = appContext;
        mAdapter1 = adapter;
        
        if(count == 0){
        	initData();
        }
        count++;
    }
	public DoubanFMThread(Context appContext, int Url, DoubanChannelAdapter adapter ){
        type = Url;
        context = appContext;
        mAdapter2 = adapter;
        
        if(count == 0){
        	initData();
        }
        count++;
    }
	
	/**
	 * Needs a context that can reach app resources. The null checks keep existing lists and the
	 * forbidden-name array, while the other tables are reloaded on every call.
	 */
	private void initData(){
		if(mList_Music == null){
    		mList_Music = new ArrayList<MusicInfo>();
    	}
    	if(mList_Channel == null){
    		mList_Channel = new ArrayList<RadioInfo>();
    	}
    	if(mList_Play == null){
    		mList_Play = new ArrayList<RadioInfo>();
    	}
    	
    	if(forbid_channelname_arr == null){
        	forbid_channelname_arr = context.getResources().getStringArray(R.array.douban_forbid_channelname_arr);
        }
    	forbid_play = context.getResources().getString(R.string.douban_forbid_play);
    	
    	channel_languageyear_arr = context.getResources().getStringArray(R.array.douban_channel_languageyear_arr);
    	channel_style_arr = context.getResources().getStringArray(R.array.douban_channel_style_arr);
    	channel_public_arr = context.getResources().getStringArray(R.array.douban_channel_public_arr);
    	channel_mood_arr = context.getResources().getStringArray(R.array.douban_channel_mood_arr);
    	channel_personal = context.getResources().getString(R.string.douban_channel_personal);
    }
	
    /**
     * Exact, case-sensitive linear match that returns false for an empty array.
     */
    private boolean isInArr(String[] arr, String name){
    	boolean flag = false;
    	for(int i = 0; i < arr.length; i++){
    		if(arr[i].equals(name)){
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }
    
    /**
     * Codes are 1 for channel_personal, 2 for channel_languageyear_arr, 3 for channel_style_arr, 4
     * for channel_mood_arr, 5 for channel_public_arr and 0 for no match. Tests run in that order,
     * so a name found in both the style and mood arrays gets 3.
     */
    private int getChannelType(String name){
    	int flag = 0;
    	if(channel_personal.equals(name)){
    		flag = 1;
    	}else if(isInArr(channel_languageyear_arr, name)){
    		flag = 2;
    	}else if(isInArr(channel_style_arr, name)){
    		flag = 3;
    	}else if(isInArr(channel_mood_arr, name)){
    		flag = 4;
    	}else if(isInArr(channel_public_arr, name)){
    		flag = 5;
    	}
    	
    	return flag;
    }
    
    public void setChannel(RadioInfo radioInfo){
    	mRadioInfo = radioInfo;
    }
    
    /**
     * Type 1 uses the fixed channel-list address, and types 2 to 4 append the selected channel id
     * to the playlist address, so mRadioInfo must already be set.
     */
    private void getUrl() {    
    	switch(type){
    	case 1:
    		url = new StringBuffer(DoubanFM_getChannelsListUrl);
    		break;
    	case 2:
    	case 3:
    	case 4:
    		url = new StringBuffer(DoubanFM_getPlayListUrl);
            url.append(mRadioInfo.radiochannelid);
    		break;
    	}
    }
    
    @Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Type 3 runs with no wait dialog; workingWaitDialog stays null and onPostExecute skips
		// the dismiss.
		if(type == 3){
			return;
		}
		
		workingWaitDialog = new WorkingWaitDialog(context, R.style.musicFolderDialogstyle);
        // The user cannot dismiss the dialog; it closes only in onPostExecute.
        workingWaitDialog.setCancelable(false);
        Window window = workingWaitDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
        		android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        
		workingWaitDialog.setWorkInfo(context.getResources().
				getString(R.string.working_info));
		workingWaitDialog.show();
	}
    
	protected void onPostExecute(Boolean result){
		super.onPostExecute(result);
		
		if(workingWaitDialog!=null){
			workingWaitDialog.dismiss();
		}
		
		// Cleared here on the UI thread, so isRunning() stays true until the result has been
		// handled.
		isRunning = false;
		switch(type){
    	case 1:
    		if(!result){
    			// Only the channel refresh tells the user about a failure; the other types fail
    			// silently.
    			Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
    		}
    		break;
    	case 2:
    	case 3:
    		if(result){
    			// Stores the chosen channel name, then redraws whichever adapters are set.
    			MusicApp.setSelectChannelName(mRadioInfo.radioname);
    			if(mAdapter1 != null){
    				mAdapter1.notifyDataSetChanged();
    			}
    			if(mAdapter2 != null){
    				mAdapter2.notifyDataSetChanged();
    			}
    		}
    		break;
    	case 4:
    		if(result){
    			// Message type 99 is sent only after type 4 has filled the alarm bell list; the
    			// handler must have been set through setHandler.
    			Message msg = new Message();
			    Bundle data = new Bundle();
			    data.putInt("msgType", 99);
			    msg.setData(data);
			    handler.sendMessage(msg);
    		}
    		break;
    	}
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
    	// Set on the background thread, before any network or DAO work starts.
    	isRunning = true;
    	getUrl();
    	// Type 4 fills the alarm bell from the channel's cached songs, or from a network fetch
    	// when none are cached; it returns false only when no song is found.
    	if(type == 4){
        	mList_Play = MusicUtils.mRadioInfoDao.getRadioInfoByType(3,
        			mRadioInfo.radiochannelid);
        	if(mList_Play.isEmpty()){
        		Log.e("url = ", url.toString());
        		StringBuilder response = Tools.sendHttpRequest(url.toString());
        		if(response != null){
        			mList_Play = setPlayList(response);
        			if(!mList_Play.isEmpty()){
        				MusicUtils.mRadioInfoDao.saveRadioInfo(mList_Play);
        			}
        		}
        	}
        	if(!mList_Play.isEmpty()){
        		mList_Music = getMusicInfo(mList_Play);
        		// The bell name joins a fixed prefix, the channel name and Tools.getCurData(); the
        		// select list is cleared first so that songs from an earlier bell do not remain.
        		MusicApp.mAlarmBellInfo.bellName="豆瓣-"+mRadioInfo.radioname+"-"+Tools.getCurData();
        		MusicApp.mAlarmBellInfo.source = MusicApp.mAlarmBellInfo.bellName;
        		MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.clear();
        		MusicApp.mAlarmBellInfo.mAlarmSelectMusicList.addAll(mList_Music);
        		return true;
        	}
    	}else if(type == 3){
    		// Same cache-first lookup as type 4, but mList_Music is rebuilt only on a cache hit or
    		// after a non-empty fetch.
    		mList_Play = MusicUtils.mRadioInfoDao.getRadioInfoByType(3,
        			mRadioInfo.radiochannelid);
        	if(mList_Play.isEmpty()){
        		StringBuilder response = Tools.sendHttpRequest(url.toString());
        		if(response != null){
        			mList_Play = setPlayList(response);
        			if(!mList_Play.isEmpty()){
        				MusicUtils.mRadioInfoDao.saveRadioInfo(mList_Play);
        				mList_Music = getMusicInfo(mList_Play);
        			}
        		}
        	}else{
        		mList_Music = getMusicInfo(mList_Play);
        	}	
        	if(!mList_Play.isEmpty()){
        		// sendMessage posts from this background thread to the handler's own thread, so
        		// type 3 notifies before onPostExecute runs.
        		Message msg = new Message();
			    Bundle data = new Bundle();
			    data.putInt("msgType", 100);
			    msg.setData(data);
			    handler.sendMessage(msg);
			    MusicApp.curPlayListName = mRadioInfo.radioname;
			    return true;
        	}
    	}else if(type == 2){
    		// Type 2 also plays the songs, so a stored list avoids a network round trip on every
    		// channel tap.
    		mList_Play = MusicUtils.mRadioInfoDao.getRadioInfoByType(3,
        			mRadioInfo.radiochannelid);
    		if(mList_Play.isEmpty()){
        		StringBuilder response = Tools.sendHttpRequest(url.toString());
        		if(response != null){
        			mList_Play = setPlayList(response);
        			if(!mList_Play.isEmpty()){
        				MusicUtils.mRadioInfoDao.saveRadioInfo(mList_Play);
        			}
        		}
        	}
    		if(!mList_Play.isEmpty()){
    			mList_Music = getMusicInfo(mList_Play);
    			MusicInfo curMusic = Tools.getCurPlayMusic();    			
    			// Only the first song's data is compared with the current song; a match toggles
    			// playback, and anything else replaces the queue and starts at index 0.
    			MusicInfo music = mList_Music.get(0);
    			if(curMusic != null){
    				// same channel selected again: toggle between pause and resume
    				if(music.data.equals(curMusic.data)){
    					// Play states 2 and 3 choose pause and rePlay; any other state leaves
    					// playback unchanged.
    					if(MusicApp.mServiceManager.getPlayState() == 2){
    						MusicApp.mServiceManager.pause();
    					}else if(MusicApp.mServiceManager.getPlayState() == 3){
    						MusicApp.mServiceManager.rePlay();
    					}
    				}else{
    					MusicApp.mServiceManager.refreshMusicList(mList_Music);
        				MusicApp.mServiceManager.play(0);
    				}
    			}else{
    				MusicApp.mServiceManager.refreshMusicList(mList_Music);
    				MusicApp.mServiceManager.play(0);
    			}
    			MusicApp.curPlayListName = mRadioInfo.radioname;
    			return true;
    		}
    	}else{
    		// Type 1 lands here, and success means only that a response arrived, even if no
    		// channel matched.
    		StringBuilder response = Tools.sendHttpRequest(url.toString());
    		if(response != null){
    			switch(type){
	    		case 1:
	    			mList_Channel = setChannelList(response);
	    			if(!mList_Channel.isEmpty()){
	    				MusicUtils.mRadioInfoDao.saveRadioInfo(mList_Channel);   
	    			}
	    			break;
	    		case 2:
	    			mList_Play = setPlayList(response);
	    			if(!mList_Play.isEmpty()){
	    				MusicUtils.mRadioInfoDao.saveRadioInfo(mList_Play);
	    				mList_Music = getMusicInfo(mList_Play);
	    			}
	    			break;
	    	
	    		}   				
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Keeps only channels whose trimmed name getChannelType recognizes and stores the code as text
     * in radiodesc; for example, a name equal to channel_personal gives "1". Channels get parentid
     * -1, while songs carry their channel id. A JSON error returns the channels parsed before it.
     */
    private List<RadioInfo> setChannelList(StringBuilder info) {
    	 List<RadioInfo> list = null;
    	 try {
    		 list = new ArrayList<RadioInfo>();
    		 JSONObject jsonObjects = new JSONObject(info.toString());
    	     JSONArray jsonArray = jsonObjects.getJSONArray("channels");
             for (int j = 0; j < jsonArray.length(); j++) {
 			    JSONObject temp = (JSONObject) jsonArray.get(j);
 			    RadioInfo channel = new RadioInfo();
 			    String name = temp.getString("name").trim();
 			    int sysType= getChannelType(name);
 			    if(sysType != 0){
     			    String id = temp.getString("channel_id");
     			    channel.radiochannelid = id;
     			    channel.radioname = name;
     			    channel.sourcetype = 3;
     			    channel.parentid = -1;
     			    channel.radiodesc = String.valueOf(sysType);
     				list.add(channel);
 			    }
             }
    	 } catch (JSONException e) {
    		 Log.e("DoubanFMThread setChannelList", e.toString());
			e.printStackTrace();
         }
    	 return list;
	}
    
    public boolean isRunning(){
    	return isRunning;
    }
  
    /**
     * Skips songs whose albumtitle equals forbid_play. Each kept song stores its ssid in
     * radiochannelid and "artist--album" in radiodesc, and its parentid comes from
     * Integer.valueOf, so the channel id must be numeric. A JSON error returns the songs parsed
     * before it.
     */
    private List<RadioInfo> setPlayList(StringBuilder info) {
    	List<RadioInfo> list = new ArrayList<RadioInfo>();
    	try {
   		     Log.e("info", info.toString());
   		     JSONObject jsonObjects = new JSONObject(info.toString());
   		     JSONArray jsonArray = jsonObjects.getJSONArray("song");
            for (int j = 0; j < jsonArray.length(); j++) {
			    JSONObject temp = (JSONObject) jsonArray.get(j);
			    String albumtitleStr = temp.getString("albumtitle");
			    if(!forbid_play.equals(albumtitleStr)){
				    RadioInfo song = new RadioInfo();
				    song.sourcetype = 3;
				    song.parentid = Integer.valueOf(mRadioInfo.radiochannelid); 
				    song.radioname = temp.getString("title");
				    song.radiochannelid = temp.getString("ssid");
				    song.radiourl = temp.getString("url");
				    song.radiodesc = temp.getString("artist")+"--" + albumtitleStr;
					song.radioimg = temp.getString("picture");
					list.add(song);
			    }
            }		    
   	     } catch (JSONException e) {
   		     Log.e("DoubanFMThread setPlayList", e.toString());
   			 e.printStackTrace();
   		 }
    	return list;
	}
    
    
	/**
	 * _id is the song's position in the list, and artist takes radiodesc, so it shows
	 * "artist--album" for songs built by setPlayList. An empty input gives an empty list.
	 */
	public static List<MusicInfo> getMusicInfo(List<RadioInfo> radioList) {
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		
		if(!radioList.isEmpty()){
			int radioListSize = radioList.size();
			for(int i = 0; i < radioListSize; i++){
				MusicInfo music = new MusicInfo();
				RadioInfo radio = radioList.get(i);
				music._id = i;
				music.musicName = radio.radioname;
				music.data = radio.radiourl;
				music.artist = radio.radiodesc;
				music.albumUrl = radio.radioimg;
				music.type = 3;
				musicList.add(music);
			}
		}
		
		return musicList;
	}
	
	/**
	 * Required for types 3 and 4, which send messages through this handler.
	 */
	public void setHandler(Handler handler){
		this.handler = handler;
	}
}
