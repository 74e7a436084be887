/*
 * Builds an XML playlist from a list name, source fields and a list of MusicContext tracks, and
 * can return that playlist escaped again so it can be carried as text. The setters fill the fields
 * first. getQueueContentXml then reads all of them and needs setMusicContextList called
 * beforehand, because it calls size() on the list. Each call rebuilds queueXml from scratch.
 */
package com.dorvarex.ihavespeaker.util;

import com.bravevan.library.utils.XmlEncodeUtils;

import java.util.ArrayList;
import java.util.List;

public class QueueContext {
	private String listName;
	private String sourceName;
	private String source;
	private String url;
	private String searchUrl;
	private List<MusicContext> musicContextList;
	private StringBuffer queueXml;
	
	public void setMusicContextList(List<MusicContext> musicContextList){
		// The entries are copied into a new list, so later changes to the caller's list do not
		// change this playlist. A null argument fails at addAll.
		this.musicContextList=new ArrayList<MusicContext>();
		this.musicContextList.addAll(musicContextList);
	}
	
	public void setListName(String listName){
		this.listName=listName;
	}
	public void setSourceName(String sourceName){
		this.sourceName=sourceName;
	}
	public void setSource(String source){
		this.source=source;
	}
	public void setUrl(String url){
		this.url=url;
	}
	public void setSearchUrl(String searchUrl){
		this.searchUrl=searchUrl;
	}
	
	public String getQueueContentXml(){
		queueXml=new StringBuffer("<?xml"
				+ " version=\"1.0\"?>");
		queueXml.append("<PlayList>");
		queueXml.append("<ListName>");
		queueXml.append(getXmlCode(listName));
		queueXml.append("</ListName>");
		
		queueXml.append("<ListInfo>");
		
		queueXml.append("<SourceName>");
		queueXml.append(XmlEncodeUtils.Encode(sourceName));
		queueXml.append("</SourceName>");
		
		queueXml.append("<TrackNumber>");
		// This count always equals the number of Track elements written below.
		queueXml.append(musicContextList.size()+"");
		queueXml.append("</TrackNumber>");
		
		queueXml.append("<Group_name>WiimuCustomList</Group_name>");
		
		queueXml.append("<SearchUrl>");
		queueXml.append(getXmlCode(searchUrl));
		queueXml.append("</SearchUrl>");
		
		queueXml.append("</ListInfo>");
		
		
			queueXml.append("<Tracks>");
			for(int i=0;i<musicContextList.size();i++){
			// The track number is part of the tag name and starts at 1, so three tracks give
			// Track1, Track2 and Track3.
			queueXml.append("<Track"+(i+1)+">");
			queueXml.append("<Source>");
			// Every track gets the same queue-level source value.
			queueXml.append(getXmlCode(source));
			queueXml.append("</Source>");
			queueXml.append("<URL>");
			queueXml.append(getXmlCode(musicContextList.get(i).getUrl()));
			queueXml.append("</URL>");
			queueXml.append("<Metadata>");
			// Each track's metadata is XML from MusicContext, escaped here so it sits inside
			// Metadata as text rather than as child elements.
			queueXml.append(getXmlCode(musicContextList.get(i).getListMusicContentXml()));
			queueXml.append("</Metadata>");
			queueXml.append("</Track"+(i+1)+">");
			}
			queueXml.append("</Tracks>");
			queueXml.append("</PlayList>");
		
		
		return queueXml.toString();
	}
	
	public String getQueueContentXmlCode(){
		// Escapes the whole playlist again so it can be sent as text inside another document. "&"
		// is replaced first, so entities already in the playlist are escaped once more.
		return getQueueContentXml().replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
	
	public String getXmlCode(String strxml) {
		// Null becomes an empty string, so an unset field gives an empty element instead of a
		// NullPointerException.
		strxml = strxml == null ? "" : strxml;
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again, e.g. "<" gives "&lt;", not "&amp;lt;".
		strxml = strxml.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;");

		return strxml;
	}
}
