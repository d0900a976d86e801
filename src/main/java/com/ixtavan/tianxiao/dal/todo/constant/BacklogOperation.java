/*
 * Names the two backlog state changes, each tied to an integer code; getByValue scans the
 * constants to map a code back and returns null for an unknown code.
 */
package com.ixtavan.tianxiao.dal.todo.constant;

public enum BacklogOperation {

    UPDATE_TO_FINISH(1),
    UPDATE_TO_UNFINISH(2);

    int value;

    BacklogOperation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BacklogOperation getByValue(int value) {
        for (BacklogOperation status : BacklogOperation.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }
}
