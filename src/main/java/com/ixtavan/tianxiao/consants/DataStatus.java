package com.ixtavan.tianxiao.consants;

/**
 * Soft-delete flag of a row (del_status / is_del columns).
 */
public enum DataStatus {
    NORMAL(0), DELETE(1);

    private final int value;

    DataStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
