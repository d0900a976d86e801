package com.ixtavan.tianxiao.sal.course.constant;

/**
 * Whether a full class still takes sign-ups (from the org's full-class rule).
 */
public enum FullEnrollStatus {
    CAN_ENROLL(0), NOT_ENROLL(1);

    private final int code;

    FullEnrollStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
