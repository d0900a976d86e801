package com.ixtavan.tianxiao.assignment.common.errorcode;

/**
 * Business subsystem; its code is one part of the universe error code (see ErrorCodeUtil).
 */
public enum Subsystem {

    UNKNOW(0), COMMON(1), Assignment(12);

    private int code;

    private Subsystem(int code) {
        this.code = code;
    }

    public int getSubsystemCode() {
        return code;
    }
}
