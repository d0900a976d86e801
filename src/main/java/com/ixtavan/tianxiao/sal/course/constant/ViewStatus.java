package com.ixtavan.tianxiao.sal.course.constant;

/**
 * Whether the receiver opened a course SMS link: org_course_sms.view_status.
 */
public enum ViewStatus {
    UN_VIEW(0), VIEW(1);

    private final int code;

    ViewStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
