package com.ixtavan.tianxiao.sal.organization.finance.constant;

/**
 * State of an entry of the org's frozen-money lists: waiting for settlement, or a withdrawal.
 */
public enum FinanceStatus {
    SETTLE(1, "待结算"),
    WITHDRAW(2, "提现中");

    private final int code;
    private final String value;

    FinanceStatus(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    /** The label shown. */
    public String getValue() {
        return value;
    }
}
