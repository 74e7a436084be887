package com.bravevan.library.upnp.impl;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.model.WiimuQueueLoopMode;
import com.bravevan.library.upnp.IWiimuActionCallback;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;

/**
 * Calls the speaker's UPnP actions (PlayQueue, AVTransport, RenderingControl) through the bound
 * UPnP service. Each call runs on a UPnP thread and ends in the callback: success with the output
 * arguments by name, or failure with a WiimuActionFailureException (the device's UPnP error, an
 * action the device lacks, or no answer). A call that cannot be made (no device, a missing
 * service, an argument out of range, the service not bound) throws WiimuUpnpArgumentException.
 */
public class WiimuUpnpActionCaller {

	private static final PlayQueueHelper playQueueHelper = new PlayQueueHelper();
	private static final AVTransportHelper avTransportHelper = new AVTransportHelper();
	private static final RenderingControlHelper renderingControlHelper = new RenderingControlHelper();

	public static PlayQueueHelper getPlayQueueHelper() {
		return playQueueHelper;
	}

	public static AVTransportHelper getAVTransportHelper() {
		return avTransportHelper;
	}

	public static RenderingControlHelper getRenderingControlHelper() {
		return renderingControlHelper;
	}

	public static void execute(SubscriptionCallback callback) {
		controlPoint().execute(callback);
	}

	private static ControlPoint controlPoint() {
		AndroidUpnpService service = WiimuUpnpApplication.upnpservice;
		if (service == null) {
			throw new WiimuUpnpArgumentException("the UPnP service is not bound");
		}
		return service.getControlPoint();
	}

