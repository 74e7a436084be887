/*
 * Serializes a list of AlbumInfo records into the TaskList XML that TaskListParser reads back,
 * escaping each text value through XmlEscapeUtil. Each task gets a URL from playUri and a FileName
 * made of the title plus the extension taken from that URI.
 */
package org.teleal.cling.support.playqueue.callback.tasks;

import com.bravevan.library.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.XmlEscapeUtil;

public final class TaskListXmlBuilder {
    private static String extractExtension(final String strPath) {
        String extension = "";
        String fileName;

        if (strPath == null) {
            return extension;
        }

        int index = strPath.indexOf("?");
        if (index != -1) {
            fileName = strPath.substring(0, index);
        } else {
            fileName = strPath;
        }

        final int slash = fileName.lastIndexOf("/");
        final int scheme = fileName.indexOf("://");
        index = fileName.lastIndexOf(".");
        if (index > slash && (scheme == -1 || slash > scheme + 2)) {
            extension = fileName.substring(index, fileName.length());
        }
        return extension;
    }

    private static String buildTaskListXml(final List<AlbumInfo> albumInfoList) {
        final StringBuffer contextResult = new StringBuffer();
        if(null == albumInfoList) {
            return contextResult.toString();
        }

        contextResult.append("<?xml version=\"1.0\" ?>");
        contextResult.append("<TaskList>");
        // Number counts null entries too, and tags use the list position plus one, so [a, null, b]
        // gives Number 3 with only Task1 and Task3; positions past 99 give three-digit tags that
        // the parser's regex does not reduce.
        contextResult.append("<Number>" + albumInfoList.size() + "</Number>");

        contextResult.append("<Tasks>");
        for (int index = 0; index < albumInfoList.size(); index++) {
            final AlbumInfo albumInfo = albumInfoList.get(index);
            if(null != albumInfo) {
                contextResult.append("<Task" + (index + 1) + ">");
                contextResult.append("<URL>" + XmlText.escape(albumInfo.playUri) + "</URL>");
                contextResult.append("<FileName>" + XmlText.escape(albumInfo.title + extractExtension(albumInfo.playUri)) + "</FileName>");

                contextResult.append("<MediaInfo>");
                contextResult.append("<Album>" + XmlText.escape(albumInfo.album) + "</Album>");
                contextResult.append("<Title>" + XmlText.escape(albumInfo.title) + "</Title>");
                contextResult.append("<Artist>" + XmlText.escape(albumInfo.artist) + "</Artist>");
                contextResult.append("</MediaInfo>");
                contextResult.append("</Task" + (index + 1) + ">");
            }
        }
        contextResult.append("</Tasks>");
        contextResult.append("</TaskList>");

        return contextResult.toString();
    }

    /**
     * Thin pass-throughs to XmlEscapeUtil.
     */
    public static abstract class XmlText {

        public static String escape(String s) {
            return XmlEscapeUtil.escape(s);
        }

        public static String unescape(String s) {
            return XmlEscapeUtil.unescape(s);
        }
    }
}
