/*
 * Turns a download task list in XML into DownloadTask objects using SAX. parseTasks rewrites
 * numbered Task tags to plain Task, then streams the text through a fresh TaskHandler and returns
 * the list it collected. The handler starts a DownloadTask at each Task tag and collects each
 * child's text into a shared buffer that is reset at the child's start tag. At the child's end tag
 * it stores that text into the matching field, and it appends the task to the list when the Task
 * tag closes. Parser and configuration errors propagate to the caller.
 */
package org.teleal.cling.support.playqueue.callback.tasks;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.tasks.model.DownloadTask;
import org.teleal.cling.support.playqueue.callback.xml.XmlText;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class DownloadTaskParser {

	/**
	 * <code>
	 * &lt;Tasks&gt;
	 * 	&lt;Task&gt;
	 * 		&lt;TaskID&gt;dltask#1&lt;/TaskID&gt;
	 * 		&lt;URL&gt;&lt;/URL&gt;
	 * 		&lt;FileName&gt;ECHO.mp3&lt;/FileName&gt;
	 * 		&lt;Status&gt;1&lt;/Status&gt;
	 * 		&lt;Force&gt;0&lt;/Force&gt;
	 * 		&lt;Length&gt;3337527&lt;/Length&gt;
	 * 		&lt;Context-Length&gt;0&lt;/Context-Length&gt;
	 * 	&lt;/Task&gt;
	 * 	&lt;Task&gt;
	 * 		&lt;TaskID&gt;dltask#2&lt;/TaskID&gt;
	 * 		&lt;URL&gt;&lt;/URL&gt;
	 * 		&lt;FileName&gt;ANGEL_KAGE.mp3&lt;/FileName&gt;
	 * 		&lt;Status&gt;2&lt;/Status&gt;
	 * 		&lt;Force&gt;2&lt;/Force&gt;
	 * 		&lt;Length&gt;3708416&lt;/Length&gt;
	 * 		&lt;Context-Length&gt;100&lt;/Context-Length&gt;
	 * 	&lt;/Task&gt;
	 * &lt;/Tasks&gt;
	 * </code>
	 */
	private static List<DownloadTask> parseTasks(String xmlContent)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		TaskHandler handler = new TaskHandler();
		// The pattern needs at least one digit, so TaskID is not touched, and it matches one or
		// two digits: <Task7> and <Task12> become <Task>, while <Task100> is left unchanged.
		xmlContent = xmlContent.replaceAll("<Task\\d{1,2}>","<Task>");
		xmlContent = xmlContent.replaceAll("</Task\\d{1,2}>","</Task>");
		// The parser gets the characters directly, so any encoding declared in the XML is not
		// used to decode them.
		parser.parse(new InputSource(new StringReader(xmlContent)), handler);
		// Tasks are in document order; this is the handler's own list, not a copy.
		return handler.getTasks();
	}

	static final class TaskHandler extends DefaultHandler {

		private List<DownloadTask> tasks;
		DownloadTask currentTask;
		/**
		 * Shared by all child elements: reset when any non-Task element opens, and read when it
		 * closes.
		 */
		StringBuffer text;
		/**
		 * Last opened tag; it is never cleared, so text after a closing tag, such as whitespace,
		 * is also appended to the buffer until the next start tag resets it.
		 */
		private String currentElement;

		public TaskHandler() {
			super();
			this.tasks = new ArrayList<DownloadTask>();
			this.text = new StringBuffer();
			this.currentTask = null;
			this.currentElement = null;
		}

		public final List<DownloadTask> getTasks() {
			return tasks;
		}

		/**
		 * 不加载外部实体
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public final void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public final void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public final void startElement(String uri, String localName,
				String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			this.currentElement = qName;
			if (qName != null) {
				if (qName.equals("Task")) {
					this.currentTask = new DownloadTask();
				} else {
					// The Task start tag leaves the buffer as is; only its children need fresh
					// text.
					this.text = new StringBuffer();
				}
			}
		}

		@Override
		public final void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (this.currentElement != null) {
				String stuff = new String(ch, start, length);
				this.text.append(stuff);
			}
		}

		@Override
		public final void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (qName != null) {
				// Adds the object the children filled; a new Task start replaces currentTask
				// rather than clearing it.
				if (qName.equals("Task")) {
					this.tasks.add(currentTask);
				} else if (qName.equals("URL")) {
					// URL, FileName, Album, Title and Artist text is passed through
					// XmlText.decode, while TaskID is stored as read.
					currentTask.url = XmlText.decode(text.toString());
				} else if (qName.equals("TaskID")) {
					this.currentTask.taskId = this.text.toString();
				} else if (qName.equals("FileName")) {
					this.currentTask.fileName = XmlText.decode(text.toString());
				} else if (qName.equals("Force")) {
					// Numeric fields are parsed only when the text is non-blank, so an empty tag
					// like <Force></Force> keeps the field's default; non-numeric text throws
					// NumberFormatException out of the parse.
					if (this.text.toString().trim().length() != 0) {
						this.currentTask.force = Integer.parseInt(this.text
								.toString());
					}
				} else if (qName.equals("Status")) {
					if (this.text.toString().trim().length() != 0) {
						this.currentTask.status = Integer.parseInt(this.text
								.toString());
					}
				} else if (qName.equals("Code")) {
					if (this.text.toString().trim().length() != 0) {
						this.currentTask.code = Integer.parseInt(this.text
								.toString());
					}
				} else if (qName.equals("Length")) {
					if (this.text.toString().trim().length() != 0) {
						this.currentTask.length = Integer.parseInt(this.text
								.toString());
					}
				} else if (qName.equals("Context-Length")) {
					if (this.text.toString().trim().length() != 0) {
						this.currentTask.contextLength = Integer.parseInt(this.text
								.toString());
					}
				} else if (qName.equals("Album")) {
					this.currentTask.album = XmlText.decode(text.toString());
				} else if (qName.equals("Title")) {
					this.currentTask.title = XmlText.decode(text.toString());
				} else if (qName.equals("Artist")) {
					this.currentTask.artist = XmlText.decode(text.toString());
				} else if (qName.equals("Duration")) {
					if (this.text.toString().trim().length() != 0) {
						this.currentTask.duration = Integer.parseInt(this.text
								.toString());
					}
				}
			}
		}
	}
}
