/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as lower-case hex.
 */
package com.ixtavan.tianxiao.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    /** The MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits. */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. Masking with 0xf strips the
                // sign extension, so the byte -1 (0xff) becomes "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this unchecked wrap is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
