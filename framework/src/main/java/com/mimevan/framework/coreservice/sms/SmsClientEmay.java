/*
 * Sends SMS through an HTTP GET endpoint set by swao.sms.emay.* properties. It fills a text
 * template locally instead of using a server-side template id. verify and the single-receiver
 * sendString both end in the list-based sendString. That method puts the key, password,
 * comma-joined phones, formatted message and a millisecond-time seqid into the request and reads
 * the error element of the XML reply. The template-id send methods throw
 * UnsupportedOperationException.
 */
package com.mimevan.framework.coreservice.sms;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.mimevan.framework.baselib.util.base.StringUtil;
import com.mimevan.framework.baselib.util.convert.XmlUtils;
import com.mimevan.framework.baselib.util.net.NetUtils;

import java.io.UnsupportedEncodingException;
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
public class SmsClientEmay implements ISmsClient {
    private static Logger log = LoggerFactory.getLogger(SmsClientEmay.class);
    @Value("${swao.sms.emay.key:}")
    private String ACCESS_KEY_ID = null;
    @Value("${swao.sms.emay.secret:}")
    private String SECRET_ACCESS_KEY = null;
    @Value("${swao.sms.emay.endpoint:}")
    private String ENDPOINT = null;
    @Value("${swao.sms.emay.tpl.verify:}")
    private String TPL_VERIFY = null;

    @PostConstruct
    public void init() {
        try {
            // Reinterprets the property's bytes: they are read back as ISO-8859-1 and decoded as
            // UTF-8, which restores non-ASCII template text when the value was loaded as Latin-1.
            TPL_VERIFY = new String(TPL_VERIFY.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
    }

    @Override
    public String verify(String code, int minute, String receiver) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("code", code);
        params.put("minute", String.valueOf(minute));
        // The verification text is the configured template with code and minute filled in by
        // StringUtil.format.
        return sendString(TPL_VERIFY, params, receiver);
    }

    @Override
    public String send(String templateId, Map<String, Object> params, String receiver) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String send(String templateId, Map<String, Object> params, List<String> receivers) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendString(String templateString, Map<String, Object> params, String receiver) {
        return sendString(templateString, params, Arrays.asList(new String[]{receiver}));
    }

    @Override
    public String sendString(String templateString, Map<String, Object> params, List<String> receivers) {
        // The current time in milliseconds serves both as seqid and as the returned id, so two
        // sends in the same millisecond share a value.
        Long seqid = System.currentTimeMillis();
        Map<String, Object> request = Maps.newHashMap();
        request.put("cdkey", ACCESS_KEY_ID);
        request.put("password", SECRET_ACCESS_KEY);
        // Receivers are joined with commas, so the list [a, b] becomes "a,b".
        request.put("phone", Joiner.on(",").join(receivers));
        request.put("message", StringUtil.format(templateString, params));
        request.put("seqid", seqid);
        String xml = NetUtils.httpGetString(ENDPOINT, request, "短信发送");
        xml = StringUtil.filterReturn(xml);
        String ret = XmlUtils.getXmlValue(xml, "error");
        // Only an error value of exactly "0" counts as success; any other value, or a missing
        // element, returns null.
        if ("0".equals(ret)) {
            return seqid.toString();
        }
        return null;
    }
}
