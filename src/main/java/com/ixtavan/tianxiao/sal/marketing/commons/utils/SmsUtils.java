package com.ixtavan.tianxiao.sal.marketing.commons.utils;

/**
 * How many SMS a text takes: up to 70 characters go in one; a longer text is sent in parts of 67
 * characters each (the rest of a part carries the joining header).
 */
public final class SmsUtils {

    private static final int SINGLE_LENGTH = 70;
    private static final int PART_LENGTH = 67;

    private SmsUtils() {
    }

    public static int countContentSimple(String content) {
        int length = content == null ? 0 : content.length();
        if (length <= SINGLE_LENGTH) {
            return 1;
        }
        return (length + PART_LENGTH - 1) / PART_LENGTH;
    }
}
