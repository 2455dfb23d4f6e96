/*
 * Sends a form-encoded POST over HttpURLConnection and reads the entire reply into a string. Every
 * step stays inside try/finally, so the connection is disconnected on success, on a non-200 status
 * and on an I/O error alike.
 */
package com.lanleria.twin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ServerUtilities {

	/**
	 * Posts the params as a UTF-8 form and returns the response body; a status other than 200
	 * throws IOException.
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// An entry with a null value is left out, key included: {a="x y", b=null} yields
			// "a=x+y".
			if (param.getValue() != null) {
				body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		// The length is counted in encoded bytes, not characters, because fixed-length streaming
		// mode needs the exact byte count.
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// The exception is thrown inside try, so finally still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				result.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded once at the end, so a multi-byte character split across two
			// 4096-byte reads still decodes correctly.
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
