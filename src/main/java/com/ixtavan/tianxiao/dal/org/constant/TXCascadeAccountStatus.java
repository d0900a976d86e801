/*
 * Pairs each sub-account status code with a display label. The codes are boxed Integers, so
 * compare them by value.
 */
package com.ixtavan.tianxiao.dal.org.constant;

/**
 * Status of a staff sub-account (tx_cascade_account.status).
 */
public enum TXCascadeAccountStatus {
    /**
     * 0 is the working state here, while in TXAccountStatus 0 means invalid.
     */
    VALID(0, "正常"),
    PAUSE(1, "暂停");

    private final Integer code;
    private final String label;

    TXCascadeAccountStatus(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
