package com.ixtavan.tianxiao.constant;

/**
 * Sort direction of a list read relative to a cursor id.
 */
public enum OrderEnums {
    ASC(0),
    DESC(1);

    private final int code;

    OrderEnums(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
