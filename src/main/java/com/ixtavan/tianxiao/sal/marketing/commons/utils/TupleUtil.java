package com.ixtavan.tianxiao.sal.marketing.commons.utils;

/**
 * Tuples; OK and NO_OK are the result codes of the (code, message) answers.
 */
public final class TupleUtil {

    public static final int OK = 200;

    public static final int NO_OK = 0;

    private TupleUtil() {
    }

    public static <A, B> TwoTuple<A, B> tuple(A first, B second) {
        return new TwoTuple<A, B>(first, second);
    }
}
