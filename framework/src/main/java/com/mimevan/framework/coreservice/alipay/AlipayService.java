/*
 * Builds the signed request string that an app hands to Alipay for alipay.trade.app.pay. It sends
 * nothing itself: it gathers the common parameters, puts the caller's business parameters in as
 * biz_content JSON, signs them with the merchant private key and encodes the map with
 * AlipayCore.encodeMap2String. init still creates the inherited client for the mapi gateway, which
 * the inherited query, refund and verification methods use.
 */
package com.mimevan.framework.coreservice.alipay;

import com.alipay.api.internal.util.AlipaySignature;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.baselib.util.base.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 支付宝支付接口
 */
@Service
public class AlipayService extends AliParamService{
	
	private static Logger log = LoggerFactory.getLogger(AlipayService.class);

	private String method = "alipay.trade.app.pay";

	private String ALIPAY_GATEWAY_NEW = "https://mapi.alipay.com/gateway.do?" ;

	/**
	 * ALIPAY_GATEWAY_NEW 支付宝处理接口
	 */
	@PostConstruct
	public void init(){
		log.info("AliPay : init. ");
		// buildRequestPara signs locally and does not use this client.
		super.getClient(ALIPAY_GATEWAY_NEW);
	}

	/**
	 * 构造请求参数
	 *
	 * @param sParaTemp 按照支付宝定义格式化的请求参数集合
	 * @return 签名后的请求串
	 * @throws Exception 签名失败
	 */
	public String buildRequestPara(Map<String, String> sParaTemp) throws Exception{


		log.info("ali开始获取签名");
		log.info(LogUtils.gen("sParaTemp", sParaTemp));
		//公共参数
		Map<String,String> map = new HashMap<String,String>();
		map.put("app_id",app_id);
		map.put("method",this.method);

		map.put("format",format);
		map.put("charset",input_charset);
		map.put("sign_type",sign_type);
		map.put("notify_url",super.notify_url);
		// The timestamp is taken at call time, so each call produces a different signature.
		map.put("timestamp", DateUtils.toDateTimeString(new Date()));
		map.put("version", version);
		
		//业务参数
		sParaTemp.put("seller_id", super.partner);
		sParaTemp.put("timeout_express", super.timeout_express);

		// seller_id and timeout_express were just written into the caller's map, replacing any
		// values it had; no emptyFilter is applied here, so an unset timeout_express is sent as an
		// empty string.
		map.put("biz_content", JSONUtils.toJson(sParaTemp).toString());
		
		//RSA签名
		String sign = AlipaySignature.rsaSign(map, super.private_key,super.input_charset);
		// The signature covers only the entries put in before it, so sign is added last and any
		// later entry would be unsigned.
		map.put("sign", sign);
		
		//组装请求报文
		String linkString = AlipayCore.encodeMap2String(map);
		log.info("签名" + "alipay:" + linkString);
		return linkString;
		
	}

}
