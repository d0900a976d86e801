/*
 * Signs data with HMAC-SHA1 under the given key and returns the 20-byte MAC as Base64 text.
 */
package com.ixtavan.tianxiao.util.encrypt;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * HMAC-SHA1 signatures as Base64 text.
 */
public final class HMACUtils {

    private static final String HMAC_SHA1 = "HmacSHA1";

    private HMACUtils() {
    }

    public static String encrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(HMAC_SHA1);
        // A new Mac is created on each call, so no Mac state is shared between threads. An empty
        // key array makes SecretKeySpec throw IllegalArgumentException.
        mac.init(new SecretKeySpec(key, HMAC_SHA1));
        return Base64.encodeBase64String(mac.doFinal(data));
    }
}
