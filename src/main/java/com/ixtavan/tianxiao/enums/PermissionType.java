package com.ixtavan.tianxiao.enums;

/**
 * Whether the caller may do an operation (edit, sign, comment) on a lesson.
 */
public enum PermissionType {
    FORBIDDEN(0),
    ALLOWED(1);

    private final int type;

    PermissionType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
