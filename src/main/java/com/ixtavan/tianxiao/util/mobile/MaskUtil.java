/*
 * Replaces four characters of a phone number, counted back from its end, with asterisks.
 */
package com.ixtavan.tianxiao.util.mobile;

import org.apache.commons.lang3.StringUtils;

public class MaskUtil {

    /**
     * 把电话号码的第4,5,6,7个数码隐藏
     */
    public static String maskMobile(String mobile) {
        if (StringUtils.isBlank(mobile)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(mobile);
        int len = sb.length();
        // For 11 characters, end is 6 and start is 3, so indices 3–6 are masked; strings of four
        // or fewer characters come back unchanged.
        int end = len - 5;
        int start = end - 3;
        for (int i = 0; i < len; i++) {
            if (i >= start && i <= end) {
                sb.setCharAt(i, '*');
            }
        }
        return sb.toString();
    }
}
