/*
 * Maps a false/true flag to the stored int 0/1, read through getStatus.
 */
package com.ixtavan.tianxiao.constant;

/**
 * A yes/no flag stored as 1/0.
 */
public enum BooleanEnum {
    FALSE(0), TRUE(1);

    private final int status;

    BooleanEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
