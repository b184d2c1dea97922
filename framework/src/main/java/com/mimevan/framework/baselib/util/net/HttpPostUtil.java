package com.mimevan.framework.baselib.util.net;

import com.mimevan.framework.baselib.util.base.ArrayUtils;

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
		// request returns null on an IOException or any status of 400 or above. Here that becomes
		// an IOException, so this method never returns null.
		String result = NetUtils.request("POST", url, ArrayUtils.map2QueryString(params).getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8", "postForm");
		if (result == null) {
			throw new IOException("post to " + url + " failed");
		}
		return result;
	}
}
