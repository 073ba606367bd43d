/*
 * Sends requests over HttpURLConnection and returns the reply body as UTF-8 text. get and post
 * build the address with ZhiyueUrl.api and the body from name-value pairs, then share request,
 * which throws HttpException on any non-200 code or I/O error. getStream instead copies a full URL
 * into a stream. Every connection comes from open, with 15-second connect and read timeouts.
 */
package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.FileUtils;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's API client: parameters from HttpParamFactory, addresses from ZhiyueUrl, replies as text
 * (JSON read by JsonParser). The session is a cookie kept for this client.
 */
public class ZhiyueApi {

	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----zhiyueboundary";

	public ZhiyueApi() {
		// Installs a process-wide CookieManager that accepts all cookies, so HttpURLConnection
		// carries session cookies across the requests of every instance.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	/** GET {@code api/path?params} */
	public String get(String path, List<NameValuePair> params) throws HttpException {
		String query = encode(params);
		// An empty or null parameter list adds no "?" to the address.
		return request(ZhiyueUrl.api(path) + (query.length() > 0 ? "?" + query : ""), null, null);
	}

	/** POST a form; a pair whose value is a local file is sent as a multipart file part */
	public String post(String path, List<NameValuePair> params) throws HttpException {
		if (params != null) {
			for (NameValuePair pair : params) {
				// One pair naming an existing local file switches the whole form to multipart. For
				// example, [name=a, pic=/sdcard/x.jpg] sends name as a text part and pic as a file
				// part.
				if (new File(pair.getValue()).isFile()) {
					return request(ZhiyueUrl.api(path), multipart(params), "multipart/form-data; boundary=" + BOUNDARY);
				}
			}
		}
		try {
			return request(ZhiyueUrl.api(path), encode(params).getBytes("UTF-8"), "application/x-www-form-urlencoded");
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	/** plain GET of a full url into the stream, true on 200 */
	public boolean getStream(String url, OutputStream out) throws Exception {
		// Returns false on any non-200 code without touching out; the connection is closed either
		// way.
		HttpURLConnection conn = open(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileUtils.copy(conn.getInputStream(), out);
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private String request(String url, byte[] body, String contentType) throws HttpException {
		try {
			HttpURLConnection conn = open(url);
			try {
				// With no body the request stays a GET; a body makes it a POST with the given
				// content type.
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					// A non-200 reply is thrown as an exception with its code and URL, and its
					// body is not read.
					throw new HttpException("HTTP " + code + " " + url);
				}
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				FileUtils.copy(conn.getInputStream(), text);
				return text.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String encode(List<NameValuePair> params) throws HttpException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (NameValuePair pair : params) {
					// Pairs are joined with "&", and both name and value are URL-encoded in UTF-8,
					// so [q=a b] gives q=a+b.
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			} catch (IOException e) {
				throw new HttpException(e.getMessage(), e);
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(List<NameValuePair> params) throws HttpException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (NameValuePair pair : params) {
				File file = new File(pair.getValue());
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"").getBytes("UTF-8"));
				if (file.isFile()) {
					out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					FileUtils.copy(new FileInputStream(file), out);
				} else {
					// A value that is not a file is sent as a plain text part.
					out.write(("\r\n\r\n" + pair.getValue()).getBytes("UTF-8"));
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary, with two trailing dashes, ends the body after the last part.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return out.toByteArray();
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}
}
