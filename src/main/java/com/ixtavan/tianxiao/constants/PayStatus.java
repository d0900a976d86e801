/*
 * Pairs the two purchase states, 0 awaiting pay and 1 paid, with their stored code and the Chinese
 * note shown for each.
 */
package com.ixtavan.tianxiao.constants;

/**
 * Pay status of a signup purchase (yunying.org_signup_info.purchase_status).
 */
public enum PayStatus {
    PROCESSING(0, "待支付"),
    SUCESS(1, "支付成功");

    private final int code;
    private final String note;

    PayStatus(int code, String note) {
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }
}
