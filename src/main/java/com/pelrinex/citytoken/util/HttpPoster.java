/*
 * Sends a string as the UTF-8 body of a POST and returns the whole response body, or null after
 * logging any failure.
 */
package com.pelrinex.citytoken.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 POST 提交字符串内容，返回应答内容；失败返回 null
 */
public class HttpPoster {

	public static byte[] post(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Connecting and reading each wait at most 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(entity.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// getInputStream throws for HTTP error statuses, so those also end in the null return.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			return buf.toByteArray();
		} catch (Exception e) {
			Logger.log("HttpPoster", "post failed: " + e);
			return null;
		} finally {
			// disconnect runs on every path, including failures after the connection opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
