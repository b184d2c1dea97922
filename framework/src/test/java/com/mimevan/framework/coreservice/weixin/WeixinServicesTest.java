/*
 * Drives WeixinService and WeixinMpService against the endpoints configured for tests: openid and
 * user lookup from OAuth codes, JS-SDK config signatures, invoice lookup, and payment through
 * prepay, order query, refund, the older map-based pay call and notification signature checks.
 * Trade numbers carry System.nanoTime() so repeated runs never reuse an order. Orders placed and
 * refunded through WeixinMpService are queried back through WeixinService.
 */
package com.mimevan.framework.coreservice.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Maps;
import com.mimevan.framework.StandIns;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.baselib.util.encrypt.SecurityUtils;
import com.mimevan.framework.baselib.util.weixin.WeixinUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import me.hao0.wepay.model.pay.JsPayResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class WeixinServicesTest {
	@Autowired
	private WeixinService weixinService;
	@Autowired
	private WeixinMpService weixinMpService;

	@Test
	public void officialAccountUsersAndJsConfig() {
		String openid = weixinService.getOpenId("code-service-1");
		assertTrue(weixinService.isUserFollow(openid));
		assertEquals(openid, weixinService.getUser(openid).getOpenid());
		// A 40-character lowercase hex string is the length of a SHA-1 hex digest.
		assertTrue(((String) weixinService.getJsConfig("http://a.test/").get("signature")).matches("[0-9a-f]{40}"));

		Map<String, Object> config = weixinMpService.getJsConfig("http://a.test/mp");
		// The ticket is kept out of the returned map, so the expected signature is rebuilt from
		// the service's private jsapi_ticket field read by reflection, with the returned nonce and
		// timestamp and the same URL.
		assertFalse(config.containsKey("jsapi_ticket"));
		assertEquals(WeixinUtils.jsConfigSign((String) ReflectionTestUtils.getField(weixinMpService, "jsapi_ticket"), (String) config.get("nonceStr"),
				(String) config.get("timestamp"), "http://a.test/mp"), config.get("signature"));
		assertEquals("wx-mp-2", config.get("appId"));

		WeixinToken token = weixinMpService.getOauth2AccessToken("code-service-2");
		assertEquals("snsapi_userinfo", token.getScope());
		WeixinUser user = weixinMpService.getUser(token.getAccessToken(), token.getOpenId());
		assertEquals(token.getOpenId(), user.getOpenid());
		// The user fetched with an OAuth token reports no subscription, unlike the openid resolved
		// from the next code, which counts as followed.
		assertFalse(user.isSubscribe());
		assertTrue(weixinMpService.isUserFollow(weixinMpService.getOpenId("code-service-3")));
		assertTrue(((String) weixinMpService.getInvoice("scan-invoice").get("bankNo")).matches("6214\\d{8}"));
	}

	@Test
	public void payOrderRefundAndNotify() {
		String trade = "WXP" + System.nanoTime();
		// 12.34 yuan is expected back as a total fee of 1234 fen.
		JsPayResponse pay = weixinService.getJsPay(trade, new BigDecimal("12.34"), "商品", "127.0.0.1", "o-buyer");
		assertTrue(pay.getPkg().startsWith("prepay_id=wx"));
		assertEquals(Integer.valueOf(1234), weixinService.getOrder(trade).getTotalFee());
		assertEquals(Integer.valueOf(1234), weixinMpService.refund(trade, new BigDecimal("12.34")).getRefundFee());
		assertEquals(Integer.valueOf(1234), weixinService.getRefund(trade).getItems().get(0).getRefundFee());
		assertNull(weixinService.getOrder("missing" + trade));
		// A null client IP is accepted by the MP service.
		assertTrue(weixinMpService.getJsPay(trade + "-mp", new BigDecimal("1"), "商品", null, "o-buyer").getPkg().startsWith("prepay_id=wx"));

		Map<String, Object> old = weixinMpService.getJsPayOld(trade + "-old", 1.5f, "旧接口", "127.0.0.1", "o-buyer");
		assertTrue(((String) old.get("package")).startsWith("prepay_id=wx"));
		// paySign is expected to be the MD5 of these five fields in sorted key order plus the
		// merchant key; note the signed key is timeStamp while the returned map uses timestamp.
		TreeMap<String, Object> signed = new TreeMap<>();
		signed.put("appId", "wx-mp-2");
		signed.put("timeStamp", old.get("timestamp"));
		signed.put("nonceStr", old.get("nonceStr"));
		signed.put("package", old.get("package"));
		signed.put("signType", "MD5");
		assertEquals(SecurityUtils.signByMd5(signed, StandIns.MERCHANT_KEY), old.get("paySign"));
		// The float 1.17f is slightly below 1.17, so getting 117 fen requires rounding rather than
		// truncating the scaled amount.
		weixinMpService.getJsPayOld(trade + "-mp-fen", 1.17f, "旧接口", "127.0.0.1", "o-buyer");
		assertEquals(Integer.valueOf(117), weixinService.getOrder(trade + "-mp-fen").getTotalFee());
		weixinService.getJsPayOld(trade + "-fen", 1.17f, "旧接口", "127.0.0.1", "o-buyer");
		assertEquals(Integer.valueOf(117), weixinService.getOrder(trade + "-fen").getTotalFee());

		Map<String, String> notify = Maps.newHashMap();
		notify.put("out_trade_no", trade);
		notify.put("total_fee", "1234");
		notify.put("result_code", "SUCCESS");
		// The signature is computed over the three fields before sign itself is put in the map;
		// changing total_fee afterwards must make verification fail.
		notify.put("sign", SecurityUtils.signByMd5(notify, StandIns.MERCHANT_KEY));
		assertTrue(weixinMpService.notifyVerify(notify));
		notify.put("total_fee", "1");
		assertFalse(weixinMpService.notifyVerify(notify));
	}
}
