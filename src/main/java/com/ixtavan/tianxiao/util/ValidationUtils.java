package com.ixtavan.tianxiao.util;

import java.util.regex.Pattern;

/**
 * Checks of input text.
 */
public final class ValidationUtils {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private ValidationUtils() {
    }

    /** Whether the text is a decimal number (optional sign and fraction); false for null. */
    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text.trim()).matches();
    }
}
