/*
 * Searches Douban channels for a query and collects up to num songs. For each channel in the
 * search result it fetches that channel's playlist and keeps songs whose title or artist contains
 * the query, setting the others aside; if fewer than num match, the set-aside songs fill the gap.
 * The channel search itself is not fetched here: the caller requests getSearchUrl and passes the
 * JSON text to getSearchList. Every returned _id is offset by the listsize argument.
 */
package com.dorvarex.ihavespeaker.service;

import android.util.Log;

import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoubanSearchMusic{
    private static final String DoubanFM_getSearchChannelUrl = "http://douban.fm/j/explore/search?start=0&limit=10&query=";
	private static final String DoubanFM_getPlayListUrl = "http://douban.fm/j/mine/playlist?type=n&from=mainsite&channel=";
	
	private String query = "";
    private String channelId = "";
    private int optype;
    private List<MusicInfo> list_Play;
    private MusicInfo music;
    private int net_List_Size = 0;
    private List<MusicInfo> list ;	
    
    /**
     * Caps the total number of results, counting matches and fillers together.
     */
    private int num = 10;
    
    public DoubanSearchMusic(String key){
    	setQuery(key);
    	list_Play = new ArrayList<MusicInfo>();
    }
    
    public void setSearchNum(int num){
    	this.num = num;
    }
    
    public void setType(int optype){
    	this.optype = optype;
    }
    
    public void setQuery(String query){
    	this.query = query;
    }
    
    public String getSearchUrl(){
    	StringBuffer url = new StringBuffer(DoubanFM_getSearchChannelUrl);
        // The single-argument URLEncoder.encode uses the platform default charset.
        url.append(URLEncoder.encode(query));
        
        return url.toString();
    }
    
	/**
	 * Returns the same list_Play object on every call after clearing it, so a list returned
	 * earlier changes on the next call.
	 */
	public List<MusicInfo> getSearchList(String info, int listsize) {
		list_Play.clear();
		list = new ArrayList<MusicInfo>();

        try {
        	JSONObject jsonObjects = new JSONObject(info);
			JSONObject data = jsonObjects.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("channels");
			
			net_List_Size = 0;
 			// Each channel costs one blocking HTTP GET, and the loop stops fetching channels once
 			// num songs are collected.
 			for (int i = 0; i < jsonArray.length() && net_List_Size != num; i++) {
			    JSONObject j = (JSONObject) jsonArray.get(i);
			    channelId = j.getString("id");			    
			    
			    StringBuffer url = new StringBuffer(DoubanFM_getPlayListUrl);
                url.append(channelId);
        	    String musicjson = Tools.HttpGet(url.toString());
        	    if(musicjson != null){
			         setPlayList(musicjson, listsize);
        	    }
			}
 			// fill up with non-matching songs when too few matches were found
 			if(net_List_Size < num){
 				for(int i = 0; i < list.size(); i++){
 					music = list.get(i);
 					// Fillers continue the id sequence. With listsize 5, num 10 and 3 matches (ids
 					// 5 to 7), fillers get ids 8 to 14 and stop when the count reaches 10.
 					music._id = net_List_Size + listsize;
 					list_Play.add(music);
 					net_List_Size++;
 					Log.i("SearchMusicThread", "douban--------"+ music._id + "---"+ music.musicName);
 				    if(net_List_Size == num)break;
 				}
			} 			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_Play;
	}
	
	private void setPlayList(String info, int size) {
		try {			
			JSONObject jsonObjects = new JSONObject(info.toString());
            JSONArray jsonArray = jsonObjects.getJSONArray("song");  
            for (int j = 0; j < jsonArray.length(); j++) {
			    JSONObject temp = (JSONObject) jsonArray.get(j);
			    music = new MusicInfo();
			    music.type = 3;
			    music.musicName = temp.getString("title");
			    music.data = temp.getString("url");
			    music.artist = temp.getString("artist");
			    music.albumUrl = temp.getString("picture");
			    
			    // Case-sensitive substring test on title or artist; an empty query matches every
			    // song.
			    if(temp.getString("title").indexOf(query) != -1 || temp.getString("artist").indexOf(query) != -1){
			    	music._id = net_List_Size + size;
			    	net_List_Size++;
			    	Log.i("SearchMusicThread", "douban--------"+ music._id + "---"+ music.musicName);
				    list_Play.add(music);
			    }else{
                    list.add(music);
			    }
			    // This break ends only the current playlist; the loop condition in getSearchList
			    // then stops further channels.
			    if(net_List_Size == num)break;
            }
		} catch (JSONException e) { 
			e.printStackTrace();
        }
	}
}
