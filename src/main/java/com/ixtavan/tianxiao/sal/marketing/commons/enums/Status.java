package com.ixtavan.tianxiao.sal.marketing.commons.enums;

/**
 * Switch of an activity: new activities start open (1).
 */
public enum Status {
    CLOSED(0),
    OPEN(1);

    private int code;

    Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
