package com.ixtavan.tianxiao.constant;

/**
 * Whether a course (class) is finished: org_course.finish_status.
 */
public enum CourseFinishStatus {
    UN_FINISH(0), FINISHED(1);

    private final int code;

    CourseFinishStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
