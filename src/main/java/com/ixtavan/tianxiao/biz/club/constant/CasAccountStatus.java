package com.ixtavan.tianxiao.biz.club.constant;

/**
 * Status of a CAS account role (cas.account_role.status): 0 valid, 1 invalid.
 */
public enum CasAccountStatus {
    PAUSE(1, "暂停");

    private final Integer code;
    private final String label;

    CasAccountStatus(Integer code, String label) {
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
