/*
 * Offers the WeChat Pay order, refund and notification calls as a plain object that callers
 * configure themselves instead of through Spring. initWepay must run first with a readable
 * certificate, since the query, refund and notification calls all go through the wepay field it
 * sets. setMerchant supplies the operator id for refunds, and WepayException failures are logged
 * and returned as null.
 */
package com.mimevan.framework.coreservice.weixin;

import com.google.common.base.Strings;
import com.mimevan.framework.baselib.util.base.FsUtils;
import com.mimevan.framework.baselib.util.base.LogUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import me.hao0.wepay.core.Notifies;
import me.hao0.wepay.core.Wepay;
import me.hao0.wepay.core.WepayBuilder;
import me.hao0.wepay.exception.WepayException;
import me.hao0.wepay.model.order.WePayOrder;
import me.hao0.wepay.model.refund.RefundApplyRequest;
import me.hao0.wepay.model.refund.RefundApplyResponse;
import me.hao0.wepay.model.refund.RefundQueryResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WxPayService {

	private static Logger log = LoggerFactory.getLogger(WxPayService.class);
	
	public Wepay wepay = null;
	public static final SimpleDateFormat wxTimeFormat = new SimpleDateFormat(
		      "yyyyMMddHHmmss");
	public String merchant = null;
	
	public void setMerchant(String merchant){
		this.merchant = merchant;
	}
	
	/**
	 * Leaves wepay as it was (null on a fresh instance) when certPath is empty or the file can't
	 * be read, then returns whatever wepay holds; a null result means the client isn't ready.
	 */
	public Wepay initWepay(String certPath,String appId,String payKey,String payMerchant,String certPasswd){
		if (Strings.isNullOrEmpty(certPath))
			log.info("WxPay : no init.");
		else {
			log.info("WxPay : init. " + certPath);
			byte[] data = FsUtils.readBinaryFile(certPath);
			if (data == null)
				log.error("WxPay : read cert error. " + certPath);
			else
				wepay = WepayBuilder.newBuilder(appId, payKey, payMerchant)
						.certPasswd(certPasswd)
						.certs(data).build();
		}
		return wepay;
	}
	
	public Notifies getNotifies() {
		return wepay.notifies();
	}
	
	/**
	 * True only when Notifies.verifySign accepts the signature in the notification map.
	 */
	public boolean notifyVerify(Map<String,?> map){
		return getNotifies().verifySign(map);
	}
	
	public WePayOrder getOrder(String outTradeNo) {
		try {
			return wepay.order().queryByOutTradeNo(outTradeNo);
		} catch (WepayException e) {
			log.error("WxPay getOrder", e);
			return null;
		}
	}
	
	public RefundApplyResponse refund(String outTradeNo, BigDecimal fee) {
		try {
			log.info(LogUtils.gen("WxPay refund", "out_trade_no", outTradeNo));
			
			// Uses the same truncating scale by 100; for example, 0.015 gives 1.5 and then 1.
			Integer totalFee = fee.multiply(new BigDecimal(100)).intValue();

			RefundApplyRequest req = new RefundApplyRequest();
			req.setOutTradeNo(outTradeNo);
			// The refund id equals the trade id and the refund fee equals the total fee, so this
			// asks for a full refund. The operator id stays null unless setMerchant ran.
			req.setOutRefundNo(outTradeNo);
			req.setTotalFee(totalFee);
			req.setRefundFee(totalFee);
			req.setOpUserId(merchant);

			RefundApplyResponse result = wepay.refund().apply(req);
			
			log.info(LogUtils.gen("WxPay sucess", "RefundApplyResponse", result.toString()));
			
			return result;
		} catch (WepayException e) {
			log.error("WxPay refund", e);
			return null;
		}
	}
	
	public RefundQueryResponse getRefund(String outTradeNo) {
		try {
			return wepay.refund().queryByOutTradeNo(outTradeNo);
		} catch (WepayException e) {
			log.error("WxPay getRefund", e);
			return null;
		}
	}

}
