/*
 * Turns task-list and item-list XML into lists of ListEntry objects: task lists yield
 * DownloadTaskEntry objects and item lists yield FileItemEntry objects. Each parse method first
 * rewrites numbered tags such as <Task3> or <Item12> to a plain name, then streams the text
 * through a SAX handler that collects the entries. The handlers match by element name alone: a
 * Task or Item start opens a new entry, any other start resets a shared text buffer, and character
 * data appends to that buffer. Each end tag then copies the buffer into the matching field,
 * unescaping text and parsing numbers as int.
 */
package org.teleal.cling.support.playqueue.callback.tasks;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.tasks.model.DownloadTaskEntry;
import org.teleal.cling.support.playqueue.callback.tasks.model.FileItemEntry;
import org.teleal.cling.support.playqueue.callback.tasks.model.ListEntry;
import org.teleal.cling.support.playqueue.callback.xml.XmlEscapeUtil;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class TaskListParser {
    /**
     * Builds a fresh parser factory on each call and returns the handler's own list, so input with
     * no Task elements yields an empty list.
     */
    private static List<ListEntry> parseTaskList(final String text)
            throws ParserConfigurationException, SAXException, IOException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // Turns off external general and parameter entities so the parser does not pull in content
        // that the document references from outside.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final SAXParser saxParser = factory.newSAXParser();
        final TaskListHandler taskDH = new TaskListHandler();

        // Numbered <TaskN> tags are reduced to <Task> so the handler can match them
        String srcXml = text.replaceAll("<Task\\d{1,2}>", "<Task>");
        // Only one or two digits are matched, so <Task100>, or a Task tag carrying attributes,
        // keeps its name and never opens an entry.
        srcXml = srcXml.replaceAll("</Task\\d{1,2}>", "</Task>");

        // Parsing is synchronous; malformed XML, or a number that will not parse, surfaces as an
        // exception instead of a partial list.
        saxParser.parse(new InputSource(new StringReader(srcXml)), taskDH);
        return taskDH.getTasks();
    }

    /**
     * Same steps as parseTaskList, but with ItemN tags and the item handler, yielding
     * FileItemEntry objects.
     */
    private static List<ListEntry> parseItemList(final String text)
            throws ParserConfigurationException, SAXException, IOException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final SAXParser saxParser = factory.newSAXParser();
        final ItemListHandler itemHandler = new ItemListHandler();

        // Numbered <ItemN> tags are reduced to <Item> so the handler can match them
        String srcXml = text.replaceAll("<Item\\d{1,2}>", "<Item>");
        // Tags with three or more digits stay unchanged and so never start an item.
        srcXml = srcXml.replaceAll("</Item\\d{1,2}>", "</Item>");

        saxParser.parse(new InputSource(new StringReader(srcXml)), itemHandler);
        return itemHandler.getItems();
    }

    /**
     * Keeps the collected list, the text buffer and the entry being filled across SAX callbacks,
     * so one instance serves one parse.
     */
    static final class TaskListHandler extends DefaultHandler {
        private List<ListEntry> tasks = new ArrayList<ListEntry>();
        StringBuffer text = new StringBuffer();
        private String currentElement = null;
        /**
         * Entry opened by the most recent Task start; field elements are expected only after one,
         * because every field branch casts and writes through it.
         */
        ListEntry currentTask = null;

        public final List<ListEntry> getTasks() {
            return tasks;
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
        public final void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            currentElement = qName;
            if(null != qName) {
                // A Task start replaces the current entry without touching the buffer; any other
                // start clears the buffer, so a field sees only the text after its own start tag.
                if (qName.equals("Task")) {
                    currentTask = new DownloadTaskEntry();
                } else {
                    text = new StringBuffer();
                }
            }
        }

        @Override
        public final void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // currentElement is set by the first start tag and never cleared, so from then on all
            // character data, including whitespace between tags, goes into the buffer until the
            // next start tag discards it.
            if(null != currentElement) {
                final String Value = new String(ch, start, length);
                text.append(Value);
            }
        }

        @Override
        public final void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if(null != qName) {
                // Entries are appended in document order as their end tags close; names not
                // matched below, such as MediaInfo, Tasks or Number, fall through with no effect.
                if (qName.equals("Task")) {
                    tasks.add(currentTask);
                } else if (qName.equals("URL")) {
                    ((DownloadTaskEntry)currentTask).url = XmlEscapeUtil.unescape(text.toString());
                } else if (qName.equals("TaskID")) {
                    ((DownloadTaskEntry)currentTask).taskId = text.toString();
                } else if (qName.equals("FileName")) {
                    ((DownloadTaskEntry)currentTask).fileName = XmlEscapeUtil.unescape(text.toString());
                } else if (qName.equals("Force")) {
                    // Blank or whitespace-only text leaves the numeric field unchanged; spaces
                    // around the digits or other non-numeric text make Integer.parseInt throw
                    // NumberFormatException, since it does not trim.
                    if (text.toString().trim().length() != 0) {
                        ((DownloadTaskEntry) currentTask).force = Integer.parseInt(text.toString());
                    }
                } else if (qName.equals("Status")) {
                    if (text.toString().trim().length() != 0) {
                        ((DownloadTaskEntry) currentTask).status = Integer.parseInt(text.toString());
                    }
                } else if (qName.equals("Code")) {
                    if (text.toString().trim().length() != 0) {
                        ((DownloadTaskEntry) currentTask).code = Integer.parseInt(text.toString());
                    }
                } else if (qName.equals("Length")) {
                    if (text.toString().trim().length() != 0) {
                        ((DownloadTaskEntry) currentTask).length = Integer.parseInt(text.toString());
                    }
                } else if (qName.equals("Context-Length")) {
                    if (text.toString().trim().length() != 0) {
                        ((DownloadTaskEntry) currentTask).contextLength = Integer.parseInt(text.toString());
                    }
                } else if (qName.equals("Album")) {
                    ((DownloadTaskEntry) currentTask).album = XmlEscapeUtil.unescape(text.toString());
                } else if (qName.equals("Title")) {
                    ((DownloadTaskEntry) currentTask).title = XmlEscapeUtil.unescape(text.toString());
                } else if (qName.equals("Artist")) {
                    ((DownloadTaskEntry) currentTask).artist = XmlEscapeUtil.unescape(text.toString());
                } else if (qName.equals("Duration")) {
                    if (text.toString().trim().length() != 0) {
                        ((DownloadTaskEntry) currentTask).duration = Integer.parseInt(text.toString());
                    }
                }
            }
        }
    }

    /**
     * Same callback pattern as TaskListHandler, filling FileItemEntry fields from the children of
     * each Item.
     */
    static final class ItemListHandler extends DefaultHandler {
        private List<ListEntry> items = new ArrayList<ListEntry>();
        StringBuffer text = new StringBuffer();
        private String currentElement = null;
        ListEntry currentItem = null;

        public final List<ListEntry> getItems() {
            return items;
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
        public final void startElement(String uri, String localName, String qName,
                                       Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            currentElement = qName;
            if(null != qName) {
                if (qName.equals("Item")) {
                    currentItem = new FileItemEntry();
                } else {
                    text = new StringBuffer();
                }
            }
        }

        @Override
        public final void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            if(null != currentElement) {
                final String Value = new String(ch, start, length);
                text.append(Value);
            }
        }

        @Override
        public final void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if(null != qName) {
                if (qName.equals("Item")) {
                    items.add(currentItem);
                } else if (qName.equals("FileID")) {
                    // FileID follows the same blank-skipping rule as the task numbers, and padding
                    // around the digits throws NumberFormatException.
                    if (text.toString().trim().length() != 0) {
                        ((FileItemEntry) currentItem).fileId = Integer.parseInt(text.toString());
                    }
                } else if (qName.equals("Album")) {
                    ((FileItemEntry) currentItem).album = XmlEscapeUtil.unescape(text.toString());
                } else if (qName.equals("Title")) {
                    ((FileItemEntry) currentItem).title = XmlEscapeUtil.unescape(text.toString());
                } else if (qName.equals("Artist")) {
                    // Unlike Album and Title, which take the buffer even when it is blank, Artist
                    // and Path are set only when the text holds a non-blank character and
                    // otherwise keep their previous value.
                    if (text.toString().trim().length() != 0) {
                        ((FileItemEntry) currentItem).artist = XmlEscapeUtil.unescape(text.toString());
                    }
                } else if (qName.equals("Path")) {
                    if (text.toString().trim().length() != 0) {
                        ((FileItemEntry) currentItem).path = XmlEscapeUtil.unescape(text.toString());
                    }
                }
            }
        }
    }
}
