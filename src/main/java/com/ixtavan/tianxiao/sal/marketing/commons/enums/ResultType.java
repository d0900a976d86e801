/*
 * The two outcomes a ResultWrapper reports in its retType.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.enums;

public enum ResultType {
    SUCC,
    FAIL
}
