// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, served by no registry): the per-platform hook.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** May change what is shared to one platform just before it is shared. */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
