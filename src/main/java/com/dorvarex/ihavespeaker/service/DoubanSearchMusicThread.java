/*
 * Searches locally and online on its own thread, then hands back one combined list. It first scans
 * the local music DAO for songs whose name or artist contains the query. It then searches Douban
 * channels, fetches each channel's playlist and appends songs until 50 online songs are collected,
 * and passes the list to the callback. A static isRunning flag, read and written under the class
 * lock, lets only one search run at a time; a second start returns at once without a callback.
 */
package com.dorvarex.ihavespeaker.service;

import com.dorvarex.ihavespeaker.interfaces.IDouBanActionCallback;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoubanSearchMusicThread extends Thread {
    private static final String DoubanFM_getSearchChannelUrl = "http://douban.fm/j/explore/search?start=0&limit=50&query=";
	private static final String DoubanFM_getPlayListUrl = "http://douban.fm/j/mine/playlist?type=n&from=mainsite&channel=";
	private IDouBanActionCallback mIActionCallback;
	private String query = "";
    private String channelId = "";
    private int optype;
    private List<MusicInfo> list_Play = new ArrayList<MusicInfo>();
    private MusicInfo music;
    private int net_List_Size = 0;
    /**
     * Reset in the finally block, so an exception during a search still lets the next search run.
     */
    public static boolean isRunning = false;
    
    public DoubanSearchMusicThread(IDouBanActionCallback mIActionCallback){
    	this.mIActionCallback = mIActionCallback;
    }
    
    public void setType(int optype){
    	this.optype = optype;
    }
    
    public void setQuery(String query){
    	this.query = query;
    }
    
	@Override
	public void run() {
		synchronized(DoubanSearchMusicThread.class){
			if(isRunning)return;
			isRunning = true;
		}
		try{
		list_Play.clear();
		net_List_Size = 0;
		 
		for(int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++){
			music = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
			// Names are tested before artists, so a song matching both is added only once; each
			// _id equals its position in list_Play.
			if(music.musicName.indexOf(query) != -1){
				music._id = list_Play.size();
				list_Play.add(music);
			}else if(music.artist.indexOf(query) != -1){
				music._id = list_Play.size();
				list_Play.add(music);
			}
		}
        StringBuffer url = new StringBuffer(DoubanFM_getSearchChannelUrl);
        try {
            // On the unsupported-encoding path the query is appended unencoded.
            url.append(URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append(query);
        }
        
        String resultStr = Tools.HttpGet(url.toString());
        if(resultStr != null){
        	 setChannelsList(resultStr);
        }
        
        // Called even when the network part fails, in which case the list holds only local
        // matches.
        if(mIActionCallback != null){
        	mIActionCallback.success(list_Play);
        }
		}finally{
			synchronized(DoubanSearchMusicThread.class){
				isRunning = false;
			}
		}
	}

	private int setChannelsList(String info) {
        try {
        	JSONObject jsonObjects = new JSONObject(info);
			JSONObject data = jsonObjects.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("channels");
			
 			// net_List_Size counts only online songs, so local matches do not use up the 50. For
 			// example, 3 local matches plus 50 online songs give 53 entries with ids 0 to 52.
 			for (int i = 0; i < jsonArray.length() && net_List_Size != 50; i++) {
			    JSONObject j = (JSONObject) jsonArray.get(i);
			    channelId = j.getString("id");			    
			    
			    StringBuffer url = new StringBuffer(DoubanFM_getPlayListUrl);
                url.append(channelId);
        	    String musicjson = Tools.HttpGet(url.toString());
        	    if(musicjson != null){
			         setPlayList(musicjson);
        	    }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return net_List_Size;
	}
	
	private void setPlayList(String info) {
		try {
			
			JSONObject jsonObjects = new JSONObject(info.toString());
            JSONArray jsonArray = jsonObjects.getJSONArray("song");  
            for (int j = 0; j < jsonArray.length(); j++) {
			    JSONObject temp = (JSONObject) jsonArray.get(j);
			    music = new MusicInfo();
			    music.type = 3;
			    // albumId holds the channel id, which must be numeric, and musicNameKey holds the
			    // song's ssid.
			    music.albumId = Integer.valueOf(channelId);
			    music.musicName = temp.getString("title");
			    music.musicNameKey = temp.getString("ssid");
			    music.data = temp.getString("url");
			    music.artist = temp.getString("artist");
			    music.albumUrl = temp.getString("picture");
			    music._id = list_Play.size();
			    
			    net_List_Size++;
				list_Play.add(music);
				// This break ends only the current playlist; the loop condition in setChannelsList
				// stops the remaining channels.
				if(net_List_Size == 50)break;
            }
		} catch (JSONException e) { 
			e.printStackTrace();
        }
	}
}
