/*
 * Carries a JSAPI order request. toJSAPISignMap returns every field except sign in key order, the
 * form SecurityUtils.signByMd5 takes. setSign must be called afterwards for the signature to
 * appear when the fields are written out, for example as XML elements. Leaving sign out of the map
 * keeps the signature from covering itself.
 */
package com.mimevan.framework.coreservice.weixin;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 统一下单请求（JSAPI），字段名即请求 XML 的元素名
 */
public class WxPaySendData {
	private String appid;
	private String mch_id;
	private String nonce_str;
	private String body;
	private String out_trade_no;
	private Integer total_fee;
	private String spbill_create_ip;
	private String notify_url;
	/**
	 * Fixed trade type; the constructor has no parameter that changes it.
	 */
	private String trade_type = "JSAPI";
	private String openid;
	private String sign;

	public WxPaySendData(String appid, String mch_id, String nonce_str, String body, String out_trade_no, Integer total_fee,
			String spbill_create_ip, String notify_url, String openid) {
		this.appid = appid;
		this.mch_id = mch_id;
		this.nonce_str = nonce_str;
		this.body = body;
		this.out_trade_no = out_trade_no;
		this.total_fee = total_fee;
		this.spbill_create_ip = spbill_create_ip;
		this.notify_url = notify_url;
		this.openid = openid;
	}

	/**
	 * @return 参与签名的参数（不含 sign），按参数名排序
	 */
	public SortedMap<String, Object> toJSAPISignMap() {
		// Keys are spelled exactly as the fields, so the signed names match the element names a
		// field-based XML writer produces.
		SortedMap<String, Object> map = new TreeMap<String, Object>();
		map.put("appid", appid);
		map.put("mch_id", mch_id);
		map.put("nonce_str", nonce_str);
		map.put("body", body);
		map.put("out_trade_no", out_trade_no);
		// Null values stay in the map; signByMd5 drops them, and it turns the Integer fee into
		// text through toString.
		map.put("total_fee", total_fee);
		map.put("spbill_create_ip", spbill_create_ip);
		map.put("notify_url", notify_url);
		map.put("trade_type", trade_type);
		map.put("openid", openid);
		return map;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
