/*
 * The ways a broker's commission can be paid, each with a numeric code and a display name; only
 * ZHI_FU_BAO, code 1, exists.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.enums;

/**
 * Where a broker's commission is paid.
 */
public enum AccountType {
    ZHI_FU_BAO(1, "支付宝");

    private int code;

    private String name;

    AccountType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
