package com.ixtavan.tianxiao.dal.constant;

/**
 * How a course is priced: per period (a whole term), per class hour, or otherwise.
 */
public enum ChargeType {
    BY_OTHER(-1), BY_PERIODS(1), BY_CLASSHOUR(2);

    private final int code;

    ChargeType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
