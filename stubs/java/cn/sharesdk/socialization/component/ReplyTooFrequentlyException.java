// Stand-in for ShareSDK's Socialization (cn.sharesdk, served by no registry): a too-soon reply.
package cn.sharesdk.socialization.component;

/** A comment was posted too soon after the previous one. */
public class ReplyTooFrequentlyException extends Exception {
	public ReplyTooFrequentlyException(String message) {
		super(message);
	}
}
