// Stand-in for ksoap2's SoapEnvelope: a SOAP envelope with the request body out and the response body in.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract and stream-based here, whereas ksoap2's SoapEnvelope is concrete and works through
 * XmlPullParser and XmlSerializer.
 */
public abstract class SoapEnvelope {

	/** SOAP 1.1. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	/** The request body element. */
	public Object bodyOut;

	/** The response body element, set by parse. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes soap:Envelope/soap:Body holding bodyOut. */
	public abstract void write(OutputStream out) throws IOException, XmlPullParserException;

	/** Reads a response envelope into bodyIn; a SOAP Fault is thrown as an IOException. */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
