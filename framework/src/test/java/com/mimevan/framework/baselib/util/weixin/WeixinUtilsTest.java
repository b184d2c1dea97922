/*
 * Drives the static Weixin helpers in dependent order. An access token is obtained first and feeds
 * the JS API ticket and the user and invoice lookups. OAuth codes are exchanged for openids. The
 * JS config signature is recomputed independently with SHA-1 and compared.
 */
package com.mimevan.framework.baselib.util.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.gson.JsonObject;
import com.mimevan.framework.StandIns;

import org.junit.Test;

public class WeixinUtilsTest {

	/**
	 * Passes only if the call throws a RuntimeException whose message contains errcode; a normal
	 * return reaches fail, whose AssertionError is not a RuntimeException and so escapes the
	 * catch.
	 */
	private static void assertRefused(Runnable call) {
		try {
			call.run();
			fail("an errcode reply must throw");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("errcode"));
		}
	}

	@Test
	public void tokensTicketsUsersAndSignature() {
		StandIns.url();
		String token = WeixinUtils.getAccessToken("wx-app", "secret");
		String ticket = WeixinUtils.getJsApiTicket(token);
		assertTrue(ticket.length() > 8);
		String openid = WeixinUtils.getOpenId("wx-app", "secret", "code-utils-1");
		assertTrue(openid.startsWith("o"));
		// The same code used a second time must be refused, so each code yields an openid only
		// once.
		assertRefused(() -> WeixinUtils.getOpenId("wx-app", "secret", "code-utils-1"));
		assertRefused(() -> WeixinUtils.getAccessToken("", ""));
		assertRefused(() -> WeixinUtils.getJsApiTicket("not-issued"));

		JsonObject oauth = WeixinUtils.getOauth2AccessToken("wx-app", "secret", "code-utils-2");
		String userOpenid = oauth.get("openid").getAsString();
		assertTrue(WeixinUtils.getUser(oauth.get("access_token").getAsString(), userOpenid).contains("\"openid\":\"" + userOpenid + "\""));
		assertEquals(1, WeixinUtils.geUser(token, openid).get("subscribe").getAsInt());
		assertEquals(0, WeixinUtils.getInvoice(token, "scan-text").get("errcode").getAsInt());

		// The signed text joins jsapi_ticket, noncestr, timestamp and url in that key order with &
		// and the url left unescaped; Guava renders the hash as lowercase hex.
		String expected = Hashing.sha1().hashString("jsapi_ticket=" + ticket + "&noncestr=n1&timestamp=1500000000&url=http://a.test/p?x=1", Charsets.UTF_8).toString();
		assertEquals(expected, WeixinUtils.jsConfigSign(ticket, "n1", "1500000000", "http://a.test/p?x=1"));
	}
}
