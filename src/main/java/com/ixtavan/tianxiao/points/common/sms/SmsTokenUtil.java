package com.ixtavan.tianxiao.points.common.sms;

import com.ixtavan.tianxiao.util.json.JacksonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.Data;

/**
 * Tokens of links sent by SMS: the user and client as JSON in URL-safe Base64.
 */
public class SmsTokenUtil {

    @Data
    public static class SmsToken {
        private long userId;
        private long clientId;
    }

    /**
     * Throws for a blank or malformed token.
     */
    public static SmsToken decodeToken(String token) throws Exception {
        if (token == null || token.trim().isEmpty()) {
            throw new IllegalArgumentException("sms token is blank");
        }
        String json = new String(Base64.getUrlDecoder().decode(token.trim()), StandardCharsets.UTF_8);
        return JacksonUtil.str2Obj(json, SmsToken.class);
    }
}
