/*
 * Turns playlist data into XML text for a play-queue service. Each builder writes the same
 * skeleton: an XML declaration, <PlayList>, an escaped <ListName> and a <ListInfo> block whose
 * fields vary by builder. When there is at least one entry, a <Tracks> block follows, holding
 * 1-based <TrackN> elements with the track URL, its source and metadata from XmlAlbumInfo.toXml.
 * Text fields go through XmlText.normalize, and many also through XmlText.encode. A separate
 * helper wraps a queue name and a start index in a SOAP PlayQueueWithIndex envelope, and XmlCodec
 * exposes XmlText's encode and decode.
 */
package org.teleal.cling.support.playqueue.callback;

import android.util.Log;

import com.bravevan.library.model.AlbumInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.model.PlaylistInfo;
import org.teleal.cling.support.playqueue.callback.xml.RadioSource;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlText;

public final  class PlayListXmlBuilder  {

	 
	static private void saveXml(boolean isAppend, String xml) {
	}

	/**
	 * Builds one <TrackN> fragment; the tag number is index plus one, so index 0 gives
	 * <Track1>...</Track1>. Unlike the list builders, it writes no <Source> element, and the URL
	 * is only normalized, not passed through XmlText.encode.
	 */
	private static StringBuffer buildTrackXml(int index, AlbumInfo mEntry){
        StringBuffer trackXml = new StringBuffer();
        
        trackXml.append("<Track" + (index + 1) + ">");

        trackXml.append("<URL>" + XmlText.normalize(mEntry.playUri) + "</URL>");
        trackXml.append("<Metadata>");
		// If metadata conversion throws, the error is logged with the index, title and URI, and
		// the fragment keeps an empty <Metadata></Metadata>, so the surrounding tags still
		// balance.
		try {
			String tmp = XmlAlbumInfo.toXml(mEntry);
			trackXml.append(tmp);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("tracklist", "error:tracklist:" + index + ";" +  mEntry.title + mEntry.playUri);
		}

        trackXml.append("</Metadata>");
        trackXml.append("</Track" + (index + 1) + ">");
        
        return trackXml;
        
	}
	
	/**
	 * Builds a whole playlist from a list name, a source name, an optional search key and the
	 * entries. <Radio> is 1 when RadioSource.isRadio accepts the source name and 0 otherwise.
	 * <TrackNumber> is the list size, or 0 for a null list. Each track's <Source> comes from the
	 * entry's own sourceType.
	 */
	private static String buildListXml(String listName, String sourceName, 
			String searchKey, List<AlbumInfo> listData) {

        StringBuffer contextQueue = new StringBuffer();

        contextQueue.append("<?xml version=\"1.0\" ?>");
        
        contextQueue.append("<PlayList>");
        
        contextQueue.append("<ListName>" + XmlText.encode(XmlText.normalize(listName))  + "</ListName>");
        
        contextQueue.append("<ListInfo>");
        
        // 是否是电台list
        int isRadio = 0;
        if (RadioSource.isRadio(sourceName)) {
        	isRadio = 1;
		}        
        contextQueue.append("<Radio>" + isRadio + "</Radio>");
        
        // 列表长度
        int trackNumber = 0;
        if (listData != null) {
	        trackNumber = listData.size();
		}
        
        // A null search key gives an empty <SearchUrl>. Otherwise the key is encoded here and
        // normalized when appended, the reverse of the order used for the other fields.
        String searchValue = "";
        if (searchKey != null) {
        	searchValue = XmlText.encode(searchKey);
		}
        
        // 播放源metadata
        contextQueue.append("<SourceName>" + XmlText.encode(XmlText.normalize(sourceName)) + "</SourceName>");
        
        // 列表长度
        contextQueue.append("<TrackNumber>" + trackNumber + "</TrackNumber>");
        
        // 搜索列表的key
        contextQueue.append("<SearchUrl>" + XmlText.normalize(searchValue) + "</SearchUrl>");
        
        contextQueue.append("</ListInfo>");
        
        // A null or empty list produces no <Tracks> element at all, only
        // <TrackNumber>0</TrackNumber>; with three entries the loop writes <Track1> through
        // <Track3>.
        if (listData != null && listData.size() > 0) {
               contextQueue.append("<Tracks>");
               
               for (int i = 0; i < listData.size(); i++) {            	   

                   AlbumInfo mEntry = listData.get(i);
                   StringBuffer trackXml = new StringBuffer();
                   
                   trackXml.append("<Track" + (i + 1) + ">");
                   trackXml.append("<Source>" + XmlText.normalize(mEntry.sourceType) + "</Source>");
                   trackXml.append("<URL>" + XmlText.encode(XmlText.normalize(mEntry.playUri)) + "</URL>");
                   trackXml.append("<Metadata>");
                   // A failing metadata conversion is printed and skipped, leaving an empty
                   // <Metadata> element for that track while the rest of the list is still built.
                   try {
                       trackXml.append(XmlAlbumInfo.toXml(mEntry));
                   } catch (Exception e) {
                       e.printStackTrace();
                   }

                   trackXml.append("</Metadata>");
                   trackXml.append("</Track" + (i + 1) + ">");
                   contextQueue.append(trackXml.toString());
               }
               contextQueue.append("</Tracks>");
        }

        contextQueue.append("</PlayList>");

        contextQueue.toString();
        
        return contextQueue.toString();
	}
	
