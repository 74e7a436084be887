/*
 * Holds the settings for one music search and turns a JSON search response into MusicInfo entries.
 * A caller builds it with a search key and may set a page and the filter IDs and names, all of
 * which are only stored here. The caller then passes the response text and the current list size
 * to getSearchList, which numbers the new entries after the existing ones.
 */
package com.dorvarex.ihavespeaker.service;

import android.util.Log;

import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTPODSearchMusic {

	private int type;
	
	private int page = 1;
	
	private String searchKey;
	
	private String bangdanID;//排行ID
	
	private String singerTypeID;//歌手分类ID
	
	private String singerID;//歌手ID
	
	private String classifyID;//歌单分类ID
	
	private String singerName;//歌手名
	
	public TTPODSearchMusic(String searchKey){
		setSearchKey(searchKey);
	}
	
	public void setSearchKey(String searchKey){
		this.searchKey = searchKey;
	}
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setBangdanID(String bangdanID){
		this.bangdanID = bangdanID;
	}
	
	public void setSingerTypeID(String singerTypeID){
		this.singerTypeID = singerTypeID;
	}
	
	public void setSingerID(String singerID){
		this.singerID = singerID;
	}
	
	public void setClassifyID(String classifyID){
		this.classifyID = classifyID;
	}
	
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}
	
	/**
	 * Returns the stored search key as given, with no URL built from the other fields.
	 */
	public String getSearchUrl(){
		return searchKey;
	}
	
	/**
	 * Reads the top-level "data" array and gives each entry the id size + i, so with size 20 the
	 * entries get ids 20, 21 and on. An entry without "url_list" is skipped but still uses up its
	 * index, so ids can have gaps. If the top-level JSON fails to parse, an empty list is
	 * returned.
	 */
	public List<MusicInfo> getSearchList(String result, int size) {
		List<MusicInfo> temp = new ArrayList<MusicInfo>();
		try {
			JSONObject dateJSONObject = new JSONObject(result);
			
			JSONArray dataJSONArray = dateJSONObject.getJSONArray("data");
			for (int i = 0; i < dataJSONArray.length(); i++) {
				try {
				JSONObject info = (JSONObject) dataJSONArray.get(i);
				MusicInfo musicInfo = new MusicInfo();
				musicInfo._id = size + i;
				musicInfo.musicName = info.get("song_name").toString();
				musicInfo.artist = info.get("singer_name").toString();
				musicInfo.albumUrl = "-2";
				musicInfo.albumId = -2;
				musicInfo.type = 4;
				
				if(!info.isNull("url_list")){
					JSONArray musicJSONArray = info.getJSONArray("url_list");
					// Only the first url_list element whose "type" is 2 fills data. If none
					// matches, data stays unset but the entry is still added.
					for (int j = 0; j < musicJSONArray.length(); j++) {
						JSONObject urlInfo = (JSONObject) musicJSONArray.get(j);
						if(urlInfo.getInt("type") == 2){
							musicInfo.data = urlInfo.get("url").toString();
							break;
						}
					}
					Log.i("SearchMusicThread", "ttpod--------" + musicInfo._id + "---" + musicInfo.musicName);
					temp.add(musicInfo);
				}else{
					System.out.println("---------result="+dateJSONObject.toString());
				}
				} catch (JSONException e) {
					// A JSONException inside one entry drops only that entry, and the loop goes on
					// with the next.
					Log.w("SearchMusicThread", "ttpod entry " + i + " skipped", e);
				}
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return temp;
	}
}
