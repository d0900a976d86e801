package com.ixtavan.tianxiao.constant;

/**
 * Who receives a group message: a WeChat fan or a student of the org.
 */
public enum GroupMessageReveiverType {

    FANS(1, "粉丝"),
    STUDENT(2, "学员");

    private final Integer type;
    private final String desc;

    GroupMessageReveiverType(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public Integer getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
