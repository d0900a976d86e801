package com.ixtavan.tianxiao.constants;

/**
 * User roles with the codes the user centre and the pay service use.
 */
public enum UserRoleEnum {
    TEACHER(0, "老师"),
    STUDENT(2, "学生"),
    ORG(6, "机构");

    private int code;
    private String note;

    private UserRoleEnum(int code, String note) {
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }
}
