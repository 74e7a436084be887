// Stand-in for MobTools (com.mob.tools, ShareSDK's helper library, served by no registry).
package com.mob.tools.utils;

import java.io.File;

import android.content.Context;

/** Resource and cache-folder look-ups that ShareSDK's users call. */
public class R {
	/** The id of the app's string resource of that name, or 0 when there is none. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/** The SDK's cache folder (a sub-folder per category), made when missing; no trailing slash. */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), "ShareSDK");
		if (category != null) {
			dir = new File(dir, category);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
