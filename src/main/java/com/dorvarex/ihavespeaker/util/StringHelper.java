package com.dorvarex.ihavespeaker.util;

import java.io.UnsupportedEncodingException;

/**
 * String helpers: the pinyin initial that the list comparators sort Chinese names by, and the text
 * between two tags of the speaker's queue and track XML.
 */
public class StringHelper {

	/** What kind of character a name starts with; the comparators only ask for CHINESE. */
	public enum CharType {
		CHINESE, OTHER
	}

	/**
	 * GB2312 codes where the level-1 hanzi of each initial start (they are ordered by pinyin);
	 * the last entry is the end of level 1. I, U and V begin no pinyin syllable.
	 */
	private static final int[] GB_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] GB_LETTER = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	public static CharType checkType(char c) {
		if (c >= 0x4E00 && c <= 0x9FA5) {
			return CharType.CHINESE;
		}
		return CharType.OTHER;
	}

	/**
	 * The upper-case pinyin initial of a common (GB2312 level 1) hanzi, so that it sorts among
	 * Latin letters; any other character comes back unchanged.
	 */
	public static char getPinyinFirstLetter(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		if (bytes.length != 2) {
			return c;
		}
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		for (int i = 0; i < GB_LETTER.length; i++) {
			if (code >= GB_START[i] && code < GB_START[i + 1]) {
				return GB_LETTER[i];
			}
		}
		return c;
	}

	/**
	 * The text between the first startTag of src and the endTag after it, or "" when either is
	 * missing. With decode the XML entities of that text are resolved once, as for a title whose
	 * escaped ampersand comes back as a plain one; a number such as LastPlayIndex is read without.
	 */
	public static String getMatchString(String src, String startTag, String endTag, boolean decode) {
		if (src == null) {
			return "";
		}
		int start = src.indexOf(startTag);
		if (start < 0) {
			return "";
		}
		start += startTag.length();
		int end = src.indexOf(endTag, start);
		if (end < 0) {
			return "";
		}
		String value = src.substring(start, end);
		return decode ? decodeXml(value) : value;
	}

	private static String decodeXml(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i + 1 && semi - i <= 10) {
				String entity = s.substring(i + 1, semi);
				String text = null;
				if (entity.equals("amp")) {
					text = "&";
				} else if (entity.equals("lt")) {
					text = "<";
				} else if (entity.equals("gt")) {
					text = ">";
				} else if (entity.equals("quot")) {
					text = "\"";
				} else if (entity.equals("apos")) {
					text = "'";
				} else if (entity.charAt(0) == '#') {
					try {
						int cp = entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')
								? Integer.parseInt(entity.substring(2), 16)
								: Integer.parseInt(entity.substring(1));
						text = new String(Character.toChars(cp));
					} catch (IllegalArgumentException e) {
						text = null;
					}
				}
				if (text != null) {
					sb.append(text);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
