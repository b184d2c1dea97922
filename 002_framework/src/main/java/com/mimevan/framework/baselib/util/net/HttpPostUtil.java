package com.mimevan.framework.baselib.util.net;

import java.io.IOException;
import java.util.Map;

/**
 * Form posts.
 */
public class HttpPostUtil {

	/**
	 * Posts the parameters URL-encoded in UTF-8.
	 * @return the response text
	 */
	public static String postForm(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(NetUtils.encode(entry.getKey())).append('=').append(NetUtils.encode(entry.getValue()));
		}
		String result = NetUtils.request("POST", url, sb.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8", "postForm");
		if (result == null) {
			throw new IOException("post to " + url + " failed");
		}
		return result;
	}
}
