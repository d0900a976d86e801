/*
 * Backlog kinds with their integer codes: 1 for normal, 2 for follow-up.
 */
package com.ixtavan.tianxiao.dal.todo.constant;

public enum BacklogType {
    NORMAL(1),
    FOLLOW_UP(2);
    
    int value;

    BacklogType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
}
