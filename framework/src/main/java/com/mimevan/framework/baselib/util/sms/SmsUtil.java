/*
 * Chooses a channel-specific sender from a channel code and reports the result as an int, with 0
 * for failure. Only the sendMessageJianZhou path makes a request. It posts a form with fixed
 * account credentials, and the message text carries a fixed signature at its end.
 */
package com.mimevan.framework.baselib.util.sms;

import com.mimevan.framework.baselib.util.net.HttpPostUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Description: 短信工具类</p>
 */
public class SmsUtil {

    private static Logger logger = LoggerFactory.getLogger(SmsUtil.class);

    private static final String param = " <QLBulkVar uid=\"{0}\" pwd=\"{1}\" port=\"0\" msgfmt=\"8\" >"
                                        + "<sms ext=\"888\" msgid=\"{2}\" msisdn=\"{3}\">{4}</sms></QLBulkVar>";

    /**
     * 按短信渠道发送短信，未知渠道使用默认渠道
     * @param mobileNumber
     * @param content
     * @param SMSChannel
     * @return
     */
    public static int send(String mobileNumber, String content, String SMSChannel) {
        // Codes are matched case-sensitively, except YD, which ignores case. Any code not listed,
        // such as "AB", falls through to send2.
        if ("JZ".equals(SMSChannel)) {
            return sendMessageJianZhou(mobileNumber, content);
        } else if ("CL".equals(SMSChannel)) {
            return sendWebMessage(mobileNumber, content);
        } else if (SMSChannel.equals("ZX")) {
            return send1(mobileNumber, content);
        } else if (SMSChannel.equals("RS")) {
            return send2(mobileNumber, content);
        } else if (SMSChannel.equals("WM")) {
            return send3(mobileNumber, content);
        } else if (SMSChannel.equalsIgnoreCase("YD")) {
            return sendYiDong(mobileNumber, content);
        } else {
            return send2(mobileNumber, content);
        }
    }

    /**
     * This two-argument overload does no routing and returns 0.
     */
    public static int send(String mobileNumber, String content) {
        return 0;
    }

    public static int  sendMessageJianZhou(String mobileNumber, String content) {
        String uri = "http://www.jianzhou.sh.cn/JianzhouSMSWSServer/http/sendBatchMessage";
        String account = "YOUR_SMS_ACCOUNT";
        String pswd = "YOUR_SMS_PASSWORD";
        // The request goes as form fields named account, password, destmobile and msgText.
        Map<String, String> para = new HashMap<String, String>();
        para.put("account", account);
        para.put("password", pswd);
        para.put("destmobile", mobileNumber);
        // The signature is added to the end of the content, so "hello" is sent as "hello【示例养护】".
        para.put("msgText", content + "【示例养护】");
        try {
            // The response is discarded; a failed post returns 0 and any answer returns 1.
            HttpPostUtil.postForm(uri, para);
        } catch (Exception e) {
            logger.warn("sendWebMessage Exception {}",e);
            return 0;
        }

        return 1;
    }

    public static int sendWebMessage(String mobileNumber, String content) {
        return 1;
    }

    public static int sendYiDong(String mobileNumber, String content) {
        return 0;
    }

    public static int send1(String mobileNumber, String content) {
        return 0;
    }

    public static int send2(String mobileNumber, String content) {
        return 0;
    }

    public static int send3(String mobileNumber, String content) {
        return 0;
    }
}
