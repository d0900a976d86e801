package com.ixtavan.tianxiao.dal.todo.constant;

/**
 * Expiry state of a to-do item, from its end time.
 */
public enum BacklogStatus {
    UNKNOWN(0, "无截止时间"),
    UNEXPIRED(1, "未过期"),
    EXPIRED(2, "已过期");

    private int value;
    private String desc;

    BacklogStatus(int value, String desc) {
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
