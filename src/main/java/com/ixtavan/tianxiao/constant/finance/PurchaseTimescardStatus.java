/*
 * Pairs each bought-card status with its stored code, 1 to 5, and a Chinese display note; no
 * constant has code 0.
 */
package com.ixtavan.tianxiao.constant.finance;

/**
 * Status of a bought times card (yunying.tx_purchase_timescard.status).
 */
public enum PurchaseTimescardStatus {
    INIT(1, "待支付"),
    SUCCESS(2, "有效"),
    CANCEL(3, "已取消"),
    REFUND(4, "已退卡"),
    ECPIRE(5, "已过期");

    private final int code;
    private final String note;

    PurchaseTimescardStatus(int code, String note) {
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
