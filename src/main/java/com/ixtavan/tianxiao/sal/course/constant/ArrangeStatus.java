package com.ixtavan.tianxiao.sal.course.constant;

/**
 * How far a course's lessons are scheduled: none, scheduled, or begun (some finished, some left).
 */
public enum ArrangeStatus {
    UNARRANGE(0), ARRANGEED(1), BEGIN(2);

    private final int code;

    ArrangeStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
