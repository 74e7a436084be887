/*
 * Sends one HTTP request to the remote radio service on its own thread and passes the reply to an
 * IFMActionCallback. The constructor fixes the request type and the callback. The setters supply
 * channelId, terminalType, location and area, and they must be called before start, because run
 * reads them once to build the URL. Tools.sendHttpRequest gets a listener whose onFinish and
 * onError forward the body or the error text to the callback, tagged with the type.
 */
package com.dorvarex.ihavespeaker.service;

import com.dorvarex.ihavespeaker.interfaces.HttpCallbackListener;
import com.dorvarex.ihavespeaker.interfaces.IFMActionCallback;
import com.dorvarex.ihavespeaker.util.Tools;

public class ChinaFMThread extends Thread{

	/**
	 * Picks the URL in run: 1 is the area/type list, 2 the channel list without parameters, 3 play
	 * info for channelId, 4 channels with area 100, and 5 channels for the area field.
	 */
	private int type;
	private IFMActionCallback iFMActionCallback;
	private StringBuffer url;
	
	private String channelId = "";
	private String terminalType = "PC";
	private String location = "http%3A//www.radio.cn/";
	private String area = "100";
	
	public ChinaFMThread(int type, IFMActionCallback iFMActionCallback) {
		super();
		this.type = type;
		this.iFMActionCallback = iFMActionCallback;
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

	@Override
	public void run() {

		// Without a callback no request is sent.
		if(iFMActionCallback != null ){
			try{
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
				
				Tools.sendHttpRequest(url.toString(), new HttpCallbackListener() {

					@Override
					public void onFinish(StringBuilder response) {
						iFMActionCallback.success(type, response);
					}

					@Override
					public void onError(Exception e) {
						iFMActionCallback.fail(type, e.toString());
					}
				});

			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
	}


}
