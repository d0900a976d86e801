package com.ixtavan.tianxiao.dal.org.constant;

/**
 * Audit state of an org's qualification data (org_info.audit_status) and of a course (verify_status).
 */
public enum AuditStatus {
    INIT(0),
    PASS(1);

    private final int value;

    AuditStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
