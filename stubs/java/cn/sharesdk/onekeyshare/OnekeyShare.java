// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk, served by no registry): one share to one platform.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Collects what to share; show shares it to the chosen platform by adding it to ShareSDK.SHARES
 * after the customize callback has had its say. With no platform chosen nothing is shared (the
 * SDK's platform chooser is not part of the stand-in).
 */
public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private ShareContentCustomizeCallback customizeCallback;

	public void setPlatform(String platform) {
		params.setPlatform(platform);
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setMusicUrl(String musicUrl) {
		params.setMusicUrl(musicUrl);
	}

	public void setSite(String site) {
		params.setSite(site);
	}

	public void setSiteUrl(String siteUrl) {
		params.setSiteUrl(siteUrl);
	}

	/** The SMS receiver; no SMS platform here, so it is not kept. */
	public void setAddress(String address) {
	}

	/** Used by Foursquare only; not kept. */
	public void setVenueName(String venueName) {
	}

	/** The editing page's look; the stand-in has no editing page. */
	public void setDialogMode() {
	}

	/** Authorization never uses a platform app here. */
	public void disableSSOWhenAuthorize() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		if (params.getPlatform() == null) {
			Log.w("OnekeyShare", "No platform chosen, nothing shared");
			return;
		}
		Platform platform = ShareSDK.getPlatform(context, params.getPlatform());
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		ShareSDK.SHARES.add(params);
	}
}