	/**
	 * Calls the action with the inputs given as name, value, name, value …
	 */
	private static void call(Service service, String actionName, final IWiimuActionCallback callback, Object... inputs) {
		StringBuilder described = new StringBuilder();
		for (int i = 0; i < inputs.length; i += 2) {
			described.append(i == 0 ? "" : ", ").append(inputs[i]).append('=').append(inputs[i + 1]);
		}
		ControlPoint controlPoint = controlPoint();
		Action action = service.getAction(actionName);
		if (action == null) {
			if (callback != null) {
				callback.failure(WiimuActionFailureException.makeNoActionException(actionName, described.toString()));
			}
			return;
		}
		ActionInvocation invocation = new ActionInvocation(action);
		for (int i = 0; i < inputs.length; i += 2) {
			invocation.setInput((String) inputs[i], inputs[i + 1]);
		}
		controlPoint.execute(new ActionCallback(invocation) {
			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}
		});
	}

	private static Device checked(Device device) {
		if (device == null) {
			throw new WiimuUpnpArgumentException("no device");
		}
		return device;
	}

	private static Service service(Service service, String type) {
		if (service == null) {
			throw new WiimuUpnpArgumentException("the device has no " + type + " service");
		}
		return service;
	}

	private static String text(String value, String name) {
		if (value == null || value.trim().length() == 0) {
			throw new WiimuUpnpArgumentException(name + " is empty");
		}
		return value;
	}

	private static UnsignedIntegerFourBytes number(long value, String name) {
		if (value < 0) {
			throw new WiimuUpnpArgumentException(name + " is negative: " + value);
		}
		return new UnsignedIntegerFourBytes(value);
	}

	/**
	 * The speaker's play queues: queue XML (PlayList) in and out, the key presets, the loop mode and
	 * the speaker's own online sources.
	 */
	public static class PlayQueueHelper {

		private static Service playQueue(Device device) {
			return service(WiimuServiceScanner.findPlayQueueService(checked(device)), "PlayQueue");
		}

		/** Creates (or replaces) the queue that the PlayList XML names; it plays with playQueueWithIndex. */
		public void createQueue(String queueContext, Device device, IWiimuActionCallback callback) {
			call(playQueue(device), "CreateQueue", callback, "QueueContext", text(queueContext, "queue context"));
		}

		/** Output QueueContext: the named queue's PlayList XML ("CurrentQueue": the one playing). */
		public void browseQueue(String queueName, Device device, IWiimuActionCallback callback) {
			call(playQueue(device), "BrowseQueue", callback, "QueueName", text(queueName, "queue name"));
		}

		/** Plays the named queue from its index-th track (1 is the first). */
		public void playQueueWithIndex(String queueName, int index, Device device, IWiimuActionCallback callback) {
			call(playQueue(device), "PlayQueueWithIndex", callback, "QueueName", text(queueName, "queue name"),
					"Index", number(index, "index"));
		}

		/** Keeps a queue (a preset's music, or an online source's login) without playing it. */
		public void backupQueue(String queueContext, Device device, IWiimuActionCallback callback) {
			call(playQueue(device), "BackUpQueue", callback, "QueueContext", text(queueContext, "queue context"));
		}

		/** Output QueueContext: the key presets (KeyList XML). */
		public void getKeyMapping(Device device, IWiimuActionCallback callback) {
			call(playQueue(device), "GetKeyMapping", callback);
		}

		public void setKeyMapping(String queueContext, Device device, IWiimuActionCallback callback) {
			call(playQueue(device), "SetKeyMapping", callback, "QueueContext", text(queueContext, "key mapping"));
		}

		public void setQueueLoopMode(WiimuQueueLoopMode loopMode, Device device, IWiimuActionCallback callback) {
			if (loopMode == null) {
				throw new WiimuUpnpArgumentException("no loop mode");
			}
			call(playQueue(device), "SetQueueLoopMode", callback, "LoopMode", number(loopMode.getValue(), "loop mode"));
		}

		/** Output QueueContext: up to queueLimit entries of one of the speaker's online sources. */
		public void getQueueOnline(String queueName, String queueID, String queueType, int queueLimit,
				String queueAutoInsert, Device device, IWiimuActionCallback callback) {
			call(playQueue(device), "GetQueueOnline", callback, "QueueName", text(queueName, "queue name"),
					"QueueID", queueID, "QueueType", queueType, "QueueLimit", number(queueLimit, "queue limit"),
					"QueueAutoInsert", queueAutoInsert);
		}

		/** Output QueueContext: up to queueLimit tracks of the online source that match searchKey. */
		public void searchQueueOnline(String queueName, String searchKey, int queueLimit, Device device,
				IWiimuActionCallback callback) {
			call(playQueue(device), "SearchQueueOnline", callback, "QueueName", text(queueName, "queue name"),
					"SearchKey", text(searchKey, "search key"), "QueueLimit", number(queueLimit, "queue limit"));
		}
	}

	/**
	 * Transport of instance 0: next track and what plays now.
	 */
	public static class AVTransportHelper {

		private static void call(Device device, String actionName, IWiimuActionCallback callback) {
			WiimuUpnpActionCaller.call(service(WiimuServiceScanner.findAVTranportService(checked(device)), "AVTransport"),
					actionName, callback, "InstanceID", new UnsignedIntegerFourBytes(0));
		}

		public void next(Device device, IWiimuActionCallback callback) {
			call(device, "Next", callback);
		}

		/** Outputs Track, TrackDuration, TrackMetaData, TrackURI, RelTime, AbsTime … */
		public void getPositionInfo(Device device, IWiimuActionCallback callback) {
			call(device, "GetPositionInfo", callback);
		}

		/** Outputs CurrentTransportState (PLAYING, PAUSED_PLAYBACK, STOPPED …), its status and speed. */
		public void getTransportInfo(Device device, IWiimuActionCallback callback) {
			call(device, "GetTransportInfo", callback);
		}

		/** The transport state and the position info in one answer, with the loop mode. */
		public void getInfoEx(Device device, IWiimuActionCallback callback) {
			call(device, "GetInfoEx", callback);
		}
	}

	/**
	 * Master volume of instance 0, 0 to 100.
	 */
	public static class RenderingControlHelper {

		private static Service renderingControl(Device device) {
			return service(WiimuServiceScanner.findRenderingControlService(checked(device)), "RenderingControl");
		}

		/** Output CurrentVolume. */
		public void getVolume(Device device, IWiimuActionCallback callback) {
			call(renderingControl(device), "GetVolume", callback, "InstanceID", new UnsignedIntegerFourBytes(0),
					"Channel", "Master");
		}

		public void setVolume(int volume, Device device, IWiimuActionCallback callback) {
			if (volume < 0 || volume > 100) {
				throw new WiimuUpnpArgumentException("volume out of 0..100: " + volume);
			}
			call(renderingControl(device), "SetVolume", callback, "InstanceID", new UnsignedIntegerFourBytes(0),
					"Channel", "Master", "DesiredVolume", new UnsignedIntegerTwoBytes(volume));
		}
	}
}
