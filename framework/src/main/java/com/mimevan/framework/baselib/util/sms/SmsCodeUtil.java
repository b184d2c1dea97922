/*
 * Sends one SMS by posting a JSON body to a configured gateway host and returning the gateway's
 * raw reply string. The body carries the account, password, target phone and content. Connection
 * settings come from Spring property placeholders.
 */
package com.mimevan.framework.baselib.util.sms;

import com.alibaba.fastjson.JSONObject;
import com.mimevan.framework.baselib.util.net.NetUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * <p>Description: 短信工具类</p>
 */
@Configuration
public class SmsCodeUtil {

    private Logger logger = LoggerFactory.getLogger(SmsUtil.class);

    /**
     * Each empty default after the colon means a missing property gives an empty value instead of
     * failing at startup.
     */
    @Value("${sms.host:}")
    private String host;

    @Value("${sms.username:}")
    private String username;

    @Value("${sms.passowrd:}")
    private String password;

    @Value("${sms.sign:【示例寓所】}")
    private String sign;

    public String sendMessage(String phone,String content) {
        logger.info("phone {} send sms content {}",phone,content);
        String sendtime = null;
        JSONObject json = new JSONObject();
        json.put("account", username);      //短信平台的账号
        json.put("password", password); //短信平台的密码
        json.put("phones", phone);      //发送的目标手机号
        json.put("content", content);    // 短信内容
        json.put("sendtime", sendtime); // 发送时间，此处为空


        String respCode = null;
        try {
            // The caller gets the gateway's answer, or null when the post failed.
            respCode = NetUtils.httpPostString(host, json.toJSONString(), "");
            logger.info("CL SMS code,respCode {}",respCode);
        } catch (Exception e) {
            // The catch takes any exception from the post, not only I/O errors, so sendMessage
            // does not throw at this step.
            logger.warn("sendWebMessage Exception {}",e);
        }

        return respCode;
    }
}
