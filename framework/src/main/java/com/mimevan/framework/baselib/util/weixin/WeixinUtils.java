/*
 * Builds WeChat API request URLs from format templates, calls them through NetUtils, and reads
 * single fields out of the JSON replies. Most callers route the reply through one of the two
 * handleResult overloads, which log and throw a RuntimeException on a missing or error reply, so a
 * returned value means the check passed. getAppUser and getInvoice skip that check, and
 * geUserString only logs. jsConfigSign is a separate SHA-1 signing helper and makes no network
 * call.
 */
package com.mimevan.framework.baselib.util.weixin;

import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.mimevan.framework.baselib.util.base.ByteUtil;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.baselib.util.net.NetUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinUtils {
	private static Logger log = LoggerFactory.getLogger(WeixinUtils.class);

	// 1.获取AccessToken
	private static String token_url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s";

	// return access_token
	public static String getAccessToken(String appid, String appsecret) {
		String requestUrl = String.format(token_url, appid, appsecret);
		JsonObject jo = NetUtils.httpGet(requestUrl, "getAccessToken");
		// handleResult throws when the reply is null or carries a nonzero errcode, so the field
		// read below runs only on an accepted reply.
		handleResult("获取AT失败", jo);
		return JSONUtils.getElementString(jo, "access_token");
	}

	// 2.获取jsapi_ticket
	private static String apiTicket_url = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=%s&type=jsapi";

	// return ApiTicket
	public static String getJsApiTicket(String access_token) {
		String requestUrl = String.format(apiTicket_url, access_token);
		JsonObject jo = NetUtils.httpGet(requestUrl, "getJsApiTicket");
		handleResult("获取ticket失败", jo);
		// Returns the "ticket" field of the reply; this is the value jsConfigSign expects as
		// jsapi_ticket.
		return JSONUtils.getElementString(jo, "ticket");
	}

	// 3.获取openId,2种方式
	// 方式1. 发起openid过程
	private static String oauth_url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s&redirect_uri=%s&response_type=code&scope=snsapi_base#wechat_redirect";

	/**
	 * Fetches the authorization page for the formatted URL and ignores the response, so the caller
	 * gets nothing back from this call.
	 */
	public static void getOpenAuthPage(String appid, String redirect_uri) {
		String requestUrl = String.format(oauth_url, appid, redirect_uri);
		NetUtils.httpGetString(requestUrl, "getOpenAuthPage");
	}

	private static String openid_url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

	// 方式2. 如果提供了code，那么省去了用户手动授权操作
	public static String getOpenId(String appid, String appsecret, String code) {
		JsonObject jo = getOauth2AccessToken(appid, appsecret, code);
		// getOauth2AccessToken has already run the same check on this object, so this second call
		// sees the same reply.
		handleResult("获取openid失败", jo);
		return JSONUtils.getElementString(jo, "openid");
	}

	public static JsonObject getOauth2AccessToken(String appid,
			String appsecret, String code) {
		String requestUrl = String.format(openid_url, appid, appsecret, code);
		JsonObject jo = NetUtils.httpGet(requestUrl, "getOauth2AccessToken");
		handleResult("获取Oauth2AccessToken失败", jo);
		return jo;
	}

	// 4.获取用户基本信息（supports UnionID Mechinism）
	private static String access_token_user_url = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";

	public static String getUser(String accessToken, String openid) {
		String requestUrl = String.format(access_token_user_url, accessToken,
				openid);
		String strObject = NetUtils.httpGetString(requestUrl, "getUser");
		// The String overload of handleResult matches on the text: any reply containing "errcode"
		// throws, even one whose errcode is 0.
		handleResult("获取User失败", strObject);
		return strObject;
	}

	private static String user_url = "https://api.weixin.qq.com/cgi-bin/user/info?access_token=%s&openid=%s";

	public static JsonObject geUser(String accessToken, final String openid) {
		String requestUrl = String.format(user_url, accessToken, openid);
		JsonObject jo = NetUtils.httpGet(requestUrl, "geUser");
		handleResult("获取User失败", jo);
		return jo;
	}

	private static String app_user_Url = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
	/**
	 * No handleResult call here, so an error reply comes back to the caller as a normal
	 * JsonObject. The request is logged under the "geUser" tag.
	 */
	public static JsonObject getAppUser(String accessToken, String openid) {
		String requestUrl = String.format(app_user_Url, accessToken, openid);
		return NetUtils.httpGet(requestUrl, "geUser");
	}
	
	private static String app_invoice_scantitle_Url = "https://api.weixin.qq.com/card/invoice/scantitle?access_token=%s";
	public static JsonObject getInvoice(String accessToken, String scanText) {
		String requestUrl = String.format(app_invoice_scantitle_Url, accessToken);
		// The POST body is a single-field JSON object, for example {"scan_text":"abc"}. The reply
		// is returned unchecked.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("scan_text", scanText);
		return NetUtils.httpPost(requestUrl, jsonObject, "getInvoice");
	}
	
	public static String geUserString(String accessToken, final String openid) {
		String requestUrl = String.format(user_url, accessToken, openid);
		String strObject = NetUtils.httpGetString(requestUrl, "geUserString");
		// Unlike getUser, an error reply is only logged here, not thrown, and the raw text is
		// returned in both cases.
		if (!Strings.isNullOrEmpty(strObject) && (strObject.contains("errcode"))) {
			JsonObject jsonObject = JSONUtils.parse(strObject);
			log.error("获取openid失败: errcode:{} errmsg:{}",
					jsonObject.get("errcode").getAsInt(), jsonObject.get("errmsg").getAsString());
		}
		return strObject;
	}

	// 6.io5网页JS接口安全
	public static String jsConfigSign(String jsapi_ticket, String nonce_str,
			String timestamp, String url) {
		String signature = null;

		// The keys stay in this order, jsapi_ticket, noncestr, timestamp, url, with values
		// inserted as given. For example, ticket T, nonce N, timestamp 1 and url U give
		// "jsapi_ticket=T&noncestr=N&timestamp=1&url=U". The SHA-1 digest of its UTF-8 bytes,
		// hex-encoded, is the signature.
		String str = "jsapi_ticket=" + jsapi_ticket + "&noncestr=" + nonce_str
				+ "&timestamp=" + timestamp + "&url=" + url;
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(str.getBytes("UTF-8"));
			signature = ByteUtil.byteArr2HexString(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
			log.error("sign", e);
		} catch (UnsupportedEncodingException e) {
			log.error("sign", e);
		}
		// Stays null if either exception was caught, so callers must handle a null signature.
		return signature;
	}

	private static void handleResult(String title, String strObject) {
		if (!Strings.isNullOrEmpty(strObject) && (strObject.contains("errcode"))) {
			JsonObject jo = JSONUtils.parse(strObject);
			String em = errorMsg(title, jo);
			log.error(em);
			throw new RuntimeException(em);
		}
	}

	private static void handleResult(String title, JsonObject jo) {
		// A reply with no errcode key, or with errcode 0, passes. Only a null reply or a nonzero
		// errcode throws.
		if (jo == null || (jo != null && jo.has("errcode") && jo.get("errcode").getAsInt() != 0)) {
			String em = errorMsg(title, jo);
			log.error(em);
			throw new RuntimeException(em);
		}
	}

	/**
	 * For a non-null object, both errcode and errmsg are read, producing for example "title:
	 * errcode:[40013] errmsg:[...]".
	 */
	private static String errorMsg(String title, JsonObject jo) {
		if (jo == null)
			return String.format("%s: no reply", title);
		return String.format("%s: errcode:[%s] errmsg:[%s]", title,
				jo.get("errcode").getAsInt(), jo.get("errmsg").getAsString());
	}

}
