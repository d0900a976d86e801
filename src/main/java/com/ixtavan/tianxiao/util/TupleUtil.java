/*
 * Builds TwoTuple and ThreeTuple instances, with the type arguments inferred from the values
 * passed.
 */
package com.ixtavan.tianxiao.util;

/**
 * Factory methods for tuples.
 */
public final class TupleUtil {

    private TupleUtil() {
    }

    public static <A, B> TwoTuple<A, B> tuple(A first, B second) {
        return new TwoTuple<A, B>(first, second);
    }

    /**
     * Same name as the pair overload; the number of arguments picks which tuple is built.
     */
    public static <A, B, C> ThreeTuple<A, B, C> tuple(A first, B second, C three) {
        return new ThreeTuple<A, B, C>(first, second, three);
    }
}
