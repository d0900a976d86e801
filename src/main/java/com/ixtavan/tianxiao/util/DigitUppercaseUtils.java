/*
 * Spells an amount in Chinese capital numerals by working in whole fen. Jiao and fen are written
 * first, then the yuan are prepended four digits per big unit, and regex passes merge runs of
 * zero; e.g. 1005.5 becomes 壹仟零伍元伍角.
 */
package com.ixtavan.tianxiao.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount of money in Chinese capital numerals (大写金额), e.g. 1005.5 as 壹仟零伍元伍角.
 */
public final class DigitUppercaseUtils {

    private static final String[] DIGIT = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] SMALL_UNIT = {"", "拾", "佰", "仟"};
    private static final String[] BIG_UNIT = {"元", "万", "亿", "兆"};

    private DigitUppercaseUtils() {
    }

    /** The amount rounded to fen (two decimals); 0 gives 零元整. */
    public static String digitUppercase(double n) {
        long cents = BigDecimal.valueOf(Math.abs(n)).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
        String head = n < 0 && cents > 0 ? "负" : "";
        // A zero digit is dropped together with its unit, so 0.50 keeps only 伍角.
        String s = (DIGIT[(int) (cents / 10 % 10)] + "角").replaceAll("(零.)+", "")
                + (DIGIT[(int) (cents % 10)] + "分").replaceAll("(零.)+", "");
        if (s.isEmpty()) {
            s = "整";
        }
        long yuan = cents / 100;
        for (int i = 0; i < BIG_UNIT.length && yuan > 0; i++) {
            String p = "";
            for (int j = 0; j < SMALL_UNIT.length && yuan > 0; j++) {
                p = DIGIT[(int) (yuan % 10)] + SMALL_UNIT[j] + p;
                yuan = yuan / 10;
            }
            // Trailing zeros of a four-digit group are cut, and a group that is all zero becomes a
            // lone 零.
            s = p.replaceAll("(零.)*零$", "").replaceAll("^$", "零") + BIG_UNIT[i] + s;
        }
        return head + s.replaceAll("(零.)*零元", "元").replaceFirst("^(零.)+", "").replaceAll("(零.)+", "零")
                .replaceAll("^整$", "零元整");
    }
}
