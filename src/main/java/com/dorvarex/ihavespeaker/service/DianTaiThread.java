/*
 * Loads radio channel data from the remote service on a background thread and shows it in an
 * XListView. The type code picks the work: 1 fetches the city list, 3 fetches play info for each
 * entry of mList_Channel, 4 fetches nationwide channels and then each channel's stream, and any
 * other type fetches the channels of the area field and their streams. Results land in static
 * lists shared by every instance and are saved through MusicUtils.mRadioInfoDao. Type 4 and the
 * fallback branch also convert them into MusicInfo entries in mList_Music. A modal wait dialog
 * covers the run, and a static flag reports whether a load is active.
 */
package com.dorvarex.ihavespeaker.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.adapter.DianTaiChannelAdapter;
import com.dorvarex.ihavespeaker.model.DianTaiChannel;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;
import com.dorvarex.ihavespeaker.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianTaiThread extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private int type;
	private WorkingWaitDialog workingWaitDialog;
	private StringBuffer url;
	
	//适配器
	public static List<DianTaiChannel> mList_Channel = null;
	/**
	 * These static lists and adapters outlive each task, so a later task reads what an earlier one
	 * stored. initData only creates lists that are still null and never clears them.
	 */
	public static DianTaiChannelAdapter mAdapter_Channel = null;
	
	public static List<RadioInfo> mList_Country = null;
	private DianTaiChannelAdapter mAdapter_City = null;
	
	public static List<RadioInfo> mList_City = null;
	/**
	 * Holds the channels of the area last loaded by the fallback branch. A failed load sets it to
	 * null, and a later task's initData replaces that null with an empty list.
	 */
	public static List<RadioInfo> mList_City_Channel = null;
	public static DianTaiChannelAdapter mAdapter_City_Channel = null;

	//City的频道
	public static List<RadioInfo> mList_RadioInfo_City = null;
	
	//所有频道
	public static List<MusicInfo> mList_Music = null;
	public static List<RadioInfo> mList_RadioInfo = null;
		
	private String channelId = "";
	private String terminalType = "PC";
	private String location = "http%3A//www.radio.cn/";
	private String area = "100";
	
	private XListView xlistView;
	/**
	 * Static, so it is shared by all instances. It is set true when doInBackground starts and
	 * false in onPostExecute.
	 */
	private static boolean isRunning = false;
	
	/**
	 * Stays -2 unless the first constructor supplies another value. It is copied into parentid of
	 * the radios built by types 3 and 4.
	 */
	private int parentIdType = -2;
	
	
	/**
	 * Layout resource id passed to each DianTaiChannelAdapter. Only the second constructor sets
	 * it.
	 */
	int resource;
	

	/**
	 * Leaves xlistView and resource unset. onPostExecute uses xlistView for types 1, 4 and 5, so
	 * this form fits only the other types.
	 */
	public DianTaiThread(Context context,  int parentIdType, int type) {
		super();
		this.type = type;
		this.parentIdType = parentIdType;
		this.context = context;
		initData();
	}

	/**
	 * Supplies the list view that onPostExecute refreshes and fills. parentIdType keeps its -2.
	 */
	public DianTaiThread(Context context, XListView xlistView, int resource, int type) {
		super();
		this.type = type;
		this.context = context;
		this.resource = resource;
		this.xlistView = xlistView;
		
		initData();
	}
	

	private void initData(){
		if(mList_Channel == null){
			mList_Channel = new ArrayList<DianTaiChannel>();
		}
		if(mList_Music == null){
			mList_Music = new ArrayList<MusicInfo>();
		}
		if(mList_RadioInfo == null){
			mList_RadioInfo = new ArrayList<RadioInfo>();
		}
		if(mList_Country == null){
			mList_Country = new ArrayList<RadioInfo>();
		}
		if(mList_City == null){
			mList_City = new ArrayList<RadioInfo>();
		}
		if(mList_City_Channel == null){
			mList_City_Channel = new ArrayList<RadioInfo>();
		}
	}
	
	public void setArea(String area) {
		this.area = area;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Rebuilds url from the type and the current channelId, terminalType, location and area, so
	 * setters must run before it. For an unknown type, url is left as it was.
	 */
	private void getUrl(){
		switch (type) {
		case 1:
			url = new StringBuffer("http://bk2.radio.cn/mms4/videoPlay/getAreaAndType.jspa?callback=?");
			break;
		case 2:
			url = new StringBuffer("http://bk2.radio.cn/mms4/videoPlay/pcGetChannels.jspa?");
			break;
		case 3:
			url = new StringBuffer("http://bk2.radio.cn/mms4/videoPlay/getChannelPlayInfoJson.jspa?");
			url.append("channelId=");
			url.append(channelId);
			url.append("&terminalType=");
			url.append(terminalType);
			url.append("&location=");
			url.append(location);
			break;
		case 4:
			url = new StringBuffer("http://bk2.radio.cn/mms4/videoPlay/pcGetChannels.jspa?");
			url.append("area=100&type=0&callback=?");
			break;
		case 5:
			url = new StringBuffer("http://bk2.radio.cn/mms4/videoPlay/pcGetChannels.jspa?");
			url.append("area=");
			url.append(area);
			url.append("&type=0&callback=?");
			break;
		default:
			break;
		}
		
	}

	/**
	 * Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it stays up
	 * until onPostExecute dismisses it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		workingWaitDialog = new WorkingWaitDialog(context,
				R.style.musicFolderDialogstyle);
		workingWaitDialog.setCancelable(false);

		Window win = workingWaitDialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setLayout(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		workingWaitDialog.setWorkInfo(context.getResources().getString(
				R.string.working_info));
		workingWaitDialog.show();

	}

	/**
	 * Builds a new adapter over the given list and attaches it to the view. NotRefreshAtBegin is
	 * called only when the list has entries.
	 */
	private void setChannelAdapter(List<RadioInfo> mList_Channel, DianTaiChannelAdapter mAdapter_Channel){
		mAdapter_Channel = new DianTaiChannelAdapter(context, resource, mList_Channel);
		xlistView.setAdapter(mAdapter_Channel);
		if(!mList_Channel.isEmpty()){
			xlistView.NotRefreshAtBegin();
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		workingWaitDialog.dismiss();
		
		setRunning(false);
		
		// Types 1, 4 and 5 stop the list's refresh indicator if it is still running. Other types
		// leave the view untouched here.
		if((type == 1 || type == 4 || type == 5) && xlistView.isRefreshing()){
			xlistView.stopRefresh();
		}

		// Type 1 shows cities, 4 nationwide channels and 5 the area's channels. Types 2 and 3
		// succeed without changing the view, and any false result shows a short failure toast.
		if (result) {
			switch (type) {
			case 1:
				setChannelAdapter(mList_City, mAdapter_City);
				break;
			case 4:
				setChannelAdapter(mList_Country, mAdapter_Channel);
				break;
			case 5:
				setChannelAdapter(mList_City_Channel, mAdapter_City_Channel);
				break;
			default:
				break;
			}

		} else {
			Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		// Marks a load as active before any network call. The flag is reset on the UI thread in
		// onPostExecute.
		setRunning(true);

		if (type == 1) {
			getUrl();
			StringBuilder info = Tools.sendHttpRequest(url.toString());
			if (info != null) {
				List<RadioInfo> cities = getCityList(info);
				if (cities != null) {
					mList_City = cities;
					// mList_City is replaced only when parsing returns a list, and that list is
					// saved through the DAO before success is reported.
					MusicUtils.mRadioInfoDao.saveRadioInfo(mList_City);
					return true;
				}
			}
		} else if (type == 3){
			// Requests play info once per stored channel, rebuilding url for each id. Channels
			// whose request or parse fails are left out of mList_RadioInfo, yet the branch returns
			// true whenever mList_Channel had entries, even if none succeeded.
			if (!mList_Channel.isEmpty()) {
				mList_RadioInfo.clear();
				for (int i=0; i<mList_Channel.size(); i++) {
					DianTaiChannel channel = mList_Channel.get(i);
					setChannelId(channel.getChannelId());
					getUrl();
					
					StringBuilder info = Tools.sendHttpRequest(url.toString());
					if (info != null) {
						RadioInfo radio = setRadioList(channel, info);
						if (radio != null) {
							mList_RadioInfo.add(radio);
						}
					}
				}
				if(!mList_Channel.isEmpty()){
					return true;
				}
			}
		} else if(type == 4){

			getUrl();
			StringBuilder info = Tools.sendHttpRequest(url.toString());
			// A body shorter than three characters is rejected, since the trims below remove
			// three. Exactly three characters leave an empty string, which then fails JSON parsing
			// and returns false.
			if (info != null && info.length() >= 3) {

				try {
					// Two leading characters and the last one are cut before parsing, so a
					// 10-character body leaves 7.
					info.delete(0, 2);
					info.deleteCharAt(info.length() - 1);
					List<RadioInfo> list = new ArrayList<RadioInfo>();
					JSONArray arr = new JSONArray(info.toString());
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = (JSONObject) arr.get(i);

						String id = temp.getString("channelId");
						String name = temp.getString("channelName");
						String icon = temp.getString("icon");
						
						RadioInfo radio = new RadioInfo();
						radio.radiochannelid = id;
						radio.radioname = name;
						radio.radioimg = icon;
						radio.parentid = parentIdType;
						
						// url is overwritten per channel with a play-info request built inline
						// rather than through getUrl, using the current terminalType and location.
						url = new StringBuffer("http://bk2.radio.cn/mms4/videoPlay/getChannelPlayInfoJson.jspa?");
						url.append("channelId=");
						url.append(id);
						url.append("&terminalType=");
						url.append(terminalType);
						url.append("&location=");
						url.append(location);
						
						StringBuilder str = Tools.sendHttpRequest(url.toString());
						if(str != null){
							// setRadioList returns the same radio even when the play-info body
							// cannot be parsed. Such a channel is still listed with the id, name
							// and icon from the array, but without fields from this response.
							list.add(setRadioList(radio, str));
						}
					}
					
					// Saves and publishes only a non-empty result. An empty array falls through to
					// return false.
					if(!list.isEmpty()){
						MusicUtils.mRadioInfoDao.saveRadioInfo(list);
						mList_Music = getMusicInfo(list);
						mList_Country = list;
						return true;
					}
				} catch (JSONException e) {
					Log.e("DianTaiCountryActivity setChannelList  4", e.toString());
					e.printStackTrace();
				}
				return false;
			}
		} else {
			// Handles types 2 and 5 and any other value not matched above.
			getUrl();
			StringBuilder info = Tools.sendHttpRequest(url.toString());
			// A body of five characters or fewer counts as failure and sets mList_City_Channel to
			// null. A longer body returns true even if no channel was parsed, which leaves the
			// list empty and mList_Music unchanged.
			if (info != null && info.length()>5) {
				mList_City_Channel = setCityChannelList(info);
				if(!mList_City_Channel.isEmpty()){
					MusicUtils.mRadioInfoDao.saveRadioInfo(mList_City_Channel);
					mList_Music = getMusicInfo(mList_City_Channel);
				}
				return true;
			}else{
				mList_City_Channel = null;
			}
		}
		return false;
	}

	/**
	 * Parses the channel array after the same two-and-one character trim, then fetches each
	 * channel's play info with a second request. A JSON error stops the loop and returns the
	 * channels gathered so far.
	 */
	private List<RadioInfo> setCityChannelList(StringBuilder info) {
		List<RadioInfo> list = new ArrayList<RadioInfo>();
		try {
			info.delete(0, 2);
			info.deleteCharAt(info.length() - 1);
			list.clear();
			JSONArray arr = new JSONArray(info.toString());
			for (int i = 0; i < arr.length(); i++) {
				JSONObject temp = (JSONObject) arr.get(i);
				RadioInfo channel = new RadioInfo();
				String channelId = temp.getString("channelId");
				String channelName = temp.getString("channelName");
				String channelIcon = temp.getString("icon");
				
				channel.radiochannelid = channelId;
				channel.radioname = channelName;
				channel.radioimg = channelIcon;
				
				// area must be a decimal integer string, since it becomes each channel's parentid.
				// With the default "100" the parentid is 100.
				channel.parentid = Integer.valueOf(area);
				
				url = new StringBuffer("http://bk2.radio.cn/mms4/videoPlay/getChannelPlayInfoJson.jspa?");
				url.append("channelId=");
				url.append(channelId);
				url.append("&terminalType=");
				url.append(terminalType);
				url.append("&location=");
				url.append(location);
				
				StringBuilder str = Tools.sendHttpRequest(url.toString());
				if(str != null){
					list.add(setRadioList(channel, str));
				}
			}
			return list;
		} catch (JSONException e) {
			Log.e("DianTaiCountryActivity setChannelList", e.toString());
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * Reads the static flag, so it reports a load started by any instance.
	 */
	public boolean isRunning() {
		return isRunning;
	}

	private void setRunning(boolean isRunning) {
		DianTaiThread.isRunning = isRunning;
	}

	
	/**
	 * Drops five leading characters and one trailing one before parsing; a 30-character body
	 * leaves 24. Only the first stream's URL is kept, and a JSON error yields null.
	 */
	private RadioInfo setRadioList(DianTaiChannel channel, StringBuilder info) {

		RadioInfo radio = null;
		try {
			radio = new RadioInfo();
			info.delete(0, 5);
			info.deleteCharAt(info.length() - 1);
			
			JSONObject obejct = new JSONObject(info.toString());
			String name = obejct.getString("channelName");
			String description = obejct.getString("description");
			String url = ((JSONObject) obejct.getJSONArray("streams").get(0)).getString("url");
			
			// Id and icon come from the channel, not from the response, and parentid comes from
			// parentIdType.
			radio.radiochannelid = channel.getChannelId();
			radio.parentid = parentIdType;
			radio.radioname = name;
			radio.radiourl = url;
			radio.radiodesc = description;
			radio.radioimg = channel.getIcon();
			
		} catch (JSONException e) {
			Log.e("DianTaiThread setRadioList1", e.toString());
			e.printStackTrace();
			return null;
		}
		return radio;
	}

	/**
	 * Fills the name, stream URL and description of an existing radio from a play-info body, after
	 * trimming five leading characters and one trailing one. An empty or blank body, or a JSON
	 * error, returns the radio with those fields unchanged. sourcetype becomes 2 only on success,
	 * and the trims alter the caller's StringBuilder.
	 */
	private RadioInfo setRadioList(RadioInfo radio, StringBuilder info) {

		if (info == null || info.toString().trim().equals("")) {
			return radio;
		}
		try {
			info.delete(0, 5);
			info.deleteCharAt(info.length() - 1);
			
			JSONObject obejct = new JSONObject(info.toString());
			String name = obejct.getString("channelName");
			String description = obejct.getString("description");
			String url = ((JSONObject) obejct.getJSONArray("streams").get(0)).getString("url");
			
			radio.radioname = name;
			radio.radiourl = url;
			radio.radiodesc = description;
			radio.sourcetype = 2;
			
		} catch (JSONException e) {
			Log.e("DianTaiThread setRadioList2", e.toString());
			e.printStackTrace();
		}

		return radio;
	}

	/**
	 * Returns null for a body under three characters, or when the outer object or its area array
	 * cannot be read. An error inside the loop returns the cities parsed so far.
	 */
	private List<RadioInfo> getCityList(StringBuilder info) {

		List<RadioInfo> list = null;
		if (info.length() < 3) {
			return list;
		}
		
		info.delete(0, 2);
		info.deleteCharAt(info.length() - 1);

		try {
			JSONObject jsoObject = new JSONObject(info.toString());
			JSONArray arr = jsoObject.getJSONArray("area");
			list = new ArrayList<RadioInfo>();
			list.clear();
			
			// 跳过第一项
			for (int i = 1; i < arr.length(); i++) {
				
				JSONObject temp = (JSONObject) arr.get(i);
				RadioInfo city = new RadioInfo();
				// Every city gets parentid -7 and keeps its area key in radiochannelid. Because
				// the loop starts at index 1, an array of 5 entries yields 4 cities.
				city.parentid = -7;
				city.radioname = temp.getString("value");
				city.radiochannelid = temp.getString("key");
				city.radiourl = temp.getString("url");
				
				city.sourcetype = 2;
				
				list.add(city);
			}
			return list;
		} catch (JSONException e) {
			Log.e("DianTaiCityActivity setCityList", e.toString());
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Maps each track back to a radio under the given parentid, the reverse of getMusicInfo. An
	 * empty list returns null rather than an empty list.
	 */
	public static List<RadioInfo> getRadioInfo(int parentid, List<MusicInfo> musicList){
		
		List<RadioInfo> radioList = null;
		if(musicList.isEmpty()){
			return radioList;
		}
		
		radioList = new ArrayList<RadioInfo>();
		for(int i=0, musicListSize=musicList.size(); i<musicListSize; i++){
			RadioInfo radio = new RadioInfo();
			MusicInfo music = musicList.get(i);
			radio.parentid = parentid;
			radio.radioname = music.musicName;
			radio.radiourl = music.data;
			radio.radiodesc = music.artist;
			radio.radioimg = music.albumUrl;
			
			radioList.add(radio);
		}
		return radioList;
	}
	

	/**
	 * Always returns a list, which is empty for empty input. _id is the index, so three radios get
	 * ids 0, 1 and 2, and each entry gets type 2.
	 */
	public static List<MusicInfo> getMusicInfo(List<RadioInfo> radioList){
		
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();

		if(!radioList.isEmpty()){
			for(int i=0, radioListSize=radioList.size(); i<radioListSize; i++){
				MusicInfo music = new MusicInfo();
				RadioInfo radio = radioList.get(i);
				music._id = i;
				music.musicName = radio.radioname;
				music.data = radio.radiourl;
				music.artist = radio.radiodesc;
				music.albumUrl = radio.radioimg;
				music.type = 2;
				
				musicList.add(music);
				
				Log.i("getMusicInfo", music.musicName + " " + music.data);
			}
		}

		return musicList;
	}
	
	/**
	 * Single-radio form of the list conversion, with the caller's position as _id. A null radio
	 * returns null.
	 */
	public static MusicInfo getMusicInfo(RadioInfo radio, int position){
		
		if(radio == null){
			return null;
		}
	
		MusicInfo music = new MusicInfo();

		music._id = position;
		music.musicName = radio.radioname;
		music.data = radio.radiourl;
		music.artist = radio.radiodesc;
		music.albumUrl = radio.radioimg;
		music.type = 2;
			
		Log.e("getMusicInfo", music.musicName + " " + music.data);
		return music;
	}
	
}
