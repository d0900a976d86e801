package com.ixtavan.tianxiao.sal.vzhibo.constant;

/** Reading order of a lesson's messages: POSITIVE from an index forwards, REVERSE the page before an id. */
public enum OrderTypeEnums {

    POSITIVE(0),
    REVERSE(1);

    private final int code;

    OrderTypeEnums(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
