/*
 * Mutable holder for an alarm bell: index, selected music list, bell name, source and two XML
 * strings, with the list and strings starting empty rather than null.
 */
package com.dorvarex.ihavespeaker.model;

import java.util.ArrayList;
import java.util.List;

public class AlarmBellInfo {

	public int alarmIndex;
	public List<MusicInfo> mAlarmSelectMusicList = new ArrayList<MusicInfo>();
	
	public String bellName = "";
	public String source = "";
	
	public String alarmBellXml = "";
	public String backQueueXml = "";
}
