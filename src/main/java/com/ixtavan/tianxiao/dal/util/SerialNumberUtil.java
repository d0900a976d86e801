package com.ixtavan.tianxiao.dal.util;

/**
 * Turns a row id into a public number that does not show the id: an affine permutation of
 * [0, max), so distinct ids below max give distinct numbers.
 */
public class SerialNumberUtil {

    /** A prime that divides none of the max values used (99999999 = 3^2*11*73*101*137). */
    private static final long FACTOR = 7919;
    private static final long OFFSET = 1234567;

    public static int generateNumber(int id, int max) {
        return (int) generateNumber(id, max, 1);
    }

    /** Applies the permutation rounds times; the result lies in [1, max]. */
    public static long generateNumber(int id, int max, int rounds) {
        long n = id % max;
        for (int i = 0; i < rounds; i++) {
            n = (n * FACTOR + OFFSET) % max;
        }
        return n + 1;
    }
}
