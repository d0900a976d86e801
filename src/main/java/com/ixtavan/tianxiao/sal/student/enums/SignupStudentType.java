package com.ixtavan.tianxiao.sal.student.enums;

/**
 * Whether a sign-up is for a student new to the org or one it already has.
 */
public enum SignupStudentType {
    NEW_STUDENT(1), OLD_STUDENT(2);

    private final int code;

    SignupStudentType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
