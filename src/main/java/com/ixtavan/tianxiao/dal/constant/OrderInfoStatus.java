package com.ixtavan.tianxiao.dal.constant;

/**
 * Status of a shoukuan (receivables) order; DEALED: paid and settled.
 */
public enum OrderInfoStatus {
    DEALED(2);

    private final int code;

    OrderInfoStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
