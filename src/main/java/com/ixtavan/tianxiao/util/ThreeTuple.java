package com.ixtavan.tianxiao.util;

/**
 * An immutable triple of values; the third one is {@code three}.
 */
public class ThreeTuple<A, B, C> extends TwoTuple<A, B> {

    public final C three;

    public ThreeTuple(A first, B second, C three) {
        super(first, second);
        this.three = three;
    }

    public C getThree() {
        return three;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + three + ")";
    }
}
