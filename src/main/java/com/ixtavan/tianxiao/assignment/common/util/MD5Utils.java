package com.ixtavan.tianxiao.assignment.common.util;

/**
 * Masks ids shown in links: KL masks, JM unmasks (each character XOR 't', so JM(KL(s)) == s).
 */
public class MD5Utils {

    private static final char KEY = 't';

    public static String KL(String inStr) {
        char[] a = inStr.toCharArray();
        for (int i = 0; i < a.length; i++) {
            a[i] = (char) (a[i] ^ KEY);
        }
        return new String(a);
    }

    public static String JM(String inStr) {
        return KL(inStr);
    }
}
