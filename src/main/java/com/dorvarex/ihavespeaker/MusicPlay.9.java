package com.dorvarex.ihavespeaker;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.interfaces.IWiFiAudioCallback;
import com.dorvarex.ihavespeaker.interfaces.IWiFiMCUCallback;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.model.RadioInfo;
import com.dorvarex.ihavespeaker.util.IhaveBTControl;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;
import com.dorvarex.ihavespeaker.view.WorkingWaitDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlay extends BaseActivity {
	private ImageView leftmenuimg;
	private ImageView pauseimg;
	private ImageView init_musicplayerimg;
	private ImageView musichistory;

	private Intent intent;
	private WorkingWaitDialog workingWaitDialog ;
	private boolean bNextWorkOver = true;
	private final Handler getHardwareVersionHandler;

	/**
	 * Reacts only to "com.dorvarex.music.broadcast", switching on PLAY_STATE_NAME.
	 */
	private class MusicPlayBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dorvarex.music.broadcast")) { 
				// Without the extra the type is -1, which no case handles, so the broadcast is
				// ignored.
				int type=intent.getIntExtra("PLAY_STATE_NAME",-1);
				intent.getBundleExtra("music"); 
				switch (type) {
				case 3:{
					pauseimg.setVisibility(View.VISIBLE);
					break;
				}
				case 4:{
					musichistory.setImageResource(R.drawable.btn_favoitec);
					break;
				}
				case 5:{
					musichistory.setImageResource(R.drawable.btn_favoite);
					break;
				}
				case 0:{
					MusicApp.mServiceManager.next();
					break;
				}
				case 2:{
					init_musicplayerimg.setVisibility(View.GONE);
					if(Tools.getCurPlayMusic().type!=3){
						MusicApp.curPlayListName = "";
					}
					// Types other than 2 to 5 keep the default icon.
					int drawInt=R.drawable.icon_mine;
					if(MusicApp.mServiceManager.getCurMusic().type==3){
						drawInt = R.drawable.douban_icon_mine;
					}else if(MusicApp.mServiceManager.getCurMusic().type==4){
						drawInt = R.drawable.ttpod_icon_mine;
					}else if(MusicApp.mServiceManager.getCurMusic().type==5){
						drawInt = R.drawable.himalaya_icon_mine;
					}else if(MusicApp.mServiceManager.getCurMusic().type==2){
						drawInt = R.drawable.diantai_icon_mine;
					}
					leftmenuimg.setImageDrawable(getResources().getDrawable(drawInt));
					pauseimg.setVisibility(View.GONE);
					// History and favourite state are refreshed only for a fresh start, not a
					// resume from pause. ispause is cleared afterwards in either case, so the next
					// start refreshes again.
					if(!MusicApp.ispause){
						if(MusicApp.mServiceManager.getCurMusic().type==2){
							boolean isadd = true;
							// Radios are matched by display name. The first match is marked as
							// played by its key; if nothing matches, the station is saved as new.
							List<RadioInfo> list = MusicUtils.mPlayRadioInfoDao.getRadioInfo();
							for (int i = 0; i < list.size(); i++) {
								if(MusicApp.mServiceManager.getCurMusic().musicName.equals(list.get(i).radioname)){
									MusicUtils.mPlayRadioInfoDao.setPlayInfo(MusicApp.mServiceManager.getCurMusic().musicNameKey);
									isadd = false;
									break;
								}
							}
							if(isadd)
								//保存添加的播放的电台
								MusicUtils.mPlayRadioInfoDao.saveMusicInfo(MusicApp.mServiceManager.getCurMusic());
						}else{
							boolean isadd = true;
							// Songs are matched by name, but the play mark and the favourite
							// lookup use the data path.
							for (int i = 0; i < MusicUtils.mPlayListDao.getMusicInfo().size(); i++) {
								if(MusicApp.mServiceManager.getCurMusic().musicName.equals(((MusicInfo)(MusicUtils.mPlayListDao.getMusicInfo().get(i))).musicName)){
									MusicUtils.mPlayListDao.setPlayInfo(MusicApp.mServiceManager.getCurMusic().data);
									isadd = false;
									break;
								}
							}
							if(isadd)
								//保存添加的播放中的歌曲
								MusicUtils.mPlayListDao.saveMusicInfo(MusicApp.mServiceManager.getCurMusic());
						}
						
						if(MusicUtils.mFavoriteHashmap.containsKey(MusicApp.mServiceManager.getCurMusic().data)){
							musichistory.setImageResource(R.drawable.btn_favoitec);
						}else{
							musichistory.setImageResource(R.drawable.btn_favoite);
						}
						setAblumImg();
					}
					MusicApp.ispause = false;
					break;
				}
				}
			} 
		}
	}
	
	private class MyIWiFiAudioCallback implements IWiFiAudioCallback{

		@Override
		public void success(int type, Map<String, String> map) {
			// Maps callback types to handler messages: 1→4, 2→2, 3→3, 4→5. Other types are
			// ignored.
			switch (type) {		
				case 1:{
					mHandler.sendEmptyMessage(4);
					break;
				}
				case 2:{
					mHandler.sendEmptyMessage(2);
					break;
				}
				case 3:{
					mHandler.sendEmptyMessage(3);
					break;
				}
				case 4:{
					mHandler.sendEmptyMessage(5);
					break;
				}
				case 6:{
					System.out.println("---------player status="+map.get("status"));
					String state=map.get("status");
					// A missing status is treated like any non-pause state and sends 4.
					if("pause".equals(state)){
						mHandler.sendEmptyMessage(2);
					}else{
						mHandler.sendEmptyMessage(4);
					}
					break;
				}
			}		
		}

		@Override
		public void fail(int type, String errMsg) {
			switch (type) {
			case 1:
				System.out.println("------fail WIFIAudio_PLAY---------");
				break;
			case 2:
				System.out.println("------fail WIFIAudio_PAUSE---------");
				break;
			case 3:
				System.out.println("------fail WIFIAudio_NEXT---------");
				// Only a failed next resets bNextWorkOver; play and pause failures are just
				// logged.
				bNextWorkOver = true;
				break;
			}						
		}
		
	}
	private class MyIWiFiMCUCallback implements IWiFiMCUCallback{

		@Override
		public void success(int type, Map<String, String> map) {
			// Message and Bundle are created on every call but sent only for types 6 and 13.
			Message msg = new Message();
			Bundle data = new Bundle();
			switch(type){
				case -200:{
					System.out.println("-----------connect ok---------------");
					break;
				}
                case 6:{
                	System.out.println("WIFIGETVERSION="+map.get("0108"));
	                byte[] versionbyte = IhaveBTControl.hexStringToBytes(map.get("0108"));
	                
	                data.putInt("msgType",6);
	        		data.putInt("msgState", 1);
	        		data.putInt("MCU",versionbyte[0] & 0xFF);
	        		data.putInt("WIFI",versionbyte[1] & 0xFF);
	        		data.putInt("BT",versionbyte[2] & 0xFF);
	                
	                // Each of bytes 3 to 10 is appended as an unpadded decimal with no separator,
	                // so bytes 1,0,2,3 / 4,5 / 0,7 give "V1023.45.07". The 0xFF mask shows 0x80 as
	                // 128, not -128. The hex in "0108" must decode to at least 11 bytes.
	                String showVersionname = "V";
	                showVersionname += versionbyte[3] & 0xFF;
	                showVersionname += versionbyte[4] & 0xFF;
	                showVersionname += versionbyte[5] & 0xFF;
	                showVersionname += versionbyte[6] & 0xFF;
	                showVersionname += ".";
	                showVersionname += versionbyte[7] & 0xFF;
	                showVersionname += versionbyte[8] & 0xFF;
	                showVersionname += ".";
	                showVersionname += versionbyte[9] & 0xFF;
	                showVersionname += versionbyte[10] & 0xFF;
	                data.putString("showVersionname", showVersionname);
	                
	        		msg.setData(data);
	        		getHardwareVersionHandler.sendMessage(msg);
	        		
	            	System.out.println("---------------MCU版本(" + (versionbyte[0] & 0xFF) + ") WIFI版本(" + (versionbyte[1] & 0xFF) + ") BT版本(" + (versionbyte[2] & 0xFF) + ")");
					break;
				}
				case 102:{
					System.out.println("WIFISETVOL="+map.get("0604"));
					break;
				}
				case 13:{
					System.out.println("------test-d------------------------WIFIGETWIFIINFO="+map.get("010D"));	
					
					data.putInt("msgType", 13);
					data.putInt("msgState", 1);
					// The Wi-Fi info is decoded and re-encoded as a hex string before it is handed
					// to the handler.
					data.putString("WiFiInfo",IhaveBTControl.printHexString(IhaveBTControl.hexStringToBytes(map.get("010D"))));
					
					msg.setData(data);
            		Log.e("MusicPlay", data+"");
					getHardwareVersionHandler.sendMessage(msg);
					break;
				}
			}
		}

		@Override
		public void fail(int type, String errMsg) {
			switch(type){
				case 13:{
					Log.e("MusicPlay", errMsg);
					break;
				}
			}		
		}
		
	}

	/**
	 * optype 0 searches for searchMsg as a single substring; any other value splits it on commas
	 * and searches for each key.
	 */
	private class MyHttpResponseHandler implements HttpResponseHandler {
		
		private int optype = 0;
		private String searchMsg = "";
		public void setOpType(int optype){
			this.optype = optype;
		}
		
		public void setSearchMsg(String searchMsg){
			this.searchMsg = searchMsg;
		}
		@Override
		public void onFailure(Throwable error) {
			// The wait dialog is closed and released on both outcomes, before any parsing.
			if(workingWaitDialog != null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}	
			// On failure only the local library is searched, and the stored MusicInfo objects are
			// added as they are rather than copied.
			List<MusicInfo> temp = new ArrayList<MusicInfo>();
			MusicInfo localMusicInfo;
			if(optype == 0){
				for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
					localMusicInfo = (MusicInfo)MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
					// An empty searchMsg matches every song, because indexOf("") returns 0.
					if(localMusicInfo.musicName.indexOf(searchMsg) == -1){
						if(localMusicInfo.artist.indexOf(searchMsg) != -1){
							temp.add(localMusicInfo);
						}
					}else{
						temp.add(localMusicInfo);
					}
				}	
			}else{
				// A song that matches several keys is added once per matching key.
				String[] key = searchMsg.split(",");
				// 获取列表中所有的内容
				for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
					localMusicInfo = (MusicInfo)MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
					for (int j = 0; j < key.length; j++) {
						// 如果能匹配上,就添加到临时的list中
						System.out.println("key="+key[j]);
						if(localMusicInfo.musicName.indexOf(key[j]) == -1){
							if(localMusicInfo.artist.indexOf(key[j]) != -1){
								temp.add(localMusicInfo);
							}
						}else{
							temp.add(localMusicInfo);
						}
					}
				}
			}
			
			// An empty result leaves the current list untouched and sends no message.
			if (!temp.isEmpty()) {
				// Removing the list from itself empties it before the new results go in.
				MusicApp.getListView().removeAll(MusicApp.getListView());
				MusicApp.getListView().addAll(temp);
				
				// Message 5 reports a plain search result, message 6 a keyed one.
				if(optype == 0){
					mHandler.sendEmptyMessage(5);
					return;
				}
				mHandler.sendEmptyMessage(6);
			}
			
		}

		@Override
		public void onSuccess(String msg) {
			if(workingWaitDialog != null){
				workingWaitDialog.cancel();
				workingWaitDialog = null;
			}			
			try {
				JSONObject result = new JSONObject(msg);
				JSONArray dataJSONArray = result.getJSONArray("data");
				List<MusicInfo> temp = new ArrayList<MusicInfo>();
				MusicInfo localMusicInfo;
				MusicInfo musicInfo;
				int i=0,j=0;
				if(optype == 0){
					for (i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
						localMusicInfo = (MusicInfo)MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
						if(localMusicInfo.musicName.indexOf(searchMsg) == -1){
							if(localMusicInfo.artist.indexOf(searchMsg) != -1){
								musicInfo = new MusicInfo();						
								musicInfo._id = temp.size();
								musicInfo.musicName = localMusicInfo.musicName;
								musicInfo.data = localMusicInfo.data;
								musicInfo.artist = localMusicInfo.artist;
								musicInfo.albumId = localMusicInfo.albumId;
								temp.add(musicInfo);	
							}
						}else{
							musicInfo = new MusicInfo();						
							musicInfo._id = temp.size();
							musicInfo.musicName = localMusicInfo.musicName;
							musicInfo.data = localMusicInfo.data;
							musicInfo.artist = localMusicInfo.artist;
							temp.add(musicInfo);							
						}
					}	
				}else{
					String[] key = searchMsg.split(",");
					// 获取列表中所有的内容
					for (i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
						localMusicInfo = (MusicInfo)MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
						for (j = 0; j < key.length; j++) {
							// 如果能匹配上,就添加到临时的list中
							if(localMusicInfo.musicName.indexOf(key[j]) == -1){
								if(localMusicInfo.artist.indexOf(key[j]) != -1){
									musicInfo = new MusicInfo();						
									musicInfo._id = temp.size();
									musicInfo.musicName = localMusicInfo.musicName;
									musicInfo.data = localMusicInfo.data;
									musicInfo.artist = localMusicInfo.artist;
									musicInfo.albumId = localMusicInfo.albumId;
									temp.add(musicInfo);	
								}
							}else{
								musicInfo = new MusicInfo();						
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
				
				// Online hits are appended after the local ones and take their JSON index as _id,
				// so their numbering starts again at 0.
				for (i = 0; i < dataJSONArray.length(); i++) {
					JSONObject info = (JSONObject) dataJSONArray.get(i);
					System.out.println("---------song_name="+info.get("song_name").toString());
					System.out.println("---------singer_name="+info.get("singer_name").toString());
					System.out.println("---------album_name="+info.get("album_name").toString());
					
					musicInfo = new MusicInfo();						
					musicInfo._id = i;
					musicInfo.musicName = info.get("song_name").toString();
					musicInfo.artist = info.get("singer_name").toString();
					// albumUrl "-2", albumId -2 and type 4 mark the entry as online; type 4
					// selects the ttpod icon when this song starts playing.
					musicInfo.albumUrl = "-2";
					musicInfo.albumId = -2;
					musicInfo.type = 4;
					
					// Entries without url_list are skipped. If url_list has no type 2 item, the
					// entry is still added but its data stays unset.
					if(info.isNull("url_list")==false){
						JSONArray musicJSONArray = info.getJSONArray("url_list");
						for (j = 0; j < musicJSONArray.length(); j++) {
							JSONObject urlInfo = (JSONObject) musicJSONArray.get(j);
							System.out.println("---------type="+urlInfo.get("type"));
							if((int)urlInfo.getInt("type")==2){
								System.out.println("---------url="+urlInfo.get("url").toString());
								musicInfo.data = urlInfo.get("url").toString();
								break;
							}
						}
						temp.add(musicInfo);
					}else{
						System.out.println("---------result="+result.toString());
					}
					
					
				}
				if (!temp.isEmpty()) {
					System.out.println("-----------MusicApp.getListView().addAll--------------");
					MusicApp.getListView().removeAll(MusicApp.getListView());
					MusicApp.getListView().addAll(temp);
					
					if(optype == 0){
						System.out.println("-----------searchnodatamsg gone 5--------------");
						mHandler.sendEmptyMessage(5);
						return;
					}
					System.out.println("-----------searchnodatamsg gone 6--------------");
					mHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}						
		}
	}
}
