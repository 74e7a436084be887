package com.dorvarex.ihavespeaker.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

	/** Whether the app with this package name is installed on the phone. */
	public static boolean installSoftware(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
