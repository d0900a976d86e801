package com.ixtavan.tianxiao.assignment.common.util.sms;

import com.ixtavan.tianxiao.util.encrypt.EncryptUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;

import lombok.Data;

/**
 * Tokens of links sent by SMS: the user and client as JSON in URL-safe Base64.
 */
public class SmsTokenUtil {

    @Data
    public static class SmsToken {
        private Long userId;
        private Long clientId;
    }

    /**
     * Throws for a blank or malformed token.
     */
    public static SmsToken decodeToken(String token) throws Exception {
        if (token == null || token.trim().isEmpty()) {
            throw new IllegalArgumentException("sms token is blank");
        }
        String json = EncryptUtils.strDecode(token);
        return JacksonUtil.str2Obj(json, SmsToken.class);
    }
}
