/*
 * Runs a TTPOD music request on its own thread and reports the result to the HttpResponseHandler
 * given to the constructor. Only type 10, a keyword search, does anything. It needs a device in
 * MusicApp.wifiDeviceInfo and a non-blank key set through setSearchKey. The setters store query
 * values on the thread before start.
 */
package com.dorvarex.ihavespeaker.service;

import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.net.HttpResponseHandler;
import com.dorvarex.ihavespeaker.MusicApp;

public class TTPODMusicThread extends Thread {

	/**
	 * type: 10 搜索
	 */

	private String searchKey;
	private int type;
	private int page = 1;
	/**
	 * The result count sent with a search request, 50 unless setSize is called.
	 */
	private int size = 50;
	private String bangdanID;
	private String singerTypeID;
	private String singerID;
	private String classifyID;
	private String singerName;
	private HttpResponseHandler responseHandler;

	public TTPODMusicThread(int type, HttpResponseHandler responseHandler) {
		this.type = type;
		this.responseHandler = responseHandler;
	}

	public void setSearchKey(String keyword) {

		this.searchKey = keyword;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setBangdanID(String bangdanID) {
		this.bangdanID = bangdanID;
	}

	public void setSingerTypeID(String singerTypeID) {
		this.singerTypeID = singerTypeID;
	}

	public void setSingerID(String singerID) {
		this.singerID = singerID;
	}

	public void setClassifyID(String classifyID) {
		this.classifyID = classifyID;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	@Override
	public void run() {
		switch (type) {
		case 10:
			System.out.println("-----------ttpod key=" + searchKey);
			if (MusicApp.wifiDeviceInfo != null) {
				// A null key or one made only of spaces sends no request, and then the response
				// handler is never called.
				if (searchKey != null && !searchKey.trim().equals("")) {
					INetRequestTTPOD instance = new NetRequestTTPODImpl();
					// Sends page 1 and the size field.
					instance.searchTTPodWithKey(MusicApp.wifiDeviceInfo.device,
							searchKey, 1, size, responseHandler);
				}
			}
			break;

		default:
			break;
		}

	}
}
