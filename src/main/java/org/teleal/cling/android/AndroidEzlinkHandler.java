/*
 * Process-wide Observable singleton that broadcasts device-online events: notifyDeviceOnline wraps
 * the message map in a NotifyItem of type DEVICE_ON_LINE and passes it to every registered
 * observer.
 */
package org.teleal.cling.android;

import java.util.Map;
import java.util.Observable;

public class AndroidEzlinkHandler extends Observable {
	
	private AndroidEzlinkHandler(){
		
	}

	
	private static class IEZLINKBINDER{
		public static AndroidEzlinkHandler instance = new AndroidEzlinkHandler();
	}
	
	public static AndroidEzlinkHandler me(){
		return IEZLINKBINDER.instance;
	}
	
	public static enum NotifyType{
		DEVICE_ON_LINE,
	}
	
	public static class NotifyItem{
		NotifyType type = NotifyType.DEVICE_ON_LINE;
		Map<String, String> message;
		public NotifyItem(NotifyType t, Map<String, String> msg){
			type = t;
			message = msg;
		}
		public NotifyType getType(){
			return type;
		}
		public Map<String, String> getMessage(){
			return message;
		}
	}

	public void notifyDeviceOnline(Map<String, String> message){
		// setChanged must come first; without it Observable.notifyObservers does nothing.
		this.setChanged();
		this.notifyObservers(new NotifyItem(NotifyType.DEVICE_ON_LINE, message));
	}
	
}
