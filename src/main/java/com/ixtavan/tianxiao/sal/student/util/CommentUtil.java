package com.ixtavan.tianxiao.sal.student.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Follow-up comment text helpers.
 */
public final class CommentUtil {

    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)(1\\d{2})\\d{4}(\\d{4})(?!\\d)");

    private CommentUtil() {
    }

    /** The text with the middle four digits of every mobile number in it masked, e.g. 139****0000; null stays null. */
    public static String maskMobile(String content) {
        if (content == null) {
            return null;
        }
        Matcher m = MOBILE.matcher(content);
        return m.replaceAll("$1****$2");
    }
}
