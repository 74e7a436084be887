/*
 * Item-click callback passing a title and its list of DouBanChannel entries.
 */
package com.dorvarex.ihavespeaker.interfaces;

import com.dorvarex.ihavespeaker.model.DouBanChannel;

import java.util.ArrayList;

public interface IDouBanOnItemClick {

	void onItemClick(String title, ArrayList<DouBanChannel> channelList);
}
