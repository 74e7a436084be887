// Stand-in for ShareSDK's Socialization (cn.sharesdk, served by no registry): one comment.
package cn.sharesdk.socialization;

import android.content.Context;

/** A comment, with the failure code when posting it failed. */
public class Comment {
	private final String fileCode;

	public Comment(String fileCode) {
		this.fileCode = fileCode;
	}

	/** The failure code as text: the string resource of that name when the app has one. */
	public String getFileCodeString(Context context) {
		if (fileCode == null) {
			return "";
		}
		int resId = com.mob.tools.utils.R.getStringRes(context, fileCode);
		return resId > 0 ? context.getString(resId) : fileCode;
	}
}
