package com.ixtavan.tianxiao.assignment.common.enums;

/**
 * The is_del flag of the assignment tables.
 */
public enum DeleteStatus {

    NORMAL(0), DELETED(1);

    private int value;

    private DeleteStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
