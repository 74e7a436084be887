/*
 * Holds one entry's name, picture URL, source, URL and metadata as strings, and renders them as a
 * run of sibling XML elements with no enclosing element, for embedding in a larger document.
 */
package org.teleal.cling.support.playqueue.callback.info;

import org.teleal.cling.support.playqueue.callback.xml.XmlText;

public final class InfoItem {

	/**
	 * 信息名称
	 */
	public String name = "";

	/**
	 * 信息uri
	 */
	public String url = "";

	/**
	 * 图片uri
	 */
	public String picUrl = "";

	/**
	 * metadata
	 */
	public String metadata = "";

	/**
	 * 信息来源
	 */
	public String source = "";

	/**
	 * 是否输出Url和Metadata
	 */
	public boolean includeDetails = false;

	/**
	 * InfoItem转xml数据
	 * 
	 * @return xml String
	 */
	public final String toXml() {
		String str = "";
		// A null or blank name makes toXml return an empty string, which drops the whole entry
		// even if other fields are set.
		if (this.hasName()) {
			str += "<Name>" + XmlText.encode(XmlText.decode(this.name)) + "</Name>";
			str += "<PicUrl>" + XmlText.encode(XmlText.decode(this.picUrl))
					+ "</PicUrl>";
			str += "<Source>" + XmlText.encode(XmlText.decode(this.source))
					+ "</Source>";
			// Url and Metadata are written only when includeDetails is true; it defaults to false.
			if (this.includeDetails) {
				// Url is decoded and then re-encoded, like the other fields.
				str += "<Url>" + XmlText.encode(XmlText.decode(this.url)) + "</Url>";
				str += "<Metadata>" + XmlText.encode(XmlText.decode(this.metadata))
						+ "</Metadata>";
			}
		}
		return str;
	}

	/**
	 * 判断解析的item是否有Name字段
	 */
	private boolean hasName() {
		return this.name != null && this.name.trim().length() != 0;
	}
}
