/*
 * Pairs each stored status code with a display label. The codes are boxed Integers, so compare
 * them with equals or intValue, not ==.
 */
package com.ixtavan.tianxiao.dal.org.constant;

/**
 * Service status of a tianxiao account (tx_account.status).
 */
public enum TXAccountStatus {
    /**
     * 0 means invalid here, the opposite of TXCascadeAccountStatus, where 0 is the normal state.
     */
    INVALID(0, "无效"),
    VALID(1, "有效");

    private final Integer code;
    private final String label;

    TXAccountStatus(Integer code, String label) {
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
