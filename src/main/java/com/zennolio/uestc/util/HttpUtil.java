/*
 * excute posts to the endpoint from ConfigManager and loads the config from assets first if it
 * isn't loaded yet; upload posts to a URL given by the caller. Both use read(), which collects the
 * whole response as UTF-8 text. read() lets getInputStream's exception on an error status reach
 * the caller.
 */
package com.zennolio.uestc.util;

import android.content.Context;

import com.zennolio.uestc.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * POSTs the params as a form to config httpUrl with {method} replaced, and returns the body.
 */
public class HttpUtil {

	/**
	 * Declared to return Object, but always yields the String from read().
	 */
	public Object excute(Context context, List<NameValuePair> params, String method) throws Exception {
		if (ConfigManager.getInstance().getConfig() == null) {
			ConfigManager.getInstance().loader(context.getAssets());
		}
		// Only the literal {method} is replaced; for example, .../api/{method} with method getUser
		// becomes .../api/getUser.
		URL url = new URL(ConfigManager.getInstance().getConfig().getHttpUrl().replace("{method}", method));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// With null params, an empty body is still posted.
		if (params != null) {
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
		}
		out.close();
		return read(conn);
	}

	/**
	 * POSTs the files (name → content, each stream closed after) as multipart/form-data, one "file"
	 * part each, to the url, and returns the body.
	 */
	public String upload(String url, Map<String, InputStream> files) throws Exception {
		// Made from the current time for each call; file content must not contain this exact
		// string.
		String boundary = "----uestc" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		byte[] buffer = new byte[4096];
		for (Map.Entry<String, InputStream> file : files.entrySet()) {
			// Every part uses the field name file, and the map key becomes that part's filename.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getKey()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			for (int n; (n = file.getValue().read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			file.getValue().close();
			// A CRLF ends each part's content before the next boundary line, and the final
			// boundary ends with -- to close the body.
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}
}
