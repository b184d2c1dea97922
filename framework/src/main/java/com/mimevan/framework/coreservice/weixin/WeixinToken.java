/*
 * Holds the fields of the OAuth access-token JSON response. Gson binds by field name, so each
 * field must keep its JSON key as its exact name. Only the token, openid and scope are exposed.
 */
package com.mimevan.framework.coreservice.weixin;

import com.google.gson.JsonObject;
import com.mimevan.framework.baselib.util.base.JSONUtils;

/**
 * 网页授权 access_token（sns/oauth2/access_token 的 JSON）
 */
public class WeixinToken {
	private String access_token;
	private Integer expires_in;
	private String refresh_token;
	private String openid;
	private String scope;

	public static WeixinToken fromJson(JsonObject jo) {
		return JSONUtils.fromJsonObject(jo, WeixinToken.class);
	}

	public String getAccessToken() {
		return access_token;
	}

	public String getOpenId() {
		return openid;
	}

	public String getScope() {
		return scope;
	}
}
