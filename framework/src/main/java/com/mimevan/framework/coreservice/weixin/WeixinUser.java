/*
 * Holds a user-profile JSON response, bound by Gson through field names that must equal the JSON
 * keys. fromJson returns null for malformed text, and keys absent from the response leave their
 * fields null.
 */
package com.mimevan.framework.coreservice.weixin;

import com.mimevan.framework.baselib.util.base.JSONUtils;

/**
 * 微信用户信息（cgi-bin/user/info 与 sns/userinfo 的 JSON）
 */
public class WeixinUser {
	private Integer subscribe;
	private String openid;
	private String nickname;
	private Integer sex;
	private String city;
	private String province;
	private String country;
	private String headimgurl;
	private String unionid;

	public static WeixinUser fromJson(String json) {
		return JSONUtils.fromJson(json, WeixinUser.class);
	}

	/**
	 * @return 是否关注了公众号
	 */
	public boolean isSubscribe() {
		// subscribe arrives as a number and only 1 counts as subscribed. The null check avoids
		// unboxing an absent field, which is treated as not subscribed.
		return subscribe != null && subscribe == 1;
	}

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public Integer getSex() {
		return sex;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getCountry() {
		return country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}
}
