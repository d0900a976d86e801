package com.ixtavan.tianxiao.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Tokens handed to the browser (032 WxPcLoginRoleDto's PC jump token): a string in URL-safe Base64, and back.
 */
public class EncryptUtils {

    public static String base64EncodeStrWithFactor(String str) {
        return Base64.getUrlEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A token made by base64EncodeStrWithFactor back to its string; IllegalArgumentException for one that is not
     * Base64.
     */
    public static String strDecode(String token) {
        return new String(Base64.getUrlDecoder().decode(token.trim()), StandardCharsets.UTF_8);
    }
}
