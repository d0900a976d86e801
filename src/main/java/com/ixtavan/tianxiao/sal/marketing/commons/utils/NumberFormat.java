package com.ixtavan.tianxiao.sal.marketing.commons.utils;

/**
 * Chinese numerals for prize grades: 1 gives 一, 10 gives 十, 12 gives 十二, 21 gives 二十一.
 */
public final class NumberFormat {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private NumberFormat() {
    }

    public static String numToWord(Integer num) {
        if (num == null) {
            return "";
        }
        int n = num;
        if (n < 0 || n >= 100) {
            return String.valueOf(n);
        }
        if (n < 10) {
            return DIGITS[n];
        }
        return (n / 10 == 1 ? "" : DIGITS[n / 10]) + "十" + (n % 10 == 0 ? "" : DIGITS[n % 10]);
    }
}
