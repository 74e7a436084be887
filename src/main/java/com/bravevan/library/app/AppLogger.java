/*
 * Writes the library's log messages to Android's log at info level.
 */
package com.bravevan.library.app;

import android.util.Log;

/**
 * The library's log.
 */
public class AppLogger {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
