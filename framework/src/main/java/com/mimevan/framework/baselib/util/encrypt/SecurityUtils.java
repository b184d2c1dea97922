/*
 * Computes lower-case hex MD5 digests of UTF-8 text, and builds an upper-case MD5 signature over a
 * parameter map with a secret key appended.
 */
package com.mimevan.framework.baselib.util.encrypt;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.hash.Hashing;

import java.util.Map;
import java.util.SortedMap;

/**
 * 描述：MD5 摘要与签名
 */
public class SecurityUtils {

	/**
	 * @return UTF-8 字节的 MD5，小写十六进制
	 */
	public static String MD5Encode(String data) {
		return Hashing.md5().hashString(data, Charsets.UTF_8).toString();
	}

	/**
	 * 按参数名升序拼成 k1=v1&k2=v2&key=KEY 后取 MD5（大写）；空值和 sign 不参与签名
	 */
	public static String signByMd5(Map<String, ?> params, String key) {
		// The TreeMap orders keys by String natural order, comparing UTF-16 code units, so "B"
		// sorts before "a".
		SortedMap<String, Object> sorted = Maps.newTreeMap();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			Object value = entry.getValue();
			if (value != null && !Strings.isNullOrEmpty(value.toString()) && !"sign".equals(entry.getKey())) {
				sorted.put(entry.getKey(), value);
			}
		}
		// For example, {b=2, a=1, sign=x, c=""} with key K becomes "a=1&b=2&key=K". An empty map
		// gives "&key=K".
		String text = Joiner.on("&").withKeyValueSeparator("=").join(sorted) + "&key=" + key;
		return MD5Encode(text).toUpperCase();
	}
}
