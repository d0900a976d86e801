package com.ixtavan.tianxiao.dal.constant;

/**
 * How a course's lessons are counted: by times or by duration; codes as ChargeUnit's.
 */
public enum ChargeMode {
    BY_TIMES(1),
    BY_HOUR(2);

    private final Integer code;

    ChargeMode(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
