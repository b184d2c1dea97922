/*
 * Sends SMS through the Baidu BCE SMS SDK, using a server-side template id plus the parameters
 * encoded as JSON. Credentials, endpoint and the verification template id come from
 * swao.sms.baidu.* properties, and each defaults to empty. init builds the SDK client only when
 * the key is non-empty; otherwise client stays null. verify and the single-receiver send both
 * funnel into the list-based send, while both template-string methods throw
 * UnsupportedOperationException.
 */
package com.mimevan.framework.coreservice.sms;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.sms.SmsClient;
import com.baidubce.services.sms.SmsClientConfiguration;
import com.baidubce.services.sms.model.SendMessageRequest;
import com.baidubce.services.sms.model.SendMessageResponse;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.mimevan.framework.baselib.util.base.JSONUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy(true)
public class SmsClientBaidu implements ISmsClient {
    private static Logger log = LoggerFactory.getLogger(SmsClientBaidu.class);
    @Value("${swao.sms.baidu.key:}")
    private String ACCESS_KEY_ID = null;
    @Value("${swao.sms.baidu.secret:}")
    private String SECRET_ACCESS_KEY = null;
    @Value("${swao.sms.baidu.endpoint:}")
    private String ENDPOINT = null;
    @Value("${swao.sms.baidu.tpl.verify:}")
    private String TPL_VERIFY = null;
    /**
     * Built once in init and shared by every send call.
     */
    private SmsClient client = null;

    @PostConstruct
    public void init() {
        // An empty or missing key is treated as not configured, and only a log line is written.
        if (Strings.isNullOrEmpty(ACCESS_KEY_ID)) {
            log.info("SmsService : no init.");
        } else {
            // 需要百度bce credentials, endpoint
            SmsClientConfiguration config = new SmsClientConfiguration();
            config.setCredentials(new DefaultBceCredentials(ACCESS_KEY_ID, SECRET_ACCESS_KEY));
            config.setEndpoint(ENDPOINT);
            client = new SmsClient(config);
        }
    }

    @Override
    public String verify(String code, int minute, String receiver) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("code", code);
        // minute is stored as a string, so the JSON content variables hold "5" rather than 5.
        params.put("minute", String.valueOf(minute));
        return send(TPL_VERIFY, params, receiver);
    }

    @Override
    public String send(String templateId, Map<String, Object> params, String receiver) {
        // Wraps the single receiver in a fixed-size one-element list.
        return send(templateId, params, Arrays.asList(new String[]{receiver}));
    }

    @Override
    public String send(String templateId, Map<String, Object> params, List<String> receivers) {
        SendMessageRequest request = new SendMessageRequest();
        request.setTemplateId(templateId);
        // Every entry of params becomes a template variable in the JSON string passed as content
        // var.
        String var = JSONUtils.toJson(params, false);
        request.setContentVar(var);
        request.setReceiver(receivers);
        SendMessageResponse sendResponse = client.sendMessage(request);
        // The message id reported by the SDK response is the method's result.
        return sendResponse.getMessageId();
    }

    @Override
    public String sendString(String templateString, Map<String, Object> params, String receiver) {
        // This provider works only with template ids, so callers must use send.
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendString(String templateString, Map<String, Object> params, List<String> receivers) {
        throw new UnsupportedOperationException();
    }
}
