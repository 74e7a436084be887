package com.dorvarex.ihavespeaker;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.dorvarex.ihavespeaker.interfaces.IXimalayaActionCallback;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.service.PandoraMusicThread;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlay extends BaseActivity {
    /**
     * Index handed to WiFiOpThread once the device list is created. It is reset to 0 when that
     * operation ends or when creation fails.
     */
    private int mPosition;

	private WorkingWaitDialog workingWaitDialog;
    /**
     * A single instance serves the device calls. Type must be set before each call, since success
     * and failure branch on it alone.
     */
    class IWifiMusicActionCallback implements IWiimuActionCallback {
    	// Code of the device operation whose result this callback reports
    	private int type;
		public void setType(int type) {
			this.type = type;
		}
		
    	@Override
		public void success(Map dataMap) {
    		switch (type) {
			case 0:
				Log.i(getClass().getName(), "设备播放列表创建OK");
				// Follow-up step: WiFiOpThread runs for mPosition with code 1 only after the
				// device list was created.
				new WiFiOpThread(mPosition, 1).start();
				break;
			case 11:
				Log.e(getClass().getName(), "设备播放停止ok");
				break;
			case 2:
				Log.i(getClass().getName(), "设备播放OK");
				break;
			case 3:
				Log.e(getClass().getName(), "设备播放暂停ok");
				break;
			case 1:
				Log.i(getClass().getName(), "设备播放列表删除OK");
				break;
			case 7:
				Log.i(getClass().getName(), "设备播放指定歌曲OK");
				break;
			case 9:
				// Nulled after cancel, so later results do not cancel it a second time.
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				Log.e(getClass().getName(), "----------------------设备播放对应列表歌曲ok---------------------------------");
				// Reset on both success and failure, so the next list starts again at position 0.
				mPosition = 0;
				break;
			case 6:
				Log.i(getClass().getName(), "设备播放CurQueueOK");
				break;
			case 5:
				Log.i(getClass().getName(), "设备播放TotalQueueOK");
				break;
			case 8:
				Log.e(getClass().getName(), "设备播放列表替换ok");
				break;
			case 10:
				Log.e(getClass().getName(), "设备固定列表创建ok");
				break;
			case 20: {
				Message msg = new Message();
				Bundle bl = new Bundle();
				bl.putInt("msgType", 20);
				// Absent keys become empty strings, so the handler always receives all three keys.
				if(dataMap.get("TrackDuration")!=null){
					bl.putString("TrackDuration", dataMap.get("TrackDuration").toString());
				}else{
					bl.putString("TrackDuration", "");
				}
				if(dataMap.get("RelTime")!=null){
					bl.putString("RelTime", dataMap.get("RelTime").toString());
				}else{
					bl.putString("RelTime", "");
				}
				if(dataMap.get("TrackMetaData")!=null){
					bl.putString("TrackMetaData", dataMap.get("TrackMetaData").toString());
				}else{
					bl.putString("TrackMetaData", "");
				}
				msg.setData(bl);
				getDevicePlayInfoHandler.sendMessage(msg);
			}
				break;
			case 12:
				System.out.println("-------WIFI_GETVOLUME OK--------"+dataMap.toString());
				break;
				case 28:
					System.out.println("-------WIFI_DOUBANLOGIN OK--------" + dataMap.toString());
					break;
				case 29:
					System.out.println("-------WIFI_PANDORALOGIN OK--------" + dataMap.toString());

					// This sets type on the shared iWiimuActionCallback field, so every later
					// result delivered to that instance is handled as code 31 until setType is
					// called again.
					iWiimuActionCallback.setType(31);
					PandoraMusicThread pandoraMusicThread = new PandoraMusicThread(0, iWiimuActionCallback);
					pandoraMusicThread.start();

					break;
				case 26:
					System.out.println("-------WIFI_DOUBANGETQUEUEONLINE OK--------" + dataMap.toString());
					break;
				case 32:
					System.out.println("-------WIFI_PANDORAGETQUEUEONLINE OK--------" + dataMap.toString());
					break;
				case 27:
					System.out.println("-------WIFI_DOUBANSEARCHQUEUEONLINE OK--------" + dataMap.toString());
					break;
				case 30:
					System.out.println("-------WIFI_DOUBANLOGINSTATE OK--------" + dataMap.toString());
					break;
				case 31:
					System.out.println("-------WIFI_PANDORALOGINSTATE OK--------" + dataMap.toString());
					break;
				default:
				break;
			}
    	}

		@Override
		public void failure(Exception e) {
			switch (type) {
			case 0:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				mPosition = 0;
				Log.e(getClass().getName(), "--------------设备播放列表创建fail----------------------");
				break;
			case 2:
				Log.e(getClass().getName(), "设备播放fail");
				break;
			case 3:
				Log.e(getClass().getName(), "设备播放暂停fail");
				break;
			case 1:
				Log.e(getClass().getName(), "设备播放列表删除fail");
				break;
			case 7:
				Log.e(getClass().getName(), "设备播放指定歌曲fail");
				break;
			case 9:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				Log.e(getClass().getName(), "----------------------设备播放对应列表歌曲fail-------------------------");
				mPosition = 0;
				break;
			case 8:
				Log.e(getClass().getName(), "设备播放列表替换fail");
				break;
			case 10:
				Log.e(getClass().getName(), "设备固定列表创建fail");
				break;
			case 11:
				Log.e(getClass().getName(), "设备播放停止fail");
				break;
				case 28:
					System.out.println("-------WIFI_DOUBANLOGIN FAIL--------");
					break;
				case 26:
					System.out.println("-------WIFI_DOUBANGETQUEUEONLINE FAIL--------");
					break;
				case 27:
					System.out.println("-------WIFI_DOUBANSEARCHQUEUEONLINE FAIL--------");
					break;
				case 29:
					System.out.println("-------WIFI_PANDORALOGIN FAIL--------");
					break;
				case 32:
					System.out.println("-------WIFI_PANDORAGETQUEUEONLINE FAIL--------");
					break;
				case 31:
					System.out.println("-------WIFI_PANDORALOGINSTATE FAIL--------");
					break;
				case 30:
					System.out.println("-------WIFI_DOUBANLOGINSTATE FAIL--------");
					break;
			default:
				break;
			}
		}
    	
    }
    
    /**
     * Follows the same scheme as IWifiMusicActionCallback but reacts only to codes 0 and 9; any
     * other code is ignored.
     */
    class ISearchMusicActionCallback implements IWiimuActionCallback {
    	private int type;
		public void setType(int type) {
			this.type = type;
		}
		
    	@Override
		public void success(Map dataMap) {
    		switch (type) {
			case 0:
				Log.i(getClass().getName(), "设备播放列表创建OK");
				new WiFiOpThread(mPosition, 1).start();
				break;
			case 9:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				Log.e(getClass().getName(), "----------------------设备播放对应列表歌曲ok---------------------------------");
				mPosition = 0;
				break;
			default:
				break;
			}
    	}

		@Override
		public void failure(Exception e) {
			switch (type) {
			case 0:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				mPosition = 0;
				Log.e(getClass().getName(), "--------------设备播放列表创建fail----------------------");
				break;
			case 9:
				if(workingWaitDialog!=null){
    				workingWaitDialog.cancel();
    				workingWaitDialog = null;
    			}
				Log.e(getClass().getName(), "----------------------设备播放对应列表歌曲fail-------------------------");
				mPosition = 0;
				break;
			default:
				break;
			}
		}
    	
    }
    
    private IWifiMusicActionCallback iWiimuActionCallback = new IWifiMusicActionCallback();
    
    /**
     * Merges local library matches for msg with online tracks. With optype 0, msg is matched as
     * one substring of name or artist. Any other value splits msg on commas and matches each key.
     * setMsg and setType must be called before the request.
     */
    class IXimalayaSearchActionCallback implements IXimalayaActionCallback {
    	private int optype;
    	private String msg;
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public void setType(int type) {
			this.optype = type;
		}
		
		@Override
		public void success(int type, JSONObject result){
			// Closed first, so the dialog goes away whatever the parse outcome.
			if(workingWaitDialog!=null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}
			JSONArray tracks;
			try {
				tracks = result.getJSONArray("tracks");
				System.out.println("tracks size=" + tracks.length());
				List<MusicInfo> temp = new ArrayList<MusicInfo>();
				int i;
	    		if(optype==0) {
	    			for(i=0;i<MusicUtils.mMusicInfoDao.getMusicInfo().size();i++) {
	    				MusicInfo localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
	    				if(localMusicInfo.musicName.indexOf(msg)!=-1) {
	    					MusicInfo musicInfo = new MusicInfo();
	    					// _id is the position the entry takes in temp, so local matches are
	    					// numbered 0, 1, 2 in the order found.
	    					musicInfo._id = temp.size();
	    					musicInfo.musicName = localMusicInfo.musicName;
	    					musicInfo.data = localMusicInfo.data;
	    					musicInfo.artist = localMusicInfo.artist;
	    					temp.add(musicInfo);
	    				} else if(localMusicInfo.artist.indexOf(msg)!=-1) {
	    					MusicInfo musicInfo = new MusicInfo();
	    					musicInfo._id = temp.size();
	    					musicInfo.musicName = localMusicInfo.musicName;
	    					musicInfo.data = localMusicInfo.data;
	    					musicInfo.artist = localMusicInfo.artist;
	    					musicInfo.albumId = localMusicInfo.albumId;
	    					temp.add(musicInfo);
	    				}
	    			}
	    		} else {
	    			// Each comma-separated key is tested on its own, so a track matching several
	    			// keys is added once per matching key.
	    			String[] key = msg.split(",");
	    			for(i=0;i<MusicUtils.mMusicInfoDao.getMusicInfo().size();i++) {
	    				MusicInfo localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
	    				for(int j=0;j<key.length;j++) {
		    				if(localMusicInfo.musicName.indexOf(key[j])!=-1) {
		    					MusicInfo musicInfo = new MusicInfo();
		    					musicInfo._id = temp.size();
		    					musicInfo.musicName = localMusicInfo.musicName;
		    					musicInfo.data = localMusicInfo.data;
		    					musicInfo.artist = localMusicInfo.artist;
		    					musicInfo.albumId = localMusicInfo.albumId;
		    					temp.add(musicInfo);
		    				} else if(localMusicInfo.artist.indexOf(key[j])!=-1) {
		    					MusicInfo musicInfo = new MusicInfo();
		    					musicInfo._id = temp.size();
		    					musicInfo.musicName = localMusicInfo.musicName;
		    					musicInfo.data = localMusicInfo.data;
		    					musicInfo.artist = localMusicInfo.artist;
		    					musicInfo.albumId = localMusicInfo.albumId;
		    					temp.add(musicInfo);
		    				}
	    				}
	    			}
	    		}
				// Online tracks follow the local matches. Their _id restarts at 0 from their index
				// in tracks, and type 5 with albumId -1 sets them apart from local entries.
				for(i=0;i<tracks.length();i++) {
					JSONObject tracksItem = tracks.getJSONObject(i);
					MusicInfo musicInfo = new MusicInfo();
					musicInfo._id = i;
					musicInfo.musicName = tracksItem.getString("title");
					musicInfo.data = tracksItem.getString("play_url_32");
					musicInfo.artist = tracksItem.getString("album_title");
					musicInfo.albumUrl = tracksItem.getString("cover_url_large");
					musicInfo.type = 5;
					musicInfo.albumId = -1;
					temp.add(musicInfo);
				}
				// An empty result leaves the current list as it is and sends no message.
				if(!temp.isEmpty()) {
		        	System.out.println("-----------MusicApp.getListView().addAll--------------");
		        	// Removing the list from itself empties it before the new entries are added.
		        	MusicApp.getListView().removeAll(MusicApp.getListView());
		        	MusicApp.getListView().addAll(temp);
		        	if(optype==0) {
		        		System.out.println("-----------searchnodatamsg gone 5--------------");
		        		mHandler.sendEmptyMessage(5);
		        	} else {
		        		System.out.println("-----------searchnodatamsg gone 6--------------");
		        		mHandler.sendEmptyMessage(6);
		        	}
	        	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void fail(int type, JSONObject result) {
			if(workingWaitDialog!=null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}
			List<MusicInfo> temp = new ArrayList<MusicInfo>();
			if(optype==0) {
    			for(int i=0;i<MusicUtils.mMusicInfoDao.getMusicInfo().size();i++) {
    				MusicInfo localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
    				if(localMusicInfo.musicName.indexOf(msg)!=-1) {
    					temp.add(localMusicInfo);
    				} else if(localMusicInfo.artist.indexOf(msg)!=-1) {
    					temp.add(localMusicInfo);
    				}
    			}
    		} else {
    			String[] key = msg.split(",");
    			for(int i=0;i<MusicUtils.mMusicInfoDao.getMusicInfo().size();i++) {
    				MusicInfo localMusicInfo = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
    				for(int j=0;j<key.length;j++) {
    					System.out.println("key=" + key[j]);
	    				if(localMusicInfo.musicName.indexOf(key[j])!=-1) {
	    					temp.add(localMusicInfo);
	    				} else if(localMusicInfo.artist.indexOf(key[j])!=-1) {
	    					temp.add(localMusicInfo);
	    				}
    				}
    			}
    		}
			if(!temp.isEmpty()) {
	        	MusicApp.getListView().removeAll(MusicApp.getListView());
	        	MusicApp.getListView().addAll(temp);
	        	if(optype==0) {
	        		mHandler.sendEmptyMessage(5);
	        	} else {
	        		mHandler.sendEmptyMessage(6);
	        	}
	        }
		}
		
	}
}
