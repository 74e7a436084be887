package com.bravevan.library.musicsource.ttpod;

import org.teleal.cling.model.meta.Device;

import com.bravevan.library.net.HttpResponseHandler;

/**
 * The TTPOD (天天动听) music catalogue: ranks, song-list tags, singers, singer pictures and the song
 * search. Each call returns at once; the answer's JSON body reaches the handler later, on a worker
 * thread. device is the speaker that the music is for. NetRequestTTPODImpl lists the addresses and
 * the JSON of each answer.
 */
public interface INetRequestTTPOD {

	/** The ranks (排行榜), each with its first song names. */
	public void getTTPODRankList(Device device, HttpResponseHandler handler);

	/** The songs of one rank. */
	public void getTTPodRankDetailList(Device device, String rankId, HttpResponseHandler handler);

	/** The song lists (歌单), each under its parent tag such as 特色 or 心情. */
	public void getTTPodTagList(Device device, HttpResponseHandler handler);

	/** One page of the songs of one song list; page counts from 1. */
	public void getTTPodTagDetailList(Device device, String tagId, int page, int size,
			HttpResponseHandler handler);

	/** The singer kinds (歌手分类). */
	public void getTTPodSingerTypeList(Device device, HttpResponseHandler handler);

	/** One page of the singers of one kind. */
	public void getTTPodSingerTypeDetailList(Device device, String singerTypeId, int page,
			int size, HttpResponseHandler handler);

	/** One page of the songs of one singer. */
	public void getTTPodSingerSongList(Device device, String singerId, int page, int size,
			HttpResponseHandler handler);

	/** The picture of the singer of that name. */
	public void getTTPodSingerPic(Device device, String singerName, HttpResponseHandler handler);

	/** One page of the songs whose name or singer holds the key. */
	public void searchTTPodWithKey(Device device, String key, int page, int size,
			HttpResponseHandler handler);
}
