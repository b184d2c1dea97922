package com.mimevan.framework.coreservice.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.mimevan.framework.StandIns;
import com.mimevan.framework.TestApplication;

import stubs.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Checks SmsService with two clients: under the default "baidu" client, template sends are
 * recorded as requests to /v1/message and raw-text sends throw; after setClient("emay"), the
 * rendered message and joined phone list appear as parameters of the last /emay request. The
 * client is switched back in finally because the service bean is shared by the whole context.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class SmsServiceTest {
    @Autowired
    private SmsService smsService;

    /**
     * Picks the most recent recorded request whose path starts with the prefix; reduce keeps the
     * last match and get() throws when nothing matched.
     */
    private static WebStandIn.Received last(String pathPrefix) {
        return StandIns.WEB.received().stream().filter(r -> r.path.startsWith(pathPrefix)).reduce((a, b) -> b).get();
    }

    @Test
    public void baiduThenEmay() {
        String id = smsService.verify("1234", 5, "13800138000");
        assertNotNull(id);
        String request = last("/v1/message").body;
        assertTrue(request, request.contains("smsTpl:verify") && request.contains("13800138000") && request.contains("1234"));
        assertNotNull(smsService.send("smsTpl:notice", ImmutableMap.<String, Object>of("name", "张三"), "13800138001"));
        try {
            smsService.sendString("t", ImmutableMap.<String, Object>of(), Lists.newArrayList("13800138000"));
            // Reaching this line means no exception was thrown, which fails the test.
            throw new AssertionError("baidu sends no raw text");
        } catch (UnsupportedOperationException expected) {
        }

        smsService.setClient("emay");
        try {
            assertNotNull(smsService.verify("8888", 10, "13800138002"));
            // Code 8888 and 10 minutes are rendered into the fixed verification text.
            assertEquals("验证码8888，10分钟内有效", last("/emay").params.get("message"));
            assertNotNull(smsService.sendString("您好{name}", ImmutableMap.<String, Object>of("name", "李四"), Lists.newArrayList("13800138003", "13800138004")));
            // Both numbers are sent in one request, joined by a comma.
            assertEquals("13800138003,13800138004", last("/emay").params.get("phone"));
            // A malformed phone number makes sendString return null.
            assertNull(smsService.sendString("您好", ImmutableMap.<String, Object>of(), Lists.newArrayList("not-a-phone")));
        } finally {
            smsService.setClient("baidu");
        }
    }
}
