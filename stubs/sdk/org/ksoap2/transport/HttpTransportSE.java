// Stand-in for ksoap2's HttpTransportSE: sends a SOAP 1.1 envelope by HTTP POST and reads the response into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	/**
	 * The timeout is fixed: this stub has no constructor that takes one, unlike ksoap2's
	 * HttpTransportSE(String url, int timeout).
	 */
	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	protected String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(url, DEFAULT_TIMEOUT);
	}

	/** Posts envelope.bodyOut to url and sets envelope.bodyIn from the answer; a null soapAction sends an empty SOAPAction. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ServiceConnection connection = getServiceConnection();
		if (connection == null) {
			throw new IOException("No connection to " + url);
		}
		try {
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.connect();
			OutputStream out = connection.openOutputStream();
			envelope.write(out);
			out.close();
			InputStream in = connection.openInputStream();
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
