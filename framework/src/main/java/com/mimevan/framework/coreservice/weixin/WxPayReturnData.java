/*
 * Carries the order response. Field names must equal the XML element names for reflective binding
 * such as ConvertUtils.xml2Object to fill them.
 */
package com.mimevan.framework.coreservice.weixin;

/**
 * 统一下单返回，字段名即返回 XML 的元素名
 */
public class WxPayReturnData {
	private String return_code;
	private String return_msg;
	private String appid;
	private String mch_id;
	private String nonce_str;
	private String sign;
	private String result_code;
	private String err_code;
	private String err_code_des;
	private String trade_type;
	private String prepay_id;

	/**
	 * @return 通信与业务结果均为 SUCCESS
	 */
	public boolean isSuccess() {
		return "SUCCESS".equals(return_code) && "SUCCESS".equals(result_code);
	}

	public String getPrepay_id() {
		return prepay_id;
	}
}
