// Stand-in for ShareSDK (cn.sharesdk, served by no registry): the base of an app's own platform.
package cn.sharesdk.framework;

import android.content.Context;

/** A platform that the app defines itself, handed to Socialization.setCustomPlatform. */
public abstract class CustomPlatform extends Platform {
	public CustomPlatform(Context context) {
		super(context);
	}
}
