/*
 * Maps charging units to integer codes and tells whether a raw code bills by elapsed time.
 */
package com.ixtavan.tianxiao.sal.course.constant;

public enum ChargeUnit {
    BY_OTHER(-1),
    BY_TIMES(1),
    BY_HOUR(2),
    BY_HALF_HOUR(3);

    private Integer code;

    ChargeUnit(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return this.code;
    }

    /**
     * True only for codes 2 and 3; 1, -1 and unknown codes give false.
     */
    public static boolean isByTime(int type) {
        return (type == ChargeUnit.BY_HALF_HOUR.code || type == ChargeUnit.BY_HOUR.code);
    }
}
