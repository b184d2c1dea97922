/*
 * Issues HTTP requests over HttpURLConnection. Every GET and POST helper goes through request,
 * which sets the timeouts, writes an optional body and reads the whole response as UTF-8. A status
 * of 400 or above, or an I/O error, is logged at warn level under the caller's title and gives
 * null. The JSON variants parse any non-null result into a JsonObject. downloadFile takes its own
 * path, writes the body to disk and reports success as a boolean. getUrlName only works on the URL
 * string.
 */
package com.mimevan.framework.baselib.util.net;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.gson.JsonObject;
import com.mimevan.framework.baselib.util.base.ArrayUtils;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.baselib.util.base.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP helpers on HttpURLConnection, UTF-8; a failed call is logged under its title and gives null
 * (or false).
 */
public class NetUtils {

	private static final Logger logger = LoggerFactory.getLogger(NetUtils.class);

	/**
	 * In milliseconds and used for both connect and read, so each is 30 seconds.
	 */
	private static final int TIMEOUT = 30000;

	public static JsonObject httpGet(String url, String title) {
		String result = httpGetString(url, title);
		// Only an error status or an I/O failure yields null. A successful body that is not a JSON
		// object makes JSONUtils.parse throw, and that exception is not caught here.
		return result == null ? null : JSONUtils.parse(result);
	}

	public static JsonObject httpPost(String url, JsonObject data, String title) {
		// data is sent as its compact JSON text, with no explicit Content-Type header.
		String result = httpPostString(url, data.toString(), title);
		return result == null ? null : JSONUtils.parse(result);
	}

	public static String httpGetString(String url, String title) {
		return request("GET", url, null, null, title);
	}

	/**
	 * GET with the parameters appended as a URL-encoded query string.
	 */
	public static String httpGetString(String url, Map<String, Object> params, String title) {
		// Uses "&" when the URL already carries a query, so that the new parameters extend it; a
		// URL without "?" gets "?" first.
		return httpGetString(url + (url.contains("?") ? "&" : "?") + ArrayUtils.map2QueryString(params), title);
	}

	public static String httpPostString(String url, String body, String title) {
		return request("POST", url, body.getBytes(StandardCharsets.UTF_8), null, title);
	}

	/**
	 * Package-private so that HttpPostUtil can reuse it with its own content type. The caller's
	 * title labels every log entry from this call.
	 */
	static String request(String method, String url, byte[] body, String contentType, String title) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			// setDoOutput must come before getOutputStream. Closing the stream before reading the
			// status ensures the whole body has been handed over.
			if (body != null) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			// getResponseCode sends the request if it has not been sent yet and blocks until the
			// status arrives.
			int code = conn.getResponseCode();
			// For 400 and above, getInputStream would throw, so the error stream is read instead.
			// That stream can be null when no body came back, hence the "" fallback.
			try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				String result = in == null ? "" : new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
				if (code >= 400) {
					logger.warn(LogUtils.gen(title, "url", url, "status", code, "result", result));
					return null;
				}
				// Codes below 400 count as success and return the body. Successful bodies are
				// logged only at debug level, while failures are logged at warn.
				logger.debug(LogUtils.gen(title, "url", url, "result", result));
				return result;
			}
		} catch (IOException e) {
			logger.warn(LogUtils.gen(title, "url", url, "exception", e.toString()));
			return null;
		} finally {
			// disconnect runs after both success and failure, once try-with-resources has closed
			// the streams.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Saves the URL's content as dir/fileName, creating dir when needed.
	 * @param headers request headers, may be null
	 * @return whether the file was saved
	 */
	public static boolean downloadFile(String url, String dir, String fileName, Map<String, String> headers) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A status of 400 or above returns before any file or directory is created. The second
			// getResponseCode call reads the status the connection already holds.
			if (conn.getResponseCode() >= 400) {
				logger.warn(LogUtils.gen("downloadFile", "url", url, "status", conn.getResponseCode()));
				return false;
			}
			File file = new File(dir, fileName);
			// Creates the missing parent directories of dir/fileName; an existing file at that
			// path is overwritten by Files.write.
			Files.createParentDirs(file);
			try (InputStream in = conn.getInputStream()) {
				Files.write(ByteStreams.toByteArray(in), file);
			}
			return true;
		} catch (IOException e) {
			logger.warn(LogUtils.gen("downloadFile", "url", url, "exception", e.toString()));
			return false;
		}
	}

	/**
	 * @return the last segment of the URL's path, e.g. "a.css" for http://h/css/a.css?v=1
	 */
	public static String getUrlName(String url) {
		String path = url.replaceAll("[?#].*$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
