package com.ixtavan.tianxiao.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends one text through the SMS gateway (url.properties sms.send.url), which answers {"code":0,...} when it
 * took the message.
 */
public final class SmsSendUtil {

    private static final Logger log = LoggerFactory.getLogger(SmsSendUtil.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private SmsSendUtil() {
    }

    /**
     * @param msgType the channel, a SmsMessageType code
     * @param orgId the sending org, or null
     * @param codeType the kind of text (a TxSmsCodeType code), or null
     * @param catchError true: a failed call to the gateway is logged and gives false; false: it is thrown
     * @return whether the gateway took the message
     */
    public static boolean sendSms(String mobile, String content, int msgType, Long orgId, Integer codeType,
            boolean catchError) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("content", content);
        params.put("msg_type", msgType);
        if (orgId != null) {
            params.put("org_id", orgId);
        }
        if (codeType != null) {
            params.put("type", codeType);
        }
        try {
            JsonNode answer = MAPPER.readTree(HttpClientUtils.doPost(PropertiesReader.getValue("url", "sms.send.url"),
                    params));
            return answer != null && answer.path("code").asInt(-1) == 0;
        } catch (Exception e) {
            if (!catchError) {
                throw new IllegalStateException("sms to " + mobile + " failed", e);
            }
            log.warn("sms to {} failed", mobile, e);
            return false;
        }
    }
}
