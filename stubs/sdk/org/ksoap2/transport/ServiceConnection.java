// Stand-in for ksoap2's ServiceConnection: the HTTP connection a transport sends one SOAP request over.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lacks ksoap2's getResponseCode, getErrorStream and response-header methods.
 */
public interface ServiceConnection {

	void setRequestProperty(String key, String value) throws IOException;

	void setRequestMethod(String method) throws IOException;

	void connect() throws IOException;

	OutputStream openOutputStream() throws IOException;

	/** The response body; for an HTTP error status, the error body when there is one (a SOAP Fault comes with 500). */
	InputStream openInputStream() throws IOException;

	void disconnect() throws IOException;
}
