/*
 * Searches for tracks matching one key, first in the local library and then through online
 * sources, gathering every hit into one list. After each batch is added it notifies the caller's
 * handler, so the UI can refresh while later sources are still running. The static isRunning flag
 * is shared by all instances, and it makes a run that starts while another is active return at
 * once. setBackHandler must be called before start, because each notification goes through that
 * handler.
 */
package com.dorvarex.ihavespeaker.service;

import android.os.Handler;
import android.util.Log;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.MusicApp;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.dorvarex.ihavespeaker.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicThread extends Thread {

	/**
	 * Shared across all instances. The finally block resets it, so a failed search does not block
	 * later ones.
	 */
	public static boolean isRunning = false;
	private MusicInfo music;
	private Handler handler;
	private int optType = 0;
	private int searchType = -1;
	private String searchKey = "";
	/**
	 * The list is filled in place and returned by getSearchMusicList, so a caller holding it sees
	 * entries appear while the search runs.
	 */
	private List<MusicInfo> list_Play = new ArrayList<MusicInfo>();
	/**
	 * The per-source result count handed to each online searcher, 10 unless setSearchNum is
	 * called.
	 */
	private int num = 10;

	private HimalayaSearchMusic mHimalayaSearchMusic;
	private TTPODSearchMusic mTTPODSearchMusic;
	private DoubanSearchMusic mDoubanSearchMusic;

	public SearchMusicThread(int type, String key) {
		searchType = type;
		searchKey = key;
		searchType = -1;
		if (searchType == -1 || searchType == 0) {
			mHimalayaSearchMusic = new HimalayaSearchMusic(key);
		}

		if (searchType == -1 || searchType == 1) {
			mTTPODSearchMusic = new TTPODSearchMusic(key);
		}
		if (searchType == -1 || searchType == 2) {
			mDoubanSearchMusic = new DoubanSearchMusic(key);
		}
	}

	public List<MusicInfo> getSearchMusicList() {
		return list_Play;
	}

	public void setSearchNum(int n) {
		num = n;
	}

	/**
	 * 
	 * @param type
	 * 
	 *            0时发送消息9，否则发送消息10
	 * @param handler
	 */
	public void setBackHandler(int type, Handler handler) {
		optType = type;
		this.handler = handler;

	}

	@Override
	public void run() {
		if (!isRunning) {
			list_Play.clear();
			isRunning = true;
			try {
			Log.i("SearchMusicThread", "----------本地搜索---------");

			for (int i = 0; i < MusicUtils.mMusicInfoDao.getMusicInfo().size(); i++) {
				music = MusicUtils.mMusicInfoDao.getMusicInfo().get(i);
				// A track matches when the key appears in its name or in its artist. A name match
				// is checked first, so no track is added twice.
				if (music.musicName.indexOf(searchKey) == -1) {
					if (music.artist.indexOf(searchKey) != -1) {

						// The _id of the library object is overwritten with its position in the
						// results, so the first hit gets 0 and the second gets 1.
						music._id = list_Play.size();
						Log.i("SearchMusicThread", "本地搜索--------" + music._id
								+ "---" + music.musicName);
						list_Play.add(music);

					}
				} else {

					music._id = list_Play.size();
					Log.i("SearchMusicThread", "本地搜索--------" + music._id + "---"
							+ music.musicName);
					list_Play.add(music);
				}

			}

			if (!list_Play.isEmpty()) {

				refreshData();
			}
			if (searchType == -1 || searchType == 0) {
				Log.i("SearchMusicThread", "----------himalaya搜索---------");
				mHimalayaSearchMusic.setCount(num);
				String resultStr = Tools.HttpGet(mHimalayaSearchMusic
						.getSearchUrl().toString());
				if (resultStr != null) {
					// Receives the current list size, the same value the local loop uses as the
					// next _id.
					List<MusicInfo> temp = mHimalayaSearchMusic.getSearchList(
							resultStr, list_Play.size());
					if (temp != null && !temp.isEmpty()) {
						list_Play.addAll(temp);
						refreshData();
					}
				}
			}
			if (searchType == -1 || searchType == 1) {
				// The TTPOD search goes through the connected device, so it is skipped when no
				// device is set or the key is blank.
				if (MusicApp.wifiDeviceInfo != null) {

					Log.i("SearchMusicThread", "----------ttpod搜索----------");
					Tools.HttpGet(mTTPODSearchMusic.getSearchUrl().toString());
					if (searchKey != null && !searchKey.trim().equals("")) {

						INetRequestTTPOD instance = new NetRequestTTPODImpl();

						instance.searchTTPodWithKey(
								MusicApp.wifiDeviceInfo.device, searchKey, 1,
								num, new HttpResponseHandler() {

									@Override
									public void onSuccess(String resultStr) {

										// Runs in the HttpResponseHandler callback and adds to the
										// same list. A failure adds nothing and sends no
										// notification.
										List<MusicInfo> temp = mTTPODSearchMusic
												.getSearchList(resultStr,
														list_Play.size());
										if (!temp.isEmpty()) {
											list_Play.addAll(temp);
											refreshData();
										}
									}

									@Override
									public void onFailure(Throwable error) {

									}
								});
					}
				}
			}
			if (searchType == -1 || searchType == 2) {
				Log.i("SearchMusicThread", "--------------douban搜索----------");
				mDoubanSearchMusic.setSearchNum(num);
				String resultStr = Tools.HttpGet(mDoubanSearchMusic
						.getSearchUrl().toString());

				if (resultStr != null) {
					List<MusicInfo> temp = mDoubanSearchMusic.getSearchList(
							resultStr, list_Play.size());
					if (temp != null && !temp.isEmpty()) {
						list_Play.addAll(temp);
						refreshData();
					}
				}
			}
			} finally {
				isRunning = false;
			}

		}
	}

	private void refreshData() {
		// Type 0 sends message 9 and any other type sends 10, each with no payload.
		if (optType == 0) {
			System.out
					.println("-----------searchnodatamsg gone 9--------------");
			handler.sendEmptyMessage(9);

		} else {
			System.out
					.println("-----------searchnodatamsg gone 10--------------");
			handler.sendEmptyMessage(10);

		}
	}
}
