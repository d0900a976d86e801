package com.ixtavan.tianxiao.constant;

/**
 * A teacher's contract with the org: signed, or terminated.
 */
public enum OrgTeacherStatus {
    SIGNED(1),
    TERMINATED(2);

    private final int code;

    OrgTeacherStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
