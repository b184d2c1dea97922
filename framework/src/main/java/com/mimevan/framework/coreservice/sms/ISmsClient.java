/*
 * Defines the SMS sending contract: a verification-code message, and messages built from a
 * template id or from a template string, sent to one receiver or to a list of receivers.
 */
package com.mimevan.framework.coreservice.sms;

import java.util.List;
import java.util.Map;

public interface ISmsClient {
    String verify(String code, int minute, String receiver);
    String send(String templateId, Map<String, Object> params, String receiver);
    String send(String templateId, Map<String, Object> params, List<String> receivers);
    String sendString(String templateString, Map<String, Object> params, String receiver);
    String sendString(String templateString, Map<String, Object> params, List<String> receivers);
}
