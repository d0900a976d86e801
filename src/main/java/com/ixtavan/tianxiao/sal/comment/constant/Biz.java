/*
 * Integer score constants, 3 and 5, shared as static values.
 */
package com.ixtavan.tianxiao.sal.comment.constant;

public class Biz {
    public final static int LOW_SCORE = 3;
    public final static int HIGH_SCORE = 5;
}
