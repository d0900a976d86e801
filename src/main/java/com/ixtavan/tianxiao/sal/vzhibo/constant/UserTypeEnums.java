package com.ixtavan.tianxiao.sal.vzhibo.constant;

/** The role of a caller in a lesson (TxVZhiBoLessonService.checkUserType). */
public enum UserTypeEnums {

    HACKER(0),
    STUDENT(1),
    TEACHER(2),
    OTHER_TEACHER(3);

    private final int code;

    UserTypeEnums(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
