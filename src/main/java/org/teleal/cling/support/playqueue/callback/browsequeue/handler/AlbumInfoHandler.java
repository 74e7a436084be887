/*
 * SAX handler that reads one ListRoot album document into an AlbumInfo. startElement records the
 * open tag, characters appends text for URL, Metadata and Source into separate buffers, and
 * endElement clears the open tag so text between tags is not added. When ListRoot closes, the
 * Metadata text is decoded, parsed by XmlAlbumInfo and merged into the result, then URL and Source
 * are copied over.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.handler;

import com.bravevan.library.model.AlbumInfo;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlText;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析专辑xml，读取ListRoot中的URL、Source和Metadata
 */
public final class AlbumInfoHandler extends DefaultHandler {

	/**
	 * Each buffer is created on the first chunk of its element's text, since SAX may split text
	 * across calls; null means none was seen.
	 */
	StringBuffer urlBuffer = null;
	StringBuffer sourceBuffer = null;
	StringBuffer metadataBuffer = null;

	/**
	 * 标签标签的名字(当前取的值的标签)
	 */
	String currentElement = null;

	StringBuffer extraBuffer = null;

	String xmlSource;

	/**
	 * 返回的专辑数据
	 */
	AlbumInfo albumInfo;

	/**
	 * 
	 * @param source
	 *            album xml信息
	 */
	public AlbumInfoHandler(String source) {
		this.xmlSource = source;
		this.albumInfo = new AlbumInfo();
	}

	/**
	 * 执行sax xml可解析
	 */
	public AlbumInfo parse() {
		// Any failure is printed and swallowed, and the AlbumInfo is returned with whatever was
		// filled before it.
		try {
			// The parser gets the characters directly, so any encoding declared in the XML is not
			// used to decode them.
			// SAX解析xml字符串(获取xml头，开始解析)
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser xmlFileParser = factory.newSAXParser();
			// 解析xml
			xmlFileParser.parse(new InputSource(new StringReader(xmlSource)), this);
		} catch (Exception pce) {
			pce.printStackTrace();
		}
		return this.albumInfo;
	}

	/**
	 * 不加载外部实体
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity resolves to empty input, so nothing outside the string is read.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (currentElement != null) {
			String stuff = new String(ch, start, length);

			if (this.currentElement.equals("URL")) {
				if (urlBuffer == null) {
					urlBuffer = new StringBuffer();
				}
				urlBuffer.append(stuff);
			} else if (this.currentElement.equals("Metadata")) {
				if (metadataBuffer == null) {
					metadataBuffer = new StringBuffer();
				}
				metadataBuffer.append(stuff);
			} else if (this.currentElement.equals("Source")) {
				if (sourceBuffer == null) {
					sourceBuffer = new StringBuffer();
				}
				sourceBuffer.append(stuff);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		this.currentElement = null;
		if (qName != null && qName.equals("ListRoot")) {
			try {
				// With no Metadata text the buffer is null; the exception is caught like a parse
				// failure, and URL and Source are still applied.
				AlbumInfo exinfo = XmlAlbumInfo.parse(XmlText.decode(metadataBuffer.toString()));
				albumInfo.parse(exinfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (urlBuffer != null) {
				albumInfo.playUri = urlBuffer.toString();
			}
			if (sourceBuffer != null) {
				albumInfo.sourceType = sourceBuffer.toString();
			}
			// Clearing lets a later ListRoot start from empty buffers.
			metadataBuffer = null;
			sourceBuffer = null;
			urlBuffer = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		this.currentElement = qName;
	}
}
