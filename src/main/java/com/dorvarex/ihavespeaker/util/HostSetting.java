package com.dorvarex.ihavespeaker.util;

/**
 * The one setting for the outside addresses that the code names (the app's server, radio.cn, Douban,
 * TTPOD, Himalaya, the speaker's httpapi.asp, the SSDP search). Unset, every address stays the code's
 * own. The start command and the tests set the system property {@value #PROPERTY} to a "host:port" on
 * this machine: every URL then goes to that server, with the original host as its first path segment.
 */
public class HostSetting {
	public static final String PROPERTY = "ihave.server";

	/** The host:port that the setting names, or null when the code's own addresses are used. */
	public static String server() {
		String s = System.getProperty(PROPERTY);
		return s == null || s.length() == 0 ? null : s;
	}

	/** The host that the setting names (for the SSDP search), or the given default. */
	public static String host(String codeHost) {
		String s = server();
		return s == null ? codeHost : s.split(":")[0];
	}

	/** "http://a.b:7001/x?y" becomes "http://SETTING/a.b:7001/x?y" while the setting is on. */
	public static String url(String url) {
		String s = server();
		if (s == null || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		String rest = url.substring(scheme + 3);
		if (rest.startsWith(s + "/") || rest.equals(s)) {
			return url;
		}
		return "http://" + s + "/" + rest;
	}
}
