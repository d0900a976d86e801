package com.ixtavan.tianxiao.constant;

/**
 * Kind of a to-do (tx_backlog.type): a plain one, or a follow-up of a student or consult user.
 */
public enum BackLogType {
    NORMAL(0, "普通待办"),
    FOLLOW_UP(1, "跟进待办");

    private final int value;
    private final String note;

    BackLogType(int value, String note) {
        this.value = value;
        this.note = note;
    }

    public int getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }
}
