/*
 * Converts XML entity text by plain string replacement in one direction and a single left-to-right
 * scan in the other.
 */
package org.teleal.cling.support.playqueue.callback.xml;

/**
 * XML entities: escape writes the five predefined ones, unescape reads them and numeric ones back.
 * Null gives "".
 */
public class XmlEscapeUtil {

	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first so that the & of the entities added next is not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String unescape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			// An & with no later ; is copied as it stands, and so is an unknown name such as
			// &foo;.
			int end = c == '&' ? s.indexOf(';', i) : -1;
			String replaced = end > i ? entity(s.substring(i + 1, end)) : null;
			if (replaced == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(replaced);
				// The scan continues after the ;, and replaced text is never rescanned, so
				// &amp;lt; gives &lt; and not <.
				i = end + 1;
			}
		}
		return sb.toString();
	}

	private static String entity(String name) {
		if (name.equals("amp")) {
			return "&";
		} else if (name.equals("lt")) {
			return "<";
		} else if (name.equals("gt")) {
			return ">";
		} else if (name.equals("quot")) {
			return "\"";
		} else if (name.equals("apos")) {
			return "'";
		} else if (name.startsWith("#")) {
			try {
				// For example, #x41 and #65 both give A. An empty or bad number, or a code point
				// out of range, throws, which is caught below, and the entity is kept literally.
				int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1));
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}
}
