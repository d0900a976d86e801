package com.ixtavan.tianxiao.sal.marketing.commons.utils;

/**
 * An immutable pair: the marketing code's name for util.TwoTuple.
 */
public class TwoTuple<A, B> extends com.ixtavan.tianxiao.util.TwoTuple<A, B> {

    public TwoTuple(A first, B second) {
        super(first, second);
    }
}
