package com.ixtavan.tianxiao.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * String helpers of the tianxiao code.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /** Whether the text is only letters, digits and Chinese characters (and not empty). */
    public static boolean hanziAndLetterValidate(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+");
    }

    /** Whether the text is only ASCII letters (and not empty). */
    public static boolean letterValidate(String str) {
        return str != null && str.matches("[A-Za-z]+");
    }

    /** The number with thousands separators and the given decimals (rounded half up); null counts as 0. */
    public static String formatNumber(Number value, int decimals) {
        BigDecimal number = value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString());
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
