/*
 * Calls a SOAP 1.1 web service and returns its decoded response. Both getResponse overloads take
 * the same path: build a request object for the namespace and method, add the arguments as
 * properties, and wrap it in an envelope. The envelope is posted to the WSDL address through an
 * HTTP transport whose connections time out after 30 seconds, and the response is read from it.
 * The overloads differ only in whether arguments come as name-value pairs or as a map. A network
 * IOException is printed and rethrown, while an XML parsing failure is printed and the method
 * returns null.
 */
package com.zennolio.uestc.commons;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;
import org.xmlpull.v1.XmlPullParserException;

public class WSHelper extends SoapObject {

	/**
	 * Private, so requests are only built inside getResponse.
	 */
	private WSHelper(String namespace, String method) {
		super(namespace, method);
	}

	/**
	 * 取得WebService服务端响应对象
	 * 
	 * @param WSDL
	 *            WebService描述文档
	 * @param namespace
	 *            命名空间地址
	 * @param method
	 *            WebService服务端调用的方法名
	 * @param params
	 *            方法传入的要求参数的数组
	 * @return
	 * @throws IOException 
	 */
	public static Object getResponse(String WSDL, String namespace, String method, BasicNameValuePair... params)
			throws IOException {
		SoapObject request = new WSHelper(namespace, method);

		Object response = null;

		// Arguments become properties in the order given; with no pairs, the method is called with
		// no arguments.
		for (BasicNameValuePair param : params) {
			request.addProperty(param.getName(), param.getValue());
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		// 设置访问超时时间为30s
		HttpTransportSE httpTS = new HttpTransportSE(WSDL) {
			@Override
			public ServiceConnection getServiceConnection() {
				// ServiceConectionSE 类继承了Serviceconnection接口
				ServiceConnectionSE serviceConnection = null;
				try {
					// url is the transport's field holding the WSDL address; 30 * 1000 is the
					// timeout in milliseconds.
					serviceConnection = new ServiceConnectionSE(url, 30 * 1000);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return serviceConnection;
			}
		};

		try {
			httpTS.call(null, envelope);
			response = envelope.getResponse();
		} catch (IOException e) {
			e.printStackTrace(System.out);
			// Rethrown so callers can tell a network failure from a null response.
			throw e;
		} catch (XmlPullParserException e) {
			e.printStackTrace(System.out);
		}

		return response;
	}

	/**
	 * 取得WebService服务端响应对象，假如响应xml中有多个元素名为“ns1:object”的话，则response取得的就是这些元素的对象构成如{result = [ns1:ns1:object:String{Sys_Out=aaa},
	 * ns1:object:String{Sys_Out=bbb}]}的SoapObject对象。
	 * 
	 * @param WSDL
	 *            WebService描述文档
	 * @param namespace
	 *            命名空间地址
	 * @param method
	 *            WebService服务端调用的方法名
	 * @param params
	 *            方法传入的要求参数的数组
	 * @return
	 */
	public static Object getResponse(String WSDL, String namespace, String method, Map<String, Object> params)
			throws IOException {
		SoapObject request = new WSHelper(namespace, method);

		Object response = null;

		// Properties are added in the map's iteration order, which a HashMap leaves unspecified.
		Set<Entry<String, Object>> entries = params.entrySet();
		Iterator<Entry<String, Object>> iterator = entries.iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> entery = iterator.next();
			request.addProperty(entery.getKey(), entery.getValue());
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		// 设置访问超时时间为30s
		HttpTransportSE httpTS = new HttpTransportSE(WSDL) {
			@Override
			public ServiceConnection getServiceConnection() {
				// ServiceConectionSE 类继承了Serviceconnection接口
				ServiceConnectionSE serviceConnection = null;
				try {
					serviceConnection = new ServiceConnectionSE(url, 30 * 1000);
				} catch (IOException ex) {
					Log.d("widget", ex.getMessage());
					ex.printStackTrace();
				}
				return serviceConnection;
			}
		};

		try {
			httpTS.call(null, envelope);
			response = envelope.getResponse();
		} catch (IOException e) {
			e.printStackTrace(System.out);
			throw e;
		} catch (XmlPullParserException e) {
			e.printStackTrace(System.out);
		}

		return response;
	}

}
