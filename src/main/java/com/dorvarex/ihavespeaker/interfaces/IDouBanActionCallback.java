/*
 * Callback delivering a list of MusicInfo entries; it declares no failure method.
 */
package com.dorvarex.ihavespeaker.interfaces;

import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.util.List;

public interface IDouBanActionCallback {

	public void success(List<MusicInfo> list);
}
