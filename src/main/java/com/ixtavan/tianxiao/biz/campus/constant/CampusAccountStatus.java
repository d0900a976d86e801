package com.ixtavan.tianxiao.biz.campus.constant;

/**
 * Status of a campus account as the account list shows it (the master principal is always normal).
 */
public enum CampusAccountStatus {
    NORMAL(0, "正常");

    private final Integer code;
    private final String label;

    CampusAccountStatus(Integer code, String label) {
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
