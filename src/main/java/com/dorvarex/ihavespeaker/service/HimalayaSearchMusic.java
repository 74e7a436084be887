/*
 * Builds a signed search URL for the Himalaya service and turns that search's JSON reply into
 * MusicInfo items. getSearchUrl() asks the HimalayaSignature singleton for a URL built from the
 * current keyword and page size. The caller fetches it and passes the response text to
 * getSearchList(). That method parses the tracks array into Himalaya_Music_Info objects, then maps
 * each one to a MusicInfo whose id is offset by the given size.
 */
package com.dorvarex.ihavespeaker.service;

import com.dorvarex.ihavespeaker.model.Himalaya_Music_Info;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.HimalayaSignature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HimalayaSearchMusic {
	// 搜索的关键字
	private String search_key = "12";
	// 搜索返回的结果条数
	private int count = 10;
	
	private HimalayaSignature mHimalayaSignature;
	
	public HimalayaSearchMusic(String search_key) {
		mHimalayaSignature = HimalayaSignature.getInstance();
		setSearchKey(search_key);
	}
	
	// 设置搜索关键字
	public void setSearchKey(String key) {
		this.search_key = key;
	}
	
	// 获取搜索音乐列表url
	public String getSearchUrl() {
		return mHimalayaSignature.getUrl_SearchMusicList(search_key,count);
	}
	
	/**
	 * t is the JSON response text; size is the first id assigned, and each later track adds its
	 * index to it.
	 */
	public List<MusicInfo> getSearchList(String t,int size) {
		List<Himalaya_Music_Info> list_Himalaya_Music = getAlbumMusicList(t);
		return getHimalayaMusicInfo(list_Himalaya_Music, size);
	}
	
	// 默认每页搜索10条返回结果,可以手动进行修改
	public int getCount() {
		return count;
	}
	// 默认每页搜索10条返回结果,可以手动进行修改
	public void setCount(int count) {
		this.count = count;
	}
	
	private List<Himalaya_Music_Info> getAlbumMusicList(String t) {
		List<Himalaya_Music_Info> list = new ArrayList<Himalaya_Music_Info>();
		// Null or empty text gives an empty list without any parsing.
		if (t == null || t.equals("")) {
			return list;
		}
		JSONObject jsonTempObj;
		JSONArray jsonArrayTracks;
		try {
			jsonTempObj = new JSONObject(t);
			// A zero total_count returns an empty list. The header getInt calls below throw if
			// those keys are missing, and the catch then returns the still-empty list.
			if (jsonTempObj.getInt("total_count")!=0) {
				/**
				 * 解析头部信息
				 */
				jsonTempObj.getInt("total_page");
				jsonTempObj.getInt("category_id");
				jsonTempObj.getInt("current_page");
				
				jsonArrayTracks = new JSONArray(jsonTempObj.getString("tracks"));
				int lengh_ = jsonArrayTracks.length();
				Himalaya_Music_Info himalaya_Music_Info;
				JSONObject jsonTempElement;
				for (int i = 0; i < lengh_; i++) {
					himalaya_Music_Info = new Himalaya_Music_Info();
					
					// getInt and getString throw on a missing key, so one incomplete track ends
					// the loop and only the tracks before it are returned. The optString fields
					// fall back to an empty string instead.
					jsonTempElement = (JSONObject) jsonArrayTracks.get(i);
					himalaya_Music_Info.setId(jsonTempElement.getInt("id"));
					himalaya_Music_Info.setKind(jsonTempElement.getString("kind"));
					himalaya_Music_Info.setCategory_id(jsonTempElement.getInt("category_id"));
					himalaya_Music_Info.setTrack_title(jsonTempElement.getString("track_title"));
					himalaya_Music_Info.setTrack_tags(jsonTempElement.optString("track_tags"));					
					himalaya_Music_Info.setCover_url_large(jsonTempElement.optString("cover_url_large"));
					himalaya_Music_Info.setPlay_url_64(jsonTempElement.getString("play_url_64"));					
					list.add(himalaya_Music_Info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private List<MusicInfo> getHimalayaMusicInfo(List<Himalaya_Music_Info> list,int size){
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		if (null != list && !list.isEmpty()) {
			int iCount = size;
			MusicInfo mMusic;
			int radioListSize = list.size();
			Himalaya_Music_Info mInfo;
			for (int index = 0;index < radioListSize;index++){
				mMusic = new MusicInfo();
				mInfo = list.get(index);
				// For example, size 20 with three tracks gives ids 20, 21 and 22.
				mMusic._id = iCount + index;
				mMusic.musicName = mInfo.getTrack_title() + "";
				mMusic.data = mInfo.getPlay_url_64();
				mMusic.artist = mInfo.getTrack_tags();
				mMusic.albumUrl = mInfo.getCover_url_large();
				// Every item from this search is marked with type 5.
				mMusic.type = 5;
				
				musicList.add(mMusic);
			}
		}
		return musicList;
	}
}
