package com.ixtavan.tianxiao.constants;

/**
 * Kind of a course: an org's own course, a class (班级) of a course, a trial course.
 */
public enum CourseType {
    ORG_COURSE(2),
    CLASS(3),
    TRIAL_COURSE(4);

    private int code;

    private CourseType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
