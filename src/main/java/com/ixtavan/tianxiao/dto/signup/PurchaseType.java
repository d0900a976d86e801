package com.ixtavan.tianxiao.dto.signup;

/**
 * Purchase type sent to the pay service as pro_purchase_type.
 */
public enum PurchaseType {
    SIGNUP(1, "报名");

    private int code;
    private String label;

    private PurchaseType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
