/*
 * Holds the Alipay merchant settings, injected from swao.ali.* properties, and one AlipayClient
 * for each bean, created when a subclass's @PostConstruct calls getClient. Incoming Alipay
 * parameters are checked in two ways: asynNotify for notifications and synNotify for synchronous
 * results. Both first match seller_id with partner and app_id with app_id, and only then verify
 * the RSA signature with Alipay's public key. queryOrder and refund send the caller's map as JSON
 * biz content through alipayClient, so getClient must have run before them.
 */
package com.mimevan.framework.coreservice.alipay;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.baselib.util.base.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 支付宝支付接口需要的参数
 */
@Service
public class AliParamService {

    private static Logger log = LoggerFactory.getLogger(AliParamService.class);

    /**
     * 合作者身份ID
     */
	@Value("${swao.ali.partner:}")
    protected String partner;
	/**
     * 商户的私钥
     */
    @Value("${swao.ali.private_key:}")
    protected String private_key;
    /**
     * 商户的公钥
     */
    @Value("${swao.ali.public_key:}")
    protected String public_key;

    /**
     * 支付宝的公钥
     */
    @Value("${swao.ali.alipay_public_key:}")
    protected String alipay_public_key;
    /**
     * 通知的url地址
     */
    @Value("${swao.ali.notify_url:}")
    protected String notify_url;
    
    /**
     * appId
     */
    @Value("${swao.ali.app_id:}")
    protected String app_id;

    /**
     * AlipayService.buildRequestPara sends this in the business parameters; it is an empty string
     * when the property is unset.
     */
    @Value("${swao.ali.timeout_express:}")
    protected String timeout_express;
    /**
     * 签名方式(rsa)
     */
    protected String sign_type = "RSA";
    /**
     * 字符编码格式
     */
    protected String input_charset = "utf-8";
    /**
     * SDK对接不需要设置,格式，默认json
     */
    protected String format = "json";
    /**
     * SDK对接不需要设置,格式，默认1.0
     */
    protected String version = "1.0";

    /**
     * Stays null until getClient runs; queryOrder and refund both call through it.
     */
    protected AlipayClient alipayClient = null;
    
    /**
     * Replaces any earlier client; it signs with the merchant private key and uses the Alipay
     * public key with the json format and utf-8 charset.
     */
    public void getClient(String requestUrl) {
    	alipayClient = new DefaultAlipayClient(requestUrl,
    			app_id, private_key, format, input_charset, alipay_public_key);
    }

    /**
     * 异步通知支付宝签名验证
     *
     * 验签使用支付宝公钥
     * @param  map     支付宝通知的参数
     * @return boolean true成功,false失败
     */
    public boolean asynNotify(Map<String, String> map) {
        // Starts false, so a seller_id or app_id mismatch returns false without any signature
        // check.
        boolean flag = false;
        try {
        	log.info(LogUtils.gen("map", map));
        	//验证商家id
            if(partner.equals(map.get("seller_id")) ) {
            	// equals is called on the configured value, which defaults to an empty string, so
            	// a map missing the key gives false instead of an exception.
            	if(app_id.equals( map.get("app_id") ) ) {
            		log.info("partner:" + partner + "seller_id"  + map.get("seller_id"));
		            // The signature carried inside the notification map is verified with the
		            // Alipay public key.
		            flag = AlipaySignature.rsaCheckV1(map, alipay_public_key, input_charset);
            	}
		      
		     }
        } catch (AlipayApiException e) {
            // Verification errors are reported as a plain failed check, not thrown to the caller.
            log.info("异步通知校验失败", e);
            flag = false;
        }
        return flag;
    }
    
    /**
     * 同步验证
    */
    public boolean synNotify(Map<String, String> alipay,String sign) {

    	boolean flag = false;
    	log.info("同步验证参数，alipay={},sign={}",alipay,sign);
        try {
        	//验证商家id
            if(partner.equals(alipay.get("seller_id")) ) {
            	//验证app_id
	          	if(app_id.equals( alipay.get("app_id")) ) {
            		log.info("开始同步签名验证");
					// The signed content is the whole map serialised again as JSON, so the check
					// passes only if JSONUtils reproduces exactly the text that was signed.
					flag = AlipaySignature.rsaCheckContent(JSONUtils.toJson(alipay).toString(), sign, alipay_public_key, input_charset);
            	}
		    }          
        } catch (AlipayApiException e) {
			log.info("同步通知校验失败", e);
            flag = false;
        }
        return flag;
    }
    
    /**
     * Returns Alipay's raw response body; if the call throws AlipayApiException, the error is
     * logged with the parameters and null is returned.
     */
    public String queryOrder(Map<String, String> map) {
    	AlipayTradeQueryRequest alipayRequest = new AlipayTradeQueryRequest();
    	AlipayTradeQueryResponse response = null;
    	String result = null;//如果成功,BODY里会包含支付宝的业务结果
		try {
			// The map goes through AlipayCore.emptyFilter before it is serialised as biz content.
			alipayRequest.setBizContent(JSONUtils.toJson(AlipayCore.emptyFilter(map)).toString());
			response = alipayClient.execute(alipayRequest);
		
			result = response.getBody();
		} catch (AlipayApiException e) {
			log.info("查询订单失败{}",map);
			
		}
        return result;
    }

    /**退款
     *
     * @param map 退款业务参数
     */
    public Map<String, Object> refund(Map<String, String> map){
		log.info("ali开始退款");
     	log.info(LogUtils.gen("map", map));
        AlipayTradeRefundRequest alipayRequest = new AlipayTradeRefundRequest();
        alipayRequest.setBizContent(JSONUtils.toJson(AlipayCore.emptyFilter(map)).toString());

		AlipayTradeRefundResponse response = null;
		boolean flag = false;
		String msg = null;
		String subCode = null;
		String out_trade_no = null;
		Map<String, Object> data = new HashMap<>();
		try {
			// Any exception, including one from an uninitialised client, returns early with only
			// flag=false and a generic message; no subCode key is added.
			response = alipayClient.execute(alipayRequest);
			out_trade_no = response.getOutTradeNo();
		} catch (Exception e) {
			msg = "退款失败:" + e;
			log.info(msg);
			data.put("flag", flag);
			data.put("msg", "退款失败");
			return data;
		}

		if (response != null && response.isSuccess()) {
			String fundChange = response.getFundChange();
			// fund_change Y means money moved, so this is a success and the refund details are
			// added; N means no money moved, which is treated as an earlier refund; any other
			// value leaves msg null and flag false.
			if ("Y".equals(fundChange)) {
				//退款成功
				flag = true;
				msg = "退款成功";
				data.put("out_trade_no", out_trade_no);
				data.put("refund_fee",response.getRefundFee());
				data.put("gmtRefundPay",response.getGmtRefundPay());
				data.put("buyer_logon_id",response.getBuyerLogonId());//用户的登录id
			} else if ("N".equals(fundChange)) {
				//资金未变化，已退过款
				msg = "已完成退款，不可重复退款";
				flag = false;
			}


		} else {
			//调用失败错误描述
			msg = response.getSubMsg();
			// subCode is filled only for a failed call; on success it stays null.
			subCode = response.getSubCode();
			flag = false;
		}

		// On this path msg, flag and subCode are always present, although their values may be
		// null.
		data.put("msg", msg);
		data.put("flag", flag);
		data.put("subCode", subCode);
		log.info(LogUtils.gen("refund return", "out_trade_no", out_trade_no, "msg", msg, "subCode", subCode));
		return data;
    }

}
