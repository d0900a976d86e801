package com.ixtavan.tianxiao.dal.org.constant;

/**
 * Soft-delete flag of a row (del_status / isdel / is_del columns).
 */
public enum DeleteStatus {
    NORMAL(0),
    DELETED(1);

    private final int value;

    DeleteStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