	/**
	 * Same layout as buildListXml but for one entry: <TrackNumber> is the literal 1, and a
	 * non-null entry becomes the only track, <Track1>. A null entry leaves out <Tracks>.
	 */
	private static String buildSingleListXml(String listName, String sourceName, 
			String searchKey, AlbumInfo listData) {

        StringBuffer contextQueue = new StringBuffer();

        contextQueue.append("<?xml version=\"1.0\" ?>");
        
        contextQueue.append("<PlayList>");
        
        contextQueue.append("<ListName>" + XmlText.encode(XmlText.normalize(listName))  + "</ListName>");
        
        contextQueue.append("<ListInfo>");
        
        // 是否是电台list
        int isRadio = 0;
        if (RadioSource.isRadio(sourceName)) {
        	isRadio = 1;
		}        
        contextQueue.append("<Radio>" + isRadio + "</Radio>");
                
        String searchValue = "";
        if (searchKey != null) {
        	searchValue = XmlText.encode(searchKey);
		}
        
        // 播放源metadata
        contextQueue.append("<SourceName>" + XmlText.encode(XmlText.normalize(sourceName)) + "</SourceName>");
        
        // 列表长度
        contextQueue.append("<TrackNumber>" + 1 + "</TrackNumber>");
        
        // 搜索列表的key
        contextQueue.append("<SearchUrl>" + XmlText.normalize(searchValue) + "</SearchUrl>");

        contextQueue.append("</ListInfo>");
        
        if (listData != null) {

               contextQueue.append("<Tracks>");
               
               StringBuffer trackXml = new StringBuffer();
               
               trackXml.append("<Track" + (1) + ">");
               trackXml.append("<Source>" + XmlText.normalize(listData.sourceType) + "</Source>");
               trackXml.append("<URL>" + XmlText.encode(XmlText.normalize(listData.playUri)) + "</URL>");
               trackXml.append("<Metadata>");
               try {
                   trackXml.append(XmlAlbumInfo.toXml(listData));
               } catch (Exception e) {
                   e.printStackTrace();
               }

               trackXml.append("</Metadata>");
               trackXml.append("</Track" + (1) + ">");
               contextQueue.append(trackXml.toString());
               contextQueue.append("</Tracks>");
        }

        contextQueue.append("</PlayList>");

        contextQueue.toString();  
        
        return contextQueue.toString();
	}

