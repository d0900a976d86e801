package com.ixtavan.tianxiao.dal.push.constant;

/**
 * Side of a message user: a student (consulter) or the org.
 */
public enum MsgUserType {
    STUDENT(0, "学员"),
    ORG(1, "机构");

    private int value;
    private String desc;

    MsgUserType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
