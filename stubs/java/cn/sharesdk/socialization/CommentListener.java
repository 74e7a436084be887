// Stand-in for ShareSDK's Socialization (cn.sharesdk, served by no registry): comment outcomes.
package cn.sharesdk.socialization;

/** Hears how posting a comment ended. */
public interface CommentListener {
	void onSuccess(Comment comment);

	void onFail(Comment comment);

	void onError(Throwable t);
}
