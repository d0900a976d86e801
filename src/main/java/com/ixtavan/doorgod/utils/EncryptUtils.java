package com.ixtavan.doorgod.utils;

/**
 * The DoorGod token cookies: JSON in URL-safe Base64.
 */
public class EncryptUtils {

    /**
     * A token back to its JSON; throws IllegalArgumentException for one that is not Base64.
     */
    public static String strDecode(String token) {
        return com.ixtavan.tianxiao.util.encrypt.EncryptUtils.strDecode(token);
    }
}
