package com.bravevan.library.utils;

/**
 * Escapes text for an XML element; null gives "".
 */
public class XmlEncodeUtils {

	public static String Encode(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