	/**
	 * Public builder that reads its list-level fields from a PlaylistInfo, which must not be null
	 * because its fields are read first. It writes no <Radio> element but adds quality, last play
	 * index, current page and total pages to <ListInfo>. Every track gets the list's sourceName as
	 * its <Source> rather than the entry's sourceType.
	 */
	public static String buildPlayListXml(PlaylistInfo listItem,
			List<AlbumInfo> mListItems) {
		String listName = listItem.listName;
        String sourceName = listItem.sourceName;
        // Unlike buildListXml, the search key here goes through normalize and then encode
        // directly, with no empty-string substitution for null.
        String searchKey = listItem.searchUrl;

        StringBuffer contextQueue = new StringBuffer();
        
        contextQueue.append("<?xml version=\"1.0\" ?>");
        
        contextQueue.append("<PlayList>");
        
        contextQueue.append("<ListName>" + XmlText.encode(XmlText.normalize(listName))  + "</ListName>");
        
        contextQueue.append("<ListInfo>");
        
        // 列表长度
        int trackNumber = 0;
        if (mListItems != null) {
	        trackNumber = mListItems.size();
		}
        
        // 播放源metadata
        contextQueue.append("<SourceName>" + XmlText.encode(XmlText.normalize(sourceName)) + "</SourceName>");
        
        // 列表长度
        contextQueue.append("<TrackNumber>" + trackNumber + "</TrackNumber>");
        
        // 搜索列表的key
        contextQueue.append("<SearchUrl>" + XmlText.encode(XmlText.normalize(searchKey)) + "</SearchUrl>");
        // These four list fields are appended by plain string concatenation, without the normalize
        // or encode steps used for the text fields.
        contextQueue.append("<Quality>" + listItem.quality + "</Quality>");
        contextQueue.append("<LastPlayIndex>" + listItem.lastPlayIndex + "</LastPlayIndex>");
        contextQueue.append("<CurrentPage>" + listItem.currentPage + "</CurrentPage>");
        contextQueue.append("<TotalPages>" + listItem.totalPages + "</TotalPages>");
        
        contextQueue.append("</ListInfo>");
        
        if (mListItems != null && mListItems.size() > 0) {
               contextQueue.append("<Tracks>");
               
               Log.e("MTrack", "totlen:" + mListItems.size());
               
               for (int i = 0; i < mListItems.size(); i++) {            	   

                   AlbumInfo mEntry = mListItems.get(i);
                   
                   StringBuffer trackXml = new StringBuffer();
                   
                   trackXml.append("<Track" + (i + 1) + ">");
                   trackXml.append("<Source>" + XmlText.encode(XmlText.normalize(sourceName)) + "</Source>");
                   trackXml.append("<URL>" + XmlText.encode(XmlText.normalize(mEntry.playUri)) + "</URL>");
                   trackXml.append("<Metadata>");
                   // Each track logs success or failure under the MTrack tag with its 0-based
                   // index; a failed conversion leaves that track's <Metadata> empty.
                   try {
                       trackXml.append(XmlAlbumInfo.toXml(mEntry));
                       Log.e("MTrack", "success:tracklist:" + i);
                   } catch (Exception e) {
                	   Log.e("MTrack", "error:tracklist:" + i);
                       e.printStackTrace();
                   }

                   trackXml.append("</Metadata>");
                   trackXml.append("</Track" + (i + 1) + ">");
                   contextQueue.append(trackXml.toString());
               }
               contextQueue.append("</Tracks>");
        }

        contextQueue.append("</PlayList>");

        contextQueue.toString();
        return contextQueue.toString();
        
	}
	
/**
 * Variant for a custom group list. <ListInfo> carries a fixed <Group_name> and the paging fields
 * but no <SearchUrl> or <Radio>. Each track also gets the entry's own <Source>, its song_id as
 * <Id>, and a <Key> holding a search URL built from the title and artist.
 */
public static String buildGroupListXml(PlaylistInfo listItem,
		List<AlbumInfo> mListItems) {
	String listName = listItem.listName;
    String sourceName = listItem.sourceName;
    String group_name = "WiimuCustomList";

    StringBuffer contextQueue = new StringBuffer();
    
    contextQueue.append("<?xml version=\"1.0\" ?>");
    
    contextQueue.append("<PlayList>");
    
    contextQueue.append("<ListName>" + XmlText.encode(XmlText.normalize(listName))  + "</ListName>");
    
    contextQueue.append("<ListInfo>");
    
    // 列表长度
    int trackNumber = 0;
    if (mListItems != null) {
        trackNumber = mListItems.size();
	}
    
    // 播放源metadata
    contextQueue.append("<SourceName>" + XmlText.encode(XmlText.normalize(sourceName)) + "</SourceName>");
    
    contextQueue.append("<Group_name>" + XmlText.encode(XmlText.normalize(group_name)) + "</Group_name>");

    // 列表长度
    contextQueue.append("<TrackNumber>" + trackNumber + "</TrackNumber>");
    
    contextQueue.append("<Quality>" + listItem.quality + "</Quality>");
    contextQueue.append("<LastPlayIndex>" + listItem.lastPlayIndex + "</LastPlayIndex>");
    contextQueue.append("<CurrentPage>" + listItem.currentPage + "</CurrentPage>");
    contextQueue.append("<TotalPages>" + listItem.totalPages + "</TotalPages>");
    
    contextQueue.append("</ListInfo>");
    
    if (mListItems != null && mListItems.size() > 0) {
           contextQueue.append("<Tracks>");
           
           for (int i = 0; i < mListItems.size(); i++) {            	   

               AlbumInfo mEntry = mListItems.get(i);
               
               StringBuffer trackXml = new StringBuffer();
               
               trackXml.append("<Track" + (i + 1) + ">");
               trackXml.append("<URL>" + XmlText.encode(XmlText.normalize(mEntry.playUri)) + "</URL>");
               trackXml.append("<Source>" + XmlText.encode(XmlText.normalize(mEntry.sourceType)) + "</Source>");
               trackXml.append("<Id>" + mEntry.song_id + "</Id>");
               String albumName = mEntry.title;
               // The title and artist are joined by a space inside the q parameter, and a null
               // value is formatted as the text null. For title "A B" and artist "C", the query
               // starts as q=A B C and becomes q=A%20B%20C&page=1&size=10 after the steps below.
               String searchUrl = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&page=1&size=10", albumName, mEntry.artist);
               try {
				// Decoding turns any percent escapes or '+' in title or artist into characters, so
				// a '+' becomes a space and then %20. A '%' not followed by two hex digits makes
				// decode throw IllegalArgumentException, which is caught below.
				searchUrl = URLDecoder.decode(searchUrl, "UTF-8");
				searchUrl = searchUrl.replaceAll(" ", "%20");
			} catch (UnsupportedEncodingException | IllegalArgumentException e1) {
				// On either exception, searchUrl keeps its undecoded form.
				e1.printStackTrace();
			}
               // The whole URL, decoded or not, goes through XmlText.encode before it is placed in
               // <Key>.
               trackXml.append("<Key>" + XmlText.encode(searchUrl) + "</Key>");
               trackXml.append("<Metadata>");
               try {
                   trackXml.append(XmlAlbumInfo.toXml(mEntry));
               } catch (Exception e) {
                   e.printStackTrace();
               }

               trackXml.append("</Metadata>");
               trackXml.append("</Track" + (i + 1) + ">");
               contextQueue.append(trackXml.toString());
           }
           contextQueue.append("</Tracks>");
    }

    contextQueue.append("</PlayList>");

    contextQueue.toString();
    return contextQueue.toString();
    
}
	/**
	 * Returns a SOAP 1.1 envelope that calls PlayQueueWithIndex in the PlayQueue:1 service
	 * namespace. The queue name is normalized but not encoded, and the index is written as given.
	 */
	private static StringBuffer buildPlayQueueSoapRequest(String queuename, int index){
		
		StringBuffer soapXml = new StringBuffer();

		soapXml.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
		soapXml.append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
		soapXml.append("<s:Body>");
		soapXml.append("<u:PlayQueueWithIndex xmlns:u=\"urn:schemas-wiimu-com:service:PlayQueue:1\">");
		soapXml.append("<QueueName>" + XmlText.normalize(queuename) + "</QueueName>");
		soapXml.append("<Index>" + index + "</Index>");
        soapXml.append("</u:PlayQueueWithIndex>");
        soapXml.append("</s:Body>");
        soapXml.append("</s:Envelope>");
		       
		return soapXml;
		}
	/**
	 * Static pass-throughs to XmlText.encode and XmlText.decode; because the class is abstract, it
	 * cannot be instantiated directly.
	 */
	public abstract static class XmlCodec
	{
	public static String encodeXml(String paramString)
	  {
	    return XmlText.encode(paramString);
	  }
 
	public static String decodeXml(String paramString)
	  {
	    return XmlText.decode(paramString);
	  }
	}
}
