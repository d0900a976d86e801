package com.ixtavan.tianxiao.sal.student.enums;

/**
 * Whether a custom field or option has been used by a stored value (is_used).
 */
public enum UseStatus {
    NOT_USED(0), IS_USED(1);

    private final int status;

    UseStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
