package com.ixtavan.tianxiao.util;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;

/**
 * Tokens put into links sent by SMS or WeChat: the params (and optionally an org id and an expiry
 * time) as JSON, in URL-safe Base64, then "." and its HMAC-SHA256 signature (URL-safe Base64) under
 * the key config.properties sms.token.secret.
 */
public class CourseSmsTokenUtil {

    /** Validity of an expiring token when no expiry time is given: 30 days. */
    public static final long DEFAULT_EXPIRE_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String SECRET = PropertiesReader.getValue("config", "sms.token.secret");

    private CourseSmsTokenUtil() {
    }

    @Data
    public static class SmsToken {
        private Long orgId;
        /** Epoch millis after which the token is refused; null never expires. */
        private Long expireTime;
        private Map<String, Object> params = new HashMap<String, Object>();
    }

    public static String encodeToken(Map<String, Object> params) throws Exception {
        return encode(params, null, null);
    }

    public static String encodeToken(Map<String, Object> params, Long orgId) throws Exception {
        return encode(params, orgId, null);
    }

    /**
     * expireTime is epoch millis; null means now plus DEFAULT_EXPIRE_MILLIS.
     */
    public static String encodeExpireToken(Map<String, Object> params, Long orgId, Long expireTime)
            throws Exception {
        if (expireTime == null) {
            expireTime = System.currentTimeMillis() + DEFAULT_EXPIRE_MILLIS;
        }
        return encode(params, orgId, expireTime);
    }

    /**
     * Throws IllegalArgumentException for a blank, malformed, unsigned (or otherwise signed) or
     * expired token.
     */
    public static SmsToken decodeToken(String tokenStr) throws Exception {
        if (tokenStr == null || tokenStr.trim().isEmpty()) {
            throw new IllegalArgumentException("sms token is blank");
        }
        byte[] json = Base64.getUrlDecoder().decode(payloadOf(tokenStr.trim()));
        SmsToken token = MAPPER.readValue(new String(json, StandardCharsets.UTF_8), SmsToken.class);
        if (token.getExpireTime() != null && token.getExpireTime() < System.currentTimeMillis()) {
            throw new IllegalArgumentException("sms token expired");
        }
        if (token.getParams() == null) {
            token.setParams(new HashMap<String, Object>());
        }
        return token;
    }

    private static String encode(Map<String, Object> params, Long orgId, Long expireTime) throws Exception {
        SmsToken token = new SmsToken();
        token.setOrgId(orgId);
        token.setExpireTime(expireTime);
        if (params != null) {
            token.setParams(new HashMap<String, Object>(params));
        }
        byte[] json = MAPPER.writeValueAsString(token).getBytes(StandardCharsets.UTF_8);
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(json);
        return signed(payload);
    }

    /** The payload (URL-safe Base64), "." and its signature. */
    public static String signed(String payload) {
        return payload + "." + signature(payload);
    }

    /** The payload of a token made by signed; IllegalArgumentException when it is not signed with the key. */
    public static String payloadOf(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length != 2 || !MessageDigest.isEqual(signature(parts[0]).getBytes(StandardCharsets.UTF_8),
                parts[1].getBytes(StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException("token is not signed");
        }
        return parts[0];
    }

    private static String signature(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
