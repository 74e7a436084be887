package org.teleal.cling.support.playqueue.callback.xml;

import java.util.Arrays;
import java.util.List;

/**
 * The speaker's sources that play as radio (a station's stream rather than a list of tracks).
 */
public class RadioSource {

	private static final List<String> RADIO = Arrays.asList("douban", "pandora", "tunein", "iheartradio");

	public static boolean isRadio(String sourceName) {
		return sourceName != null && RADIO.contains(sourceName.trim().toLowerCase());
	}
}
