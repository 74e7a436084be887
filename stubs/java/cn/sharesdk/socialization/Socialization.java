// Stand-in for ShareSDK's Socialization service (cn.sharesdk, served by no registry).
package cn.sharesdk.socialization;

import cn.sharesdk.framework.CustomPlatform;

/**
 * The comment service, registered with ShareSDK.registerService. It keeps the app's platform and
 * comment listener; no comment page or server is part of the stand-in.
 */
public class Socialization {
	private static CommentListener commentListener;
	private CustomPlatform customPlatform;

	public void setCustomPlatform(CustomPlatform platform) {
		customPlatform = platform;
	}

	public static void setCommentListener(CommentListener listener) {
		commentListener = listener;
	}
}
