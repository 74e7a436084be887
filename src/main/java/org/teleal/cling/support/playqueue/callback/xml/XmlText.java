package org.teleal.cling.support.playqueue.callback.xml;

/**
 * Text values of the play-list XML: encode and decode the entities, normalize a value before it
 * is written.
 */
public class XmlText {

	public static String encode(String s) {
		return XmlEscapeUtil.escape(s);
	}

	public static String decode(String s) {
		return XmlEscapeUtil.unescape(s);
	}

	/** Null becomes "", and control characters that XML 1.0 cannot hold are dropped. */
	public static String normalize(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
