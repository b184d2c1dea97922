/*
 * Facade that selects one ISmsClient from swao.sms.provider (default baidu) at startup and
 * forwards every call to it. The client is fetched from the Spring context by class, so a lazy
 * client bean is created when it is selected. An unrecognized provider leaves smsClient null. The
 * list-based send and sendString log the returned id and carry @Log(LogEnum.info).
 */
package com.mimevan.framework.coreservice.sms;

import com.mimevan.framework.coreservice.aop.Log;
import com.mimevan.framework.coreservice.aop.LogEnum;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(true)
public class SmsService {
    private static Logger log = LoggerFactory.getLogger(SmsService.class);
    @Value("${swao.sms.provider:baidu}")
    private String provider = null;

    /**
     * Set by setClient and read by every delegating method; it can be switched at runtime by
     * calling setClient again.
     */
    ISmsClient smsClient = null;

    @Autowired
    private ApplicationContext context;

    @PostConstruct
    private void init() {

        setClient(provider);
    }

    /**
     * A switch on a null String throws NullPointerException, so provider must be non-null.
     */
    public void setClient(String provider) {
        switch (provider) {
            // 按需扩展支持
            case "baidu": {
                smsClient = context.getBean(SmsClientBaidu.class);
                break;
            }
            case "emay": {
                smsClient = context.getBean(SmsClientEmay.class);
                break;
            }
            // Any other name keeps the current client; at startup that means smsClient stays null.
            default: {
                // do nothing
                break;
            }
        }
    }

    /**
     * 发送验证码
     *
     * @param code
     * @param minute
     * @param receiver
     * @return
     */
    public String verify(String code, int minute, String receiver) {
        // The verification template is chosen by the selected client, not here.
        return smsClient.verify(code, minute, receiver);
    }

    /**
     * 发送短信
     *
     * @param templateId
     * @param params
     * @param receiver
     * @return
     */
    public String send(String templateId, Map<String, Object> params, String receiver) {
        // Wraps the single receiver in a one-element list and reuses the list-based send.
        return send(templateId, params, Arrays.asList(new String[]{receiver}));
    }

    /**
     * 发送短信
     *
     * @param templateId
     * @param params
     * @param receivers
     * @return
     */
    @Log(LogEnum.info)
    public String send(String templateId, Map<String, Object> params, List<String> receivers) {
        String result = smsClient.send(templateId, params, receivers);
        // The returned id is logged as it comes back, null included.
        log.info(String.format("SMS send success. messageId :[%s].", result));
        return result;
    }

    /**
     * 发送短信
     *
     * @param templateString
     * @param params
     * @param receivers
     * @return
     */
    @Log(LogEnum.info)
    public String sendString(String templateString, Map<String, Object> params, List<String> receivers) {
        // Only the emay client implements this path; the baidu client throws
        // UnsupportedOperationException.
        String result = smsClient.sendString(templateString, params, receivers);
        log.info(String.format("SMS send success. messageId :[%s].", result));
        return result;
    }

}
