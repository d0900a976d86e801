/*
 * Stores passwords as salted PBKDF2 (HMAC-SHA1) hashes and checks candidates against them.
 * createHash draws a fresh random salt, derives a key through pbkdf2 and joins the iteration
 * count, hex salt and hex hash with colons. validatePassword splits that text back apart and
 * re-derives with the stored salt, count and hash length. It then compares the two byte arrays, so
 * a hash made with other settings still validates.
 */
package com.ixtavan.tianxiao.util.encrypt;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Salted password hashes (PBKDF2 with HMAC-SHA1), stored as "iterations:salt:hash" (salt and hash in hex).
 */
public final class PasswordUtil {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int ITERATIONS = 1000;
    private static final int SALT_BYTES = 24;
    private static final int HASH_BYTES = 24;
    /**
     * One shared generator serves every createHash call, so each stored hash gets its own salt.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtil() {
    }

    /** The stored form of the password, with a new random salt. */
    public static String createHash(String password) {
        byte[] salt = new byte[SALT_BYTES];
        RANDOM.nextBytes(salt);
        try {
            byte[] hash = pbkdf2(password.toCharArray(), salt, ITERATIONS, HASH_BYTES);
            // With 24-byte salt and hash this gives "1000:" followed by two 48-character hex
            // strings joined by a colon.
            return ITERATIONS + ":" + Hex.encodeHexString(salt) + ":" + Hex.encodeHexString(hash);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // createHash declares no checked exceptions, so a missing algorithm surfaces
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the password is the one the stored hash (made by createHash) was made from. */
    public static boolean validatePassword(String password, String storedHash)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Any text that does not split into exactly three parts is rejected; for example, an empty
        // string splits into one part.
        String[] parts = storedHash.split(":");
        if (parts.length != 3) {
            return false;
        }
        byte[] salt;
        byte[] hash;
        try {
            salt = Hex.decodeHex(parts[1].toCharArray());
            hash = Hex.decodeHex(parts[2].toCharArray());
        } catch (Exception e) {
            return false;
        }
        // The count and length come from the stored text, not from the constants. A non-numeric
        // count throws NumberFormatException, which is not caught.
        byte[] test = pbkdf2(password.toCharArray(), salt, Integer.parseInt(parts[0]), hash.length);
        // isEqual does not stop at the first differing byte, so timing does not reveal how much of
        // the hash matched.
        return java.security.MessageDigest.isEqual(hash, test);
    }

    private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // PBEKeySpec takes the key length in bits, so 24 bytes become 192.
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
    }
}
