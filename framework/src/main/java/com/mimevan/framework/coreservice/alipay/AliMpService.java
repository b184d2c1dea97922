/*
 * Builds the auto-submitting HTML payment form for Alipay's mobile-website checkout. After Spring
 * injects the settings, init creates the inherited client against the openapi gateway.
 * buildRequestPara then sets the notify and return URLs, adds the product code and turns the
 * caller's map into the biz_content JSON. It returns the body of pageExecute, which is the form to
 * render.
 */
package com.mimevan.framework.coreservice.alipay;

import com.alipay.api.request.AlipayTradeWapPayRequest;
import com.mimevan.framework.baselib.util.base.JSONUtils;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 支付宝手机网站支付接口(新)
*/
@Service
public class AliMpService extends AliParamService{

	private static Logger log = LoggerFactory.getLogger(AliMpService.class);

	private String method = "alipay.trade.wap.pay";

	private String ALIPAY_OPEN_NEW = "https://openapi.alipay.com/gateway.do";

	private String apiVersion = "3";

	private String product_code = "QUICK_WAP_PAY";//QUICK_WAP_PAY快捷手机网站支付

	@Value("${swao.ali.returnUrl:}")
    private String return_url;

	/**
	 * ALIPAY_OPEN_NEW 支付宝处理接口
	 */
	@PostConstruct
	public void init(){
		log.info("AliMp : init. ");
		// Runs in @PostConstruct, so the inherited @Value fields are already set when the client
		// is built; buildRequestPara needs this client.
		super.getClient(ALIPAY_OPEN_NEW);
	}

	/**
	 * 建立请求，以模拟远程HTTP的POST请求方式构造并生成签名后提交支付宝的表单到页面跳转
	 * @param sParaTemp 按照支付宝定义格式化的请求参数集合
	 * @return 返回表单的html(请求串)，自动提交的js脚本等
	 * @throws Exception 调用支付宝接口失败
	 */
	public String buildRequestPara(Map<String, String> sParaTemp) throws Exception{

		AlipayTradeWapPayRequest alipayRequest = new AlipayTradeWapPayRequest();

		alipayRequest.setNotifyUrl(super.notify_url);//设置异步通知地址
	    alipayRequest.setApiVersion(apiVersion);//设置接口版本号

		//设置同步通知地址
		if(!StringUtils.isEmpty(sParaTemp.get("selfparam"))){
			// With return_url R and selfparam abc, the return URL is R?selfparam=abc; the value is
			// appended as given, with no URL encoding.
			String returnUrl = new StringBuffer(this.return_url).append("?selfparam=").append(sParaTemp.get("selfparam")).toString();
			alipayRequest.setReturnUrl(returnUrl);
			// Removed from the caller's map so selfparam travels only in the return URL and stays
			// out of biz_content.
			sParaTemp.remove("selfparam");
		}else{
			alipayRequest.setReturnUrl(this.return_url);
		}

		//填充业务参数
		sParaTemp.put("product_code", product_code);
		// product_code was put into the map first so that it ends up inside the biz_content JSON.
		String biz_content = JSONUtils.toJson(AlipayCore.emptyFilter(sParaTemp)).toString();
		alipayRequest.setBizContent(biz_content);

		log.info("支付宝手机网站支付业务参数：{}", alipayRequest);
		// pageExecute builds the signed form locally and returns it as the response body.
		String form= alipayClient.pageExecute(alipayRequest).getBody();
		log.info("支付宝手机网站支付下单后参数：{}", form);
		return form;
	}
}
