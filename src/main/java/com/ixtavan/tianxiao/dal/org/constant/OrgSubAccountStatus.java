package com.ixtavan.tianxiao.dal.org.constant;

/**
 * Status of a campus (org_sub_account.status) and of a staff account.
 */
public enum OrgSubAccountStatus {
    NORMAL(0, "正常"),
    FIRE(1, "停用");

    private final Integer code;
    private final String label;

    OrgSubAccountStatus(Integer code, String label) {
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
