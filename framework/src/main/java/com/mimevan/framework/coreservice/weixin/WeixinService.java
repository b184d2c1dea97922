/*
 * Wraps WeChat account and WeChat Pay calls for one configured app and merchant, with every
 * setting injected from Spring properties that default to empty. Account calls (openid lookup,
 * user profile, JS-SDK config) go through WeixinUtils. They use an access token and jsapi ticket
 * that ensureAccessToken caches together under the instance lock. Pay calls (JSAPI pay, order
 * query, refunds, refund query, notifications) go through a Wepay client that init builds once at
 * startup from the merchant certificate. getJsPayOld instead posts a hand-signed unified-order XML
 * and signs the returned prepay id itself.
 */
package com.mimevan.framework.coreservice.weixin;

import com.google.common.base.Strings;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.baselib.util.base.FsUtils;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.baselib.util.base.LogUtils;
import com.mimevan.framework.baselib.util.convert.ConvertUtils;
import com.mimevan.framework.baselib.util.convert.FinanceUtils;
import com.mimevan.framework.baselib.util.encrypt.SecurityUtils;
import com.mimevan.framework.baselib.util.generate.GenerateUtils;
import com.mimevan.framework.baselib.util.net.NetUtils;
import com.mimevan.framework.baselib.util.weixin.WeixinUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import me.hao0.wepay.core.Notifies;
import me.hao0.wepay.core.Wepay;
import me.hao0.wepay.core.WepayBuilder;
import me.hao0.wepay.exception.WepayException;
import me.hao0.wepay.model.order.WePayOrder;
import me.hao0.wepay.model.pay.JsPayRequest;
import me.hao0.wepay.model.pay.JsPayResponse;
import me.hao0.wepay.model.refund.RefundApplyRequest;
import me.hao0.wepay.model.refund.RefundApplyResponse;
import me.hao0.wepay.model.refund.RefundQueryResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WeixinService {

	private static Logger log = LoggerFactory.getLogger(WeixinService.class);
	
	/**
	 * Each key defaults to an empty value, so a missing property injects an empty string over the
	 * null initializer.
	 */
	@Value("${swao.weixin.appId:}")
	private String appId = null;
	
	@Value("${swao.weixin.appSecret:}")
	private String appSecret = null;
	
	@Value("${swao.weixin.pay.Merchant:}")
	private String payMerchant = null;
	
	@Value("${swao.weixin.pay.Key:}")
	private String payKey = null;
	
	@Value("${swao.weixin.pay.CertPasswd:}")
	private String certPasswd = null;
	
	@Value("${swao.weixin.pay.CertPath:}")
	private String certPath = null;
	
	@Value("${swao.weixin.pay.notifyUrl:}")
	private String payNotifyUrl = null;
	
	public String getAppId() {
		return appId;
	}
	
	
	/**
	 * Runs once after property injection. wepay stays null when certPath is empty or the file
	 * can't be read, and every pay method here dereferences wepay, so pay features need a readable
	 * certificate.
	 */
	@PostConstruct
	private void init() {
		if (Strings.isNullOrEmpty(certPath))
			log.info("WeixinService : no init.");
		else {
			log.info("WeixinService : init. " + certPath);
			byte[] data = FsUtils.readBinaryFile(certPath);
			if (data == null)
				log.error("WeixinService : read cert error. " + certPath);
			else
				wepay = WepayBuilder.newBuilder(appId, payKey, payMerchant)
						.certPasswd(certPasswd)
						.certs(data).build();
		}
	}
	
	/**
	 * Relies on wepay from init; the Notifies it returns is also what WxPayService uses for
	 * verifySign on pay notifications.
	 */
	public Notifies getNotifies() {
		return wepay.notifies();
	}

	public String getOpenId(String code) {
		return WeixinUtils.getOpenId(appId, appSecret, code);
	}

	/**
	 * Fetches the profile remotely on each call; a failed or empty lookup counts as not following.
	 */
	public boolean isUserFollow(String openid) {
		WeixinUser wu = getUser(openid);
		return isUserFollow(wu);
	}
	
	public boolean isUserFollow(WeixinUser wu) {
		return null != wu && wu.isSubscribe();
	}
	
	/**
	 * ensureAccessToken runs first so the token passed along is current. A null or empty reply
	 * string gives null rather than a parse attempt.
	 */
	public WeixinUser getUser(String openid) {
		String userString = WeixinUtils.geUserString(ensureAccessToken(), openid);
		if (Strings.isNullOrEmpty(userString))
			return null;
		else
			return JSONUtils.fromJson(userString, WeixinUser.class);
	}
	
	public Map<String, Object> getJsConfig(String url) {
		// Must run before jsapi_ticket is read, since the ticket is only refreshed alongside a
		// newly fetched token; the returned token itself isn't needed here.
		ensureAccessToken();
		Map<String, Object> params = getJsConfigSign(jsapi_ticket, url);
		params.put("appId", appId);
		
		log.debug(LogUtils.gen("WeixinService", LogUtils.genByObject("getJsConfig", params)));
		
		return params;
	}
	
	public JsPayResponse getJsPay(String outTradeNo, BigDecimal fee, String body, String ip, String openid) {
 
		// Converts the amount with FinanceUtils.toFen, unlike refund, which multiplies and
		// truncates itself.
		int totalFee = FinanceUtils.toFen(fee);
		
		JsPayRequest jpr = new JsPayRequest();
		jpr.setBody(body);
		jpr.setNotifyUrl(payNotifyUrl);
		jpr.setOutTradeNo(outTradeNo);
		jpr.setTotalFee(totalFee);
		jpr.setClientId(ip);
		jpr.setOpenId(openid);
		// Start time goes out as a 14-digit yyyyMMddHHmmss string.
		jpr.setTimeStart(DateUtils.nowString((DateFormat) wxTimeFormat.clone()));
		
		// A WepayException is logged and turned into null, as in the other pay calls, so callers
		// must null-check the result.
		try {
			return wepay.pay().jsPay(jpr);
		} catch (WepayException e) {
			log.error("WeixinService getJsPay", e);
			return null;
		}
	}
	
	public WePayOrder getOrder(String outTradeNo) {
		try {
			return wepay.order().queryByOutTradeNo(outTradeNo);
		} catch (WepayException e) {
			log.error("WeixinService getOrder", e);
			return null;
		}
	}
	
	public RefundApplyResponse refund(String outTradeNo, BigDecimal fee) {
		try {
			// Scales by 100 and truncates toward zero. For example, 12.345 gives 1234.5 and then
			// 1234; the BigDecimal multiply is exact, so only this truncation drops precision.
			Integer totalFee = fee.multiply(new BigDecimal(100)).intValue();

			RefundApplyRequest req = new RefundApplyRequest();
			req.setOutTradeNo(outTradeNo);
			// The trade number doubles as the refund number and the refund fee equals the total
			// fee, so each call asks for a full refund under an id tied to that order.
			req.setOutRefundNo(outTradeNo);
			req.setTotalFee(totalFee);
			req.setRefundFee(totalFee);
			// The operator id sent is the merchant id.
			req.setOpUserId(payMerchant);

			RefundApplyResponse result = wepay.refund().apply(req);
			
			return result;
		} catch (WepayException e) {
			log.error("WeixinService refund", e);
			return null;
		}
	}
	
	public RefundQueryResponse getRefund(String outTradeNo) {
		try {
			return wepay.refund().queryByOutTradeNo(outTradeNo);
		} catch (WepayException e) {
			log.error("WeixinService getRefund", e);
			return null;
		}
	}
	
	/**
	 * Cache kept by ensureAccessToken. time is the full DateUtils.nowString() stamp of the last
	 * fetch, and token and jsapi_ticket are the values fetched with it; all three are written only
	 * inside that synchronized method.
	 */
	private String time = null;
	private String token = null;
	private String jsapi_ticket = null;
	
	// Refreshes the access token and jsapi ticket once the cached token is from another hour
	private synchronized String ensureAccessToken() {
		// Only the first 13 characters of each stamp are compared. time is null before the first
		// fetch, which leaves sameHour false.
		String nowString = DateUtils.nowString().substring(0, 13);
		boolean sameHour = false;
		if (time != null)
			sameHour = time.substring(0, 13).equals(nowString);
		
		log.info(LogUtils.gen("ensureAccessToken", "time", time, "nowString", nowString));
		
		if (token != null && !sameHour) {
			token = null;
			log.info("ensureAccessToken : reset weixin access token");
		}

		// Token and ticket are always fetched together, so jsapi_ticket always belongs to the
		// current token. If getAccessToken yields null, token stays null and the next call tries
		// again.
		if (token == null) {
			token = WeixinUtils.getAccessToken(appId, appSecret);
			jsapi_ticket = WeixinUtils.getJsApiTicket(token);
			time = DateUtils.nowString();
			log.info(String.format("ensureAccessToken : set weixin access token. [%s]", time));			
		}

		return token;
	}


	/**
	 * SimpleDateFormat is not thread-safe, so getJsPay formats with its own copy of this instance.
	 */
	private static final SimpleDateFormat wxTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Assigned only by init.
	 */
	private Wepay wepay = null;
	
	
	// 产生签名   
	private Map<String, Object> getJsConfigSign(String jsapi_ticket, String url) {  
		// A fresh UUID nonce and the current timestamp are used on each call, and getJsConfig adds
		// appId to the returned map.
		String nonce_str = GenerateUtils.getUUID();
		String timestamp = DateUtils.getTimestamp();
		String signature = WeixinUtils.jsConfigSign(jsapi_ticket, nonce_str, timestamp, url);
		
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("url", url);
		ret.put("nonceStr", nonce_str);
		ret.put("timestamp", timestamp);
		ret.put("signature", signature);
		
		return ret;
	}
	
	/**
	 * Gets a prepay id through getPrepayId and, when the reply reports success, returns the signed
	 * parameters for a JSAPI payment; otherwise it returns null.
	 */
	public Map<String, Object> getJsPayOld(String outTradeNo, float fee, String body, String ip, String openid) {
		ensureAccessToken();
		WxPayReturnData retData = getPrepayId(outTradeNo, fee, body, ip, openid);

		if (retData.isSuccess()) {
			return getJsPaySign(retData.getPrepay_id());
		} else {
			return null;
		}
	}
	
	private WxPayReturnData getPrepayId(String outTradeNo, float fee, String body, String ip, String openid) {
		
		// The amount is rounded into fen. For example, 0.1f*100 is about 10.0000001 and Math.round
		// gives 10, so float error doesn't leak into the amount.
		WxPaySendData data = new WxPaySendData(
				appId, 
				payMerchant,
				GenerateUtils.getUUID(), 
				body, 
				outTradeNo, 
				Math.round(fee*100), 
				ip, 
				payNotifyUrl, 
				openid); 

		
		String returnXml = null;
		try {
			// The MD5 sign covers the fields from toJSAPISignMap and must be set before
			// serializing, so that it is part of the posted XML.
			String sign = SecurityUtils.signByMd5(data.toJSAPISignMap(), payKey);
			data.setSign(sign);
			
			String xml = ConvertUtils.object2Xml(data, "xml");
			log.info("统一下单xml为:\n" + xml);
			
			returnXml = NetUtils.httpPostString("https://api.mch.weixin.qq.com/pay/unifiedorder", xml, "getPrepayId");
			log.info("返回结果:" + returnXml);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parses the unified-order reply XML into WxPayReturnData for getJsPayOld to check.
		return (WxPayReturnData) ConvertUtils.xml2Object(WxPayReturnData.class, returnXml, "xml");
	}
	
	private Map<String, Object> getJsPaySign(String prepay_id) {
		String nonce_str = GenerateUtils.getUUID();
		String timestamp = DateUtils.getTimestamp();
		String packageString = "prepay_id=" + prepay_id;
		String signType = "MD5";
		
		// The TreeMap hands signByMd5 its keys in sorted order: appId, nonceStr, package,
		// signType, timeStamp.
		SortedMap<String, Object> parameters = new TreeMap<String, Object>();
		parameters.put("appId", appId);
		parameters.put("timeStamp", timestamp);
		parameters.put("nonceStr", nonce_str);
		parameters.put("package", packageString);
		parameters.put("signType", signType);
		
		String signature = SecurityUtils.signByMd5(parameters, payKey);
		
		// appId is covered by the signature but left out of the returned map; getAppId supplies
		// it.
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("timestamp", timestamp);
		ret.put("nonceStr", nonce_str);
		ret.put("package", packageString);
		ret.put("signType", signType);
		ret.put("paySign", signature);
		
		return ret;
	}
}
