/*
 * Tests the two Alipay services with key pairs from StandIns. The app order string is split into
 * parameters, and its signature is checked with rsaCheckV2 against the app public key. The WAP
 * call must return an HTML form. Notifies are signed with the Alipay private key and checked by
 * the service. The query and refund calls check trade status, a repeated refund and an invalid
 * amount.
 */
package com.mimevan.framework.coreservice.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.api.internal.util.AlipaySignature;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.mimevan.framework.StandIns;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.baselib.util.base.JSONUtils;

import java.net.URLDecoder;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class AlipayServicesTest {
	@Autowired
	private AlipayService alipayService;
	@Autowired
	private AliMpService aliMpService;

	/**
	 * Minimal order fields shared by the calls; the map is mutable so callers can add keys.
	 */
	private static Map<String, String> order(String tradeNo) {
		Map<String, String> map = Maps.newHashMap();
		map.put("out_trade_no", tradeNo);
		map.put("total_amount", "9.90");
		map.put("subject", "商品");
		return map;
	}

	@Test
	public void appPayStringAndWapForm() throws Exception {
		String link = alipayService.buildRequestPara(order("ALI-app"));
		Map<String, String> params = Maps.newHashMap();
		// Splits a=b&c=d pairs into a map and URL-decodes each value as UTF-8, so the signature is
		// checked against the decoded values; a raw & or = inside a value would break the split.
		for (Map.Entry<String, String> e : Splitter.on('&').withKeyValueSeparator('=').split(link).entrySet()) {
			params.put(e.getKey(), URLDecoder.decode(e.getValue(), "UTF-8"));
		}
		assertEquals("alipay.trade.app.pay", params.get("method"));
		assertTrue(params.get("biz_content").contains("\"seller_id\":\"2088000000000001\""));
		assertTrue(AlipaySignature.rsaCheckV2(params, StandIns.base64(StandIns.APP_KEYS.getPublic()), "utf-8"));

		Map<String, String> wap = order("ALI-wap");
		wap.put("selfparam", "from-test");
		String form = aliMpService.buildRequestPara(wap);
		// selfparam%3Dfrom-test shows the extra field travels URL-encoded inside the form as
		// key=value.
		assertTrue(form, form.contains("<form") && form.contains("selfparam%3Dfrom-test"));
	}

	@Test
	public void notifiesAreVerified() throws Exception {
		String alipayKey = StandIns.base64(StandIns.ALIPAY_KEYS.getPrivate());
		Map<String, String> notify = Maps.newHashMap();
		notify.put("seller_id", "2088000000000001");
		notify.put("app_id", "2017000000000001");
		notify.put("out_trade_no", "ALI-notify");
		notify.put("trade_status", "TRADE_SUCCESS");
		// content captures the fields before sign is added and is used below to sign different
		// text.
		String content = JSONUtils.toJson(notify);
		// The sign content is computed before sign and sign_type are added, so the signature
		// covers the four business fields sorted by key.
		notify.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignContent(notify), alipayKey, "utf-8"));
		notify.put("sign_type", "RSA");
		assertTrue(aliMpService.asynNotify(notify));
		notify.put("seller_id", "2088000000000002");
		// Changing seller_id after signing must make the notify fail.
		assertFalse(aliMpService.asynNotify(notify));

		Map<String, String> sync = Maps.newHashMap(notify);
		sync.remove("sign");
		sync.remove("sign_type");
		sync.put("seller_id", "2088000000000001");
		// The sync check signs the JSON of the fields, so sign and sign_type are removed before
		// the JSON is built.
		assertTrue(aliMpService.synNotify(sync, AlipaySignature.rsaSign(JSONUtils.toJson(sync), alipayKey, "utf-8")));
		// A signature over different text, the earlier JSON plus a space, must be refused.
		assertFalse(aliMpService.synNotify(sync, AlipaySignature.rsaSign(content + " ", alipayKey, "utf-8")));
	}

	@Test
	public void queryAndRefund() {
		// nanoTime gives a new trade number on each run, since the second refund below shows a
		// trade can be refunded only once.
		String trade = "ALI-" + System.nanoTime();
		assertTrue(aliMpService.queryOrder(order(trade)).contains("\"trade_status\":\"TRADE_SUCCESS\""));
		Map<String, String> refund = Maps.newHashMap();
		refund.put("out_trade_no", trade);
		refund.put("refund_amount", "9.90");
		Map<String, Object> first = aliMpService.refund(refund);
		assertEquals(true, first.get("flag"));
		assertEquals("9.90", first.get("refund_fee"));
		Map<String, Object> again = aliMpService.refund(refund);
		assertEquals(false, again.get("flag"));
		assertEquals("已完成退款，不可重复退款", again.get("msg"));
		// A zero amount is refused with the service's message and sub-code ACQ.REFUND_AMT_INVALID.
		refund.put("refund_amount", "0");
		Map<String, Object> failed = aliMpService.refund(refund);
		assertEquals(false, failed.get("flag"));
		assertEquals("退款金额无效", failed.get("msg"));
		assertEquals("ACQ.REFUND_AMT_INVALID", failed.get("subCode"));
	}
}
