/*
 * Static helpers that read a Cling Device: its IP, taken through DeviceItem conversion, and
 * whether its device type names a media renderer or a media server.
 */
package com.bravevan.library.utils;

import com.bravevan.library.model.DeviceItem;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.DeviceType;

public class WiimuDeviceUtils {
	 public static  String getDeviceIP(Device mediaRender) {
		DeviceItem di=DeviceItem.convert2DeviceItem(mediaRender);
		// Returns null when the device cannot be converted to an item.
		return di==null?null:di.getIP();
	}
	public static boolean isMediaRenderDevice(Device device) {
		boolean isRender = false;

		// The comparison ignores case, so "mediarenderer" also matches. A null device, or any
		// exception while reading the type, yields false.
		if (device != null) {
			try {
				DeviceType deviceType = device.getType();
				String type = deviceType.getType();
				isRender = type.toUpperCase().equals(
						"MediaRenderer".toUpperCase());
			} catch (Exception e) {
			}
		}
		return isRender;
	}

	public static boolean isMediaServerDevice(Device device) {
		boolean isServer = false;

		if (device != null) {
			try {
				DeviceType deviceType = device.getType();
				String type = deviceType.getType();
				isServer = type.toUpperCase().equals(
						"MediaServer".toUpperCase());
			} catch (Exception e) {
			}
		}
		return isServer;
	}
}
