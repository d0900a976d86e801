package com.ixtavan.tianxiao.assignment.common.util.encrypt;

import com.ixtavan.tianxiao.util.json.JacksonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The DoorGod sign-on tokens: an object as JSON in URL-safe Base64.
 */
public class EncryptUtils {

    public static String base64EncodeStrWithFactor(Object obj) {
        return Base64.getUrlEncoder().encodeToString(JacksonUtil.obj2Str(obj).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A token made by base64EncodeStrWithFactor back to its JSON.
     */
    public static String strEncode(String token) {
        return new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
    }
}
