/*
 * Course charging modes, each tied to a fixed integer code read through getCode.
 */
package com.ixtavan.tianxiao.sal.course.constant;

public enum ChargeType {
    /**
     * Each code is distinct; only BY_OTHER uses a negative value.
     */
    BY_OTHER(-1), BY_PERIODS(1), BY_COUNT(2), BY_HOUR(3);
    private Integer code;

    private ChargeType(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
