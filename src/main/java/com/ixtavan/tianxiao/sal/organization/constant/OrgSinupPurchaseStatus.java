/*
 * Maps a sign-up's purchase_status code to its state: 0 in progress, 1 succeeded, 2 cancelled,
 * each with a Chinese label.
 */
package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * Pay state of a sign-up (org_signup_info.purchase_status).
 */
public enum OrgSinupPurchaseStatus {
    DEALING(0, "交易中"),
    DEAL_DONE(1, "交易成功"),
    DEAL_CANCEL(2, "交易取消");

    private final Integer code;
    private final String label;

    OrgSinupPurchaseStatus(Integer code, String label) {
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
