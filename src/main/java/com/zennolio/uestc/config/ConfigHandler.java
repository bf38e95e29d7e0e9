/*
 * Turns the SAX events of a flat settings XML into a Config. startDocument creates a fresh Config,
 * and startElement remembers the current element's local name. characters stores the text through
 * the matching setter, and endElement forgets the name. getConfig hands over the result after
 * parsing.
 */
package com.zennolio.uestc.config;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigHandler extends DefaultHandler {
	private Config config;
	private String tagname;

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Clearing the name means text outside an element, such as line breaks between a closing
		// tag and the next opening tag, matches no setter.
		tagname = null;
	}

	@Override
	public void startDocument() throws SAXException {
		config = new Config();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// localName is set when the parser is namespace-aware, which ConfigManager arranges.
		tagname = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ("webhost".equals(tagname)) {
			config.setWebHost(new String(ch, start, length));
		} else if ("wshost".equals(tagname)) {
			config.setWsHost(new String(ch, start, length));
		} else if ("sdcard".equals(tagname)) {
			config.setSdcard(new String(ch, start, length));
		} else if ("sdcardtemp".equals(tagname)) {
			config.setSdcardtemp(new String(ch, start, length));
		} else if ("imagecache".equals(tagname)) {
			config.setImagecache(new String(ch, start, length));
		} else if ("httpUrl".equals(tagname)) {
			config.setHttpUrl(new String(ch, start, length));
		} else if ("uploadFileUrl".equals(tagname)) {
			config.setUploadFileUrl(new String(ch, start, length));
		} else if ("xmlhost".equals(tagname)) {
			config.setXmlUrl(new String(ch, start, length));
		} else if ("uploadLostAndFoundFileUrl".equals(tagname)) {
			config.setUploadLostAndFoundFileUrl(new String(ch, start, length));
		}
	}

	public Config getConfig() {
		return config;
	}

}
