package com.ixtavan.doorgod.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The DoorGod token cookies: JSON in URL-safe Base64.
 */
public class EncryptUtils {

    /**
     * A token back to its JSON; throws IllegalArgumentException for one that is not Base64.
     */
    public static String strDecode(String token) {
        return new String(Base64.getUrlDecoder().decode(token.trim()), StandardCharsets.UTF_8);
    }
}
