// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject request and reads the response back as SoapObjects and Strings.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first child of the response element: a SoapObject when it has child elements, else its text; null when there is none. */
	public Object getResponse() {
		SoapObject response = (SoapObject) bodyIn;
		// Answers only the first child, whereas ksoap2 answers a Vector of every child when the
		// response holds more than one.
		return response == null || response.propertyValues.isEmpty() ? null : response.propertyValues.get(0);
	}

	@Override
	public void write(OutputStream out) throws IOException, XmlPullParserException {
		XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
		serializer.setOutput(out, "UTF-8");
		serializer.startDocument("UTF-8", null);
		serializer.setPrefix("soap", ENV);
		serializer.startTag(ENV, "Envelope");
		serializer.startTag(ENV, "Body");
		writeElement(serializer, (SoapObject) bodyOut);
		serializer.endTag(ENV, "Body");
		serializer.endTag(ENV, "Envelope");
		serializer.endDocument();
		serializer.flush();
	}

	/** The element in its own namespace (as the default namespace), its properties as child elements in the same namespace. */
	private void writeElement(XmlSerializer serializer, SoapObject element) throws IOException {
		String namespace = element.namespace == null ? "" : element.namespace;
		serializer.setPrefix("", namespace);
		serializer.startTag(namespace, element.name);
		for (int i = 0; i < element.propertyNames.size(); i++) {
			Object value = element.propertyValues.get(i);
			if (value instanceof SoapObject) {
				writeElement(serializer, (SoapObject) value);
			} else {
				serializer.startTag(namespace, element.propertyNames.get(i));
				if (value != null) {
					serializer.text(value.toString());
				}
				serializer.endTag(namespace, element.propertyNames.get(i));
			}
		}
		serializer.endTag(namespace, element.name);
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
			// Header elements are read and dropped, not kept in headerIn as ksoap2 keeps them.
			readElement(parser, false); // soap:Header
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() == XmlPullParser.END_TAG) {
			bodyIn = null;
			return;
		}
		boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
		SoapObject response = (SoapObject) readElement(parser, true);
		if (fault) {
			int index = response.propertyNames.indexOf("faultstring");
			// Throws a plain IOException with the fault string, where ksoap2 throws its SoapFault,
			// which also carries faultcode and detail.
			throw new IOException("SOAP Fault: " + (index < 0 ? response : response.propertyValues.get(index)));
		}
		bodyIn = response;
	}

	/** Reads the element at the parser (on its start tag) up to its end tag: a SoapObject when it has child elements (or alwaysObject), else its text. */
	private Object readElement(XmlPullParser parser, boolean alwaysObject) throws IOException, XmlPullParserException {
		SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String childName = parser.getName();
				element.addProperty(childName, readElement(parser, false));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
		}
		// Text-only elements come back as a String here, where ksoap2 gives a SoapPrimitive; both
		// print their text through toString.
		return alwaysObject || !element.propertyNames.isEmpty() ? element : text.toString();
	}
}
