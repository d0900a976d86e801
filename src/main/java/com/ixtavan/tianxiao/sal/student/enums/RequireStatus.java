package com.ixtavan.tianxiao.sal.student.enums;

/**
 * Whether a custom field must be filled (is_required).
 */
public enum RequireStatus {
    NOT_REQUIRE(0), IS_REQUIRE(1);

    private final int status;

    RequireStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
