package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Whether a record (comment, custom field) was added by the system or by a person.
 */
public enum AddType {
    NOT_SYSTEM(0, "人工添加"),
    SYSTEM(1, "系统添加");

    private int code;
    private String desc;

    AddType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
