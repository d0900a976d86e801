package com.ixtavan.doorgod.enums;

/**
 * The state of a DoorGod user.
 */
public enum UserStatus {

    NORMAL(0), DISABLED(1);

    private int status;

    private UserStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
