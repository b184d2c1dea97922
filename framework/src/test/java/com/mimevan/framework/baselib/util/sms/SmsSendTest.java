/*
 * Sends one text through the static SmsUtil on the JZ channel and one through the injected
 * SmsCodeUtil. It then inspects the last request that StandIns.WEB recorded under each path. For
 * the first send it checks the form parameters, and for the second the JSON body.
 */
package com.mimevan.framework.baselib.util.sms;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.mimevan.framework.StandIns;
import com.mimevan.framework.TestApplication;

import stubs.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class SmsSendTest {
    @Autowired
    private SmsCodeUtil smsCodeUtil;

    /**
     * Returns the most recent recorded request whose path starts with the prefix: reducing to b
     * keeps the last match, and get throws NoSuchElementException when nothing matched.
     */
    private static WebStandIn.Received last(String pathPrefix) {
        return StandIns.WEB.received().stream().filter(r -> r.path.startsWith(pathPrefix)).reduce((a, b) -> b).get();
    }

    @Test
    public void jianzhouFormAndSmsHostJson() {
        assertEquals(1, SmsUtil.send("13800138000", "您的验证码是1234", "JZ"));
        WebStandIn.Received form = last("/JianzhouSMSWSServer/http/sendBatchMessage");
        assertEquals("www.jianzhou.sh.cn", form.host);
        assertEquals("13800138000", form.params.get("destmobile"));
        // The message as sent gains a bracketed suffix after the caller's text.
        assertEquals("您的验证码是1234【示例养护】", form.params.get("msgText"));

        smsCodeUtil.sendMessage("13900139000", "验证码5678");
        JSONObject json = JSONObject.parseObject(last("/smscode").body);
        assertEquals("13900139000", json.getString("phones"));
        assertEquals("验证码5678", json.getString("content"));
        assertEquals("sms-user", json.getString("account"));
    }
}
