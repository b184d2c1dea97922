/*
 * Prepares payment parameters. emptyFilter drops entries whose value is null or "" and keeps the
 * rest in their original iteration order. encodeMap2String hands the map to
 * ArrayUtils.map2QueryString to form the order string.
 */
package com.mimevan.framework.coreservice.alipay;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.mimevan.framework.baselib.util.base.ArrayUtils;

import java.util.Map;

/**
 * 支付宝参数处理
 */
public class AlipayCore {

	/**
	 * @return 去掉空值后的参数
	 */
	public static Map<String, String> emptyFilter(Map<String, String> map) {
		Map<String, String> result = Maps.newLinkedHashMap();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!Strings.isNullOrEmpty(entry.getValue())) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * @return k1=v1&k2=v2，值以 UTF-8 URL 编码，即 App 支付 SDK 接收的订单串
	 */
	public static String encodeMap2String(Map<String, String> map) {
		return ArrayUtils.map2QueryString(map);
	}
}
